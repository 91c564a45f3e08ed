/*
 * Routes touches on the map view either into a marker's custom info window or through scale and
 * gesture detectors that recognise two-finger swipes. When an info window is shown, each touch is
 * shifted into the window's own coordinates and offered to it first; the map only gets the touch
 * if the window declines it. Otherwise handleMotionEvent records where two fingers first landed
 * and where they were on lift, and MyGestureDetector compares those positions to report left or
 * right swipes through On2FingerSwipeListener. The flags m2Finger and isScaling are shared by all
 * of these paths, and initialize must run before the first touch arrives.
 */
package com.ralroren.iradar.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

public class EnhancedMapView extends MapView {
	private final static String TAG = "EnhancedMapView";
	private boolean isScaling;
	private int mActivePointerId;
	/**
	 * The mLastTouch fields hold both fingers' positions when one of two fingers lifts, and the
	 * mFirstTouch fields hold them when the second finger lands; onFling compares the two sets.
	 */
	private float mLastTouchX1 = 0.0f;
	private float mLastTouchY1 = 0.0f;
	private float mLastTouchX2 = 0.0f;
	private float mLastTouchY2 = 0.0f;
	private float mFirstTouchX1 = 0.0f;
	private float mFirstTouchY1 = 0.0f;
	private float mFirstTouchX2 = 0.0f;
	private float mFirstTouchY2 = 0.0f;
	/**
	 * Used as the context for both gesture detectors built in initialize.
	 */
	CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    MapViewActivity mapViewActivity = null;
    private boolean m2Finger = false;    
    private long lastTouched = 0;
    private static final long SCROLL_TIME = 500L; // 500 milliseconds
    
    private GestureDetectorCompat gDetector;
    private ScaleGestureDetector scaleDetector;
    private On2FingerSwipeListener swipeListener;
    
    private Marker marker;
    private View infoWindow;
    private int bottomOffsetPixels;

    public EnhancedMapView(Context context) {
		super(context);
	}

	public EnhancedMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnhancedMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnhancedMapView(Context context, GoogleMapOptions options) {
		super(context, options);
	}
	
	/**
	 * The offset is the pixel gap between the marker point and the info window's bottom edge, and
	 * dispatchTouchEvent uses it to translate touches.
	 */
	public void setupCallout(int bottomOffsetPx) {
		Logger.d(TAG, "init");
		this.bottomOffsetPixels = bottomOffsetPx;
    }
	
	public void setMarkerWithInfoWindow(Marker mrkr, View infowdw) {
		Logger.d(TAG, "setMarkerWithInfoWindow");
    	this.marker = mrkr;
    	this.infoWindow = infowdw;
    }

	public void destroy(){
		Logger.i(TAG, "destroy");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isEventHandled = false;
		Logger.d(TAG, "dispatchTouchEvent");
		// All four values are needed to place the info window, so a missing marker, map or view
		// sends the touch down the normal gesture path.
		if (marker != null && marker.isInfoWindowShown() && MapViewActivity.map != null && infoWindow != null) {
            Point markerPoint = MapViewActivity.map.getProjection().toScreenLocation(marker.getPosition());
            // Translate the touch into the info window's own coordinates
            MotionEvent copy = MotionEvent.obtain(ev);
            // The window's left edge is taken as marker x minus half its width, and its top as
            // marker y minus its height minus the offset. For example, with the marker at
            // (300,500), a 200x100 window and an offset of 20, a touch at (250,400) becomes
            // (50,20).
            copy.offsetLocation(-markerPoint.x + infoWindow.getWidth()/2,
                    -markerPoint.y + infoWindow.getHeight() + bottomOffsetPixels);
            Logger.d(TAG, "Sending touch event to infoWindow " + infoWindow.toString());
            isEventHandled = infoWindow.dispatchTouchEvent(copy);
            if (!isEventHandled) {
            	// A touch the info window declines closes the callout state before the map handles
            	// it.
            	BalloonCalloutManager.reset();
            	isEventHandled = super.dispatchTouchEvent(ev);
            }
        } else {
    		// The scale detector sees every event so that isScaling is set before the gesture
    		// detector's scroll and fling callbacks read it.
    		scaleDetector.onTouchEvent(ev);
    		// An event the gesture detector consumes, such as a two-finger fling, returns at once
    		// and never reaches handleMotionEvent or the map.
    		if (gDetector.onTouchEvent(ev)) {
    			return true;
    		} else {
				handleMotionEvent(ev);
				mapViewActivity.showButtons();
				try {
					isEventHandled = super.dispatchTouchEvent(ev);
				} catch (Exception e) {
					// An exception from the map's own dispatch is swallowed, and the event is
					// reported as handled.
					isEventHandled = true;
				}
    		}
            
        }
		Logger.d(TAG, "dispatchTouchEvent returning " + isEventHandled);
		return isEventHandled;
	}
	
