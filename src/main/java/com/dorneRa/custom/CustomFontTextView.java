package com.dorneRa.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorneRa.Helper.TypefaceManager;

/**
 * A TextView in the app's regular font, Roboto Regular.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setTypeface(TypefaceManager.typeface_roboto_regular(context));
        }
    }
}
