package com.dorneRa.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the settings tab screens. A horizontal fling anywhere on the screen moves to the
 * neighbouring tab: a fling to the left calls swipeLeft(), a fling to the right swipeRight().
 */
public abstract class FlingActivity extends Activity {

    /** Minimum horizontal travel, in pixels, for a fling to count. */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /** A fling that strays more than this vertically is a scroll, not a swipe. */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /** Minimum horizontal speed, in pixels per second. */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(e2.getY() - e1.getY()) > SWIPE_MAX_OFF_PATH
                        || Math.abs(dx) < SWIPE_MIN_DISTANCE
                        || Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    swipeLeft();
                } else {
                    swipeRight();
                }
                return true;
            }
        });
    }

    /**
     * Every touch goes through the gesture detector first. When it recognises a swipe, the views
     * get a cancel instead of the final event, so the swipe does not also click or drag them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Called on a fling to the left. */
    abstract void swipeLeft();

    /** Called on a fling to the right. */
    abstract void swipeRight();
}
