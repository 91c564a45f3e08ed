package com.ralroren.iradar.map.mapdata;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.NetworkHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a route from the Directions API and flattens it into a list of map points.
 */
public class NavigationPath {
	private static final String TAG = "NavigationPath";
    static CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();

	/**
	 * Returns the first leg of the first route, step by step. The list is empty when origin is
	 * null, the request gives no response, the JSON is bad or there are no routes. destination
	 * must be non-null whenever origin is.
	 */
	@SuppressWarnings("unused")
	public static List<LatLng> getFromLocation(LatLng origin, LatLng destination, boolean drivingMode) {

		Logger.d(TAG, "getFromLocation");
        
        String rspStr = null;

        // ---Building the url---
        List<LatLng> retVal = new ArrayList<LatLng>();

        // ---Do we have a valid origin point?---
        if (origin != null) {
            
            Logger.d(TAG, "Transportation is " + ((drivingMode) ? "driving" : "walking"));
            
            String urlStr = 
                    "https://maps.googleapis.com/maps/api/directions/json" + "?origin=" + origin.latitude + "," + origin.longitude + "&destination=" + destination.latitude
                            + "," + destination.longitude;

            // ---Choose driving or walking directions---
            if (drivingMode) {
                urlStr += "&mode=driving&sensor=false";
            } else {
                urlStr += "&mode=walking&sensor=false";
            }

            // A null result skips parsing, so the empty list is returned.
            rspStr = NetworkHelper.ExecuteNetworkHTTPGetRequest(urlStr);              
        }

        // ---Did we get a valid response from the request?---
        if (rspStr != null) {
		            	
            
            // ---Parse the response as JSON---
            JSONObject jsonObject;
            JSONArray routesArray; 

            try {
                jsonObject = new JSONObject(rspStr);                
                routesArray = jsonObject.getJSONArray("routes"); 
                
            } catch (JSONException e) {
                return retVal;
             }
            
            Logger.d("ReverseGeocode", routesArray.length() + " result(s)");

            // ---Did we get any valid routes?---
            if (routesArray.length() > 0) {

                try {
                    
                    // ---Get the first route---
                    JSONObject jslRoute = routesArray.getJSONObject(0);

                    // ---Get the legs of the route---
                    JSONArray legsArray = jslRoute.getJSONArray("legs");

                    // ---Did we get any route legs?---
                    if (legsArray.length() > 0) {
                        // ---Only process the first leg---
                        JSONObject jslLeg = (JSONObject) legsArray.getJSONObject(0);

                        // ---Get the steps available---
                        JSONArray stepsArray = jslLeg.getJSONArray("steps");

                        // ---For each route step available, add each point in the step---
                        for (int i = 0; i < stepsArray.length() && i < stepsArray.length(); i++) {
                            // Points are appended in step order. Consecutive steps usually share
                            // an endpoint, so it can appear twice.
                            JSONObject jslStep = (JSONObject) stepsArray.getJSONObject(i);
                            JSONObject polyline = jslStep.getJSONObject("polyline"); 
                            String encodedPolyline = polyline.getString("points"); 
                            
                            List<LatLng> points = decodePolylines(encodedPolyline); 
                            retVal.addAll(points);
                        }
                    } // ---Else we did NOT get any route legs---
                }
                catch (JSONException e) {
                    // Points from steps parsed before the failure stay in retVal and are still
                    // returned.
                    e.printStackTrace();
                }
            } // ---Else we did NOT get any valid routes---
        } // ---Else we did NOT get a valid response from our request---
        return retVal;
    }
	
    /**
     * Decode a Google Encoded Polyline string to a List<LatLng> object.
     */
    public static List<LatLng> decodePolylines(final String encodedPolyline) {
        // Each value is 5-bit chunks stored as char minus 63, with 0x20 marking that more chunks
        // follow. Latitude and longitude come in pairs, so a string cut after a latitude throws
        // StringIndexOutOfBoundsException. An empty string gives an empty list.
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0;
        int encPolySize = encodedPolyline.length();
        // Running totals, because each encoded pair is a delta from the previous point.
        int latt = 0;
        int lngg = 0;
        
        int dresult;
        int shift;
        int varbyt;
        
        while (index < encPolySize) {
            dresult = 0;
            shift = 0;
            
            do {
                varbyt = encodedPolyline.charAt(index++) - 63;
                dresult |= (varbyt & 0x1F) << shift;
                shift += 5;
            } while (varbyt >= 0x20);
            
            // The low bit carries the sign: dresult 2 gives +1, and dresult 3 gives ~1 = -2.
            latt += ((dresult & 1) != 0 ? ~(dresult >> 1) : (dresult >> 1));
            
            dresult = 0;
            shift = 0;
            
            do {
                varbyt = encodedPolyline.charAt(index++) - 63;
                dresult |= (varbyt & 0x1F) << shift;
                shift += 5;
            } while (varbyt >= 0x20);
            lngg += ((dresult & 1) != 0 ? ~(dresult >> 1) : (dresult >> 1));
            
            // Totals are in 1e-5 degrees. Example: "AA" then "A?" yields (0.00001, 0.00001) then
            // (0.00002, 0.00001).
            LatLng p = new LatLng((((double)latt / 1E5)), (((double)lngg / 1E5)));
            poly.add(p);
        }
        return poly;
    }        
}
