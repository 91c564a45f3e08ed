/*
 * Picks the icon for one alert and returns it inside a ButtonTags.LiveAlertInfo, together with the
 * two verify strings from resources. The alert code picks a family of icons. alertState picks the
 * red or yellow variant. For laser codes and unlisted codes, listtype picks the history list,
 * alert screen or map variant. Code 64 instead uses tq1 and tq2 to pick a subtype. The drawable
 * stays null when listtype or a tq1/tq2 pair matches no branch, so callers must accept a null
 * icon.
 */
package com.dorneRa.Helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.dorneRa.R;
import com.dorneRa.adapter.AlertHistoryAdapter;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.screens.ButtonTags;

public class AlertIcons {

    /**
     * AlertType is reassigned locally before the switch. tq1 and tq2 are read only for code 64,
     * and listtype only for the laser codes and the default branch.
     */
    public static ButtonTags.LiveAlertInfo getAlertIcons(int AlertType, Context mapactivity, int alertState, int listtype, int tq1, int tq2) {
        Drawable dItem = null;
        // Both strings are loaded on every call and passed through unchanged, whatever icon is
        // chosen.
        String verify = mapactivity.getResources().getString(R.string.alert_verify);
        String verify_neg = mapactivity.getResources().getString(R.string.alert_verify_negative);
        // Other iRadar devices report alert code 73 as code 76
        if (DetectorData.isiRadOther() && AlertType == 73) {
            AlertType = 76;
        }
        // In most cases alertState 1 selects the red icon and any other value the yellow one. The
        // default branch tests for 0 instead, so with alertState 2, code 1 shows yellow but an
        // unlisted code such as 50 shows red.
        switch (AlertType) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                if (alertState == 1) {
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_red_light_red_white);

                } else {
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_red_light_yellow_white);

                }
                break;
            // This whole group shares one caution-area icon and ignores alertState.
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
                dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_caution_area_yellow_white);
                break;

            // For state 1 these codes use the red_blue average-speed icon, while codes 31 and 32
            // use red_white; both groups share the same yellow icon otherwise.
            case 10:
            case 11:
            case 13:
            case 28:
                if (alertState == 1)
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_avg_speed_red_blue);
                else
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_avg_speed_yellow_white);
                break;
            case 15:
                if (alertState == 1) {
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_redandspeed_camera_red_white);

                } else {
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_redandspeed_camera_red_white);
                }
                break;
            case 22:
                if (alertState == 1) {
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_speed_camera_red_white);

                } else {
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_speed_camera_yellow_white);

                }
                break;
            // Codes 29 and 30 ignore alertState and always get the same icon.
            case 29:
            case 30:
                dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_air_petrol_red_white);

                break;
            case 31:
            case 32:
                if (alertState == 1) {
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_avg_speed_red_white);

                } else {
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_avg_speed_yellow_white);

                }
                break;
            // For laser codes the icon depends on both alertState and listtype. Any listtype other
            // than the three AlertHistoryAdapter constants leaves the drawable null.
            case 69:
            case 71:
            case 73:
            case 74:
            case 76:
            case 81:
                if (alertState == 1) {
                    if (listtype == AlertHistoryAdapter.AlertHistorylist) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_laser_red_white_star);
                } else if (listtype == AlertHistoryAdapter.alerthistoryalertScreen) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_red_white);
                } else if (listtype == AlertHistoryAdapter.alerthistoryalertMap) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_laser_red_blue_star);

                } else {
                        // A null icon is still wrapped and returned below; no exception is raised.
                        dItem = null;
                    }
                } else {
                    if (listtype == AlertHistoryAdapter.AlertHistorylist) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_laser_yellow_white_star);
                } else if (listtype == AlertHistoryAdapter.alerthistoryalertScreen) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_yellow_white);
                } else if (listtype == AlertHistoryAdapter.alerthistoryalertMap) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_laser_yellow_blue_star);

                } else {
                        dItem = null;
                    }

                }
                break;
            // Code 64 is split by tq1 first, then by tq2 when tq1 is 1 or 2. alertState matters
            // only inside those two branches.
            case 64:
                if (tq1 == 1) {
                    // tq2 values 0 and 1 both give the stationary icon, and 2 gives the moving
                    // one. Any other tq2, for example 4, leaves no icon.
                    if (tq2 == 1 || tq2 == 0) {
                        if (alertState == 1)
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_stationary_cop_red_blue_star);
                        else
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_stationary_cop_yellow_white_star);

                    } else if (tq2 == 2) {
                        if (alertState == 1)
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_moving_cop_red_blue_star);
                        else
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_moving_cop_yellow_white_star);

                    }
                } else if (tq1 == 3) {
                    // tq1 value 3 gets the caution-area icon with no red variant.
                    dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_caution_area_yellow_blue);

                } else if (tq1 == 2) {
                    // Only tq2 values 1 to 3 set an icon here, so tq1 2 with tq2 0 returns a null
                    // drawable.
                    if (tq2 == 1) {
                        if (alertState == 1)
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_red_light_red_blue);
                        else
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_red_light_yellow_blue);

                    } else if (tq2 == 2) {
                        if (alertState == 1)
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_speed_camera_red_blue);
                        else
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_speed_camera_yellow_blue);

                    } else if (tq2 == 3) {
                        if (alertState == 1)
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_mobile_camera_red_blue);
                        else
                            dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_mobile_camera_yellow_blue);

                    }
                } else {
                    // Remaining tq1 values each get a fixed yellow icon. Values 4, 5, 6 and 8 have
                    // their own, while 7, 0 and any unlisted value such as 9 share the
                    // caution-area icon.
                    if (tq1 == 5)
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_car_accident_yellow_blue);
                    else if (tq1 == 8)
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_detour_yellow_blue);
                    else if (tq1 == 6)
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_work_zone_yellow_blue);
                    else if (tq1 == 7)
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_caution_area_yellow_blue);
                    else if (tq1 == 4)
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_traffic_yellow_blue);
                    else
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_caution_area_yellow_blue);

                }

                break;
            // Any code not listed above, including negative or unknown codes, takes the radar icon
            // set.
            default:
                // This branch checks for 0 rather than 1, so every nonzero state picks a red radar
                // icon here.
                if (alertState == 0) {
                    if (listtype == AlertHistoryAdapter.AlertHistorylist) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_radar_yellow_white_star);

                } else if (listtype == AlertHistoryAdapter.alerthistoryalertScreen) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white);
                } else if (listtype == AlertHistoryAdapter.alerthistoryalertMap) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_radar_yellow_blue_star);

                } else {
                        dItem = null;
                    }
                } else {
                    if (listtype == AlertHistoryAdapter.AlertHistorylist) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_radar_red_white_star);
                } else if (listtype == AlertHistoryAdapter.alerthistoryalertScreen) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                } else if (listtype == AlertHistoryAdapter.alerthistoryalertMap) {
                        dItem = AppCompatResources.getDrawable(mapactivity, R.drawable.ic_map_radar_red_blue_star);

                } else {
                        dItem = null;
                    }
                }

                break;
        }
        // The label "NA" and the trailing 66 and 0x0 are the same for every alert; only the
        // drawable varies with the inputs.
        return new ButtonTags.LiveAlertInfo<>("NA", dItem, verify, verify_neg, 66, 0x0);
    }
}
