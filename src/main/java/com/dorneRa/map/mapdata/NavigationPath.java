/*
 * Requests directions from the Google Directions web service and decodes the first leg of the
 * first route into points by joining each step's encoded polyline. NetworkHelper returns the
 * response string directly, so the request runs on the calling thread; RouteDraw calls this from
 * its background task. The leg's distance and duration are stored in a static map that
 * getDistanceAndTimeForRoute exposes. Those values come from the last response that reached that
 * leg, and every caller shares them.
 */
package com.dorneRa.map.mapdata;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationPath
{
	private static final String TAG = "NavigationPath";

	/**
	 * Holds the "distance" and "duration" objects, which are replaced by each parsed leg; either
	 * may be null when the leg lacks that field.
	 */
	static Map<String, JSONObject> map = new HashMap<>();

	private static CobraApplication mainApp =(CobraApplication)CobraApplication.getAppContext();

	/**
	Requests directions between two points and returns the decoded route points.
	drivingMode = false requests a walking route.
	 */
	public static List<LatLng> getFromLocation(LatLng from_position, LatLng to_position, boolean drivingMode) {

		Logger.d(TAG, "getFromLocation");

		// This list is returned empty on every failure path: null origin, no response, unparsable
		// JSON, no routes or no legs.
		List<LatLng> navigationPathList = new ArrayList<LatLng>();
		JSONObject jsonObj = null;
		String response = null;

		// With a null origin no request is made and the empty list is returned.
		if (from_position != null) {
			String url="";
			String key="";
			// The API key comes from the manifest meta-data. On failure a toast is posted to the
			// main looper, because this may run off the UI thread, and the request still goes out
			// with an empty key.
			try {
				ApplicationInfo app = mainApp.getPackageManager().getApplicationInfo(mainApp.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = app.metaData;
				key = bundle.getString("com.google.android.geo.API_KEY");
			} catch (Exception e) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext().getResources().getString(R.string.google_api_key), Toast.LENGTH_LONG).show();
					}
				});
				Logger.d(TAG,"Exception in getting map key:" + e.getMessage());
			}

			Logger.d(TAG, "Transportation is " + ((drivingMode) ? "driving" : "walking"));
			url="https://maps.googleapis.com/maps/api/directions/json?origin=" +from_position.latitude+","+from_position.longitude+"&destination="+to_position.latitude+","+to_position.longitude+
					(drivingMode ?"&mode=driving&sensor=false&key=" : "&mode=walking&sensor=false&key=");

			// Log the request without the API key.
			Logger.d(TAG, "url:getFromLocation direction:" + url);
			url = url + key;
			response = NetworkHelper.ExecuteNetworkHTTPGetRequest(url);
		}

		if (response != null) {
			JSONArray jsonArray;
			try {
				jsonObj = new JSONObject(response);
				jsonArray = jsonObj.getJSONArray("routes");

			} catch (JSONException e) {
				// Unparsable JSON or a response without "routes" gives the empty list.
				return navigationPathList;
			}

			Logger.d("ReverseGeocode", jsonArray.length() + " result(s)");
			Logger.d("ReverseGeocode", response + " response(s)");

			if(jsonArray.length() > 0)
			{
				try
				{
					// Only the first route and its first leg are used; alternatives and further
					// legs are ignored.
					JSONArray legArray = jsonArray.getJSONObject(0).getJSONArray("legs");
					if(legArray.length() > 0)
					{
						JSONObject legs = legArray.getJSONObject(0);
						
						JSONArray steps = legs.getJSONArray("steps");
						JSONObject distance = legs.has("distance") ? legs.getJSONObject("distance") : null;
						JSONObject duration = legs.has("duration") ? legs.getJSONObject("duration") : null;
						// Null values are stored too, so callers of getDistanceAndTimeForRoute
						// must handle a null distance or duration.
						map.put("distance", distance);
						map.put("duration", duration);

						for(int i=0; i < steps.length() && i < steps.length(); i++)
						{
							// Step polylines are added in step order, which yields one continuous
							// path for the leg.
							List<LatLng> updatedList = decodePolylines(steps.getJSONObject(i).getJSONObject("polyline").getString("points"));
							navigationPathList.addAll(updatedList);
						}
					}
				} catch (JSONException ex)
				{
					// A malformed step ends the loop, but points already added are kept and
					// returned.
					ex.printStackTrace();
				}
			}

		}
		return navigationPathList;
	}


	/**
	 * Decodes an encoded polyline string into a list of points.
	 * */
	public static List<LatLng> decodePolylines(String encoded)
	{
	    List<LatLng> polyLineList = new ArrayList<LatLng>();

	    // Each point is encoded as a latitude delta followed by a longitude delta, and the input
	    // must end on a complete pair.
	    int index = 0, len = encoded.length();
	    int lat = 0, lng = 0;

	    while (index < len)
	    {
	        int b, shift = 0, result = 0;
	        do
	        {
	            // Each character minus 63 is a chunk whose low 5 bits are data, least significant
	            // first; bit 0x20 means another chunk follows. For example "?" is 63, giving chunk
	            // 0 and a single-chunk value of 0.
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // The lowest bit marks a negative value, for example result 3 gives ~1 = -2 and result
	        // 2 gives 1.
	        int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
	        // Deltas accumulate, so each point is relative to the previous one and the first is
	        // relative to 0.
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do
	        {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
	        lng += dlng;

	        // Coordinates are stored at 1e5 scale, for example lat 3850000 becomes 38.5.
	        LatLng latLng = new LatLng((double) lat / 1E5, (double) lng / 1E5);
	        polyLineList.add(latLng);
	    }

	    return polyLineList;
	}

	public static Map<String, JSONObject> getDistanceAndTimeForRoute()
	{
		// This returns the shared map itself, so a later request changes what the caller sees.
		return map;
	}

}
