/*
 * Geocodes a free-text place description off the main thread and hands the resulting coordinates
 * to a subclass callback. The constructor only stores the text. doInBackground asks the platform
 * Geocoder for up to three matches and keeps the first as a LatLng. It then calls publishProgress
 * so that onProgressUpdate runs on the UI thread and passes that LatLng to
 * onLocationFromAddressStringComplete, or null when nothing matched or geocoding failed.
 */
package com.dorneRa.map;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 *         Gets an Address given a destination string.
 *
 */

abstract public class GetAddressLocationAsyncTask extends AsyncTask<Void, Void, Void> {

    final String TAG = "GetAddressLocationAsyncTask";

    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    private String   mLocationAsString;

    List<Address> addresses  = null;
    LatLng        destination = null;

    /**
     * Package-private and abstract, so subclasses must live in this package; it runs on the UI
     * thread and must accept a null destination.
     */
    abstract void onLocationFromAddressStringComplete(LatLng destination);

    public GetAddressLocationAsyncTask(String locationAsString) {
        String threadName = "GetAddressLocationAsyncTask";
        Logger.d(TAG, threadName + " " + locationAsString);

        mLocationAsString = locationAsString;
    }

    private Geocoder geocoder = new Geocoder(CobraApplication.getAppContext(), Locale.getDefault());

    @Override
    protected Void doInBackground(Void... params) {
        Logger.d(TAG, "doInBackground");
        Thread.currentThread().setName(TAG);

        try {

            try {
                Logger .d(TAG, "Geocoding: " + mLocationAsString);
                // An IOException, such as no network or no geocoding backend, is logged and leaves
                // addresses null, which the check below turns into a null destination.
                addresses = geocoder.getFromLocationName(mLocationAsString, 3);

            } catch (IOException e) {
                Logger.d(TAG, e.getLocalizedMessage());
            }

            Logger.i(TAG, TAG + " Completed");

            if (addresses != null && addresses.size() > 0 ) {
                Logger .d(TAG, "Geocoded Address " + addresses.get(0).toString());
                destination = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());

            } else {
                Logger .d(TAG, TAG + " Geocoder returned no addresses");
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getLocalizedMessage());
        }
        Logger      .d(TAG, "Calling publishProgress/onProgressUpdate/onLocationFromAddressStringComplete");
        publishProgress();
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        Logger.i(TAG, "onProgressUpdate");
        onLocationFromAddressStringComplete(destination);
    }
}
