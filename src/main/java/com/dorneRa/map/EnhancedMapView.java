/*
 * Extends the Google Maps view so that touches reach a custom info window and two-finger swipes
 * are recognized. While the marker passed to setMarkerWithInfoWindow shows its window,
 * dispatchTouchEvent maps each touch into that window's coordinates. Otherwise it feeds the touch
 * through a scale detector, a gesture detector and handleMotionEvent before the map gets it.
 * handleMotionEvent and the gesture listener share the first/last touch fields and the m2Finger
 * and isScaling flags, which onFling and onScroll read before notifying MapViewActivity or the
 * swipe listener. initialize must run before touches arrive, since it builds both detectors and
 * stores the activity they call back into.
 */
package com.dorneRa.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

public class EnhancedMapView extends MapView {
    private static final String TAG = "EnhancedMapView";
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    MapViewActivity mapViewActivity = null;
    // Id of the first pointer of the current gesture.
    private int mActivePointerId;
    /**
     * Finger positions at the moment the second finger lifts, with slot 1 for the active pointer
     * and slot 2 for the other; onFling compares them with the mFirst values.
     */
    private float mLastTouchX1 = 0.0F;
    private float mLastTouchY1 = 0.0F;
    private float mLastTouchX2 = 0.0F;
    private float mLastTouchY2 = 0.0F;
    /**
     * Positions of pointer indexes 0 and 1 when exactly two fingers are down.
     */
    private float mFirstTouchX1 = 0.0F;
    private float mFirstTouchY1 = 0.0F;
    private float mFirstTouchX2 = 0.0F;
    private float mFirstTouchY2 = 0.0F;
    /**
     * True from the moment a second finger lands until the next onDown; gates the two-finger
     * branches of onFling and onScroll.
     */
    private boolean m2Finger = false;
    /**
     * Set by the scale callbacks and cleared on each down; stops onScroll from reporting a
     * two-finger scroll during a pinch.
     */
    private boolean isScaling;
    private GestureDetectorCompat gDetector;
    private ScaleGestureDetector scaleDetector;
    private View infoWindow;
    /**
     * Gap in pixels between the marker's screen point and the bottom of the info window.
     */
    private int bottomOffsetPixels;
    private On2FingerSwipeListener swipeListener;
    private Marker marker;
    public EnhancedMapView(Context context) {
        super(context);
    }

    public EnhancedMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EnhancedMapView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public EnhancedMapView(Context context, GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
    }

    /**
     * Stores the pixel offset that dispatchTouchEvent adds when it locates the info window above
     * the marker.
     */
    public void setupCallout(int infoWindowOffset){
        Logger.d(TAG, "init");
        bottomOffsetPixels = infoWindowOffset;
    }

