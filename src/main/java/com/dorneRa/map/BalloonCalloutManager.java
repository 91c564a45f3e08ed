/*
 * Builds and fills the single callout view shown for a tapped map marker, choosing a title, icon,
 * colour and time text from the marker's threat type and qualifiers, and wiring the callout's
 * buttons. setMarkerBackground is the entry point: it records the marker's distance flag and tag
 * data, then either calls setValues, which inflates the alert layout on demand and registers vote
 * or remove listeners, or calls the route-destination or car-finder callout. The inflated view and
 * every button listener live in static fields, so all instances share them and each is created
 * once until reset() clears them. Each button action calls reset() when it finishes. Most methods
 * discard exceptions in empty catch blocks, so a failing lookup leaves the callout partly filled
 * rather than crashing.
 */
package com.dorneRa.map;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.custom.spanstring;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.map.utils.LongPressHelper;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

/**
 * Per-instance fields hold the child views found when a layout is inflated and the user-marker
 * data read from the last marker's tag. An instance needs an activity whose layout contains the
 * rlmapview container, because the alert callout is added there.
 */
public class BalloonCalloutManager {

    private static final String TAG = "BalloonCalloutManager";
    /**
     * Application instance used in setValues to resolve the title string resources.
     */
    private CobraApplication mainApp;
    private MapViewActivity mapViewActivity;
    /**
     * Taken from the activity's layout-inflater service in the constructor and used by all three
     * setup methods.
     */
    private LayoutInflater inflater = null;
    private LinearLayout btnReal = null;
    private LinearLayout btnFalse = null;
    private LinearLayout btnremove = null;
    private Button btnRemoveBalloon = null;
    private LinearLayout btnRemove = null;
    private LinearLayout btnDirection = null;
    /**
     * The one callout view shared by every instance. Each setup method inflates only while this is
     * null, so the first layout inflated after reset() stays in use until the next reset().
     */
    static ViewGroup infoWindow;
    /**
     * The listeners are built lazily: a non-null value means the button is already wired and the
     * build step is skipped. As a result, a listener keeps the threat or marker it captured when
     * it was built.
     */
    private static View.OnClickListener realBtnClickListener;
    private static View.OnClickListener falseClickBtnListener;
    private static OnInfoWindowElemTouchListener removeBtnListener;
    private static View.OnClickListener removeBtnClickListener;
    private static OnInfoWindowElemTouchListener directionBtnListener;
    /**
     * Time-since text for the current threat. It is only overwritten when a non-null threat
     * arrives, so a null threat leaves the previous value in place.
     */
    private String strDateTime;
    private ImageView markerImg;
    private TextView title;
    private TextView snippet;
    /**
     * ttype, lat, lon and recordid are filled from the marker's JSON tag in setMarkerBackground. A
     * non-zero ttype makes the callout show the remove row and register the remove listener
     * instead of the vote buttons.
     */
    private int ttype = 0;//for user marked alert
    private double lat;//for user marked alert
    private double lon;//for user marked alert
    private int recordid;//for useralert

