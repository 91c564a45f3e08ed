package com.dorneRa.Flurry;

import android.content.Context;

import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the app, handed on to Flurry. Flurry itself is started by the Builder calls
 * in CobraApplication and the preference screens; events logged before that are dropped by Flurry.
 */
public class FlurryManager {

    private static final String TAG = "FlurryManager";

    public static void postFlurryAnayticService(Context context, String eventName, Map<String, String> params, boolean timed) {
        Logger.d(TAG, "event " + eventName + " " + params);
        FlurryAgent.logEvent(eventName, params, timed);
    }

    /**
     * Logs a changed setting as the event eventName with the parameter {setting: value}.
     */
    public static void Flurrychangesettings(String setting, String value, String eventName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(String.valueOf(setting), String.valueOf(value));
        postFlurryAnayticService(null, eventName, params, false);
    }

    public static void postFlurryradardetectorconnected(String model) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Model", String.valueOf(model));
        postFlurryAnayticService(null, "Radar Detector Connected", params, false);
    }

    /**
     * The signed-in user's email identifies the user in Flurry.
     */
    public static void setActiveUserId() {
        String email = PersistentStoreHelper.getSubmittedEmail();
        if (email != null && email.length() > 0) {
            FlurryAgent.setUserId(email);
        }
    }

    /**
     * The title of a threat, used for its notification and its analytics events. The threat is
     * given as type and two qualifiers the way the voice prompts of CobraLocationManager take them:
     * GPS database types 1 to 32, user reports (64) by subcategory and violation type, radar
     * (66 and 68) by band, and laser (69). An unknown combination gives "Alert".
     */
    public static String getThreatTitleForFlurry(int alertType, int subcategory, int violationType) {
        switch (alertType) {
            case 64:
                switch (subcategory) {
                    case 1:
                        return "Live Police";
                    case 2:
                        switch (violationType) {
                            case 1:
                                return "Red Light Camera";
                            case 2:
                                return "Speed Camera";
                            case 3:
                                return "Mobile Camera";
                            default:
                                return "Photo Enforcement Area";
                        }
                    case 3:
                        return "Caution Area";
                    case 4:
                        return "Traffic Jam";
                    case 5:
                        return "Accident Ahead";
                    case 6:
                        return "Work Zone";
                    case 7:
                        return "Road Hazard";
                    case 8:
                        return "Detour Ahead";
                    default:
                        return "User Location Area";
                }
            case 66:
            case 68:
                switch (subcategory) {
                    case 0:
                        return "X Band";
                    case 1:
                        return "K Band";
                    case 2:
                        return "Ka Band";
                    case 3:
                        return "Ku Band";
                    case 4:
                        return "Laser";
                    case 5:
                        return "POP";
                    case 6:
                        return "VG-2";
                    case 7:
                        return "Robot";
                    case 8:
                        return "Strelka";
                    case 9:
                        return "Multa Radar CD";
                    case 10:
                        return "Multa Radar CT";
                    case 11:
                        return "Gatso Radar";
                    default:
                        return "Radar";
                }
            case 69:
                return "Laser";
            case 999:
                return "User Location Area";
            case 1:
            case 2:
            case 3:
            case 16:
                return "Photo Enforcement Area";
            case 15:
                return "Red Light and Speed Camera";
            case 22:
                return "Speed Camera";
            case 24:
                return "Red Light Camera";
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
                return "Caution Area";
            case 10:
            case 11:
            case 13:
            case 28:
                return "Speed Trap Area";
            case 29:
            case 30:
                return "Air Patrol Area";
            case 31:
            case 32:
                return "Average Speed Zone";
            default:
                return "Alert";
        }
    }
}
