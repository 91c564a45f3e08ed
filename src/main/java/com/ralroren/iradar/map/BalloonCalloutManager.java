/*
 * Builds the view shown in a map marker's info window for a threat or route-end marker, picking a
 * layout from the threat's type code and filling in its text, images and buttons.
 * setMarkerBackground is the entry point: it calls one of the private setup methods, which
 * inflates a layout into the public static infoWindow, and leaves the finished view there for the
 * caller to read. The window and the three button listeners are static and are built lazily, so
 * they outlive any single instance until reset() sets them all back to null. Each button handler
 * calls reset() after it acts, so the next callout starts from a fresh window.
 */
package com.ralroren.iradar.map;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.ThreatManager.ThreatObject;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.pokemon.Pokemon;
import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.screens.DashboardActivity;
import com.ralroren.iradar.utils.DateTimeHelper;
import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.model.Marker;

public class BalloonCalloutManager {
    private static final String TAG = "BalloonCalloutManager";

    /**
     * Relative age of the threat's report, written by setMarkerBackground and then shown in the
     * subtitle or last-report field.
     */
    private String strDateTime; //Bubble time

    /**
     * Activity that owns the map; it supplies the inflater and the button drawables, and the route
     * callouts call its removal methods.
     */
    MapViewActivity mapViewActivity;
    DashboardActivity dashboardActivity;
    /**
     * Application context used to look up strings; set once in the constructor.
     */
    CobraApplication mainApp;

    // Views
    public static ViewGroup infoWindow = null;
    /**
     * Each layout fills only some of these fields, so a field can still point into a window
     * inflated by an earlier setup call.
     */
    private TextView title, snippet, riwTitle, riwLastReport, riwRadarBand;
    private ImageView markerImg;

    // Speed trap views
    private GradientThermometer speedTrapThreatLevelMeter;

    /**
     * Taken from the activity's system service in the constructor and used by every setup method.
     */
    private LayoutInflater inflater = null;

    private Button btnReal = null;
    private Button btnFalse = null;
    private Button btnRemove = null;

    /**
     * These listeners are static and are created only while null, so each one keeps the threat and
     * marker from the call that built it until reset() clears it.
     */
    private static OnInfoWindowElemTouchListener realBtnListener = null;
    private static OnInfoWindowElemTouchListener falseBtnListener = null;
    private static OnInfoWindowElemTouchListener removeBtnListener = null;

