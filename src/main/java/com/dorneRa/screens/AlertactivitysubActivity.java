/*
 * Shows the detail of one alert history record, which arrives in the launching intent as a binder
 * extra. onCreate colours the screen from c1 and shows either frequency and volume data or hides
 * them. It picks the name and icon, copies the alert position into fields and starts an
 * asynchronous map load. onMapReady later reads those fields to centre the camera, add the icon
 * marker and apply a day or night style from preferences or Utility.isDay. The activity forwards
 * its resume, pause and destroy to the MapView so the map draws and releases its resources.
 */
package com.dorneRa.screens;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.AlertIcons;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.R;
import com.dorneRa.adapter.AlertHistoryAdapter;
import com.dorneRa.model.AlertHistoryModel;
import com.dorneRa.utils.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

public class AlertactivitysubActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * invisible holds View.GONE, not View.INVISIBLE, so every hidden view here also gives up its
     * layout space.
     */
    int visible = View.VISIBLE;
    int invisible = View.GONE;

    /**
     * Zoom level for the camera; 16 shows a street-level area around the alert.
     */
    public static final float INITIAL_ZOOM = 16f;
    /**
     * z-index for the alert marker, so it draws above markers with a lower index.
     */
    protected static final float ZINDEX_1 = 1.0f;

    private Drawable threatIconMap,threatIconAlertScreen;

    /**
     * These stay 0.0 until onCreate copies the record's position. getMapAsync is called only after
     * that, so onMapReady sees the real values.
     */
    private double threatLat = 0.0;
    private double threatLong = 0.0;

    private MapView mapView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerthistorysub);

        getIntent();
        // The sender must have put an ObjectWrapperForBinder holding an AlertHistoryModel under
        // the key object_value, or the casts fail.
        AlertHistoryModel object1 = (AlertHistoryModel) ((ObjectWrapperForBinder) getIntent().getExtras().getBinder("object_value")).getData();
        // Toolbar text is the record's day label followed by its date_time string, joined by one
        // space.
        String betweenToolbar = object1.date + " " + object1.date_time;
        setToolbar(betweenToolbar);
        if (object1 != null) {

            int vol = object1.signalStrength;

            ImageView ivradaralerttop = findViewById(R.id.ivradaralerttop);
            ImageView ivradaralert = findViewById(R.id.ivradaralert);
            TextView alertName = findViewById(R.id.tvradaralertname);
            TextView streetNameTV = findViewById(R.id.tvstreetname);
            TextView mTextRadarFreq = findViewById(R.id.tvradaralertfreq);

            LinearLayout llVolumeData = findViewById(R.id.llVolumeData);
            LinearLayout llAlertHolder = findViewById(R.id.alert);
            LinearLayout llMapViewHolder = findViewById(R.id.myMapViewHolder);

            Button btnExpand = findViewById(R.id.btnexpandmap);
            View footerBar = findViewById(R.id.alertfooterbarmap);

            // c1 of 0 gives yellow for the name, footer bar and expand button; any other value
            // gives red.
            if(object1.c1 == 0) {
                alertName.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
                AlertHelper.colorBars(CobraApplication.getAppContext(), footerBar, R.color.yellow_dot);
                AlertHelper.colorBars(CobraApplication.getAppContext(), btnExpand, R.color.yellow_dot);
            } else {
                alertName.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Redalert));
                AlertHelper.colorBars(CobraApplication.getAppContext(), footerBar, R.color.Redalert);
                AlertHelper.colorBars(CobraApplication.getAppContext(), btnExpand, R.color.Redalert);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) streetNameTV.getLayoutParams();
            // A record with verificationsubtype 3, the laser alert name or a frequency of 0 has no
            // frequency to show. The volume row and frequency text are hidden, and the street name
            // gets weight 2.8 instead of 2.2. The top icon is shown only for subtype 3.
            if (object1.verificationsubtype == 3 || object1.threat_name.equalsIgnoreCase(getString(R.string.laser_alert)) || object1.frequency == 0) {
                llVolumeData.setVisibility(invisible);
                if (object1.verificationsubtype == 3) {
                    ivradaralerttop.setVisibility(visible);
                } else {
                    ivradaralerttop.setVisibility(invisible);
                }
                mTextRadarFreq.setVisibility(invisible);
                params.weight = 2.8f; // this is layout_weight

            } else {
                llVolumeData.setVisibility(visible);
                mTextRadarFreq.setVisibility(visible);
                ivradaralerttop.setVisibility(invisible);
                // The frequency value is divided by 1000 and printed with three decimals: 24150
                // gives "24.150 GHz". String.format uses the default locale, so the decimal
                // separator may be a comma.
                String freq = String.format("%.3f", object1.frequency / 1000.0f) + " GHz";
                mTextRadarFreq.setText(freq);
                params.weight = 2.2f; // this is layout_weight

            }

            // Handle user alert here as they require special threat_qualifier1, threat_qualifier2, c1 values to know which icon to select
            if (object1.threat_name.equals(getResources().getString(R.string.User_Reported))) {
                // For user reports, AlertGpsHelper returns a pair: the display name first and an
                // icon resource id second.
                ButtonTags.GpsAlertInfo info = AlertGpsHelper.
                        getUserAlertData(object1.threat_type, this, object1.threat_qualifier1, object1.threat_qualifier2, object1.c1);
                alertName.setText((String) info.first());
                ivradaralert.setImageResource((Integer) info.second());
            } else {
                Drawable d = (Drawable) getAlert(object1.threat_type, object1.c1,
                        AlertHistoryAdapter.alerthistoryalertScreen, object1.threat_qualifier1, object1.threat_qualifier2).getDrawable();
                // For subtype 3 the name gains a shared prefix: laser becomes the shared_laser
                // text, and any other threat becomes shared_radar followed by the threat name.
                if (object1.verificationsubtype == 3 ) {
                    if (object1.threat_name.equalsIgnoreCase(getString(R.string.laser_alert))) {
                        alertName.setText(getString(R.string.shared_laser));
                    } else {
                        alertName.setText(getString(R.string.shared_radar) + " " + object1.threat_name);
                    }
                } else {
                    alertName.setText(object1.threat_name);
                }
                ivradaralert.setImageDrawable(d);
            }
            streetNameTV.setText(object1.streetname);

            //Setting the mapicon Lat and Long
            threatIconMap = (Drawable) getAlert(object1.threat_type, object1.c1,
                    AlertHistoryAdapter.alerthistoryalertMap, object1.threat_qualifier1, object1.threat_qualifier2).getDrawable();
            threatLat = object1.threatLat;
            threatLong = object1.threatLng;

            //setting the volume level
            LiveAlertHelper.setVolumeUIAlertHistory(vol, llVolumeData, this, false, 1, false);


            //Adding the maps expansion option
            MapView mv = findViewById(R.id.mapViewalerthistory);
            // A MapView draws only after its own onCreate and onResume are called. onCreate is
            // forwarded here right after setup; resume, pause and destroy follow the activity.
            MapsInitializer.initialize(AlertactivitysubActivity.this);
            mv.onCreate(savedInstanceState);
            mapView = mv;
            mv.getMapAsync(this);
        }
    }


    /**
     * Thin wrapper over AlertIcons.getAlertIcons that passes this activity as the context.
     * viewtype selects which icon set is returned.
     */
    public ButtonTags.LiveAlertInfo getAlert(int threat_type, int c1, int viewtype, int threat_qualifier1, int threat_qualifier2) {
        ButtonTags.LiveAlertInfo li = AlertIcons.getAlertIcons(threat_type, this, c1, viewtype, threat_qualifier1, threat_qualifier2);
        return li;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView is set only once onCreate has built the map, so these lifecycle forwards are
        // skipped otherwise.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The map is paused and destroyed before the activity's own super calls.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Fills the custom toolbar title and wires its back image to onBackPressed. The default action
     * bar title and home button are cleared so only the custom views appear.
     */
    private void setToolbar(String betweenToolbar) {
        Toolbar toolbar = findViewById(R.id.toolbardevice);
        final TextView deviceName = toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBackButton = toolbar.findViewById(R.id.toolbarBack);

        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        deviceName.setText(betweenToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }


    /**************************************************
     ******************** Maps Functions **************
     **************************************************/
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // set zoom-level and center location
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .zoom(AlertactivitysubActivity.INITIAL_ZOOM).target(new LatLng(threatLat,threatLong))
                .build();
        // moveCamera jumps straight to the alert position at INITIAL_ZOOM with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        //Adding the Alert Icon
        addLBAToMap(googleMap);

        //Handle Map style
        boolean map_mode = false;
        // false is passed as isWaitingForGps, so any automatic style decision is made with that
        // flag off.
        managemapstyle(map_mode,googleMap);
    }

    /**
     * Only the presence of key_enable_auto is checked, not its value. If present, the day flag
     * forces the default style, "[]", an empty style list, and otherwise the night flag forces the
     * night JSON. If neither flag is on, or the key is absent, autoMapMode decides.
     */
    void managemapstyle(boolean isWaitingForGps, GoogleMap googleMap) {
        if (googleMap != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());

            if (preferences.contains(getString(R.string.key_enable_auto))) {
                if (preferences.getBoolean(getString(R.string.key_enable_day), false)) {
                    googleMap.setMapStyle(new MapStyleOptions("[]"));
                } else if (preferences.getBoolean(getString(R.string.key_enable_night), false)) {
                    googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.night_style_json)));
                } else {
                    autoMapMode(isWaitingForGps, googleMap);
                }
            } else {
                autoMapMode(isWaitingForGps, googleMap);
            }

        }
    }

    /**
     * Utility.isDay picks the default or night style. Any exception is printed and the map keeps
     * whatever style it already had.
     */
    private void autoMapMode(boolean isWaitingForGps, GoogleMap googleMap) {
        try {
            boolean mapDay = (Utility.isDay(isWaitingForGps));
            if (mapDay) {
                googleMap.setMapStyle(new MapStyleOptions("[]"));
            } else {
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.night_style_json)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLBAToMap(GoogleMap googleMap) {
        try {
            BitmapDescriptor icon = ReusedMethod.getMarkerIconFromDrawable(threatIconMap);
            LatLng positions = new LatLng(threatLat,threatLong);
            MarkerOptions markersOption = new MarkerOptions()
                    .icon(icon)
                    .zIndex(ZINDEX_1)
                    .position(positions);
            // Anchor (0.5, 1) puts the bottom centre of the icon on the alert position, so the
            // icon stands on the point instead of being centred over it. Any failure while
            // building the marker leaves the map without it; the rest of the screen is unaffected.
            markersOption.anchor(0.5f, 1f);
            googleMap.addMarker(markersOption);
        } catch (Exception ex) {
            //Ignore
        }
    }
}
