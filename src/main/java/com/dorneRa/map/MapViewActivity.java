package com.dorneRa.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.Appswitch;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.RightSlideMenuGridView;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.action.CenterRouteOnMapAsyncTask;
import com.dorneRa.map.action.SetParkingLocationAsyncTask;
import com.dorneRa.map.action.SetStaticRouteDestinationAsyncTask;
import com.dorneRa.map.mapdata.RouteDraw;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.map.utils.LongPressHelper;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AboutActivity;
import com.dorneRa.screens.AlertGpsHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.AlertHistory;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.ButtonTags;
import com.dorneRa.screens.CombineAlertScreens;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.FullTutorialScreen;
import com.dorneRa.screens.GPSAlertScreens;
import com.dorneRa.screens.InAppItemsActivity;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.SocialActivity;
import com.dorneRa.screens.WarningActivity;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lorribex.helpers.AppHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main map screen: the user's position, stored threats, the parked car and the static route, the
 * alert panels for detector and location alerts, the speed limit box and both slide menus. The
 * statics are shared with the map helpers, so only one map screen exists at a time.
 */
public class MapViewActivity extends Activity implements OnMapReadyCallback,
    SlideMenuInterface.OnSlideMenuItemClickListener, GoogleMap.OnMapLongClickListener,
    GoogleMap.OnMarkerClickListener {

    public final static String TAG = "MapViewActivity";

    /** NOROUTE: no static route on the map. ROUTE: a static route is drawn. */
    public enum RouteStatus {
        NOROUTE, ROUTE
    }

    private static final int ADDRESS_SEARCH_REQUEST = 1;
    private static final float DEFAULT_ZOOM = 15f;
    /** Threats are shown within 10 miles of the camera target. */
    private static final double THREAT_AREA_METERS = 16093.44;
    private static final int INFO_WINDOW_OFFSET_DP = 40;

    public static GoogleMap map = null;
    public static RouteDraw mRouteDraw = null;
    public static LatLng ltlnLongClick = null;
    public static AtomicBoolean isMapOnScreen = new AtomicBoolean(false);
    public static AtomicBoolean newLocationIsFarAway = new AtomicBoolean(false);
    /** While following, each new fix recenters the camera at followMeZoom. */
    private static AtomicBoolean followMeMode = new AtomicBoolean(true);
    /** Set when the user moves the map by hand; recentering waits for the follow-me button. */
    private static AtomicBoolean scrollMode = new AtomicBoolean(false);
    private static float followMeZoom = DEFAULT_ZOOM;

    public RouteStatus routeStatus = RouteStatus.NOROUTE;

    private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    private EnhancedMapView mapView;
    private BalloonCalloutManager balloonCalloutManager;
    private LeftSlideMenu leftSlideMenu = null;
    private RightSlideMenuGridView rightSlideMenu = null;
    private SpeedLimit speedLimit;
    private LinearLayout layoutexpand;
    private View alertSingle;
    private View alertDual;
    private View llShowingDirectionsTo;
    private TextView tvShowingDirectionsTo;

    private Marker carFinderMarker = null;
    private Marker staticRouteMarker = null;
    private Polyline routeLine = null;
    private final HashMap<Marker, ThreatObject> threatMarkers = new HashMap<>();

    /** Last alert intents still on screen; both set means the dual panel. */
    private Intent lastRadarAlert = null;
    private Intent lastLbaAlert = null;
    private boolean dualAlert = false;

    public static void setFollowMeMode(boolean followMe) {
        followMeMode.set(followMe);
    }

    public static void setScrollMode(boolean scroll) {
        scrollMode.set(scroll);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
        setContentView(R.layout.mapview);

        mapView = findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        mapView.initialize(this);
        mapView.setupCallout((int) (INFO_WINDOW_OFFSET_DP * getResources().getDisplayMetrics().density));
        mapView.setOnSwipeListener(new EnhancedMapView.On2FingerSwipeListener() {
            @Override
            public void onFling(boolean dragTo) {
                // A swipe to the right pulls the main menu in from the left, a swipe to the left
                // the tools menu from the right.
                if (dragTo) {
                    showLeftSlideMenu();
                } else {
                    showRightSlideMenu();
                }
            }

            @Override
            public void onScroll(boolean dragTo) {
                // two-finger drags only move the map
            }
        });
        mapView.getMapAsync(this);

        balloonCalloutManager = new BalloonCalloutManager(this);

        leftSlideMenu = findViewById(R.id.mapLeftSlideMenu);
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        rightSlideMenu = findViewById(R.id.mapRightSlideMenu);
        rightSlideMenu.init(this, this, 333);
        rightSlideMenu.setHeaderText(DetectorData.getConnectionText());

        speedLimit = new SpeedLimit(this);
        speedLimit.init(this, "Mapview");
        speedLimit.hideShowSpeedLimit();

        initializeControls();

        mRouteDraw = new RouteDraw(this) {
            @Override
            public void onDrawComplete() {
                drawRoute();
            }
        };
        mRouteDraw.open();

        IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_REFRESH_STATIC_ROUTE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_STARTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.LBA_ALERT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
    }

    /**
     * Binds the map buttons, the direction box and the alert footer, and hands the footer views to
     * AlertHelper, which colours and shows them for the alert panels.
     */
    private void initializeControls() {
        llShowingDirectionsTo = findViewById(R.id.llShowingDirectionsTo);
        tvShowingDirectionsTo = findViewById(R.id.tvShowingDirectionsToAddress);

        findViewById(R.id.btnMapMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeftSlideMenu();
            }
        });
        findViewById(R.id.btnMapTools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightSlideMenu();
            }
        });
        findViewById(R.id.fLFollowme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScrollMode(false);
                setFollowMeMode(true);
                moveCameraToUser(CobraLocationManager.getInstance().getCurrentLocation());
            }
        });
        findViewById(R.id.fltrafficView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean traffic = !PersistentStoreHelper.getTrafficDisplayState();
                PersistentStoreHelper.storeTrafficDisplayState(traffic);
                if (map != null) {
                    map.setTrafficEnabled(traffic);
                }
            }
        });
        findViewById(R.id.flmuteView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alertscreens.mute();
            }
        });
        // Opens the companion navigation app; the button is shown only when it is installed.
        View navigate = findViewById(R.id.flmuteViewbtnnavigate);
        navigate.setVisibility(AppHelper.appavailable() != null ? View.VISIBLE : View.GONE);
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navigation = AppHelper.appavailable();
                if (navigation != null) {
                    startActivity(navigation);
                }
            }
        });

        layoutexpand = findViewById(R.id.layoutexpand);
        alertSingle = findViewById(R.id.alertsingle);
        alertDual = findViewById(R.id.alertdual);
        Button btnexpand = findViewById(R.id.btnexpand);
        btnexpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutexpand.setVisibility(layoutexpand.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        AlertHelper.setAlertfooterbar(findViewById(R.id.alertfooterbar));
        AlertHelper.setBtnexpand(btnexpand);
        AlertHelper.setExpand(layoutexpand);
        AlertHelper.setfLFollowme((FrameLayout) findViewById(R.id.fLFollowme));
        AlertHelper.setFltrafficView((FrameLayout) findViewById(R.id.fltrafficView));
        AlertHelper.setFlmuteView((FrameLayout) findViewById(R.id.flmuteView));
        AlertHelper.setFlmuteViewbtnnavigate((FrameLayout) navigate);
        AlertHelper.setOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Logger.i(TAG, "onMapReady");
        map = googleMap;
        map.setTrafficEnabled(PersistentStoreHelper.getTrafficDisplayState());
        map.setOnMapLongClickListener(this);
        map.setOnMarkerClickListener(this);
        // The route end and car finder callouts are the tapped marker's info window, drawn by the map.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return BalloonCalloutManager.infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        moveCameraToUser(CobraLocationManager.getInstance().getCurrentLocation());

        if (RoutingState.isCarFinderDropped()) {
            LatLng car = RoutingState.getParkedCarLocation();
            if (car != null && RoutingState.isLatLonValid(car.latitude, car.longitude)) {
                addCarFinderMarker(car);
            }
        }
        refreshStaticRoute();
        refreshThreatMarkers();
    }

    private void moveCameraToUser(Location location) {
        if (map != null && location != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(followMeZoom).build()));
        }
    }

    /**
     * Called by EnhancedMapView on every touch that reaches the map. The box naming the route
     * destination is shown while a static route is on the map.
     */
    public void showDirectionMsgBox() {
        if (routeStatus == RouteStatus.ROUTE && RoutingState.isStaticRouteAvailable()) {
            String showingDirectionsToMessage = getString(R.string.SHOWING_DIRECTIONS_TO) + " : ";
            tvShowingDirectionsTo.setText(String.format("%s\n%s", showingDirectionsToMessage, RoutingState.mStaticRouteDestinationAddress));
            llShowingDirectionsTo.setVisibility(View.VISIBLE);
        } else {
            llShowingDirectionsTo.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a pinch ends: following keeps the zoom the user chose.
     */
    public void scaleGesture() {
        if (map != null) {
            followMeZoom = map.getCameraPosition().zoom;
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        ltlnLongClick = latLng;
        // A new helper clears the long-press flags; the chosen item sets its own.
        new LongPressHelper(this);
        String[] items = {getString(R.string.map_directions_to_here), getString(R.string.map_set_parking_location),
            getString(R.string.map_report_police_here)};
        AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LongPressHelper.btnDirectionsToHereClicked.set(which == 0);
                LongPressHelper.btnSetParkingClicked.set(which == 1);
                LongPressHelper.btnReportLivePoliceClicked.set(which == 2);
                longClickCall();
            }
        }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LongPressHelper.isInfoWindowShowing.set(false);
            }
        });
        dialog.show();
    }

    /**
     * Runs the long-press action whose flag is set, at ltlnLongClick.
     */
    public void longClickCall() {
        Logger.d(TAG, "longClickCall " + ltlnLongClick);
        if (ltlnLongClick == null) {
            return;
        }
        if (LongPressHelper.btnDirectionsToHereClicked.get()) {
            new SetStaticRouteDestinationAsyncTask(ltlnLongClick).execute();
        } else if (LongPressHelper.btnSetParkingClicked.get()) {
            new SetParkingLocationAsyncTask(ltlnLongClick.latitude, ltlnLongClick.longitude, this).execute();
        } else if (LongPressHelper.btnReportLivePoliceClicked.get()) {
            // Reported as a user threat (64) with qualifiers 1/1, a stationary police officer.
            Location loc = CobraLocationManager.getInstance().getCurrentLocation();
            TLTServerHelper.getInstance().ThreatVectorReport(ltlnLongClick.latitude, ltlnLongClick.longitude,
                ltlnLongClick.latitude, ltlnLongClick.longitude, 64, 1, 1, 0,
                loc != null ? (int) loc.getBearing() : 0, 1, 2, 0F, 0, "Android");
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        BalloonCalloutManager.reset();
        if (marker.equals(carFinderMarker)) {
            // The tap is consumed, so the map leaves its camera; it goes to the car, as Get directions reads it.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(marker.getPosition()).zoom(map.getCameraPosition().zoom).build()));
            balloonCalloutManager.carFinderDestinationCallout(marker);
        } else if (marker.equals(staticRouteMarker)) {
            balloonCalloutManager.staticRouteDestinationCallout(marker);
        } else if (threatMarkers.containsKey(marker)) {
            balloonCalloutManager.setMarkerBackground(threatMarkers.get(marker), marker);
        } else {
            return false;
        }
        mapView.setMarkerWithInfoWindow(marker, BalloonCalloutManager.infoWindow);
        marker.showInfoWindow();
        return true;
    }

    /**
     * Puts the parked car marker on the map and stores the car position.
     */
    public void addCarFinderMarker(LatLng carLocation) {
        Logger.d(TAG, "addCarFinderMarker " + carLocation);
        if (carFinderMarker != null) {
            carFinderMarker.remove();
        }
        RoutingState.setCarFinderMarkerDropped(true);
        PersistentStoreHelper.setCarLatitude(carLocation.latitude);
        PersistentStoreHelper.setCarLongitude(carLocation.longitude);
        if (map != null) {
            carFinderMarker = map.addMarker(new MarkerOptions().position(carLocation)
                .title(RoutingState.mParkedCarLocationAddress).icon(markerIcon(R.drawable.ic_map_car_finder)));
        }
    }

    /**
     * Removes the parked car marker and its walking route, and forgets the car position.
     */
    public void removeCarFinderMarker() {
        Logger.d(TAG, "removeCarFinderMarker");
        if (carFinderMarker != null) {
            carFinderMarker.remove();
            carFinderMarker = null;
        }
        if (RoutingState.isCarFinderDropped() && routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        RoutingState.setCarFinderMarkerDropped(false);
    }

    /**
     * Removes the destination marker and the route line of the static route.
     */
    public void removeStaticRouteFromMap() {
        Logger.d(TAG, "removeStaticRouteFromMap");
        if (staticRouteMarker != null) {
            staticRouteMarker.remove();
            staticRouteMarker = null;
        }
        if (routeLine != null && !RoutingState.isCarFinderDropped()) {
            routeLine.remove();
            routeLine = null;
        }
        routeStatus = RouteStatus.NOROUTE;
        showDirectionMsgBox();
    }

    /**
     * Shows the static route destination while the route is enabled, otherwise clears it.
     */
    private void refreshStaticRoute() {
        if (RoutingState.isStaticRouteAvailable() && RoutingState.mStaticRouteDestination != null) {
            if (staticRouteMarker != null) {
                staticRouteMarker.remove();
                staticRouteMarker = null;
            }
            if (map != null) {
                staticRouteMarker = map.addMarker(new MarkerOptions().position(RoutingState.mStaticRouteDestination)
                    .title(RoutingState.mStaticRouteDestinationAddress).icon(markerIcon(R.drawable.ic_map_destination)));
            }
        } else if (!RoutingState.isStaticRouteAvailable()) {
            removeStaticRouteFromMap();
        }
    }

    /**
     * Draws the route the route draw task has just computed, then fits the camera around it.
     */
    private void drawRoute() {
        RouteDraw.hideGettingDirectionsDialog();
        if (map == null) {
            return;
        }
        if (routeLine != null) {
            routeLine.remove();
        }
        List<LatLng> points = RoutingState.isCarFinderDropped() ? RoutingState.carFinderRouteGeoPointList
            : RoutingState.staticRouteGeoPointList;
        synchronized (points) {
            routeLine = map.addPolyline(new PolylineOptions().addAll(new ArrayList<>(points)).color(Color.BLUE).width(8f));
        }
        if (RoutingState.isStaticRouteAvailable()) {
            routeStatus = RouteStatus.ROUTE;
            refreshStaticRoute();
        }
        showDirectionMsgBox();
        new CenterRouteOnMapAsyncTask(this).execute();
    }

    /**
     * Redraws the stored and the user-marked threats around the camera target. User-marked ones
     * carry the tag BalloonCalloutManager reads to offer their removal.
     */
    private void refreshThreatMarkers() {
        if (map == null) {
            return;
        }
        for (Marker marker : threatMarkers.keySet()) {
            marker.remove();
        }
        threatMarkers.clear();
        LatLng center = map.getCameraPosition().target;
        AreaBounds bounds = ThreatGrid.gpsBounds(center.latitude, center.longitude, THREAT_AREA_METERS);
        addThreatMarkers(ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(bounds,
            ThreatStoreDBOpenHelper.TABLE_THREAT_DATA, null), false);
        addThreatMarkers(ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(bounds,
            ThreatStoreDBOpenHelper.TABLE_USER_MARKED_THREAT_DATA, null), true);
    }

    private void addThreatMarkers(List<ThreatObject> threats, boolean userMarked) {
        if (threats == null) {
            return;
        }
        for (ThreatObject threat : threats) {
            ButtonTags.GpsAlertInfo info = (threat.m_ThreatType == 64 || threat.m_ThreatType == 999)
                ? AlertGpsHelper.getUserAlertData(threat.m_ThreatType, this, threat.m_ThreatQualifier1, threat.m_ThreatQualifier2, threat.m_c1)
                : (threat.m_ThreatType >= 66 && threat.m_ThreatType <= 69) ? detectorThreatInfo(threat)
                : AlertGpsHelper.getGpsAlertData(threat.m_ThreatType, this);
            Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(threat.m_ThreatVector.startLatitude, threat.m_ThreatVector.startLongitude))
                .title((String) info.first()).icon(markerIcon((Integer) info.second())));
            if (userMarked) {
                try {
                    JSONObject tag = new JSONObject();
                    tag.put("ttype", threat.m_ThreatType);
                    tag.put("latitude", threat.m_ThreatVector.startLatitude);
                    tag.put("longitude", threat.m_ThreatVector.startLongitude);
                    tag.put("id", threat.m_RecordID);
                    marker.setTag(tag);
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                }
            }
            threatMarkers.put(marker, threat);
        }
    }

    /**
     * Title and icon of a threat a detector reported (66-68 radar, 69 laser), as its callout
     * (BalloonCalloutManager) shows them: the band or laser title by qualifier, red for c1 1, else yellow.
     */
    private ButtonTags.GpsAlertInfo<String, Integer> detectorThreatInfo(ThreatObject threat) {
        int q = threat.m_ThreatQualifier1;
        boolean red = threat.m_c1 == 1;
        if (threat.m_ThreatType == 69 || q == 4 || q == 69) {
            return new ButtonTags.GpsAlertInfo<>(getString(R.string.laser_alert),
                red ? R.drawable.ic_alert_laser_red_white : R.drawable.ic_alert_laser_yellow_white);
        }
        int[] titles = {R.string.x_band_settings, R.string.k_band_settings, R.string.ka_band_settings, R.string.ka_band_settings,
            R.string.laser_alert, R.string.pop_alert, R.string.vg2_alert, R.string.robot_alert, R.string.strelka_alert,
            R.string.multa_cd_alert, R.string.multa_ct_alert, R.string.gatso_alert};
        return new ButtonTags.GpsAlertInfo<>(getString(q >= 0 && q < titles.length ? titles[q] : R.string.live_alerts),
            red ? R.drawable.ic_alert_radar_red_white : R.drawable.ic_alert_radar_yellow_white);
    }

    private BitmapDescriptor markerIcon(int drawable) {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), drawable));
    }

    /**
     * A detector (RADAR_ALERT) or location (LBA_ALERT) alert. While both are up they share the
     * dual panel until both have finished; otherwise each has its own single panel.
     */
    private void showAlert(String action, Intent intent) {
        int orientation = getResources().getConfiguration().orientation;
        AlertHelper.setOrientation(orientation);
        boolean radar = action.equals(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
        // Like the alert screens, a radar alert without a type shows nothing.
        if (radar && intent.getIntExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), 0) == 0) {
            return;
        }
        if (radar) {
            lastRadarAlert = intent;
        } else {
            lastLbaAlert = intent;
        }
        if (dualAlert || (lastRadarAlert != null && lastLbaAlert != null)) {
            if (!dualAlert) {
                dualAlert = true;
                Alertscreens.resetalertids();
                GPSAlertScreens.resetalertids();
                alertSingle.setVisibility(View.GONE);
                alertDual.setVisibility(View.VISIBLE);
            }
            Intent both = new Intent(action);
            if (lastLbaAlert != null && lastLbaAlert.getExtras() != null) {
                both.putExtras(lastLbaAlert.getExtras());
            }
            if (lastRadarAlert != null && lastRadarAlert.getExtras() != null) {
                both.putExtras(lastRadarAlert.getExtras());
            }
            CombineAlertScreens.initalert(both, alertDual, this, layoutexpand, orientation);
            AlertHelper.hideShowMapActionButtons(ConstantCodes.DUAL_ALERT_TAG);
        } else {
            alertDual.setVisibility(View.GONE);
            alertSingle.setVisibility(View.VISIBLE);
            if (radar) {
                Alertscreens.initalert(intent, alertSingle, this, layoutexpand, ConstantCodes.LIVE_ALERT_TAG);
                AlertHelper.hideShowMapActionButtons(ConstantCodes.LIVE_ALERT_TAG);
            } else {
                GPSAlertScreens.initgpsalert(intent, alertSingle, this, layoutexpand, orientation);
                AlertHelper.hideShowMapActionButtons(ConstantCodes.GPS_ALERT_TAG);
            }
        }
    }

    private void finishAlert(boolean radar) {
        if (radar) {
            lastRadarAlert = null;
        } else {
            lastLbaAlert = null;
        }
        if (dualAlert) {
            CombineAlertScreens.finishalert(this, layoutexpand, radar ? ConstantCodes.LIVE_ALERT_TAG : ConstantCodes.GPS_ALERT_TAG);
            if (lastRadarAlert == null && lastLbaAlert == null) {
                dualAlert = false;
            }
        } else if (radar) {
            Alertscreens.finishalert(this, layoutexpand);
        } else {
            GPSAlertScreens.finishalert(this, layoutexpand);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "new action received:" + action);

            if (action.equals(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name())) {
                startActivityForResult(new Intent(MapViewActivity.this, AddressSearchActivity.class), ADDRESS_SEARCH_REQUEST);
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name())) {
                // The car is taken to be parked where the detector last disconnected; 0.0 means
                // it is connected or that point is unknown.
                double latitude = PersistentStoreHelper.getBTDisconnectLatitude();
                double longitude = PersistentStoreHelper.getBTDisconnectLongitude();
                if (RoutingState.isLatLonValid(latitude, longitude)) {
                    new SetParkingLocationAsyncTask(latitude, longitude, MapViewActivity.this).execute();
                }
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP.name())) {
                double[] carLocation = intent.getDoubleArrayExtra("GUI_MAP_CAR_FINDER_EXTRA");
                if (carLocation != null) {
                    new SetParkingLocationAsyncTask(carLocation[0], carLocation[1], MapViewActivity.this).execute();
                }
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name())) {
                removeCarFinderMarker();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_REFRESH_STATIC_ROUTE.name())) {
                refreshStaticRoute();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name())
                || action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name())) {
                refreshThreatMarkers();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name())) {
                // "result" is the server's reply, or the no-network text when there was none.
                boolean accepted;
                try {
                    accepted = new JSONObject(intent.getStringExtra("result")).optBoolean("success");
                } catch (Exception e) {
                    accepted = false;
                }
                Toast.makeText(MapViewActivity.this, getString(accepted ? R.string.user_report_accepted
                    : R.string.network_not_connected), Toast.LENGTH_SHORT).show();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_STARTED.name())) {
                RouteDraw.showGettingDirectionsDialog(MapViewActivity.this);
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS.name())) {
                RouteDraw.hideGettingDirectionsDialog();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name())) {
                RouteDraw.hideGettingDirectionsDialog();
                WarningActivity.launch(MapViewActivity.this,
                    intent.getIntExtra("error_type", ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR));
            } else if (action.equals(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name())) {
                Location loc = (Location) intent.getParcelableExtra("GPS_LOCATION_EXTRA");
                if (followMeMode.get() && !scrollMode.get()) {
                    moveCameraToUser(loc);
                }
                speedLimit.refreshspeedlimit(MapViewActivity.this);
            } else if (action.equals(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name())) {
                speedLimit.refreshspeedlimit(MapViewActivity.this);
                speedLimit.hideShowSpeedLimit();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name())) {
                // Shared radar threats use the single panel while no other alert is up.
                if (lastRadarAlert == null && lastLbaAlert == null && !dualAlert) {
                    alertDual.setVisibility(View.GONE);
                    alertSingle.setVisibility(View.VISIBLE);
                    Alertscreens.liveAlertFromMap(MapViewActivity.this, alertSingle, layoutexpand, intent);
                }
            } else if (action.equals(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name())
                || action.equals(ConstantCodes.CobraInternalMessages.LBA_ALERT.name())) {
                showAlert(action, intent);
            } else if (action.equals(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name())) {
                GPSAlertScreens.updateLba(intent);
            } else if (action.equals(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name())) {
                finishAlert(true);
            } else if (action.equals(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name())) {
                finishAlert(false);
            } else if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
                refreshSlideMenuTitles();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ADDRESS_SEARCH_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        // A place picked in the search screen carries its position; a typed address is geocoded.
        if (ConstantCodes.ROUTE_PLACES != null) {
            setStaticRouteDestination(new LatLng(ConstantCodes.ROUTE_PLACES.getLatitude(), ConstantCodes.ROUTE_PLACES.getLongitude()));
        } else if (data != null && data.getStringExtra("payload") != null) {
            new GetAddressLocationAsyncTask(data.getStringExtra("payload")) {
                @Override
                void onLocationFromAddressStringComplete(LatLng destination) {
                    setStaticRouteDestination(destination);
                }
            }.execute();
        }
    }

    private void setStaticRouteDestination(LatLng destination) {
        if (destination == null) {
            WarningActivity.launch(this, ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR);
            return;
        }
        setScrollMode(false);
        new SetStaticRouteDestinationAsyncTask(destination).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        mapView.onResume();
        isMapOnScreen.set(true);
        getSharedPreferences(Appswitch.FIRST_BOOTUP, 0).edit().putBoolean(Appswitch.ISLASTMAP, true).apply();
        WakeLockManager.getInstance().registerDisableAutoLock();
        mainApp.setAppInForeground();
        speedLimit.refreshspeedlimit(this);
        reinitSlidesIfNecessary();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
        isMapOnScreen.set(false);
        mapView.onPause();
        WakeLockManager.getInstance().unRegisterDisableAutoLock();
        mainApp.setAppInBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        RouteDraw.hideGettingDirectionsDialog();
        mRouteDraw.close();
        BalloonCalloutManager.reset();
        Alertscreens.resetallid();
        GPSAlertScreens.resetallid();
        CombineAlertScreens.resetallid();
        mapView.onDestroy();
        mapView.destroy();
        map = null;
    }

    /**
     * Back first closes an open slide menu.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (leftSlideMenu.menuIsShown) {
                leftSlideMenu.hide(true, this, 1);
                return true;
            }
            if (rightSlideMenu.menuIsShown) {
                rightSlideMenu.hide(true, this, 1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLeftSlideMenu() {
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        if (!leftSlideMenu.menuIsShown) {
            leftSlideMenu.show(true, this, 333, 0);
        }
    }

    private void showRightSlideMenu() {
        rightSlideMenu.setHeaderText(DetectorData.getConnectionText());
        if (!rightSlideMenu.menuIsShown) {
            rightSlideMenu.show(true, this, 333);
        }
    }

    // Maintain slide menu. The map stays below the screens it opens.
    @Override
    public void onSlideMenuItemClick(int itemId) {
        Intent i = new Intent();
        switch (itemId) {
            case R.id.item_devices:
                i.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_settings:
                i.setClass(CobraApplication.getAppContext(), Preferences.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_alert_history:
                i.setClass(CobraApplication.getAppContext(), AlertHistory.class);
                startActivity(i);
                // Opening alert history also clears the stored alert state.
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_get_direction:
                startActivityForResult(new Intent(this, AddressSearchActivity.class), ADDRESS_SEARCH_REQUEST);
                break;
            case R.id.item_store:
                i.setClass(CobraApplication.getAppContext(), InAppItemsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_tutorial:
                i.setClass(CobraApplication.getAppContext(), FullTutorialScreen.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_refer_friend:
                i.setClass(CobraApplication.getAppContext(), SocialActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_about:
                i.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_logout:
                // Same logout as the other screens: clear the stored login and restart at the
                // intro screen in a new task.
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFlurryUser("");
                SharedPreferences pref = getSharedPreferences("FirstBootup", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("islogin", 0);
                editor.putInt("isskipped", 0);
                editor.apply();
                finish();
                Intent intro = new Intent(MapViewActivity.this, IntroScreenActivity.class);
                intro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intro);
                break;
            default:
                break;
        }
    }

    // Refresh slide menu titles after bluetooth device connection changes
    private void refreshSlideMenuTitles() {
        String deviceName = DetectorData.getConnectionText();
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown
            && !deviceName.equals((String) leftSlideMenu.getHeaderText())) {
            try {
                leftSlideMenu.hide(false, this, 1);
                leftSlideMenu.setHeaderText(deviceName);
                leftSlideMenu.show(false, this, 1, 0);
            } catch (Exception ignore) {
            }
        }
    }

    // Re-init the shown slide menu, e.g. after returning to the map
    private void reinitSlidesIfNecessary() {
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
            try {
                leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
                leftSlideMenu.hide(true, this, 1);
                leftSlideMenu.show(true, this, 1, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
