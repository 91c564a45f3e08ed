package com.dorneRa.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slides a view open (expand) or shut (collapse) by animating its height.
 */
public class ViewAnimationUtils {

    /** Milliseconds per 1000 px of height, so small and large views open at the same speed. */
    private static final int MS_PER_1000_PX = 400;
    private static final int TOUCH_COLLAPSE_DURATION_MS = 150;

    /**
     * Makes the view VISIBLE and grows its height from 0 to its measured height, after which the
     * height is wrap_content again.
     */
    public static void expand(final View view) {
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.setDuration(duration(targetHeight));
        animator.start();
    }

    /**
     * Shrinks the view's height to 0, then makes it GONE and gives it back its wrap_content height.
     */
    public static void collapse(final View view) {
        collapse(view, duration(view.getMeasuredHeight()));
    }

    /**
     * The quick collapse used when the user touches outside the view; a view that is not VISIBLE
     * stays as it is.
     */
    public static void collapseOnTouch(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            collapse(view, TOUCH_COLLAPSE_DURATION_MS);
        }
    }

    private static void collapse(final View view, long durationMs) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.setDuration(durationMs);
        animator.start();
    }

    private static long duration(int heightPx) {
        return Math.max(1, heightPx * MS_PER_1000_PX / 1000);
    }
}
