package com.dorneRa.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Subscribe button of the monthly and yearly subscription pages (speed_subscription layout).
 */
public class ColoredButton extends Button {

    public ColoredButton(Context context) {
        super(context);
    }

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
