package com.dorneRa.map.mapdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ShowLogToast;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static holder for the parked car location, the static route destination and their route points,
 * shared by the map code. Every field and method is static, so there is only one car and one
 * static route at a time.
 */
public class RoutingState {
    private static final String TAG = "RoutingState (PFG)";
    /**
     * Read once when the class loads. Also used as the "no address" marker that isStaticRouteValid
     * compares against.
     */
    public static final String defaultCarLocationAddress = CobraApplication.getAppContext().getResources().getString(R.string.location_unknown);
    private static final Geocoder geocoder = new Geocoder(CobraApplication.getAppContext(), Locale.getDefault());
    public static LatLng mParkedCarLocation = null;
    public static String mParkedCarLocationAddress = defaultCarLocationAddress;
    /* A bridge to store route data for map operations (draw route, manipulate route, force repaint of route). */
    public static ArrayList<LatLng> carFinderRouteGeoPointList = new ArrayList<>();

    public static LatLng mStaticRouteDestination = null;
    public static String mStaticRouteDestinationAddress = defaultCarLocationAddress;
    /* A bridge to store route data for map operations (draw route, manipulate route, force repaint of route). */
    public static ArrayList<LatLng> staticRouteGeoPointList = new ArrayList<>();
    // Has the static route been displayed one or more times.

    public static AtomicBoolean isStaticRouteDisplayed = new AtomicBoolean(false);
    static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    private static AtomicBoolean isCarFinderMarkerDropped = new AtomicBoolean(false);

    /**
     * A coordinate of exactly 0.0 in either field counts as invalid. This matches the 0.0 written
     * to the store when a location is cleared.
     */
    public static Boolean isLatLonValid(double lat, double lon)
    {
        return !(lat == 0.0 || lon == 0.0);
    }

    public static String reverseGeocode(LatLng pos) {
        Logger.d(TAG, "getCarLocationReverseGeocodedNewAddress");
        List<Address> addresses;
        String newAddress = defaultCarLocationAddress;
        if (pos == null) {
            if (Logger.isDebug())
                Logger.d(TAG, "LatLng position is null; returning unknown address");
            return newAddress;
        } else {
            try {
                // Asks for up to two results but only reads the first. This is a blocking call
                // that runs on the caller's thread.
                addresses = geocoder.getFromLocation(pos.latitude, pos.longitude, 2);
                if (addresses != null && addresses.size() > 0) {
                    Address address2 = addresses.get(0);
                    newAddress = address2.getAddressLine(0) + "\n" + address2.getAddressLine(1);
                    Logger.d(TAG, "Address:" + address2.toString());
                }
            } catch (IOException ioException) {
                Logger.e(TAG, "Exception; car location was: " + pos.toString());
                ioException.printStackTrace();
            }
            if (Logger.isDebug())
                Logger.d(TAG, "Geocoded address is " + newAddress);

            // Removes every "null" substring from the joined address lines.
            return newAddress.replace("null", "");
        }
    }

