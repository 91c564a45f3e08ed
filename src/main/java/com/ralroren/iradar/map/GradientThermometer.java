/*
 * Draws a 10 px white vertical marker over the image at a fraction of the view's width. For
 * example, a width of 300 px and an indicatorPos of 0.25 put the line at x = 75.
 */
package com.ralroren.iradar.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralroren.iradar.utils.Utility;

public class GradientThermometer extends ImageView {

	private float indicatorPos = 0.5f;
	
	public void setIndicatorPos(float value) {
		// Values outside 0 to 1 are clamped, so the line always stays within the view's width.
		indicatorPos = (float)Utility.clamp(value, (double)0.0, (double)1.0); 
	}

	public GradientThermometer(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public GradientThermometer(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public GradientThermometer(Context context) {
	    super(context);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		// Code to draw vertical line at indicatorPos
		Paint p;
		p = new Paint();
		p.setColor(0xFFFFFFFF);
		p.setStrokeWidth(10.0f);
        float pixelPos = getWidth() * indicatorPos;
        canvas.drawLine(pixelPos, 0, pixelPos, getHeight(), p);
    }
}
