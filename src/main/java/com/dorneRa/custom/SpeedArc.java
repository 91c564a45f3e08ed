/*
 * Renders a speedometer arc into a bitmap that this image view shows. setTheme decodes a dial
 * background chosen by screen orientation. Each buildImage call copies that dial into a fresh
 * bitmap, strokes a gradient arc whose sweep grows with the current speed, and swaps the result in
 * as the view's image. setSpeedData clamps and stores speeds under the object's lock before
 * rebuilding, and setOverSpeedMode reapplies the theme, holding over-speed for five seconds after
 * it begins. Until setTheme has loaded the background, builds draw nothing.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.Utility;

public class SpeedArc extends ImageView {

    private static final String TAG = "SpeedArc";
    /**
     * Theme index that setSpeedData passes to buildImage; 3 (gray) until setTheme changes it.
     */
    int arcColor = 3;
    /**
     * Clamped copy of the last limit given to setSpeedData; a changed limit also triggers a
     * rebuild.
     */
    private float speedLimit = 0;
    /**
     * Last speed after clamping, in the current unit; setSpeedData writes it and buildImage reads
     * it under the object's lock.
     */
    private float speed = 0;
    private int underLimitColor = 0xFF0F79D0;
    private int overLimitColor = 0xFFFB2919;
    /**
     * Dial drawable resource id; setTheme replaces it with the portrait or landscape dial.
     */
    private int mCutout = R.drawable.speedometer_dial;
    /**
     * Decoded dial; its size fixes the size of every built bitmap, and while it is null buildImage
     * draws nothing.
     */
    private Bitmap mBmpBg;
    /**
     * True for any locale country other than US; selects the 220 maximum and the scaling onto the
     * 140 range.
     */
    private boolean mMetricMode = false;
    private boolean mOverSpeedMode = false;
    /**
     * Over-speed state as of the last applied change; separates a fresh entry from an exit.
     */
    private boolean mOverSpeedModeOld = false;
    /**
     * Wall-clock milliseconds at which over-speed was last entered.
     */
    private long timerForOverSpeedMode = 0;

    public SpeedArc(Context context) {
        super(context);
        mMetricMode = !getResources().getConfiguration().locale.getCountry().equals("US");
        // The background is still null here, so this build only invalidates; the first visible arc
        // needs setTheme.
        buildImage(3);
    }

    public SpeedArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMetricMode = !getResources().getConfiguration().locale.getCountry().equals("US");
        buildImage(3);
    }

    public SpeedArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMetricMode = !getResources().getConfiguration().locale.getCountry().equals("US");
        buildImage(3);
    }

    /**
     * Sets the arc color theme, reloads the dial background for the current orientation and redraws.
     *
     * @param dashboardColor 0 green, 1 red, 2 yellow, 3 gray, 4 white-gray
     */
    public void setTheme(int dashboardColor) {

        arcColor = dashboardColor;
        invalidate();
        if (Utility.isPortraitOrientation(getContext())) {
            mCutout = R.drawable.speedometer_dial;
        } else {
            mCutout = R.drawable.speedometer_dial_land;
        }
        // The old dial is recycled before decoding, so each call reloads from resources even when
        // orientation is unchanged.
        if (mBmpBg != null) {
            mBmpBg.recycle();
        }
        mBmpBg = BitmapFactory.decodeResource(getResources(), mCutout);
        buildImage(dashboardColor);
    }

    public void setOverSpeedMode(boolean overspeed) {

        // Only a change of state does anything; repeated calls with the current value are ignored.
        if (mOverSpeedMode != overspeed) {
            // Entering over-speed from a non-over-speed state records the start time.
            if (overspeed && !mOverSpeedModeOld) {
                timerForOverSpeedMode = System.currentTimeMillis();
            }
            // keep the over-speed state for at least 5 seconds
            if (!overspeed && mOverSpeedModeOld) {
                // Entered at t=0, a false call at 3000 ms returns without changing state; the
                // caller must call again after 5000 ms for the exit to apply.
                if ((System.currentTimeMillis() - timerForOverSpeedMode) < 5000) {
                    return;
                }
            }
            mOverSpeedMode = overspeed;
            // Both entering and leaving over-speed reapply theme 3, which reloads the dial and
            // rebuilds the arc.
            setTheme(3);
            mOverSpeedModeOld = mOverSpeedMode;
        }
    }

    public void setMetricMode(boolean metric) {
        // Changes only the flag; stored speeds keep their old clamp, and nothing is rebuilt until
        // the next setSpeedData or setTheme.
        mMetricMode = metric;
    }

    /**
     * Draws the new speed arc
     *
     * @param speed          current speed, clamped to the maximum
     * @param speedLimit     current speed limit, clamped to the maximum
     * @param dashboardColor unused; the arc is drawn with the current theme color
     */
    public void setSpeedData(float speed, float speedLimit, int dashboardColor) {
        // Shares the object's lock with buildImage's read of speed, so a build sees a consistent
        // value.
        synchronized (this) {
            // Compares against the stored clamped values, so an imperial speed held at 150 differs
            // from the stored 140 and rebuilds on every call.
            if (this.speedLimit != speedLimit || this.speed != speed) {
                if (!mMetricMode) {
                    // Imperial clamps at 140 and metric at 220; values below zero pass through and
                    // are handled when drawing.
                    if (speedLimit > MAX_SPEED) {
                        this.speedLimit = (float) MAX_SPEED;
                    } else {
                        this.speedLimit = speedLimit;
                    }
                    if (speed > MAX_SPEED) {
                        this.speed = (float) MAX_SPEED;
                    } else {
                        this.speed = speed;
                    }
                } else {
                    if (speedLimit > MAX_SPEED_METRIC) {
                        this.speedLimit = (float) MAX_SPEED_METRIC;
                    } else {
                        this.speedLimit = speedLimit;
                    }
                    if (speed > MAX_SPEED_METRIC) {
                        this.speed = (float) MAX_SPEED_METRIC;
                    } else {
                        this.speed = speed;
                    }
                }
                buildImage(arcColor);
            }
        }
    }

    private void buildImage(int dashboardColor) {
        // Invalidates first, so even the early returns below request a redraw.
        invalidate();
        if (mBmpBg == null) {
            return;
        }
        if (mBmpBg.getWidth() < 0 || mBmpBg.getHeight() < 0) {
            return;
        }

        // Fresh output bitmap the size of the dial; the arc is drawn here rather than on the view
        // canvas.
        Bitmap bmp = Bitmap.createBitmap(mBmpBg.getWidth(), mBmpBg.getHeight(), Bitmap.Config.ARGB_8888);
        // Recycles the bitmap currently shown, which bmp replaces at the end; the cast expects the
        // view's drawable to be a BitmapDrawable.
        BitmapDrawable Drawable = (BitmapDrawable) this.getDrawable();
        if (Drawable != null) {
            Drawable.getBitmap().recycle();
        }

        float lineWidth;
        if (Utility.isPortraitOrientation(getContext())) {
            lineWidth = getResources().getDimension(R.dimen._9sdp);
        } else {
            lineWidth = getResources().getDimension(R.dimen._10sdp);
        }

        Canvas canvas = new Canvas(bmp);
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clears the new bitmap to fully transparent with the CLEAR transfer mode before the dial
        // is drawn on top.
        canvas.drawRect(0, 0, mBmpBg.getWidth(), mBmpBg.getHeight(), mPaint);

        canvas.drawBitmap(mBmpBg, 0, 0, null);

        //green
        final Paint paintInner = new Paint();
        // The five paints differ only in their color arrays; only the one matching dashboardColor
        // is used below.
        paintInner.setStyle(Paint.Style.STROKE);
        paintInner.setStrokeWidth(lineWidth);
        int colors1[] = getGreenGradientColor();
        // The sweep centre is the bitmap's bottom-right corner, and null positions space the five
        // colors evenly around the full turn.
        Shader shader1 = new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), colors1, null);
        paintInner.setShader(shader1);
        //red
        final Paint paintInnerRed = new Paint();
        paintInnerRed.setStyle(Paint.Style.STROKE);
        paintInnerRed.setStrokeWidth(lineWidth);
        int colors2[] = getRedGradientColor();
        Shader shader2 = new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), colors2, null);
        paintInnerRed.setShader(shader2);
        //yellow
        final Paint paintInnerYellow = new Paint();
        paintInnerYellow.setStyle(Paint.Style.STROKE);
        paintInnerYellow.setStrokeWidth(lineWidth);
        int colors3[] = getYellowGradientColor();
        Shader shader3 = new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), colors3, null);
        paintInnerYellow.setShader(shader3);
        //gray
        final Paint paintInnerGray = new Paint();
        paintInnerGray.setStyle(Paint.Style.STROKE);
        paintInnerGray.setStrokeWidth(lineWidth);
        int colors4[] = getGrayGradientColor();
        Shader shader4 = new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), colors4, null);
        paintInnerGray.setShader(shader4);
        //white
        final Paint paintInnerWhite = new Paint();
        paintInnerWhite.setStyle(Paint.Style.STROKE);
        paintInnerWhite.setStrokeWidth(lineWidth);
        int colors5[] = getWhiteGrayGradientColor();
        Shader shader5 = new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), colors5, null);
        paintInnerWhite.setShader(shader5);

        //get height and width of the sweep
        float padding;
        if (Utility.isPortraitOrientation(getContext())) {
            padding = getResources().getDimension(R.dimen._22sdp);
        } else {
            padding = getResources().getDimension(R.dimen._24sdp);
        }
        // Both sides come from the width, so the arc rectangle is square; a 300-pixel-wide dial
        // with 30 padding spans 30 to 270 on both axes.
        float height = canvas.getWidth() - padding;
        float width = canvas.getWidth() - padding;

        RectF rectF = new RectF(padding, padding, width, height);
        //get speed
        float tAngle = 0;
        synchronized (this) {
            tAngle = speed;
            if (mMetricMode) {
                // Metric speeds are scaled onto the 0 to 140 range, so 110 km/h becomes
                // 110*140/220 = 70 before the angle mapping.
                tAngle = (float) (speed * MAX_SPEED / MAX_SPEED_METRIC);
            }
        }

        // Speedometer start position
        float angle;
        if (Utility.isPortraitOrientation(getContext())) {
            // drawArc measures degrees clockwise from the 3 o'clock direction; the start is 120 in
            // portrait and 176 in landscape.
            angle = 120;
        } else {
            angle = 112 + 64;
        }

        // Speedometer current speed
        float mul;
        if (Utility.isPortraitOrientation(getContext())) {
            mul = 10.0f;
        } else {
            mul = 0.0f;
        }
        // Metric speeds are first scaled to the imperial range, so the split point uses MAX_SPEED.
        // Portrait examples: speed 50 gives (50+10)*1.53 = 91.8°, speed 140 gives 150*1.5 = 225°,
        // and metric 220 maps to 140. Landscape is speed*0.94, so 140 gives 131.6°.
        if (tAngle < (MAX_SPEED / 2)) {
            if (Utility.isPortraitOrientation(getContext())) {
                tAngle = (float) ((tAngle + mul) * 1.53);
            } else {
                tAngle = (float) ((tAngle + mul) * 0.94);
            }
        } else {
            // The portrait factors nearly meet at the split: 69 gives 79*1.53 = 120.87° and 70
            // gives 80*1.5 = 120°, so the sweep dips slightly there.
            if (Utility.isPortraitOrientation(getContext())) {
                tAngle = (float) ((tAngle + mul) * 1.5);
            } else {
                tAngle = (float) ((tAngle + mul) * 0.94);
            }
        }
        // In portrait, speed -20 gives (-20+10)*1.53 = -15.3, which is raised to zero here.
        if (tAngle < 0) {
            tAngle = 0;
        }

        // Tests the stored speed, not the angle, so zero or negative speed leaves only the dial;
        // in portrait a speed of 0.1 already sweeps about 15.5° because of the offset.
        if (speed > 0) {

            // Theme indices outside 0 to 4 draw no arc.
            if (dashboardColor == 0) {
                canvas.drawArc(rectF, angle, tAngle, false, paintInner);
            }
            if (dashboardColor == 1) {
                canvas.drawArc(rectF, angle, tAngle, false, paintInnerRed);
            }
            if (dashboardColor == 3) {
                canvas.drawArc(rectF, angle, tAngle, false, paintInnerGray);
            }
            if (dashboardColor == 2) {
                canvas.drawArc(rectF, angle, tAngle, false, paintInnerYellow);
            }
            if (dashboardColor == 4) {
                canvas.drawArc(rectF, angle, tAngle, false, paintInnerWhite);
            }
        }

        // Clearing first detaches the old drawable before the new bitmap is set; postInvalidate
        // then queues another redraw.
        setImageBitmap(null);
        setImageBitmap(bmp);

        postInvalidate();
        return;

    }

    /**
     * Each gradient array holds five colors in the same order (transparent, white, theme start,
     * theme end, black), read through an application-wide context field rather than the view's
     * context.
     */
    int[] getGreenGradientColor() {
        return new int[]{ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.speed_start) //speed start
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.speed_end)  //speed end
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.black)  //black
        };
    }

    /**
     * Array for theme 1.
     */
    int[] getRedGradientColor() {
        return new int[]{ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.alertShown_speed_start) //speed start
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.alertShown_speed_end)  //speed end
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.black)  //black
        };
    }

    /**
     * Array for theme 2.
     */
    int[] getYellowGradientColor() {
        return new int[]{ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.yellow_transparent) //speed start
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.yellow_dot)  //speed end
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.black)  //black
        };
    }

    /**
     * Array for theme 3, the default and the theme that over-speed changes apply.
     */
    int[] getGrayGradientColor() {
        return new int[]{ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.gray_transparent) //speed start
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.gray)  //speed end
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.black)  //black
        };
    }
    /**
     * Array for theme 4.
     */
    int[] getWhiteGrayGradientColor() {
        return new int[]{ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white),
                ContextCompat.getColor(CobraApplication.currentContext, R.color.white_63_gray_transparent) //speed start
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.white_63_gray)  //speed end
                , ContextCompat.getColor(CobraApplication.currentContext, R.color.black)  //black
        };
    }



    /**
     * Imperial full-scale speed; half of it, 70, is the split between the two portrait angle
     * factors.
     */
    private static final double MAX_SPEED = 140.0;
    /**
     * Metric full-scale speed; metric values are multiplied by 140/220 to reach the imperial
     * scale.
     */
    private static final double MAX_SPEED_METRIC = 220.0;
    private static final double SPEED_TO_ARC = 0.3800;
    private static final double SPEED_TO_ARC_METRIC = 0.8396945038167948;


    @Override
    protected void onDraw(Canvas canvas) {

        // The ImageView draws the bitmap built in buildImage; nothing is painted here directly.
        super.onDraw(canvas);

        invalidate();
    }

    protected void reDraw() {
        // Requests a redraw of the current bitmap without rebuilding the arc.
        invalidate();
    }


}
