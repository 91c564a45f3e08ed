package com.dorneRa.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorneRa.Helper.TypefaceManager;

/**
 * A TextView in Roboto Medium, used for toolbar titles and text buttons.
 */
public class CustomTextviewRobotoMedium extends TextView {

    public CustomTextviewRobotoMedium(Context context) {
        super(context);
        init(context);
    }

    public CustomTextviewRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextviewRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setTypeface(TypefaceManager.typeface_rooboto_medium(context));
        }
    }
}
