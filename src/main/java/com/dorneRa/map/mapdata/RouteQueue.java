/*
 * Holds at most one pending Route and passes it from a producer to a consumer that blocks until
 * one arrives. A newer route replaces any route that has not been read yet.
 */
package com.dorneRa.map.mapdata;

import com.dorneRa.utils.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class RouteQueue {
    private static final String TAG = "RouteQueue";
    /**
     * With capacity 1, add throws IllegalStateException when the queue is full, so addRoute clears
     * it first.
     */
    private LinkedBlockingQueue<Route> mRouteQueue = new LinkedBlockingQueue<Route>(1);

    public void addRoute(Route aRoute) {
        try {
            mRouteQueue.clear();
            mRouteQueue.add(aRoute); // Replace the queued route
            Logger.d(TAG, "Add Route");                
        }
        catch (IllegalStateException ex) {
            Logger.d(TAG, "Failed to replace");
        }
    }

    // Method to get a route  
    public Route getRoute() {
        Route result = null;
       
        try {
            // take blocks until addRoute supplies a route. An interrupt lands in the catch, and
            // the method returns null.
            result = (Route)mRouteQueue.take();
            Logger.d(TAG, "New Route");                
        } catch (Exception ex) {
            Logger.d(TAG, "Failed to get the route");
        }
        
        return result;
    }    
}
