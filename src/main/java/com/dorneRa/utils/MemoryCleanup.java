package com.dorneRa.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a screen's view tree before the screen is destroyed or inflated again, so its
 * drawables no longer hold the old views (and through them the activity).
 */
public class MemoryCleanup {

    /**
     * Unbinds the view tree under the view with id rootViewId in the activity's layout. Nothing
     * happens when the layout has no such view.
     */
    public static void unbinreferences(Activity activity, int rootViewId) {
        View rootView = activity.findViewById(rootViewId);
        if (rootView != null) {
            unbindViewReferences(rootView);
        }
    }

    private static void unbindViewReferences(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null) {
                image.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                unbindViewReferences(viewGroup.getChildAt(i));
            }
            // An AdapterView does not support removeAllViews; its adapter owns the children.
            if (!(viewGroup instanceof AdapterView)) {
                viewGroup.removeAllViews();
            }
        }
    }
}