    /**
     * Touches are routed to the window view only while both values are non-null and the marker's
     * window is shown.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow){
        if (Logger.isDebug()) {
            Logger.d(TAG, "setMarkerWithInfoWindow");
        }
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    public void destroy(){
        Logger.i(TAG, "destroy");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.d(TAG, "dispatchTouchEvent");
        boolean isEventConsumed = false;
        // Exceptions anywhere below are swallowed, and the method then returns isEventConsumed as
        // set so far, which is false if nothing had set it.
        try {
            if (marker != null && marker.isInfoWindowShown() && MapViewActivity.map != null && infoWindow != null) {
                Point markerPoint = MapViewActivity.map.getProjection().toScreenLocation(marker.getPosition());
                MotionEvent rewritedEvent = MotionEvent.obtain(ev);
                // Shifts the touch so it is relative to the window's top-left, taking the window
                // as centered over the marker with its bottom bottomOffsetPixels above it; e.g.
                // marker (500, 800), window 200x100, offset 40: touch (450, 700) becomes
                // (450-500+100, 700-800+100+40) = (50, 40).
                rewritedEvent.offsetLocation(-markerPoint.x + infoWindow.getWidth() / 2,
                        -markerPoint.y + infoWindow.getHeight() + bottomOffsetPixels);
                if (Logger.isDebug()) {
                    Logger.d(TAG, "Sending touch event to infoWindow " + infoWindow.toString());
                }
                isEventConsumed = infoWindow.dispatchTouchEvent(rewritedEvent);
                // A touch the window view does not consume resets the callouts and goes to the map
                // in its original coordinates.
                if (!isEventConsumed) {
                    BalloonCalloutManager.reset();
                    isEventConsumed = super.dispatchTouchEvent(ev);
                }
            } else {
                // The scale detector runs first so that isScaling is already set when the gesture
                // detector calls onScroll.
                scaleDetector.onTouchEvent(ev);
                // Only onFling can make this true here; the event is then kept from the map and
                // from handleMotionEvent.
                if (gDetector.onTouchEvent(ev)) {
                    return true;
                }
                handleMotionEvent(ev);
                // Called on every event that reaches this point.
                mapViewActivity.showDirectionMsgBox();
                try {
                    // An exception from the map's own dispatch counts as consumed.
                    isEventConsumed = super.dispatchTouchEvent(ev);
                } catch (Exception e) {
                    isEventConsumed = true;
                }
            }
            Logger.d(TAG, "dispatchTouchEvent returning " + isEventConsumed);
        } catch (final Exception ex) {
        }
        return isEventConsumed;
    }

    /**
     * Only records finger positions for swipe detection and never consumes the event.
     */
    private void handleMotionEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        int pointerId;
        Logger.i(TAG, "CL: MotionEvent = " + (action & MotionEvent.ACTION_MASK));
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isScaling = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records start positions only when exactly two pointers are down, so a third
                // finger leaves them unchanged.
                if (ev.getPointerCount() > 1 && ev.getPointerCount() == 2) {
                    m2Finger = true;
                    Logger.i(TAG, "CL: m2Finger = true");
                    mFirstTouchX1 = ev.getX(0);
                    mFirstTouchY1 = ev.getY(0);
                    mFirstTouchX2 = ev.getX(1);
                    mFirstTouchY2 = ev.getY(1);
                    Logger.i(TAG, "CL: mFirstTouchX1 = " + mFirstTouchX1);
                    Logger.i(TAG, "CL: mFirstTouchY1 = " + mFirstTouchY1);
                    Logger.i(TAG, "CL: mFirstTouchX2 = " + mFirstTouchX2);
                    Logger.i(TAG, "CL: mFirstTouchY2 = " + mFirstTouchY2);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (m2Finger) {
                    Logger.i(TAG, "CL: ACTION_POINTER_UP");
                    // Index of the lifting pointer, taken from the action bits.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // Id of the pointer that left the touch sensor
                    pointerId = ev.getPointerId(pointerIndex);
                    Logger.i(TAG, "CL: pointerIndex = " + pointerIndex);
                    Logger.i(TAG, "CL: pointerId = " + pointerId);
                    // Switches to the other index when the lifting pointer is not the first one,
                    // so slot 1 gets the first pointer; e.g. index 0 with id 1 while the active id
                    // is 0 gives slot 1 from index 1 and slot 2 from index 0.
                    if (pointerId != mActivePointerId) {
                        Logger.i(TAG, "CL: pointerId != mActivePointerId");
                        pointerIndex = pointerIndex == 0 ? 1 : 0;
                    }
                    mLastTouchX1 = ev.getX(pointerIndex);
                    mLastTouchY1 = ev.getY(pointerIndex);
                    Logger.i(TAG, "CL: New mLastTouchX1 = " + mLastTouchX1);
                    Logger.i(TAG, "CL: New mLastTouchY1 = " + mLastTouchY1);
                    final int newPointerIndex2 = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX2 = ev.getX(newPointerIndex2);
                    mLastTouchY2 = ev.getY(newPointerIndex2);
                    Logger.i(TAG, "CL: New mLastTouchX2 = " + mLastTouchX2);
                    Logger.i(TAG, "CL: New mLastTouchY2 = " + mLastTouchY2);
                }
                break;
        }
    }

    /**
     * Must be called before any touch reaches dispatchTouchEvent; both detectors use the
     * application context and call back into act.
     */
    public void initialize(MapViewActivity act) {
        Logger.i(TAG, "initialize");
        mapViewActivity = act;
        gDetector = new GestureDetectorCompat(mainApp, new MyGestureDetector());
        scaleDetector = new ScaleGestureDetector(mainApp, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                if (Logger.isDebug()) {
                    Logger.d(TAG, "onScale");
                }
                isScaling = true;
                // Returning false leaves the detector measuring the scale factor from the
                // gesture's start rather than from the last event.
                return false;
            }

            @Override
            public boolean onScaleBegin(final ScaleGestureDetector detector) {
                isScaling = true;
                // Accepts the pinch so the detector goes on calling onScale and onScaleEnd.
                return true;
            }

            @Override
            public void onScaleEnd(final ScaleGestureDetector detector) {
                Logger.d(TAG, "onScaleEnd");
                mapViewActivity.scaleGesture();
            }
        });
    }

    public void setOnSwipeListener(On2FingerSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * In onFling, dragTo is false for a swipe to the left and true for one to the right; onScroll
     * is only called with true.
     */
    public interface On2FingerSwipeListener {
        void onFling(final boolean dragTo);
        void onScroll(final boolean dragTo);
    }

    /**
     * Detects two-finger horizontal swipes and scrolls on the map.
     */
    class MyGestureDetector extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * Distances are in pixels and velocity in pixels per second, as GestureDetector reports
         * them.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;
        private static final String TAG = "MyGestureDetector";

        @Override
        public boolean onDown(final MotionEvent e) {
            final int action = e.getAction();
            Logger.i(TAG, "CL: MyGestureDetector onDown");
            Logger.i(TAG, "CL: MotionEvent = " + (action & MotionEvent.ACTION_MASK));
            // Each new gesture clears the two-finger flag and pinch state and remembers the first
            // pointer's id.
            m2Finger = false;
            mActivePointerId = e.getPointerId(0);
            isScaling = false;
            // Returning false keeps the down event unconsumed, so it still reaches the map.
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            if (!m2Finger || e1 == null || e2 == null) {
                // Single-finger flings fall back to the default, which returns false and leaves
                // the event to the map.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            Logger.i(TAG, "CL: MyGestureDetector onFling");
            Logger.i(TAG, "CL: MyGestureDetector e1.getX() = " + e1.getX());
            Logger.i(TAG, "CL: MyGestureDetector e2.getX() = " + e2.getX());
            Logger.i(TAG, "CL: MyGestureDetector velocityX = " + velocityX);
            Logger.i(TAG, "CL: MyGestureDetector velocityY = " + velocityY);
            // Stays true when neither direction passes the distance and speed checks, so such a
            // two-finger fling is still consumed.
            boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // A vertical drift over 100 px by either finger rejects the swipe; otherwise both
                // fingers must travel over 120 px the same way at over 100 px/s, e.g. first X 600
                // and last X 450 for both is 150 px left and calls onFling(false).
                if (Math.abs(mFirstTouchY1 - mLastTouchY1) > SWIPE_MAX_OFF_PATH
                        || Math.abs(mFirstTouchY2 - mLastTouchY2) > SWIPE_MAX_OFF_PATH) {
                    result = super.onFling(e1, e2, velocityX, velocityY);
                } else if (mFirstTouchX1 - mLastTouchX1 > SWIPE_MIN_DISTANCE
                        && mFirstTouchX2 - mLastTouchX2 > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Logger.i(TAG, "CL: move left");
                    swipeListener.onFling(false);
                } else if (mLastTouchX1 - mFirstTouchX1 > SWIPE_MIN_DISTANCE
                        && mLastTouchX2 - mFirstTouchX2 > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Logger.i(TAG, "CL: move leftto");
                    swipeListener.onFling(true);
                }
            } else {
                // Older releases compare e1 with the first finger's lift position only.
                if (Math.abs(e1.getY() - mLastTouchY1) > SWIPE_MAX_OFF_PATH) {
                    result = super.onFling(e1, e2, velocityX, velocityY);
                } else if (e1.getX() - mLastTouchX1 > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Logger.i(TAG, "CL: move left");
                    swipeListener.onFling(false);
                } else if (mLastTouchX1 - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Logger.i(TAG, "CL: move leftto");
                    swipeListener.onFling(true);
                }
            }
            return result;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // Any scroll puts the activity in scroll mode.
            MapViewActivity.setScrollMode(true);
            if (Logger.isDebug()) {
                Logger.d(TAG, "onScroll e1 = " + e1 + " e2 = " + e2 + " distanceX = " + distanceX + " distanceY = " + distanceY);
            }
            if (!m2Finger || e1 == null || e2 == null) {
                // A one-finger scroll turns off follow-me mode and, when a static route exists,
                // sets the route status to ROUTE.
                MapViewActivity.setFollowMeMode(false);
                if (RoutingState.isStaticRouteAvailable()) {
                    mapViewActivity.routeStatus = MapViewActivity.RouteStatus.ROUTE;
                }
            } else {
                // Counts only when no pinch is in progress and exactly two pointers are down.
                if (!isScaling && e2.getPointerCount() == 2) {
                    swipeListener.onScroll(true);
                }
            }
            // Returns the default false, so scrolls never stop the map from panning.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
