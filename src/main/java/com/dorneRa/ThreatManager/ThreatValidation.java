/*
 * Decides whether an alert of a given numeric threat type should be shown. It maps the type, and
 * for some types the qualifier fields of a ThreatObject, onto one boolean user preference in the
 * app's default SharedPreferences. Every preference is read with a default of true, so a key the
 * user never set counts as enabled. Most branches also call
 * PersistentStoreHelper.getNonDetectorSetting first, but its returned value never decides the
 * result. Threat types not listed in the switch give false.
 */
package com.dorneRa.ThreatManager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;

public class ThreatValidation {

    /**
     * threatObject is only dereferenced for types 64, 66, 67 and 68, so it must be non-null for
     * those; every other type ignores it.
     */
    public static boolean isThreatSettingOn(int threatType, ThreatObject threatObject) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());

        // Starts false so that any path that reads no preference, such as an unknown type, reports
        // the threat as off.
        boolean bIsThreatOn = false;
        switch (threatType) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                // The returned value is not used here; the result comes only from the red-light
                // camera preference below.
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name());
                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras), true);
                return bIsThreatOn;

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
                // As with the other lookups, the return value is discarded; this whole group of
                // types shares the single "other" preference key.
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAUTION_AREAS_SETTING.name());
                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_other_enabled), true);
                return bIsThreatOn;

            case 15:
                int speedCameraSettingValue = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_CAMERA_SETTING.name());
                // Whichever way this check goes, the value returned below is not affected.
                if (speedCameraSettingValue != 111) {
                    PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name());
                }

                // Type 15 is on if either camera preference is on; for example, speed cameras off
                // and red-light cameras on gives true.
                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras), true) ||
                        preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras), true);

                return bIsThreatOn;

            case 22:
                // Unlike type 15, type 22 depends only on the speed-camera preference.
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_CAMERA_SETTING.name());
                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras), true);
                return bIsThreatOn;

            case 29:
            case 30:
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AIR_PETROL_SETTING.name());

                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_air_patrol_zones), true);
                return bIsThreatOn;

            case 31:
            case 32:
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AVERAGE_SPEED_ZONE_SETTINGS.name());

                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_average_speed_zones), true);
                return bIsThreatOn;

            case 65:
            case 80:
                // Types 65 and 80 share the same "other" preference key used by the caution-area
                // group above.
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.USER_LOCATION_SETTING.name());
                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_other_enabled), true);
                return bIsThreatOn;

            case 10:
            case 11:
            case 13:
            case 28:

                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_TRAP_SETTING.name());
                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_speedtrap_enabled), true);
                return bIsThreatOn;

            // qualifier 1 selects the threat category, qualifier 2 its sub-type
            case 64:
                // For example, qualifier1 of 2 with qualifier2 of 3 ends up reading the
                // mobile-camera preference.
                if (threatObject.m_ThreatQualifier1 == 1) {
                    // Qualifier2 values 0 and 1 both count as a stationary report.
                    if (threatObject.m_ThreatQualifier2 == 1 ||
                            threatObject.m_ThreatQualifier2 == 0) {

                        bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_stationary), true);
                        return bIsThreatOn;
                    }
                    if (threatObject.m_ThreatQualifier2 == 2) {

                        bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_moving), true);
                        return bIsThreatOn;
                    }
                    // Qualifier1 of 1 with a qualifier2 other than 0, 1 or 2 reaches here and
                    // returns false.
                    return bIsThreatOn;
                } else if (threatObject.m_ThreatQualifier1 == 2) {
                    if (threatObject.m_ThreatQualifier2 == 1) {

                        bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras), true);
                        return bIsThreatOn;
                    }
                    if (threatObject.m_ThreatQualifier2 == 2) {

                        bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras), true);
                        return bIsThreatOn;
                    }
                    if (threatObject.m_ThreatQualifier2 == 3) {

                        bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_mobile_cameras), true);
                        return bIsThreatOn;
                    }
                    // Likewise, qualifier1 of 2 with qualifier2 outside 1 to 3 leaves the result
                    // false.
                    return bIsThreatOn;
                } else if (threatObject.m_ThreatQualifier1 == 5) {

                    bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_accidents), true);
                    return bIsThreatOn;
                } else if (threatObject.m_ThreatQualifier1 == 8) {

                    bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_detours), true);
                    return bIsThreatOn;
                } else if (threatObject.m_ThreatQualifier1 == 6) {

                    bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_work_zones), true);
                    return bIsThreatOn;
                } else if (threatObject.m_ThreatQualifier1 == 7) {

                    bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_road_hazards), true);
                    return bIsThreatOn;
                } else if (threatObject.m_ThreatQualifier1 == 4) {

                    bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_traffic_jams), true);
                    return bIsThreatOn;
                }
                // Unlike the sub-type misses above, a qualifier1 value not handled by this chain
                // reports the threat as on.
                bIsThreatOn = true;
                return true;

            // radar band alerts; qualifier 1 selects the band
            case 66:
            case 67:
            case 68:
                // Here qualifier1 picks the band preference; values 2 and 3 share one key, and 4
                // and 69 share the laser key.
                switch (threatObject.m_ThreatQualifier1) {
                    case 0:
                        bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_x), true);
                        return bIsThreatOn;

                    case 1:
                        bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_k), true);
                        return bIsThreatOn;

                    case 2:
                    case 3:
                        return preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_ka), true);

                    case 4:
                    case 69:
                        return preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_laser), true);
                    // Qualifier1 values 8 through 11 are always shown, with no preference
                    // consulted.
                    case 8:
                        return true;

                    case 9:
                        return true;

                    case 10:
                        return true;

                    case 11:
                        return true;

                    // Any other qualifier1 value returns false.
                    default:
                        return bIsThreatOn;
                }

            // Top-level type 69 reads the same laser preference as qualifier1 values 4 or 69 under
            // types 66 to 68.
            case 69:
                bIsThreatOn = preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_laser), true);
                return bIsThreatOn;

            // Threat types not listed above return false.
            default:
                return bIsThreatOn;
        }
    }
}
