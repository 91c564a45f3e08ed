/*
 * Decides whether alerts of a given threat type should be shown by mapping each numbered type to
 * one of four stored non-detector settings, or to a separate display flag for type 999. A type is
 * turned on only when its setting reads exactly 111, and any type not listed, such as 0 or 30,
 * stays off.
 */
package com.ralroren.iradar.ThreatManager;

import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;

public class ThreatValidation {

    public static boolean isThreatSettingOn(int threatType) {
        boolean retVal = false;

        // The empty cases fall through, so types 1, 2, 3, 15, 16, 22 and 24 all share the photo
        // enforcement check below.
        switch (threatType) {
            case 1:
            case 2:
            case 3:

            case 15:
            case 16:
            case 22:

            case 24:
                // Only an exact match with 111 sets the result; any other stored value leaves
                // retVal false.
                if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name()) == 111) {
                    retVal = true;
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAUTION_AREAS_SETTING.name()) == 111) {
                        retVal = true;
                }
                break;

            case 10:
            case 11:
            case 13:
            case 28:
                if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_TRAP_SETTING.name()) == 111) {
                    retVal = true;
                }
                break;

            case 64:
                if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.USER_LOCATION_SETTING.name()) == 111) {
                    retVal = true;
                }
                break;
            // Type 999 skips the persistent store and takes its answer straight from the
            // PokemonManager singleton.
            case 999:
                retVal = PokemonManager.getInstance().isDisplayPokemonSettingOn();
                break;

            // Unlisted types keep the initial false.
            default:

                break;


        }
        return retVal;
    }
}