	/**
	 * Only ACTION_DOWN, ACTION_POINTER_DOWN and ACTION_POINTER_UP change state here, and the
	 * second-finger snapshot is taken only when exactly two pointers are down.
	 */
	private void handleMotionEvent(MotionEvent ev){
		final int action = ev.getAction();
		Logger.i(TAG, "CL: MotionEvent = " + (action & MotionEvent.ACTION_MASK));
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
	        isScaling = false;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:{
			if (ev.getPointerCount() > 1) {
				if (ev.getPointerCount() == 2) {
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
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
	        if (m2Finger) {
	        			Logger.i(TAG, "CL: ACTION_POINTER_UP");
	                	 
		                // The pointer index sits in the upper bits of the action. For example, an
		                // action of 0x0106 is ACTION_POINTER_UP for the pointer at index 1.
		                int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
		                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		                
		                final int pointerId = ev.getPointerId(pointerIndex);
		                Logger.i(TAG, "CL: pointerIndex = " + pointerIndex);
		                Logger.i(TAG, "CL: pointerId = " + pointerId);
	        	        // Only indices 0 and 1 are considered. After this swap, the "1"
	        	        // coordinates always come from the first finger down (mActivePointerId),
	        	        // whichever finger lifts, and the "2" coordinates come from the other
	        	        // finger.
	        	        if (pointerId != mActivePointerId) {
	        	        	Logger.i(TAG, "CL: pointerId != mActivePointerId");
                    		pointerIndex = pointerIndex == 0 ? 1 : 0;
	        	        }
	                    mLastTouchX1 = ev.getX(pointerIndex);
	        	        mLastTouchY1 = ev.getY(pointerIndex);
	        	        Logger.i(TAG, "CL: New mLastTouchX1 = " + mLastTouchX1);
	                	Logger.i(TAG, "CL: New mLastTouchY1 = " + mLastTouchY1);
	                		
	                	final int otherPointerIndex = pointerIndex == 0 ? 1 : 0;
	                	mLastTouchX2 = ev.getX(otherPointerIndex);
	        	        mLastTouchY2 = ev.getY(otherPointerIndex);
	        	        Logger.i(TAG, "CL: New mLastTouchX2 = " + mLastTouchX2);
	                	Logger.i(TAG, "CL: New mLastTouchY2 = " + mLastTouchY2);
			}
                        break;
		}
		}
	}
	
	/**
	 * Must be called before any touch reaches dispatchTouchEvent, which uses both detectors and
	 * mapViewActivity without null checks.
	 */
	public void initialize(MapViewActivity mva) {
		Logger.i(TAG, "initialize");
		gDetector = new GestureDetectorCompat(mainApp, new MyGestureDetector());
		mapViewActivity = mva;
		scaleDetector = new ScaleGestureDetector(mainApp, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
		    @Override
			public boolean onScaleBegin(ScaleGestureDetector detector){
		    	isScaling = true;
		        return true;
		    }
		    @Override
		    public boolean onScale(ScaleGestureDetector detector){
		    	Logger.d(TAG, "onScale");
		    	isScaling = true;
		        // Returning false leaves the detector measuring the scale factor from the last
		        // accepted event. The gesture still counts as scaling, which stops two-finger
		        // scroll callbacks.
		        return false;
		    }
		    @Override
			public void onScaleEnd(ScaleGestureDetector detector){
		    	Logger.d(TAG, "onScaleEnd");
		    	mapViewActivity.scaleGesture();
		    }
		});
	}
	
	public void setOnSwipeListener(On2FingerSwipeListener listener) {
		swipeListener = listener;
	}