    /**
     * balloonBottomOffset is accepted here but not read in this class.
     */
    public BalloonCalloutManager(MapViewActivity context, int balloonBottomOffset) {
        Logger.d(TAG, "BalloonCalloutManager ctor");
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        mapViewActivity = context;
        inflater = (LayoutInflater) mapViewActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clearing infoWindow makes the next setup call inflate its layout again, and clearing the
     * listeners makes the next callout bind new ones to its own threat and marker.
     */
    public static void reset() {
        infoWindow = null;
        realBtnListener = null;
        falseBtnListener = null;
        removeBtnListener = null;
    }

    /**
     * Unlike the other setup methods, this one inflates on every call, replacing any existing
     * window. The speed-trap fields therefore always refer to a fresh layout.
     */
    private void setupSpeedTrapInfoWindow() {
        infoWindow = (ViewGroup) inflater.inflate(R.layout.speed_trap_callout, null);

        riwTitle = (TextView) infoWindow.findViewById(R.id.Heading);
        riwLastReport = (TextView) infoWindow.findViewById(R.id.LastReport);
        riwRadarBand = (TextView) infoWindow.findViewById(R.id.RadarBand);
        speedTrapThreatLevelMeter = (GradientThermometer)infoWindow.findViewById(R.id.GradientThermometer);
    }

    /**
     * Inflates only while no window exists. Otherwise the current window and the view fields set
     * earlier stay in use.
     */
    private void setupUserAlertInfoWindow() {
        Logger.d(TAG, "setupUserAlertInfoWindow");
        if(infoWindow == null) {
            infoWindow = (ViewGroup) inflater.inflate(R.layout.balloon_overlay, null);

            markerImg = (ImageView) infoWindow.findViewById(R.id.marker_img);
            title = (TextView) infoWindow.findViewById(R.id.balloon_item_title);
            snippet = (TextView) infoWindow.findViewById(R.id.subTitle);
            btnReal = (Button) infoWindow.findViewById(R.id.btnRealBalloon);
            btnFalse = (Button) infoWindow.findViewById(R.id.btnFalseBalloon);
        }
    }

    /**
     * Finds the same view ids as the user alert setup, so the user-report and Pokemon branches can
     * fill either layout the same way. It inflates only while no window exists.
     */
    private void setupPokemonAlertInfoWindow(){
        Logger.d(TAG, "setupPokemonAlertInfoWindow");
        if (infoWindow == null){
            infoWindow = (ViewGroup) inflater.inflate(R.layout.balloon_overlay_pokemon, null);

            markerImg = (ImageView) infoWindow.findViewById(R.id.marker_img);
            title = (TextView) infoWindow.findViewById(R.id.balloon_item_title);
            snippet = (TextView) infoWindow.findViewById(R.id.subTitle);
            btnReal = (Button) infoWindow.findViewById(R.id.btnRealBalloon);
            btnFalse = (Button) infoWindow.findViewById(R.id.btnFalseBalloon);
        }
    }

    /**
     * The aura layout sets only title and markerImg, and has no subtitle or report buttons.
     */
    private void setupAuraAlertInfoWindow() {
        Logger.d(TAG, "setupAuraAlertInfoWindow");
        if(infoWindow == null){
            infoWindow = (ViewGroup) inflater.inflate(R.layout.balloon_aura_alert, null);

            title = (TextView) infoWindow.findViewById(R.id.balloon_item_title);
            markerImg = (ImageView) infoWindow.findViewById(R.id.marker_img);
        }
    }

    /**
     * The route-end layout has a title and a single remove button, used by both the car finder
     * callout and the static route callout.
     */
    private void setupRouteDestinationInfoWindow() {
        Logger.d(TAG, "setupRouteDestinationInfoWindow");
        if(infoWindow == null) {
            infoWindow = (ViewGroup) inflater.inflate(R.layout.balloon_route_end, null);

            title = (TextView) infoWindow.findViewById(R.id.balloon_item_title);
            btnRemove = (Button) infoWindow.findViewById(R.id.btnRemoveBalloon);
        }
    }

    /**
     * Fills infoWindow for the given threat and leaves it in the static field. Type codes not
     * listed in the switch change nothing, so whatever window was there before stays.
     */
    public void setMarkerBackground(final ThreatObject threat, Marker marker) {
        Logger.d(TAG, "setMarkerBackground");
        // A local copy that shadows the mainApp field for the rest of this method.
        CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

        //get Time
        if (threat != null) {
            // Computed before the switch because the user-report, Pokemon and speed-trap branches
            // all show this age text.
            strDateTime = DateTimeHelper.timeSince(threat.m_DateTime);
        }

        // Photo-enforcement, caution-area and speed-trap codes share the aura layout and differ
        // only in title and marker image. 64 and 999 use the layouts with report buttons, 66 to 68
        // use the speed-trap layout, and 101 and 102 hand off to the route callouts.
        switch (threat.m_ThreatType) {
            // Photo enforcement
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                setupAuraAlertInfoWindow();

                title.setText(mainApp.getString(R.string.gps_alert_photo_enforce));
                markerImg.setBackgroundResource(R.drawable.map_view_screen_marker_camera_ballon);

                break;
            // Caution Area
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
                setupAuraAlertInfoWindow();

                title.setText(mainApp.getString(R.string.gps_alert_caution_area));
                markerImg.setBackgroundResource(R.drawable.map_view_screen_marker_caution_ballon);

                break;
            // Speed trap
            case 10:
            case 11:
            case 13:
            case 28:
                setupAuraAlertInfoWindow();

                title.setText(mainApp.getString(R.string.gps_alert_speed_trap));
                markerImg.setBackgroundResource(R.drawable.map_view_screen_marker_cap_ballon);

                break;
            // User reported alert
            case 64:
                // A user report whose first qualifier is 999 gets the Pokemon layout. Its second
                // qualifier then selects the Pokemon further down.
                if(threat.m_ThreatQualifier1 == 999){
                    setupPokemonAlertInfoWindow();
                }else{
                    setupUserAlertInfoWindow();
                }

                // Both possible layouts have a subTitle view, so the age can be set before the
                // kind of report is known.
                snippet.setText(strDateTime);

                // The first qualifier picks the kind of report: 1 for live police, 3 for caution
                // area, 2 for a camera, 999 for a Pokemon. Any other value leaves the image and
                // title as the layout has them.
                if (threat.m_ThreatQualifier1 == 1) {
                    markerImg.setBackgroundResource(R.drawable.user_reported_live_police_pin);
                    title.setText(mainApp.getString(R.string.Live_Police));

                } else if (threat.m_ThreatQualifier1 == 3) {
                    markerImg.setBackgroundResource(R.drawable.user_reported_caution_area_pin);
                    title.setText(mainApp.getString(R.string.Caution_Area));

                } else if (threat.m_ThreatQualifier1 == 2) {
                    // For a camera, the second qualifier 1 means red light camera, and every other
                    // value falls back to speed camera.
                    if (threat.m_ThreatQualifier2 == 1) {
                        markerImg.setBackgroundResource(R.drawable.user_reported_red_light_camera_pin);
                        title.setText(mainApp.getString(R.string.Red_Light_Camera));

                    } else if (threat.m_ThreatQualifier2 == 2) {
                        markerImg.setBackgroundResource(R.drawable.user_reported_speed_camera_pin);
                        title.setText(mainApp.getString(R.string.Speed_Camera));
                    } else {
                        markerImg.setBackgroundResource(R.drawable.user_reported_speed_camera_pin);
                        title.setText(mainApp.getString(R.string.Speed_Camera));

                    }   //end else
                } else if (threat.m_ThreatQualifier1 == 999){
                    // Here the Pokemon id comes from the second qualifier, whereas the case 999
                    // branch reads it from the first.
                    Pokemon p = PokemonManager.getInstance().getPokemon(threat.m_ThreatQualifier2);
                    markerImg.setImageBitmap(p.getMarkerBitmap());
                    title.setText(p.getName());
                }

                //Report real listener
                if(realBtnListener == null) {
                    Logger.d(TAG, "Setting real button listener");
                    // Both drawables are the same transparent rectangle. The handler hides the
                    // window, reports the current location against this threat's record id, then
                    // calls reset() so the next callout re-inflates and rebinds.
                    realBtnListener = new OnInfoWindowElemTouchListener(btnReal, mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle), mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle)) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            Logger.d(TAG, "onClickConfirmed " + marker.getTitle());
                            marker.hideInfoWindow();
                            Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
                            // The current location is passed twice as both coordinate pairs. The
                            // seventh argument is 1 here and 0 in the false-report handler, which
                            // is the only difference between the two reports.
                            TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(),
                                    curLoc.getLongitude(),
                                    curLoc.getLatitude(),
                                    curLoc.getLongitude(), 65, threat.m_RecordID, 1, 0, 0, 1, 2);
                            BalloonCalloutManager.reset();
                        }
                    };

                    // The marker is attached to the listener here, and onClickConfirmed receives
                    // it back as its parameter.
                    realBtnListener.setMarker(marker);
                    btnReal.setOnTouchListener(realBtnListener);
                }

                //Report false listener
                if(falseBtnListener == null) {
                    Logger.d(TAG, "Setting false button listener");
                    // Same as the real-report handler except that the seventh argument to
                    // ThreatVectorReport is 0.
                    falseBtnListener = new OnInfoWindowElemTouchListener(btnFalse, mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle), mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle)) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            Logger.d(TAG, "onClickConfirmed " + marker.getTitle());
                            marker.hideInfoWindow();
                            Location curLoc =  CobraLocationManager.getInstance().getCurrentLocation();
                            TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(),
                                    curLoc.getLongitude(),
                                    curLoc.getLatitude(),
                                    curLoc.getLongitude(), 65, threat.m_RecordID, 0, 0, 0, 1, 2);
                            BalloonCalloutManager.reset();
                        }
                    };

                    falseBtnListener.setMarker(marker);
                    btnFalse.setOnTouchListener(falseBtnListener);
                }

                break;
            case 66:
                // Codes 66, 67 and 68 differ only in the title and the meter position: low sets
                // 0.25, medium 0.5 and high 0.75, so the indicator rises with the threat level.
                setupSpeedTrapInfoWindow();

                riwTitle.setText(mainApp.getString(R.string.medium_threat));
                speedTrapThreatLevelMeter.setIndicatorPos(0.5f);
                riwLastReport.setText(strDateTime);
                // Fills the radar band line from the threat's first qualifier.
                getRadarBandString(threat);

                break;

            case 67:
                setupSpeedTrapInfoWindow();

                riwTitle.setText(mainApp.getString(R.string.low_threat));
                speedTrapThreatLevelMeter.setIndicatorPos(0.25f);
                riwLastReport.setText(strDateTime);
                getRadarBandString(threat);

                break;

            case 68:
                setupSpeedTrapInfoWindow();

                riwTitle.setText(mainApp.getString(R.string.high_threat));
                speedTrapThreatLevelMeter.setIndicatorPos(0.75f);
                riwLastReport.setText(strDateTime);
                getRadarBandString(threat);

                break;

            // A stand-alone Pokemon threat. Its first qualifier is the Pokemon id passed to
            // PokemonManager.
            case 999:
                setupPokemonAlertInfoWindow();
                snippet.setText(strDateTime);

                Pokemon p = PokemonManager.getInstance().getPokemon(threat.m_ThreatQualifier1);
                markerImg.setImageBitmap(p.getMarkerBitmap());
                title.setText(p.getName());

                //Report real listener
                if(realBtnListener == null) {
                    Logger.d(TAG, "Setting real button listener");
                    // Same flow as the user-report handlers, but the last argument to
                    // ThreatVectorReport is 99 instead of 2. The real handler passes 1 as the
                    // seventh argument.
                    realBtnListener = new OnInfoWindowElemTouchListener(btnReal, mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle), mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle)) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            Logger.d(TAG, "onClickConfirmed " + marker.getTitle());
                            marker.hideInfoWindow();
                            Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
                            TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(),
                                    curLoc.getLongitude(),
                                    curLoc.getLatitude(),
                                    curLoc.getLongitude(), 65, threat.m_RecordID, 1, 0, 0, 1, 99);
                            BalloonCalloutManager.reset();
                        }
                    };

                    realBtnListener.setMarker(marker);
                    btnReal.setOnTouchListener(realBtnListener);
                }

                //Report false listener
                if(falseBtnListener == null) {
                    Logger.d(TAG, "Setting false button listener");
                    // False-report counterpart: the seventh argument is 0 and the last is 99.
                    falseBtnListener = new OnInfoWindowElemTouchListener(btnFalse, mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle), mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle)) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            Logger.d(TAG, "onClickConfirmed " + marker.getTitle());
                            marker.hideInfoWindow();
                            Location curLoc =  CobraLocationManager.getInstance().getCurrentLocation();
                            TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(),
                                    curLoc.getLongitude(),
                                    curLoc.getLatitude(),
                                    curLoc.getLongitude(), 65, threat.m_RecordID, 0, 0, 0, 1, 99);
                            BalloonCalloutManager.reset();
                        }
                    };

                    falseBtnListener.setMarker(marker);
                    btnFalse.setOnTouchListener(falseBtnListener);
                }
                break;
            case 101:
                // The route cases return straight away, because the helper fills infoWindow and
                // binds the remove button itself.
                carFinderDestinationCallout(marker);
                return;
            case 102:
                staticRouteDestinationCallout(marker);
                return;
        }
    }

    /**
     * Shows the stored parked-car address. Its remove handler hides the window, asks the activity
     * to drop the car finder marker, and resets the shared state.
     */
    public void carFinderDestinationCallout(Marker marker) {
        setupRouteDestinationInfoWindow();
        title.setText(RoutingState.mParkedCarLocationAddress);
        // removeBtnListener is shared with staticRouteDestinationCallout. Whichever callout builds
        // it first keeps its handler until reset() runs.
        if(removeBtnListener == null) {
            Logger.d(TAG, "Setting remove button listener for finder destination callout");
            removeBtnListener = new OnInfoWindowElemTouchListener(btnRemove, mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle), mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle)) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    Logger.d(TAG, "onClickConfirmed " + marker.getTitle());
                    marker.hideInfoWindow();
                    mapViewActivity.removeCarFinderMarker();
                    BalloonCalloutManager.reset();
                }
            };

            removeBtnListener.setMarker(marker);
            btnRemove.setOnTouchListener(removeBtnListener);
        }
    }

    /**
     * Shows the stored static route destination. Its remove handler disables the route in
     * RoutingState, removes it from the map, sets the activity's route status to NOROUTE, then
     * resets.
     */
    public void staticRouteDestinationCallout(Marker marker) {
        setupRouteDestinationInfoWindow();
        title.setText(RoutingState.mStaticRouteDestinationAddress);
        if(removeBtnListener == null) {
            Logger.d(TAG, "Setting remove button listener for route destination callout.");
            removeBtnListener = new OnInfoWindowElemTouchListener(btnRemove, mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle), mapViewActivity.getResources().getDrawable(R.drawable.transparent_rectangle)) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    Logger.d(TAG, "onClickConfirmed " + marker.getTitle());
                    marker.hideInfoWindow();
                    // Routing state is cleared before the map overlay is removed and before the
                    // status becomes NOROUTE.
                    RoutingState.disableStaticRouteWithMessage();
                    mapViewActivity.removeStaticRouteFromMap();
                    mapViewActivity.routeStatus = MapViewActivity.RouteStatus.NOROUTE;
                    BalloonCalloutManager.reset();
                }
            };

            removeBtnListener.setMarker(marker);
            btnRemove.setOnTouchListener(removeBtnListener);
        }
    }

    /**
     * Despite its name this returns nothing: it writes the band label straight into riwRadarBand.
     * Qualifier 0 gives X band, 1 K, 2 Ka, 3 Ku and 4 laser. Any other value leaves the text from
     * the freshly inflated speed-trap layout.
     */
    private void getRadarBandString(ThreatObject threat) {
        switch (threat.m_ThreatQualifier1) {
            case 0:
                riwRadarBand.setText(mainApp.getString(R.string.x_band_settings));
                break;
            case 1:
                riwRadarBand.setText(mainApp.getString(R.string.k_band_settings));
                break;
            case 2:
                riwRadarBand.setText(mainApp.getString(R.string.ka_band_settings));
                break;
            case 3:
                riwRadarBand.setText(mainApp.getString(R.string.ku_band_settings));
                break;
            case 4:
                riwRadarBand.setText(mainApp.getString(R.string.laser_alert));
                break;
        }
    }
}
