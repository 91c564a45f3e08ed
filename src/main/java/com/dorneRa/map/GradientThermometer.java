/*
 * Image view that draws a white vertical marker line, 10 pixels wide, at a fractional position
 * across its width; the fraction is kept between 0 and 1 and starts at the middle.
 */
package com.dorneRa.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorneRa.utils.Utility;

public class GradientThermometer extends ImageView
{


    private float indicatorPos = 0.5f;

    public GradientThermometer(Context context)
    {
        super(context);
    }

    public GradientThermometer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GradientThermometer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setIndicatorPos(float indicatorPos)
    {
        this.indicatorPos = (float) Utility.clamp(indicatorPos, 0.0, 1.0);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10.0f);
        // The fraction maps linearly onto the view width, so a width of 200 and a position of 0.25
        // put the line at x = 50.
        float posp = getWidth() * indicatorPos;
        canvas.drawLine(posp, 0.0f, posp, getHeight(), paint);
    }
}