    public static void initLocalBroadcastListener() {
        // init
        BroadcastReceiver messageReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Logger.d(TAG, "RoutingState received message:" + action);
                if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())) {
                    removeCarFinderAutomatically();
                } else if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())){
                    // A disconnect saves the current fix as the disconnect point. When auto car
                    // finder is on, the fix is also saved as the car location. With no fix,
                    // nothing is stored and no marker is dropped.
                    LatLng currentUserLocation = currentUserPosition();
                    if (currentUserLocation!= null)
                    {
                        PersistentStoreHelper.setBTDisconnectLatitude(currentUserLocation.latitude);
                        PersistentStoreHelper.setBTDisconnectLongitude(currentUserLocation.longitude);
                        if(isAutoCarFinderEnabled()) {
                            PersistentStoreHelper.setCarLatitude(currentUserLocation.latitude);
                            PersistentStoreHelper.setCarLongitude(currentUserLocation.longitude);
                            addCarFinderAutomatically();
                        }
                    }


                }
            }
        };
        IntentFilter MYBTFILTER = new IntentFilter();
        MYBTFILTER.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        MYBTFILTER.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(messageReceiver, MYBTFILTER);

    }

    /**
     * Clears the parked car location, its address and the stored car coordinates.
     */
    public static void removeParkedCarLocation() {
        mParkedCarLocation = null;
        mParkedCarLocationAddress = defaultCarLocationAddress;
        PersistentStoreHelper.setCarLatitude(0.0);
        PersistentStoreHelper.setCarLongitude(0.0);
    }

    /**
     * Return true if mParkedCarLocation has been initialized with a location.
     *
     * @return Boolean
     */
    public static Boolean isCarLocationAvailable() {
        return mParkedCarLocation != null;
    }


    /**
     *Automatically send broadcast to map data to remove the Car finder Marker on Map. This happens when the Radar-BT connects.
     *
     */
    public static void removeCarFinderAutomatically() {
        // A connect clears the disconnect point to 0.0, the same value isLatLonValid rejects.
        PersistentStoreHelper.setBTDisconnectLatitude(0.0);
        PersistentStoreHelper.setBTDisconnectLongitude(0.0);

        // The remove message is sent only while an in-memory parked location exists.
        if(isCarLocationAvailable()){
            Intent carFinderMessage = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name());
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(carFinderMessage);
        }
    }
    /**
     * Automatically send broadcast to map data to Add the Car finder Marker on Map. This happens when the Radar-BT disconnects.
     *
     *
     */
    public static void addCarFinderAutomatically() {

        try {

            if (Logger.isDebug())
                Logger.d(TAG, "addCarFinderAutomatically");

            if (RoutingState.isAutoCarFinderEnabled()) {
                Intent carFinderMessage = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP.name());

                LatLng currentPos = RoutingState.currentUserPosition();
                Logger.d(TAG, "Current location is " + currentPos.toString());
                // Receivers read the extra "GUI_MAP_CAR_FINDER_EXTRA" as {latitude, longitude}.
                double[] extra = {currentPos.latitude, currentPos.longitude};
                carFinderMessage.putExtra("GUI_MAP_CAR_FINDER_EXTRA", extra);
                LocalBroadcastManager.getInstance(mainApp).sendBroadcast(carFinderMessage);
            } else {
                ShowLogToast.ShowToast(mainApp.getApplicationContext(), "Please on Car Finder setting on from Setting -> Car Finder", Toast.LENGTH_LONG);
            }


        }catch (Exception ex){


        }

    }
    /**
     * Check the Car Finder marker is dropped or not
     * @return boolean
     *
     */
    public static boolean isCarFinderDropped() {
        // The persistent store is the source of truth. The in-memory flag is overwritten from it
        // on every call.
        isCarFinderMarkerDropped.set(PersistentStoreHelper.getCarFinderMarkerDropped());
        return isCarFinderMarkerDropped.get();
    }

    public static boolean isAutoCarFinderEnabled() {
        // Enabled only when the stored setting equals 111 exactly. Any other value means disabled.
        return (PersistentStoreHelper
                .getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name()) == 111);
    }

    public static void setCarFinderMarkerDropped(boolean isCarFinderDropped) {
        if (Logger.isDebug())
            Logger.d(TAG, "setCarFinderLocationAvailable to " + isCarFinderDropped);
        isCarFinderMarkerDropped.set(isCarFinderDropped);
        PersistentStoreHelper.setCarFinderMarkerDropped(isCarFinderDropped);
        // Clearing the flag also empties the car route points and the parked location, which
        // writes 0.0 to the stored car coordinates.
        if (isCarFinderDropped == false) {
            carFinderRouteGeoPointList.clear();
            removeParkedCarLocation();
        }
    }

    public synchronized static LatLng getParkedCarLocation() {
        // Rebuilt lazily from the stored coordinates, but only while auto car finder is on. After
        // removeParkedCarLocation those are 0.0, so this returns LatLng(0.0, 0.0), not null.
        if (mParkedCarLocation == null && isAutoCarFinderEnabled()) {
            mParkedCarLocation = new LatLng(PersistentStoreHelper.getCarLatitude(), PersistentStoreHelper.getCarLongitude());
        }
        return mParkedCarLocation;
    }
    /**
     * Set the parked position of the car to a position and reverse geocode the address
     * @param pos
     */
     public static synchronized void setParkedCarLocation(LatLng pos) {
        mParkedCarLocation = pos;
        // A null position gives the default address. Geocoding runs while the class lock is held.
        mParkedCarLocationAddress = reverseGeocode(pos);
    }

    /**
     * Resets the static route destination, its address and the route points to default values.
     */
    public static synchronized void resetStaticRouteFields() {
        mStaticRouteDestination = null;
        mStaticRouteDestinationAddress = defaultCarLocationAddress;
        staticRouteGeoPointList.clear();
        isStaticRouteDisplayed.set(false);
    }

    /**
     * Checks that the static route fields agree with whether the static route is displayed.
     */
    public static boolean isStaticRouteValid() {
        // Displayed requires a destination, a non-default address and at least one route point.
        // Not displayed requires all three to be cleared. For example, a hidden route that still
        // has one point stored is invalid.
        boolean validity = true;
        if (RoutingState.isStaticRouteDisplayed.get()) {
            if(!(RoutingState.mStaticRouteDestination == null ||
                    RoutingState.mStaticRouteDestinationAddress.equals(defaultCarLocationAddress) ||
                    RoutingState.staticRouteGeoPointList.isEmpty())) {
                validity = true;
            }
            else {
                validity = false;
            }
        } else {	// no route is displayed, so it is invalid if any static route data is still in memory.
            if(!(RoutingState.mStaticRouteDestination == null &&
                    RoutingState.mStaticRouteDestinationAddress.equals(defaultCarLocationAddress) &&
                    RoutingState.staticRouteGeoPointList.isEmpty())) {
                validity = false;
            }
        }
        return validity;
    }
    /**
     * Reverse geocodes the static route destination into its address.
     */
    public static void getStaticRouteDestinationAddress() {
        Logger.d(TAG, "getDestinationReverseGeocodedNewAddress");
        // With no destination this stores the default address.
        mStaticRouteDestinationAddress = reverseGeocode(createCustomDestinationGeoPoint());
    }

    public static void onStaticRouteDestinationChanged(LatLng sRoute) {
        if (Logger.isDebug())
            Logger.d(TAG, "onStaticRouteDestinationChanged");

        // The destination is set before enabling, so the refresh sees it. A null destination
        // leaves the display flag as it is, which is why disableStaticRoute clears the flag
        // itself.
        setStaticRouteDestination(sRoute);
        if(sRoute != null){
            enableStaticRoute();
        }
    }

    private static synchronized void setStaticRouteDestination(LatLng pos) {
        mStaticRouteDestination = pos;
    }

    public static LatLng currentUserPosition() {
        LatLng currentPos = null;
        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            currentPos = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        return currentPos;
    }

    public static LatLng createCustomDestinationGeoPoint() {
        LatLng destinationGeoPoint = null;
        if (mStaticRouteDestination != null) {
            // Returns a new LatLng rather than the stored instance.
            destinationGeoPoint = new LatLng(mStaticRouteDestination.latitude, mStaticRouteDestination.longitude);
        }
        return destinationGeoPoint;
    }
    /**
     *  Is static route available or not
     *
     */
    public static boolean isStaticRouteAvailable() {
        return isStaticRouteDisplayed.get();
    }
    /**
     * disableStaticRoute function clears the static route destination and
     * route points and refreshes the static route on the map
     */
    public static void disableStaticRoute() {
        Logger.d(TAG, "disableStaticRoute");
        // The flag is cleared and the points are emptied before the refresh broadcast, so
        // receivers see the route as gone.
        isStaticRouteDisplayed.set(false);
        onStaticRouteDestinationChanged(null);
        staticRouteGeoPointList.clear();
        refreshStaticRouteOnMap();
    }
    /**
     * disableStaticRoute through out the application and give
     * a message that static route has been removed
     *
     */
    public static void disableStaticRouteWithMessage(){
        disableStaticRoute();
        Context context = CobraApplication.getAppContext();
        Toast toast = Toast.makeText(context, context.getString(R.string.REMOVE_DESTINATION_DIALOG_TOAST), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }
    /**
     * enableStaticRoute through out the application
     *
     */
    public static void enableStaticRoute() {
        Logger.d(TAG, "enableStaticRoute");
        // The flag is set before broadcasting, so the refresh sees the route as displayed.
        isStaticRouteDisplayed.set(true);
        refreshStaticRouteOnMap();
    }

    /**
     * refreshStaticRouteOnMap
     * This function calls when static is enabled or disabled or any associated
     * change due to static route has been done.
     */
    public static void refreshStaticRouteOnMap(){
        Intent refreshStaticRouteWithFocusIntent = new Intent(ConstantCodes.CobraInternalMessages
                .GUI_MAP_REFRESH_STATIC_ROUTE.name());

        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(refreshStaticRouteWithFocusIntent);
    }


}
