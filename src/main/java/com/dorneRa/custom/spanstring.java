/*
 * Builds styled label text. One helper bolds the part before "ago" and colors the " ago" suffix;
 * the others wrap the whole text in a single custom typeface span of medium, regular or bold
 * weight.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class spanstring {

    /**
     * Uses the first "ago" and expects one character before it: for "5 min ago" the match starts
     * at 6, so 0–5 ("5 min") is bold and 5–9 (" ago") gets the distance color. Text without "ago"
     * comes back unstyled; text starting with "ago" gives index -1, which setSpan rejects with an
     * exception.
     */
    public static SpannableStringBuilder setBoldSpan(String text) {

        Pattern pattern = Pattern.compile("ago");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            Spannable spannable = new SpannableStringBuilder(text);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(boldSpan, 0, matcher.start() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.alert_distance_color)), matcher.start() - 1, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return (SpannableStringBuilder) spannable;
        } else {
            return new SpannableStringBuilder(text);
        }
    }

    /**
     * The span runs from 0 to the full length, so every character gets the medium face; the next
     * two methods do the same with regular and bold faces.
     */
    public static SpannableString setMediumSpan(Context context,String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new CustomTypefacespan(TypefaceManager.typeface_rooboto_medium(context)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    public static SpannableString setregular(Context context,String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new CustomTypefacespan(TypefaceManager.typeface_roboto_regular(context)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }public static SpannableString setBoldSpan(Context context,String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new CustomTypefacespan(TypefaceManager.typeface_bold(context)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
