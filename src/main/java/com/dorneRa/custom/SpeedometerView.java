/*
 * Draws a speed gauge in three layers: a city or highway image at the bottom centre, a dial bitmap
 * whose colour follows the threat type, and a triangle needle rotated and placed on an elliptical
 * arc for the current speed. The setters only store speed, threat type and mode. onDraw reads
 * those values and reposts a redraw every 500 ms, so a change appears on the next pass. Measuring
 * and drawing rely on the bitmaps and the cached sizes x1, y1 and needleSize decoded in the
 * constructor.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class SpeedometerView extends ImageView {
    public static final String TAG = "DashboardView";

    public float x = -1;
    public float y = -1;
    private float currentSpeed;
    private int currentThreatType;
    Paint bitmapPaint;
    Paint paint;
    int backgroundWidth;
    int backgroundHeight;
    int innerBackgroundWidth;
    float y1;
    float x1;
    Bitmap needle;
    int innerBackgroundHeight;
    int needleSize;
    int screenHeight, screenWidth;
    Resources res;
    private Bitmap outterBackground;
    private Bitmap innerBackground;
    private Bitmap redSpeedometer;
    private Bitmap greenSpeedometer;
    private Bitmap amberSpeedometer;
    private Bitmap blueSpeedometer;
    private Bitmap cityBackground;
    private Bitmap highwayButton;
    Bitmap flatNeedle;
    AtomicBoolean isInCityMode;
    private CobraApplication mainApp;

    /**
     * Each entry i holds the needle angle in degrees for speed 10*i, so speed 0 maps to 17 and
     * speed 160 maps to 162. lookUpTable interpolates between neighbouring entries.
     */
    private float[] lookUpTableSpeedToAngle = {17, 26, 34, 43, 51, 60, 67, 76, 87, 96, 106.5f, 115, 125, 134, 143.5f, 152, 162, 172, 176, 177,178, 179, 180, 181, 182, 183, 184, 185, 186, 187, 188, 189, 190};

    private Handler handler;
    /**
     * onDraw posts this with a 500 ms delay, so the view repaints on a fixed cycle and picks up
     * any values set since the last frame.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try
        {
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        currentSpeed = 0;
        currentThreatType = 0;
        isInCityMode = new AtomicBoolean(true);
        // The no-argument Handler binds to the looper of the thread that builds the view, so the
        // redraw runnable runs on that thread.
        handler = new Handler();
        res = getResources();
        // This starts as the green dial. drawOutterBackground swaps the reference on each frame,
        // and onMeasure sizes the view from it.
        outterBackground = BitmapFactory.decodeResource(res,R.drawable.speedometer_green);
        greenSpeedometer = BitmapFactory.decodeResource(res,R.drawable.speedometer_green);
        redSpeedometer = BitmapFactory.decodeResource(res,R.drawable.speedometer_red);
        amberSpeedometer = BitmapFactory.decodeResource(res,R.drawable.speedometer_amber);
        blueSpeedometer = BitmapFactory.decodeResource(res,R.drawable.speedometer_blue);
        backgroundWidth=outterBackground.getWidth();
        backgroundHeight=outterBackground.getHeight();
        innerBackground = BitmapFactory.decodeResource(res,R.drawable.city_img);
        cityBackground = BitmapFactory.decodeResource(res,R.drawable.city_img);
        highwayButton =  BitmapFactory.decodeResource(res,R.drawable.hwy_img);
        innerBackgroundWidth = innerBackground.getWidth();
        // x1 and y1 are the dial size as floats. drawNeedle uses them as an elliptical arc centred
        // at (x1/2, y1), with half-width x1/2 and height y1.
        x1 = backgroundWidth;
        y1 = backgroundHeight;

            Logger.i(TAG,"Initial size: " +  Float.toString(x1) + " : " + Float.toString(y1));

            innerBackgroundHeight = innerBackground.getHeight();
        needle = BitmapFactory.decodeResource(res,R.drawable.triangle_speed);
        needleSize = needle.getHeight();
        flatNeedle = BitmapFactory.decodeResource(res,R.drawable.triangle_speed);

        initializePaints();
        } catch (Exception ex){}
    }

    private void drawInnerBackground(Canvas canvas) {
        // The mode is read on every draw, so a setCityMode call from another thread shows up on
        // the next frame.
        if(isInCityMode.get()){
            innerBackground = cityBackground;
        } else {
            innerBackground =  highwayButton;
        }

        // Both modes are placed using the city image's size, centred horizontally and aligned to
        // the bottom. For example, a 400x300 dial with a 100x50 image draws at (150, 250).
        canvas.drawBitmap(innerBackground,(backgroundWidth - innerBackgroundWidth)/2,backgroundHeight - innerBackgroundHeight, paint);
    }

    private void drawOutterBackground(Canvas canvas) {
        // Threat type 0 gives green, 66 amber, 67 blue and 68 red. Any other value keeps the dial
        // chosen on the previous frame.
        switch (currentThreatType) {
            case 0: {
                outterBackground = greenSpeedometer;
                break;
            }
            case 66: {
                outterBackground = amberSpeedometer;
                break;
            }
            case 67: {
                outterBackground = blueSpeedometer;
                break;
            }
            case 68: {
                outterBackground = redSpeedometer;
                break;
            }
            default: {
                break;
            }
        }
        canvas.drawBitmap(outterBackground,0,0, paint);
    }

    private void drawNeedle(Canvas canvas) {
        double needleAngle, needleAngleRadians, offSet;
        double leftAngle = 0, topAngle;
        needleAngle = lookUpTable(currentSpeed);
        Logger.i(TAG, "Speed:" + Float.toString(currentSpeed) + ". Angle:"+Double.toString(needleAngle));
        // Dividing by the number of degrees per radian gives radians for the trig below.
        needleAngleRadians = needleAngle / 57.2957795;

        // Angles past 175 pin the needle to the dial's bottom-right corner and cap its rotation at
        // 175 degrees.
        if (needleAngle > 175)
        {
            leftAngle = x1 - 1;
            topAngle = y1 - 1;
            needleAngle = 175;
        } else
        if (needleAngle > 90)
        {
            // Point where the needle ray meets the elliptical arc
            leftAngle = (x1 * y1 / (2 * Math.sqrt ( Math.pow(y1,2) + (Math.pow(x1,2)/4) * Math.pow(Math.tan(needleAngleRadians),2)) ));
            // The expression above is the horizontal distance from the centre x1/2. Past 90
            // degrees the point lies right of centre, so the distance is added.
            leftAngle += x1 / 2;
            // Here tan is negative and leftAngle exceeds x1/2, so the product is positive and
            // topAngle stays above the bottom edge.
            topAngle = (y1 - ((x1 / 2) - leftAngle) * Math.tan(needleAngleRadians));
        } else {
            // For angles up to 90 the same arc point lies left of centre. With x1 200, y1 100 and
            // 45 degrees, the distance is 200*100/(2*sqrt(10000+10000)), about 70.7. That gives
            // leftAngle about 29.3 and topAngle 100-70.7, also about 29.3.
            leftAngle = (x1 / 2) - (x1 * y1 / (2 * Math.sqrt(Math.pow(y1,2) + (Math.pow(x1,2)/4) * Math.pow(Math.tan(needleAngleRadians),2))));
            topAngle = (y1 - ((x1 / 2) - leftAngle) * Math.tan(needleAngleRadians));
        }

        Logger.i(TAG,"drawNeedle. x=" + Double.toString(leftAngle) + ". y=" + Double.toString(topAngle) + ". Angle=" + Double.toString(needleAngle));

        // Rotate triangle
        Matrix mat = new Matrix();
        float rotationAngle = (float) needleAngle;
        Logger.i(TAG,"rotationAngle " + Float.toString(rotationAngle));

        try
        {
            // At 90 degrees the needle bitmap is drawn unrotated. At 17 degrees it turns by -73
            // degrees.
            mat.postRotate(rotationAngle - 90);
            // The needle is rebuilt from flatNeedle on each frame, so rotations never accumulate
            // across frames.
            needle = Bitmap.createBitmap(flatNeedle, 0, 0, flatNeedle.getWidth(), flatNeedle.getHeight(), mat, true);

            if (needleAngleRadians > Math.PI / 2)
            {
                // Past 90 degrees the drawing is shifted left by needleSize times the sine of the
                // excess angle. At 135 degrees that shift is needleSize*0.707.
                offSet = needleSize * (float) Math.sin( needleAngleRadians - (Math.PI /2) );
                Logger.i(TAG,"Offset is: " + Float.toString((float)offSet));
                canvas.drawBitmap(needle,(float)(leftAngle - offSet), (float)topAngle, bitmapPaint);
            }
            else
                canvas.drawBitmap(needle,(float)leftAngle, (float)topAngle, bitmapPaint);
        }
        catch (Exception ex) {
            Logger.e(TAG,ex.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.i(TAG, "onDraw");
        drawInnerBackground(canvas);
        drawOutterBackground(canvas);
        drawNeedle(canvas);
        // This schedules the next repaint, which is how stored speed, threat and mode changes
        // reach the screen.
        handler.postDelayed(invalidateRunnable, 500);
    }

    private void initializePaints() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.Brown));
        paint.setStyle(Paint.Style.STROKE);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.i(TAG, "onMeasure");
        // The parent's measure specs are ignored, and the view takes the size of the current dial
        // bitmap.
        super.onMeasure(outterBackground.getWidth(), outterBackground.getHeight());
        setMeasuredDimension(outterBackground.getWidth(),outterBackground.getHeight());
    }

    /**
     * This only stores the speed, and the needle moves on the next scheduled repaint.
     */
    public void setNeedleSpeed(float speed) {
        if (speed != this.currentSpeed)
        {
            Logger.i(TAG, "setNeedleSpeed:" + Float.toString(speed));
            this.currentSpeed = speed;
        }
    }

    public int getThreatType() {
        return currentThreatType;
    }

    public void setThreatType(int threatType) {
        if (threatType != this.currentThreatType) {
            Logger.i(TAG, "setThreat:" + Integer.toString(threatType));
            this.currentThreatType = threatType;
        }
    }

    /**
     * The argument is unboxed, so passing null throws NullPointerException.
     */
    public void setCityMode(Boolean cityMode) {
        isInCityMode.set(cityMode);
    }

    private double lookUpTable(float speed) {
        // Clamping to 160 keeps index+1 inside the table.
        if (speed > 160)
            speed = 160;

        // This is linear interpolation on a 10-unit step, with the remainder truncated to a whole
        // number. For speed 25.7, index is 2 and offset is 5, so the result is (34*5 + 43*5)/10 =
        // 38.5 degrees.
        int index = (int) (speed / 10);
        int offset = (int) (speed % 10);

        return ((lookUpTableSpeedToAngle[index] * (10-offset))+(lookUpTableSpeedToAngle[index+1] * offset))/10;
    }
}