	/**
	 * Turns gestures into app actions: a two-finger scroll or fling goes to swipeListener, while a
	 * one-finger scroll leaves follow-me mode.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private float scrollStartX1 = 0.0f;
        private float scrollStartY1 = 0.0f;
	    private static final String TAG = "MyGestureDetector";
        private static final int SWIPE_MAX_OFF_PATH = 100;
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	            float distanceY) {
	    	Logger.d(TAG, "onScroll e1 = " + e1.toString() + " e2 = " + e2.toString() + " distanceX = " + distanceX + " distanceY = " + distanceY);
	    	
		    	// A two-finger scroll is reported only while no pinch is in progress and two
		    	// pointers are still down. Any other scroll counts as the user panning the map
		    	// away from follow-me mode.
		    	if (m2Finger && e1 != null && e2 != null) {
		    				if (!isScaling && e2.getPointerCount() == 2) {		    				
		    					swipeListener.onScroll(true);
		    				}
		    	} else {
	        	MapViewActivity.setFollowMeMode(false);
			    if (RoutingState.isStaticRouteAvailable()) {
			    	mapViewActivity.routeStatus = MapViewActivity.RouteStatus.ROUTE;    	
			    }
		    	}
	    	return super.onScroll(e1, e2, distanceX, distanceY);
		}
	    
	    @Override
	    public boolean onDown(MotionEvent e) {
	    	final int action = e.getAction();
			Logger.i(TAG, "CL: MyGestureDetector onDown");
			Logger.i(TAG, "CL: MotionEvent = " + (action & MotionEvent.ACTION_MASK));
        	m2Finger = false;
			isScaling = false;
			mActivePointerId = e.getPointerId(0);
			return false;
	    }
	 
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	    	if (m2Finger && e1 != null && e2 != null) {
		    	Logger.i(TAG, "CL: MyGestureDetector onFling");
		    	Logger.i(TAG, "CL: MyGestureDetector e1.getX() = " + e1.getX());
		    	Logger.i(TAG, "CL: MyGestureDetector e2.getX() = " + e2.getX());
		    	Logger.i(TAG, "CL: MyGestureDetector velocityX = " + velocityX);
		    	Logger.i(TAG, "CL: MyGestureDetector velocityY = " + velocityY);
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        // A vertical drift over 100 px by either finger rules out a horizontal swipe.
			        // Otherwise both fingers must move over 120 px the same way at more than 100
			        // px/s. For example, first X values of 400 and 420, last X values of 250 and
			        // 260, and velocityX of -800 report a left swipe, onFling(false).
			        if (Math.abs(mFirstTouchY1 - mLastTouchY1) > 100 || Math.abs(mFirstTouchY2 - mLastTouchY2)> 100) {
			        	return super.onFling(e1, e2, velocityX, velocityY);
	            	} else if ((mFirstTouchX1 - mLastTouchX1 > 120) && (mFirstTouchX2 - mLastTouchX2 > 120) && (Math.abs(velocityX) > 100)) {
				        Logger.i(TAG, "CL: move left");
			        	swipeListener.onFling(false);
		            } else if ((mLastTouchX1 - mFirstTouchX1 > 120) && (mLastTouchX2 - mFirstTouchX2 > 120) && (Math.abs(velocityX) > 100)) {
		        		Logger.i(TAG, "CL: move right");
		        		swipeListener.onFling(true);
		            }
				} else {
					// On older platforms only the first finger is checked, using e1 as its
					// starting point.
					if (Math.abs(e1.getY() - mLastTouchY1) > 100) {
			        	return super.onFling(e1, e2, velocityX, velocityY);
	            	} else if ((e1.getX() - mLastTouchX1 > 120) && (Math.abs(velocityX) > 100)) {
				        Logger.i(TAG, "CL: move left");
			        	swipeListener.onFling(false);
		            } else if ((mLastTouchX1 - e1.getX() > 120) && (Math.abs(velocityX) > 100)) {
	                    Logger.i(TAG, "CL: move right");
		        		swipeListener.onFling(true);
		            }
				}
	    	} else {
	    		return super.onFling(e1, e2, velocityX, velocityY);
	    	}
	        // Every two-finger fling counts as consumed, even when no direction matched, so
	        // dispatchTouchEvent keeps it from the map.
	        return true;
	    }
	}
	
	public interface On2FingerSwipeListener {
        /**
         * isRight is true for a rightward two-finger fling and false for a leftward one.
         */
        void onFling(boolean isRight);
        void onScroll(boolean isRight);
	}
}
