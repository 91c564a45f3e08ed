package com.dorneRa.custom;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a given Typeface (for example one loaded from assets) on the spanned text, which
 * TypefaceSpan before API 28 can only do by family name.
 */
public class CustomTypefacespan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefacespan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        apply(textPaint);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        apply(textPaint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