    /**
     * Only stores references; no view is inflated until a callout is requested.
     */
    public BalloonCalloutManager(MapViewActivity iVProActivity) {
        Logger.d(TAG, "BalloonCalloutManager ctor");

        // Fetched through the static application context rather than from the activity passed in.
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        mapViewActivity = iVProActivity;

        inflater = (LayoutInflater) iVProActivity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Hides the current callout and clears the shared view and all listener fields. The next
     * callout then inflates a fresh layout and rebuilds its listeners with the current threat or
     * marker.
     */
    public static void reset() {
        if (infoWindow != null) {

            // The alert layout is added to the map container, so it would stay on screen after the
            // static reference is dropped unless it is hidden here.
            infoWindow.setVisibility(View.GONE);
        }
        infoWindow = null;
        BalloonCalloutManager.realBtnClickListener = null;
        BalloonCalloutManager.falseClickBtnListener = null;
        BalloonCalloutManager.removeBtnListener = null;
        BalloonCalloutManager.removeBtnListener = null;
        BalloonCalloutManager.removeBtnClickListener = null;
        BalloonCalloutManager.directionBtnListener   = null;
    }


    /**
     * Inflates the alert callout into the map's root RelativeLayout, caches its child views and
     * picks which button row shows. For example, a tag with ttype 3 on a far-away marker shows the
     * remove row and hides the vote row, and ttype 0 shows the vote row. If the marker is not far
     * away, both rows are hidden.
     */
    private void setupUserAlertInfoWindow() {

        try {

            Logger.d(TAG, "setupUserAlertInfoWindow");

            if (infoWindow == null) {
                RelativeLayout rootlayout = mapViewActivity.findViewById(R.id.rlmapview);
                // Inflating against rootlayout with attachToRoot false lets the layout params
                // resolve for a RelativeLayout, while the explicit addView below does the
                // attaching.
                infoWindow = (ViewGroup) inflater.inflate(R.layout.balloon_overlay_infowindow, rootlayout, false);
                if (infoWindow != null) {
                    rootlayout.addView(infoWindow);
                    markerImg = infoWindow.findViewById(R.id.marker_img);
                    title = infoWindow.findViewById(R.id.balloon_item_title);
                    snippet = infoWindow.findViewById(R.id.subTitle);
                    btnReal = infoWindow.findViewById(R.id.btnVoteRealBelow);
                    btnFalse = infoWindow.findViewById(R.id.btnVoteFalseBelow);
                    btnremove = infoWindow.findViewById(R.id.btnremovemarker);

                    LinearLayout lLvote = infoWindow.findViewById(R.id.llvote);
                    LinearLayout lLremove = infoWindow.findViewById(R.id.llremove);

                    // Row visibility is decided once per inflation, from the ttype and distance
                    // flag current at that moment. Later markers reuse the same rows until reset()
                    // forces a new inflation.
                    if (ttype != 0) {
                        lLremove.setVisibility(View.VISIBLE);
                        lLvote.setVisibility(View.GONE);

                    } else {
                        lLremove.setVisibility(View.GONE);
                        lLvote.setVisibility(View.VISIBLE);
                    }
                    // The distance check runs last, so it overrides the row chosen from ttype.
                    if (!MapViewActivity.newLocationIsFarAway.get()) {
                        lLvote.setVisibility(View.GONE);
                        lLremove.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Inflates the route-end layout with no parent and caches its title and remove button. Unlike
     * the alert layout, it is not added to the map container by this method.
     */
    private void setupRouteDestinationInfoWindow() {
        try {
            Logger.d(TAG, "setupRouteDestinationInfoWindow");
            if (infoWindow == null) {
                infoWindow = (ViewGroup) inflater.inflate(R.layout.balloon_route_end, null);
                if (infoWindow != null) {
                    title = infoWindow.findViewById(R.id.balloon_item_title);
                    btnRemoveBalloon = infoWindow.findViewById(R.id.btnRemoveBalloon);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the parking-location menu with no parent and caches its remove and directions rows
     * for carFinderDestinationCallout.
     */
    private void setupCarFinderView() {

        try {
            Logger.d(TAG, "setupRouteDestinationInfoWindow");
            if (infoWindow == null) {
                infoWindow = (ViewGroup) inflater.inflate(R.layout.contextual_menu_lp_activity_parking, null);
                if (infoWindow != null) {
                    btnRemove = infoWindow.findViewById(R.id.rlRemoveParkingLocation);
                    btnDirection = infoWindow.findViewById(R.id.rlGetDirections);

                }
            }

        } catch (Exception e) {
        }

    }


    /**
     * Entry point for a tapped marker. It first refreshes the shared distance flag and reads the
     * marker's tag into the user-marker fields, then maps m_ThreatType (and for some types the
     * qualifiers) to a label, icon and colour for setValues. Types 101 and 102 are handed to their
     * own callouts instead.
     */
    public void setMarkerBackground(final ThreatObject threat, Marker marker) {
        try {
            Logger.d(TAG, "setMarkerBackground");
            // Set before anything else because the row visibility in setupUserAlertInfoWindow and
            // both listener registration methods read this flag.
            MapViewActivity.newLocationIsFarAway.set(LongPressHelper.newThreatIsFarAway(marker));
            // A tag of any type other than JSONObject throws ClassCastException here. The outer
            // catch absorbs it, ending the method before any callout is filled.
            if (marker.getTag() != null) {
                JSONObject jsonobject = (JSONObject) marker.getTag();

                try {
                    // Keys are read in order, so a missing key stops the reads at that point. For
                    // example, a tag with ttype and latitude but no longitude updates ttype and
                    // lat, while lon and recordid keep the previous marker's values.
                    ttype = jsonobject.getInt("ttype");
                    lat = jsonobject.getDouble("latitude");
                    lon = jsonobject.getDouble("longitude");
                    recordid = jsonobject.getInt("id");

                } catch (Exception exception) {

                }
            } else {
                // Without a tag, only ttype is cleared, which is enough to send setValues to the
                // vote listeners. lat, lon and recordid keep their old values, which only the
                // remove listener reads.
                ttype = 0;
            }

            // Default colour. Throughout the switch, m_c1 equal to 1 keeps the red icon and
            // Redalert, and any other m_c1 selects the yellow icon and switches this to
            // yellow_dot.
            int color = R.color.Redalert;
            CobraApplication cobraApplication = (CobraApplication) CobraApplication.getAppContext();
            if (threat != null) {
                strDateTime = DateTimeHelper.timeSince(threat.m_DateTime);
            }
            if (threat != null) {
                // Threat types not listed in any case leave the callout untouched, and a null
                // threat skips the switch entirely.
                switch (threat.m_ThreatType) {
                    case 1:
                    case 2:
                    case 3:
                    case 16:
                    case 24: {

                        int imageString = 0;
                        if (threat.m_c1 == 1) {
                            //default is red
                            imageString = R.drawable.ic_alert_red_light_red_white;
                        } else {
                            imageString = R.drawable.ic_alert_red_light_yellow_white;
                            color = R.color.yellow_dot;
                        }
                        // The fixed red-light and camera groups pass null for the time text, so
                        // setValues hides the snippet.
                        setValues(R.string.Red_Light_Camera, imageString, threat, null, color);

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
                        // Every type in this group shows the caution-area label and yellow icon,
                        // regardless of m_c1.
                        setValues(R.string.caution_area, R.drawable.ic_alert_caution_area_yellow_white, threat, null, R.color.yellow_dot);
                        break;

                    // Speed traps always use the red average-speed icon and colour without
                    // checking m_c1.
                    case 10:
                    case 11:
                    case 13:
                    case 28:
                        setValues(R.string.speed_trap, R.drawable.ic_map_marker_avg_speed_zone_red_24, threat, null, R.color.Redalert);
                        break;

                    case 15: {

                        int imageString = 0;
                        if (threat.m_c1 == 1) {
                            //default is red
                            imageString = R.drawable.ic_alert_redandspeed_camera_red_white;
                        } else {
                            imageString = R.drawable.ic_alert_redandspeed_camera_yellow_white;
                            color = R.color.yellow_dot;
                        }
                        setValues(R.string.speed_and_red_light_camera, imageString, threat, null, color);
                    }
                    break;

                    case 22: {

                        int imageString = 0;
                        if (threat.m_c1 == 1) {
                            //default is red
                            imageString = R.drawable.ic_alert_speed_camera_red_white;
                        } else {
                            imageString = R.drawable.ic_alert_speed_camera_yellow_white;
                            color = R.color.yellow_dot;
                        }
                        setValues(R.string.speed_camera, imageString, threat, null, color);
                    }
                    break;

                    // Radar reports: the icon and colour come from m_c1, the label comes from
                    // m_ThreatQualifier1, and the time-since text is shown. For example, type 67
                    // with m_c1 0 and qualifier 1 gives the yellow radar icon, the yellow_dot
                    // colour and the k_band_settings title.
                    case 66:
                    case 67:
                    case 68: {
                        int imageString = 0;
                        if (threat.m_c1 == 1) {
                            //default is red
                            imageString = R.drawable.ic_alert_radar_red_white;
                        } else {
                            imageString = R.drawable.ic_alert_radar_yellow_white;
                            color = R.color.yellow_dot;
                        }

                        switch (threat.m_ThreatQualifier1) {
                            case 0://X band
                                setValues(R.string.x_band_settings, imageString, threat, strDateTime, color);
                                break;

                            case 1://K band
                                setValues(R.string.k_band_settings, imageString, threat, strDateTime, color);
                                break;

                            case 2://KA  band
                            case 3:
                                setValues(R.string.ka_band_settings, imageString, threat, strDateTime, color);
                                break;

                            case 5:
                                setValues(R.string.pop_alert, imageString, threat, strDateTime, color);
                                break;
                            case 6:
                                setValues(R.string.vg2_alert, imageString, threat, strDateTime, color);
                                break;
                            case 7:
                                setValues(R.string.robot_alert, imageString, threat, strDateTime, color);
                                break;
                            case 8:
                                setValues(R.string.strelka_alert, imageString, threat, strDateTime, color);
                                break;

                            case 9:
                                setValues(R.string.multa_cd_alert, imageString, threat, strDateTime, color);
                                break;

                            case 10:
                                setValues(R.string.multa_ct_alert, imageString, threat, strDateTime, color);
                                break;

                            case 11:
                                setValues(R.string.gatso_alert, imageString, threat, strDateTime, color);
                                break;

                            // these qualifiers are shown as laser alerts
                            case 4:
                            // For qualifiers 4 and 69, the radar icon chosen above is replaced by
                            // a laser icon, again shaded by m_c1.
                            case 69: {

                                int imageStringlaser = 0;
                                if (threat.m_c1 == 1) {
                                    //default is red
                                    imageStringlaser = R.drawable.ic_alert_laser_red_white;
                                } else {
                                    imageStringlaser = R.drawable.ic_alert_laser_yellow_white;
                                    color = R.color.yellow_dot;
                                }

                                setValues(R.string.laser_alert, imageStringlaser, threat, strDateTime, color);
                            }
                            break;

                            // Any other qualifier keeps the radar icon under the generic
                            // live_alerts label.
                            default:
                                setValues(R.string.live_alerts, imageString, threat, strDateTime, color);
                                break;
                        }


                    }
                    break;


                    // Type 69 as a threat type takes the same laser label and icons as qualifiers
                    // 4 and 69 under the radar types.
                    case 69: {

                        int imageStringlaser = 0;
                        if (threat.m_c1 == 1) {
                            //default is red
                            imageStringlaser = R.drawable.ic_alert_laser_red_white;
                        } else {
                            imageStringlaser = R.drawable.ic_alert_laser_yellow_white;
                            color = R.color.yellow_dot;
                        }

                        setValues(R.string.laser_alert, imageStringlaser, threat, strDateTime, color);
                    }
                    break;

                    case 29:
                    case 30: {
                        int imageString = 0;
                        if (threat.m_c1 == 1) {
                            //default is red
                            imageString = R.drawable.ic_alert_air_petrol_red_white;
                        } else {
                            imageString = R.drawable.ic_alert_air_petrol_yellow_white;
                            color = R.color.yellow_dot;
                        }
                        setValues(R.string.air_patrols, imageString, threat, strDateTime, color);
                    }
                    break;
                    // Types 31 and 32 both show the average-speed-zone label in red with time
                    // text, ignoring m_c1.
                    case 31: {
                        int imageString = R.drawable.ic_map_marker_avg_speed_zone_red;
                        int stringVale = R.string.gps_alert_avg_speed_zone;
                        color = R.color.Redalert;
                        setValues(stringVale, imageString, threat, strDateTime, color);
                    }
                    break;

                    case 32: {
                        int imageString = R.drawable.ic_map_marker_avg_speed_zone_red;
                        int stringVale = R.string.gps_alert_avg_speed_zone;
                        color = R.color.Redalert;
                        setValues(stringVale, imageString, threat, strDateTime, color);

                    }
                    break;

                    // Route-end markers use their own layout and listener and skip setValues.
                    case 102: {
                        staticRouteDestinationCallout(marker);
                    }
                    break;

                    // Car-finder markers bypass setValues, so they get neither the title and icon
                    // filling nor the vote listeners.
                    case 101://car finder threat type

                        carFinderDestinationCallout(marker);

                        break;

                    // User-reported alerts: m_ThreatQualifier1 picks the category, and
                    // m_ThreatQualifier2 picks the sub-type within police and camera reports. A
                    // combination not matched below gets the alert layout inflated but no contents
                    // or listeners.
                    case 64:
                        // With qualifier 999, none of the branches below match either, so such a
                        // threat gets no callout at all.
                        if (threat.m_ThreatQualifier1 != 999)
                            setupUserAlertInfoWindow();
                        // Police reports: sub-types 0 and 1 are shown as stationary and 2 as
                        // moving, with the icon shade following m_c1.
                        if (threat.m_ThreatQualifier1 == 1) {
                            if ((threat.m_ThreatQualifier2 == 1 || threat.m_ThreatQualifier2 == 0)) {
                                int imageString = 0;
                                if (threat.m_c1 == 1) {
                                    //default is red
                                    imageString = R.drawable.ic_alert_stationary_cop_red_white_star;
                                } else {
                                    imageString = R.drawable.ic_alert_stationary_cop_yellow_white;
                                    color = R.color.yellow_dot;
                                }


                                setValues(R.string.stationary_cop, imageString, threat, strDateTime, color);
                            } else if (threat.m_ThreatQualifier2 == 2) {
                                int imageString = 0;
                                if (threat.m_c1 == 1) {
                                    //default is red
                                    imageString = R.drawable.ic_alert_moving_cop_red_white_star;
                                } else {
                                    imageString = R.drawable.ic_alert_moving_cop_yellow_white_star;
                                    color = R.color.yellow_dot;
                                }

                                setValues(R.string.moving_cop, imageString, threat, strDateTime, color);
                            }
                        } else if (threat.m_ThreatQualifier1 == 3) {
                            // Caution reports always use the yellow caution icon and colour.
                            setValues(R.string.caution_area, R.drawable.ic_alert_caution_area_yellow_white, threat, strDateTime, R.color.yellow_dot);
                        } else if (threat.m_ThreatQualifier1 == 2) {
                            // Camera reports: sub-type 1 is a red-light camera, 2 a speed camera
                            // and 3 a mobile camera, each shaded by m_c1.
                            if (threat.m_ThreatQualifier2 == 1) {
                                int imageString = 0;
                                if (threat.m_c1 == 1) {
                                    imageString = R.drawable.ic_alert_red_light_red_white;
                                } else {
                                    imageString = R.drawable.ic_alert_red_light_yellow_white;
                                    color = R.color.yellow_dot;
                                }
                                setValues(R.string.Red_Light_Camera, imageString, threat, strDateTime, color);

                            } else if (threat.m_ThreatQualifier2 == 2) {
                                int imageString = 0;
                                if (threat.m_c1 == 1) {
                                    imageString = R.drawable.ic_alert_speed_camera_red_white;
                                } else {
                                    imageString = R.drawable.ic_alert_speed_camera_yellow_white;
                                    color = R.color.yellow_dot;
                                }
                                setValues(R.string.speed_camera, imageString, threat, strDateTime, color);

                            } else if (threat.m_ThreatQualifier2 == 3) {
                                int imageString = 0;
                                if (threat.m_c1 == 1) {
                                    imageString = R.drawable.ic_alert_mobile_camera_red;
                                } else {
                                    imageString = R.drawable.ic_alert_mobile_camera_yellow;
                                    color = R.color.yellow_dot;
                                }
                                setValues(R.string.mobile_camera, imageString, threat, strDateTime, color);
                            }
                        } else if (threat.m_ThreatQualifier1 == 5) {
                            // The remaining categories (5 accident, 8 detour, 6 work zone, 7 road
                            // hazard, 4 traffic jam) are fixed yellow entries with time text.
                            setValues(R.string.Accident, R.drawable.ic_alert_car_accident_yellow_white, threat, strDateTime, R.color.yellow_dot);
                        } else if (threat.m_ThreatQualifier1 == 8) {
                            setValues(R.string.Detour, R.drawable.ic_alert_detour_yellow_white, threat, strDateTime, R.color.yellow_dot);
                        } else if (threat.m_ThreatQualifier1 == 6) {
                            setValues(R.string.Work_Zone, R.drawable.ic_alert_work_zone_yellow_white, threat, strDateTime, R.color.yellow_dot);
                        } else if (threat.m_ThreatQualifier1 == 7) {
                            setValues(R.string.Road_Hazard, R.drawable.ic_alert_caution_area_yellow_white, threat, strDateTime, R.color.yellow_dot);
                        } else if (threat.m_ThreatQualifier1 == 4) {
                            setValues(R.string.Traffic_jam, R.drawable.ic_report_traffic_jam_yellow, threat, strDateTime, R.color.yellow_dot);
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Common filler for the alert callout. It writes the title text and colour, the time text and
     * the icon, then wires either the remove listener or the vote listeners based on the ttype
     * from the last tag read. It relies on infoWindow being the alert layout, because title,
     * snippet and markerImg are only assigned in setupUserAlertInfoWindow.
     */
    private void setValues(int stringid, int resid, ThreatObject threat, String strDateTime, int colotr) {
        setupUserAlertInfoWindow();
        title.setText(mainApp.getString(stringid));
        // colotr is a colour resource id, turned into a colour value through ContextCompat.
        title.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), colotr));
        if (strDateTime != null) {
            snippet.setText(spanstring.setBoldSpan(strDateTime));
        }else {
            // A null time text hides the snippet but keeps its space in the layout. Nothing in
            // this class makes it visible again, so it stays hidden until reset() and a fresh
            // inflation.
            snippet.setVisibility(View.INVISIBLE);
        }
        markerImg.setImageResource(resid);
        // ttype 0 means a regular threat, which gets the real and false vote buttons; a non-zero
        // ttype gets only the remove button.
        if (ttype != 0)
            registerremoveclickListners(threat);
        else
            registerclickListners(threat);
    }


    /**
     * Initialize the car finder info window if it is null and set its contents.
     */
    void carFinderDestinationCallout(Marker marker) {

        // Exceptions from the car-finder layout or listener setup are discarded, leaving the
        // callout without whichever listener failed.
        try {
            setupCarFinderView();
            // Set the remove and direction button listeners only once; they are kept until reset().
            if (removeBtnListener == null) {
                // The marker is bound to the listener only when the listener is created, so later
                // taps reuse this marker until reset() clears it. removeBtnListener is the same
                // static field the route destination callout uses, so whichever callout builds it
                // first after reset() owns it.
                Logger.d(TAG, "Setting remove button listener for finder destination callout");
                (removeBtnListener =
                        new OnInfoWindowElemTouchListener(btnRemove,
                                mapViewActivity.getResources().getDrawable(R.drawable.parking_location_button),
                                mapViewActivity.getResources().getDrawable(R.drawable.parking_location_button)) {

                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                marker.hideInfoWindow();
                                mapViewActivity.removeCarFinderMarker();
                                reset();
                            }

                        }).setMarker(marker);
                // Attached as a touch listener, so this button responds through the
                // OnInfoWindowElemTouchListener subclass rather than through an OnClickListener.
                btnRemove.setOnTouchListener(removeBtnListener);
            }

            if (directionBtnListener == null) {
                Logger.d(TAG, "Setting remove button listener for finder destination callout");
                (directionBtnListener =
                        new OnInfoWindowElemTouchListener(btnDirection,
                                mapViewActivity.getResources().getDrawable(R.drawable.directions_button),
                                mapViewActivity.getResources().getDrawable(R.drawable.directions_button)) {

                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                marker.hideInfoWindow();
                                // Only the directions-to-here flag is left true, so that it is the
                                // one flag longClickCall sees set.
                                LongPressHelper.btnReportLivePoliceClicked.set(false);
                                LongPressHelper.btnSetParkingClicked.set(false);
                                LongPressHelper.btnDirectionsToHereClicked.set(true);
                                // The directions target is the camera centre, which the tap on
                                // the car marker moved to the car. It and the flags above are set
                                // before longClickCall runs.
                                MapViewActivity.ltlnLongClick = MapViewActivity.map.getCameraPosition().target;
                                mapViewActivity.longClickCall();
                                // reset() runs after longClickCall, so the callout state is
                                // cleared only after the directions request has been made.
                                reset();
                            }

                        }).setMarker(marker);
                btnDirection.setOnTouchListener(directionBtnListener);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Initialize the route destination info window if it is null and set its contents.
     */
    public void staticRouteDestinationCallout(Marker marker) {

        // Inflates the route-end layout if needed. title and btnRemoveBalloon are only assigned
        // during that inflation, so this expects infoWindow to be either null or already the
        // route-end layout.
        setupRouteDestinationInfoWindow();
        // The title shows the address RoutingState keeps for the active static route.
        title.setText(RoutingState.mStaticRouteDestinationAddress);

        // Set the remove destination button listener only once.  This button removes the
        // currently active static route; the listener is kept until reset().
        if (removeBtnListener == null) {
            // Shares removeBtnListener with the car-finder callout, so when that callout built the
            // listener first, this button gets no listener until reset().
            Logger.d(TAG, "Setting remove button listener for route destination callout.");
            (removeBtnListener =
                    new OnInfoWindowElemTouchListener(btnRemoveBalloon,
                            mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle),
                            mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle)) {

                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            Logger.d(TAG, "onClickConfirmed " + marker.getTitle());
                            marker.hideInfoWindow();
                            // Teardown order: the routing state is disabled first, then the route
                            // drawing is removed and the activity's route status set to NOROUTE,
                            // and only then is the callout state cleared.
                            RoutingState.disableStaticRouteWithMessage();
                            mapViewActivity.removeStaticRouteFromMap();
                            mapViewActivity.routeStatus = MapViewActivity.RouteStatus.NOROUTE;
                            reset();
                        }

                    }).setMarker(marker);
            btnRemoveBalloon.setOnTouchListener(removeBtnListener);
        }
    }


    /**
     * Wires the real and false vote buttons for a regular threat. Both listeners are built only
     * when the marker is far away and only if they do not exist yet. Each captures the threat
     * passed on that first call and keeps it until reset().
     */
    private void registerclickListners(final ThreatObject threat) {

        try {
            if (MapViewActivity.newLocationIsFarAway.get()) {
                if (realBtnClickListener == null) {
                    Logger.d(TAG, "Setting real button listener");
                    realBtnClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The report uses the device's current position for both coordinate
                            // pairs and the device's bearing, not the threat's position. The
                            // threat is identified only by m_RecordID.
                            Location mLastKnownLocation = CobraLocationManager.getInstance().getCurrentLocation();

                            // radar, laser and user marked threats use report type 65, the others 80
                            if (threat.m_ThreatType == 64 ||
                                    threat.m_ThreatType == 999 ||
                                    threat.m_ThreatType == 66 ||
                                    threat.m_ThreatType == 67 ||
                                    threat.m_ThreatType == 68
                                    || threat.m_ThreatType == 69) {
                                // The argument after m_RecordID is 1 here and 0 in the false
                                // listener. That is the only value that differs between the two
                                // buttons' reports of the same threat.
                                TLTServerHelper.getInstance().ThreatVectorReport((double) mLastKnownLocation.getLatitude(),
                                        (double) mLastKnownLocation.getLongitude(),
                                        (double) mLastKnownLocation.getLatitude(),
                                        (double) mLastKnownLocation.getLongitude(),
                                        65, threat.m_RecordID, 1, 0,
                                        (int) mLastKnownLocation.getBearing(), 1,
                                        2,
                                        0.0F,
                                        0, "Android");
                            } else {
                                TLTServerHelper.getInstance().ThreatVectorReport((double) mLastKnownLocation.getLatitude(),
                                        (double) mLastKnownLocation.getLongitude(),
                                        (double) mLastKnownLocation.getLatitude(),
                                        (double) mLastKnownLocation.getLongitude(),
                                        80, threat.m_RecordID, 1, 0,
                                        (int) mLastKnownLocation.getBearing(),
                                        1, 2,
                                        0.0F,
                                        0, "Android");
                            }
                            // Clearing the listeners after the report makes the next tap rebuild
                            // both for its own threat.
                            reset();
                        }

                    };
                    btnReal.setOnClickListener(realBtnClickListener);
                }

                // Unlike the real listener, the false listener is attached to its button further
                // down, outside this distance check.
                if (falseClickBtnListener == null) {
                    Logger.d(TAG, "Setting false button listener");
                    falseClickBtnListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Location mLastKnownLocation = CobraLocationManager.getInstance().getCurrentLocation();

                            if (threat.m_ThreatType == 64 ||
                                    threat.m_ThreatType == 999 ||
                                    threat.m_ThreatType == 69 ||
                                    threat.m_ThreatType == 66 ||
                                    threat.m_ThreatType == 67 ||
                                    threat.m_ThreatType == 68) {
                                // Same report-type split as the real button (65 for types 64, 999
                                // and 66 to 69, 80 otherwise), but with 0 in the vote position.
                                TLTServerHelper.getInstance().ThreatVectorReport((double) mLastKnownLocation.getLatitude(),
                                        (double) mLastKnownLocation.getLongitude(),
                                        (double) mLastKnownLocation.getLatitude(),
                                        (double) mLastKnownLocation.getLongitude(),
                                        65, threat.m_RecordID, 0, 0,
                                        (int) mLastKnownLocation.getBearing(),
                                        1, 2,
                                        0.0F,
                                        0, "Android");
                            } else {
                                TLTServerHelper.getInstance().ThreatVectorReport((double) mLastKnownLocation.getLatitude(),
                                        (double) mLastKnownLocation.getLongitude(),
                                        (double) mLastKnownLocation.getLatitude(),
                                        (double) mLastKnownLocation.getLongitude(),
                                        80, threat.m_RecordID, 0, 0,
                                        (int) mLastKnownLocation.getBearing(),
                                        1, 2,
                                        0.0F,
                                        0, "Android");
                            }

                            reset();
                        }

                    };
                }
            }

            // Runs on every call, including when the marker is not far away. If the listener was
            // never built it is still null, and passing null leaves the false button without a
            // click listener.
            btnFalse.setOnClickListener(falseClickBtnListener);
        } catch (Exception e) {
        }
    }


    /**
     * Wires the remove button for a user-placed marker, again only when the marker is far away and
     * only once until reset(). It ignores the threat argument and reads recordid, ttype, lat and
     * lon from this instance when clicked, so it acts on the values from the latest tag read by
     * setMarkerBackground.
     */
    private void registerremoveclickListners(final ThreatObject threat) {


        if (MapViewActivity.newLocationIsFarAway.get()) {
            if (removeBtnClickListener == null) {
                Logger.d(TAG, "Setting real button listener");
                removeBtnClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletes the locally stored entry by recordid first. It then broadcasts
                        // an intent carrying the type, the coordinates and a delete flag of true
                        // to receivers registered for that action.
                        ThreatStoreDBOpenHelper.getInstance().deleteUserMarkedThreatDataToLocalStore(recordid);

                        Intent in = new Intent("com.escort.androidui.model.UserPlacemark");
                        in.putExtra("type", ttype);
                        in.putExtra("latitude", lat);
                        in.putExtra("longitude", lon);
                        in.putExtra("delete", true);
                        CobraApplication.getAppContext().sendBroadcast(in);

                        // Clearing the shared state here means the remove listener is rebuilt on
                        // the next user-marker tap.
                        reset();
                    }

                };
                // Attached only when the listener is first built; on later calls the button keeps
                // the listener it already has.
                btnremove.setOnClickListener(removeBtnClickListener);
            }
        }


    }
}
