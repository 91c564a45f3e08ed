/*
 * Turns a map position into one line of the form "street, city, country". It first asks the
 * platform Geocoder for one Address. If that throws IOException, it sends an HTTP request to a web
 * geocoding endpoint and maps the JSON Placemark entries onto Address objects. When neither path
 * yields an address, the result is an empty string.
 */
package com.ralroren.iradar.map.mapdata;

import android.location.Address;
import android.location.Geocoder;

import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocode {
    private static final String TAG = "ReverseGeocode";

    public static String getAddressFromLocation(Geocoder aGeoCoder, LatLng aMapLocation) {
        LatLng p = new LatLng(aMapLocation.latitude, aMapLocation.longitude);

        List<Address> addresses = new ArrayList<Address>();
        try {
            // Requesting one result means only the closest match comes back. The list may be null
            // or empty, and both cases are handled below.
            addresses = aGeoCoder.getFromLocation(p.latitude, p.longitude, 1);
        } catch (IOException e) {
            Logger.d(TAG, "Geocoder doesn't work under emulation.");
            // Only IOException triggers the web fallback. Any other exception from the Geocoder
            // propagates to the caller.
            addresses = (List<Address>)getFromLocation(p.latitude, p.longitude, 1);        
        }
        
        String addressTxt = "";
        // Only the first address is used, and its three parts are joined with comma-space.
        if (addresses != null && addresses.size() > 0) {
            Address adr = addresses.get(0);
            addressTxt = adr.getThoroughfare() + ", " + adr.getLocality() + ", "  + adr.getCountryName();  
        }
        return addressTxt;
    }

    /** Get a list of address from location */
    @SuppressWarnings({ "unused", "deprecation" })
    private static List<Address> getFromLocation (double lat, double lon, int maxResults) {
        // Latitude comes first, then longitude, each in Java's default double text form.
        String urlStr = "https://maps.google.com/maps/geo?q=" + lat + "," + lon +"&output=json&sensor=false";

        String rspStr = "";
        List<Address> retVal   = new ArrayList<Address>();

        HttpClient client = new DefaultHttpClient();

        Logger.d(TAG, urlStr);
        
        try {
            // Network or read failures are only printed. rspStr keeps whatever was read so far,
            // possibly nothing, and the parse below then returns the empty list.
            HttpResponse rsp  = client.execute(new HttpGet(urlStr));            
            HttpEntity   entity = rsp.getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            String buff = null;
            // readLine drops line breaks, so the lines are joined with nothing between them, which
            // still leaves valid JSON.
            while ((buff = reader.readLine()) != null) {
                rspStr += buff;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
  
        // Parse the response as JSON
        JSONObject jsonObject;
        JSONArray jslArray;

        try {
            jsonObject = new JSONObject(rspStr);
            // A body that is not JSON, or that lacks a Placemark array, returns the empty list.
            jslArray = jsonObject.getJSONArray("Placemark");
        } catch (JSONException e) {
            return retVal;
        }

        // Get all placemark results
        Logger.d(TAG, jslArray.length() + " result(s)");

        int i = 0;
        // The loop stops at maxResults even when more placemarks exist.
        for(i = 0; i < jslArray.length() && i < maxResults; i++) {
            Address addr = new Address(Locale.getDefault());
            
            try {
                JSONObject jsl = jslArray.getJSONObject(i);
                String addressLine = jsl.getString("address");
                 
                // - give only the Google's first index address
                if (addressLine.contains(",")) {
                    // Keeps only the text before the first comma, so "Main St, Springfield"
                    // becomes "Main St".
                    addressLine = addressLine.split(",")[0];
                }
                addr.setAddressLine(0, addressLine);
                
                // The fields are read by walking AddressDetails, then Country, AdministrativeArea,
                // Locality and Thoroughfare. Each getter throws JSONException if its key is
                // absent.
                jsl = jsl.getJSONObject("AddressDetails").getJSONObject("Country");
                
                addr.setCountryName(jsl.getString("CountryName"));
                addr.setCountryCode(jsl.getString("CountryNameCode"));
                
                jsl =  jsl.getJSONObject("AdministrativeArea"); 
                
                addr.setAdminArea(jsl.getString("AdministrativeAreaName"));
                
                jsl = jsl.getJSONObject("Locality");
                
                addr.setLocality(jsl.getString("LocalityName"));
                addr.setThoroughfare(jsl.getJSONObject("Thoroughfare").getString("ThoroughfareName"));
            } catch (JSONException e) {
                e.printStackTrace();
                // A placemark missing any of these keys is skipped, even if earlier fields were
                // already set. The returned list can therefore be shorter than the number of
                // placemarks read.
                continue;
            }

            // - add the address to the list
            retVal.add(addr);
        }
        return retVal;
    }
}
