/*
 * A button that, when inflated from XML, gets a medium Roboto typeface and black text. The plain
 * Context constructor skips this styling.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;

public class ColoredButtonIradar extends Button {


    public ColoredButtonIradar(Context context) {
        super(context);
    }

    public ColoredButtonIradar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(this, context, attrs);
    }

    public ColoredButtonIradar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);

    }

    private boolean isRed = true;

    /**
     * Static and typed on TextView, so any text view can receive the same font and colour.
     */
    public static void setCustomFont(TextView textview, Context context, AttributeSet attrs) {
        textview.setTypeface(TypefaceManager.typeface_rooboto_medium(context));
        textview.setTextColor(ContextCompat.getColor(context, R.color.black));


    }


}
