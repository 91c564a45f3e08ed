/*
 * Gives a view inside a marker's info window a pressed look and turns a touch-down into a click
 * after a delay. onTouch starts the press and posts confirmClickRunnable. When that runs 150 ms
 * later, endPress restores the normal background and the click goes to onClickConfirmed with the
 * marker from setMarker. A cancel before then ends the press and removes the pending runnable, so
 * no click fires. Each background change calls showInfoWindow again so the map redraws the window.
 */
package com.dorneRa.map;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.Marker;

/**
 * Custom Info Window click/press states.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private static final String TAG = "OnInfoWindowElemTouchListener";
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    /**
     * Bound to the constructing thread's Looper, so the listener must be built on a thread that
     * has one, such as the main thread.
     */
    private final Handler handler = new Handler();
    private Marker marker;
    /**
     * True between startPress and endPress; stops a press from being started or ended twice.
     */
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        if (Logger.isDebug()) {
            Logger.d(TAG, "OnInfoWindowElemTouchListener");
        }
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker mrkr) {
        Logger.d(TAG, "setMarker");
        this.marker = mrkr;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        Logger.e(TAG, "onTouch" + vv.getId());
        // Every event is consumed; only down and cancel change state, so moving or lifting the
        // finger does not affect whether the click is confirmed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                Logger.e(TAG, "onTouch: MotionEvent.ACTION_DOWN");
                startPress();
                // Confirm the click after a short delay.
                handler.postDelayed(confirmClickRunnable, 150);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                endPress();
                break;
            }

            default:
                return true;
        }
        return true;
    }

    /**
     * Runs after the delay and confirms the click if the press is still active.
     */
    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            Logger.d(TAG, "run");
            // endPress returns true only if the press was still active, so a click is confirmed at
            // most once per press.
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /**
     * Shows the pressed state on the first finger press.
     */
    @SuppressWarnings("deprecation")
    private void startPress() {
        if (Logger.isDebug()) {
            Logger.d(TAG, "startPress");
        }
        if (!pressed) {
            pressed = true;
            // Drops any confirmation left from an earlier press before onTouch posts a new one.
            handler.removeCallbacks(confirmClickRunnable);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(bgDrawablePressed);
            } else {
                view.setBackground(bgDrawablePressed);
            }
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean endPress() {
        Logger.d(TAG, "endPress");
        if (pressed) {
            pressed = false;
            // Removing the callback lets a cancel stop a pending confirmation.
            handler.removeCallbacks(confirmClickRunnable);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(bgDrawableNormal);
            } else {
                view.setBackground(bgDrawableNormal);
            }
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        } else {
            return false;
        }
    }

}
