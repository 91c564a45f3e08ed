/*
 * Turns numeric alert codes into a localized label and a drawable resource ID, and shows the
 * distance to the current threat in a TextView. getGpsAlertData reads a single code through a
 * switch table, while getUserAlertData decodes type 0x40 through two qualifiers and a threat age
 * that picks red or yellow icons; unknown input in either gives the literal NA label. For
 * distance, updateSpeedAndDistance asks CobraLocationManager and updateDistance reads an intent
 * extra. Both pick metric or imperial from the stored speed unit and hand off to updateDistanceUI,
 * which formats the value with AlertHelper's span builders or shows the now text inside the
 * threshold.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

public class AlertGpsHelper {


    /**
     * Maps a code from the fixed switch table to a label and drawable ID, and several codes share
     * one entry: 1, 2, 3, 16 and 24 all give the red-light camera label. The Context is used only
     * to resolve string resources.
     */
    public static ButtonTags.GpsAlertInfo getGpsAlertData(int GPSAlertType, Context mapactivity) {
        String alertMessage;
        // Starts as the red-light drawable so the default branch, which sets no drawable, still
        // returns a valid resource alongside its NA label.
        int drawable = R.drawable.ic_alert_red_light_red_white;
        switch (GPSAlertType) {

            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                drawable = R.drawable.ic_alert_red_light_red_white;
                alertMessage = mapactivity.getString(R.string.Red_Light_Camera);
                break;
            case 10:
            case 11:
            case 13:
            case 28:
                drawable = R.drawable.ic_alert_red_light_red_white;
                alertMessage = mapactivity.getString(R.string.speed_trap);
                break;
            case 15:
                drawable = R.drawable.ic_alert_redandspeed_camera_red_white;
                alertMessage = mapactivity.getString(R.string.speed_and_red_light_camera);
                break;
            case 22:
                drawable = R.drawable.ic_alert_speed_camera_red_white;
                alertMessage = mapactivity.getString(R.string.speed_camera);
                break;
            case 29:
            case 30:
                drawable = R.drawable.ic_alert_air_petrol_red_white;
                alertMessage = mapactivity.getString(R.string.air_patrols);
                break;
            case 31:
            case 32:
                drawable = R.drawable.ic_map_marker_avg_speed_zone_red;
                alertMessage = mapactivity.getString(R.string.avg_speed_zone_settings);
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
                drawable = R.drawable.ic_alert_stationary_cop_red_white_star;
                alertMessage = mapactivity.getString(R.string.caution_area);
                break;
            // Any code not listed, including 0 and negatives, lands here; callers can recognize it
            // by the literal NA label, which is not localized.
            default:
                alertMessage = "NA";
                break;

        }

        // Only writes NA to standard output, with no newline; the result returned below is
        // unaffected.
        if (alertMessage.equals("NA")) {
            System.out.print("NA");
        }

        // Label first, drawable resource ID second.
        return new ButtonTags.GpsAlertInfo<String, Integer>(alertMessage, drawable);

    }

    /**
     * Only type 0x40 (64) is decoded. Qualifier1 chooses the category and qualifier2 the subtype
     * within the cop (1) and camera (2) categories. Threatage 1 selects the red icon where one
     * exists, and any other value selects the yellow one. Example: 0x40 with qualifiers 2 and 3
     * and threatage 0 gives the mobile camera label with the yellow mobile camera icon.
     */
    public static ButtonTags.GpsAlertInfo getUserAlertData(int GPSAlertType, Context mapactivity, int GPSAlertQualifier1, int GPSAlertQualifier2,int threatage) {


        String alertMessage;

        // Yellow caution default survives only for qualifier1 values 3 and 7, which set just the
        // label.
        int drawable = R.drawable.ic_alert_caution_area_yellow_white;
        if (GPSAlertType == 0x40) {

            if (GPSAlertQualifier1 == 1) {
                // Qualifier2 0 is handled the same as 1, a stationary cop.
                if (GPSAlertQualifier2 == 1 || GPSAlertQualifier2 == 0) {
                    alertMessage = mapactivity.getString(R.string.stationary_cop);
                    drawable = threatage == 1 ?
                            R.drawable.ic_alert_stationary_cop_red_white_star
                            : R.drawable.ic_alert_stationary_cop_yellow_white;


                } else if (GPSAlertQualifier2 == 2) {
                    alertMessage = mapactivity.getString(R.string.moving_cop);
                    drawable = threatage == 1 ?
                            R.drawable.ic_alert_moving_cop_red_white_star
                            : R.drawable.ic_alert_moving_cop_yellow_white_star;



                } else {
                    // An unknown cop subtype falls back to NA with the red-light drawable, the
                    // same result as the other unknown branches.
                    alertMessage = "NA";
                    drawable = R.drawable.ic_alert_red_light_red_white;
                }

            } else if (GPSAlertQualifier1 == 3) {
                alertMessage = mapactivity.getString(R.string.Caution_Area);
            } else if (GPSAlertQualifier1 == 2) {

                if (GPSAlertQualifier2 == 1) {
                    alertMessage = mapactivity.getString(R.string.Red_Light_Camera);
                    if(threatage == 1)
                        drawable = R.drawable.ic_alert_red_light_red_white;
                    else
                        drawable = R.drawable.ic_alert_red_light_yellow_white;
                }
                else if (GPSAlertQualifier2 == 2) {
                    alertMessage = mapactivity.getString(R.string.speed_camera);
                    drawable = threatage == 1?
                            R.drawable.ic_alert_speed_camera_red_white
                            : R.drawable.ic_alert_speed_camera_yellow_white;
                }
                else if (GPSAlertQualifier2 == 3) {
                    alertMessage = mapactivity.getString(R.string.mobile_camera);
                    drawable = threatage == 1?
                            R.drawable.ic_alert_mobile_camera_red
                            : R.drawable.ic_alert_mobile_camera_yellow;
                }

                else {
                    alertMessage ="NA";
                    drawable = R.drawable.ic_alert_red_light_red_white;
                }


            } else if (GPSAlertQualifier1 == 5) {
                alertMessage = mapactivity.getString(R.string.Accident);
                drawable = R.drawable.ic_alert_car_accident_yellow_white;
            } else if (GPSAlertQualifier1 == 8) {
                alertMessage = mapactivity.getString(R.string.Detour);
                drawable = R.drawable.ic_alert_detour_yellow_white;
            } else if (GPSAlertQualifier1 == 6) {
                alertMessage = mapactivity.getString(R.string.Work_Zone);
                drawable = R.drawable.ic_alert_work_zone_yellow_white;
            } else if (GPSAlertQualifier1 == 7) {
                alertMessage = mapactivity.getString(R.string.Road_Hazard);


            } else if (GPSAlertQualifier1 == 4) {
                alertMessage = mapactivity.getString(R.string.Traffic_jam);
                drawable = R.drawable.ic_alert_traffic_yellow_white;

            } else {
                alertMessage = "NA";
                drawable = R.drawable.ic_alert_red_light_red_white;
            }
        } else {
            alertMessage = "NA";
            drawable = R.drawable.ic_alert_red_light_red_white;
        }
        return new ButtonTags.GpsAlertInfo<String, Integer>(alertMessage, drawable);
    }




    /**
     * Takes the distance to the location manager's current threat and writes it to the view; the
     * unit choice comes from the stored speed unit.
     */
    public static void updateSpeedAndDistance(Context mapactivity, TextView tvLocationAlertDistance){
        String speedUnitInPs = PersistentStoreHelper.getSpeedUnits();
        Boolean mIsUsingMetricSystem = true;
        // Only a stored value equal to the mph string, ignoring case, selects imperial; any other
        // value keeps metric.
        if (speedUnitInPs.equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph))) {
            mIsUsingMetricSystem = false;
        }
        // The metric flag is passed along, and the result goes to updateDistanceUI, which
        // multiplies it by 3 when imperial.
        int dist_ = CobraLocationManager.getInstance().getLBADistanceToThreat(mIsUsingMetricSystem);
        updateDistanceUI(mIsUsingMetricSystem,mapactivity, tvLocationAlertDistance, dist_ );
        Logger.d("updateSpeedAndDistance", "dist_" + dist_);
    }


    /**
     * Renders the same way as updateSpeedAndDistance, but the distance comes from the intent's
     * extras under the LBA_THREAT_DIST name. A missing key reads as 0, which renders as now.
     */
    public static void updateDistance(Intent alertDetails,Context mapactivity, TextView tvLocationAlertDistance) {
        int dist_ = alertDetails.getExtras().getInt(ConstantCodes.AlertParameters.LBA_THREAT_DIST.name());

        String speedUnitInPs = PersistentStoreHelper.getSpeedUnits();
        Boolean mIsUsingMetricSystem = true;
        if (speedUnitInPs.equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph))) {
            mIsUsingMetricSystem = false;
        }
        updateDistanceUI(mIsUsingMetricSystem,mapactivity, tvLocationAlertDistance, dist_ );
        Logger.d("updateDistance", "dist_" + dist_);


    }


    /**
     * Scales the value, compares it against the now threshold, then formats it. Metric example: 40
     * > 30 shows 40 plus the meter label as one bold span, while 30 is not above 30 and shows the
     * now text. Imperial example: 50 becomes 150 > 100 and shows a bold number followed by the
     * feet label in the distance color. Any exception, such as a null view, is swallowed and
     * leaves the view unchanged.
     */
    static void updateDistanceUI(final boolean mIsUsingMetricSystem,Context mapactivity, TextView tvLocationAlertDistance,int dist_ )
    {
        try {
            String unit = "";
            if (mIsUsingMetricSystem) {
                unit = mapactivity.getString(R.string.m);

            } else {
                unit = mapactivity.getString(R.string.feet);
                // Scaling happens before the threshold check, so imperial compares 3×dist with
                // 100: 33 gives 99 and shows now, 34 gives 102 and shows the number.
                dist_ = 3 * dist_;

            }



            // The comparison is strictly greater, so a value equal to the threshold shows now.
            if (dist_ > getNowSpeedCriteria(mIsUsingMetricSystem)) {

                if (mIsUsingMetricSystem) {
                    tvLocationAlertDistance.setText(AlertHelper.distancemeter(mapactivity, (dist_ + unit)));
                }
                else{
                    tvLocationAlertDistance.setText(TextUtils.concat(AlertHelper.distance(mapactivity, dist_),
                            AlertHelper.distanceunit(mapactivity, unit)));
                }

            } else {
                tvLocationAlertDistance.setText(AlertHelper.nowspannable(mapactivity, mapactivity.getString(R.string.now)));
            }



        }catch (Exception e){}


    }

    /**
     * Returns 30 in metric, since (int)(100 × 0.3048) truncates 30.48, and 100 otherwise; the
     * double is truncated, not rounded.
     */
    private static int getNowSpeedCriteria(boolean mIsUsingMetricSystem) {
        double nowSpeedCriteria = 100;
        if (mIsUsingMetricSystem) {
            return (int) (nowSpeedCriteria * .3048);
        } else {
            return (int) (nowSpeedCriteria * 1);
        }

    }




}
