/*
 * Geocodes a free-text address on a background thread and passes the coordinates of the first
 * match to a subclass. doInBackground asks the Geocoder for up to three addresses and keeps only
 * the first, then calls publishProgress so that onProgressUpdate delivers the result on the UI
 * thread through the abstract onLocationFromAddressStringComplete. The delivered value is null
 * when geocoding fails or finds nothing.
 */
package com.ralroren.iradar.map;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public abstract class GetAddressLocationAsyncTask extends AsyncTask<Void, Void, Void> {
    final String TAG = "GetAddressLocationAsyncTask";

    LatLng destination;
    List<Address> addresses;
    private String mLocationAsString;
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();	

	private Geocoder geocoder;

	    /**
	     * Progress is published once per run, so this delivery runs once and the subclass is
	     * called on the UI thread.
	     */
	    @Override
		protected void onProgressUpdate(Void... values) { 
	    	Logger.i(TAG, "onProgressUpdate");
 			// Now make the geocoded location available to whoever needs it
            onLocationFromAddressStringComplete(destination);
	    }
	    
	    /**
	     * Subclasses implement this to get the result. location is null if no address matched or
	     * the lookup threw.
	     */
	    abstract void onLocationFromAddressStringComplete(LatLng location);

	    public GetAddressLocationAsyncTask(String locationAsString) {
            geocoder = new Geocoder(CobraApplication.getAppContext(), Locale.getDefault());
	    	addresses = null;
	    	destination = null;
	    	Logger.d(TAG, "GetAddressLocationAsyncTask " + locationAsString);
	    	mLocationAsString = locationAsString;
	    }
	
	@Override
	protected Void doInBackground(Void... arg0) {             
		Logger.d(TAG, "doInBackground");
		// Renames the worker thread so it can be identified while the lookup is running.
		Thread.currentThread().setName("GetAddressLocationAsyncTask");
	    try {
	        try {
	        	Logger.d(TAG, "Geocoding: " + mLocationAsString);
	    	    addresses = geocoder.getFromLocationName(mLocationAsString, 3); // Get a list of at most 3 addresses
	    	} catch (IOException e) {
	            // Catch network or other I/O problems.
    	    	Logger.d(TAG, e.getLocalizedMessage());
	    	}
	        Logger.i(TAG, TAG + " Completed");
	    	// A null list, left by an IOException, and an empty list are treated alike, and
	    	// destination stays null.
	    	if (addresses != null && addresses.size() > 0) {
                Logger.d(TAG, "Geocoded Address " + addresses.get(0).toString());
	    		destination = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
	    	} else {
    	    	Logger.d(TAG, TAG + " Geocoder returned no addresses");
	    	}
	    } catch (Exception e) {
	    	Logger.d(TAG, e.getLocalizedMessage());
	    }
		Logger.d(TAG, "Calling publishProgress/onProgressUpdate/onLocationFromAddressStringComplete");
		publishProgress();
	   return null;
	}


	
}
