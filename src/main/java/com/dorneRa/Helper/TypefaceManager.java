package com.dorneRa.Helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The app's fonts, loaded from assets/fonts once and then shared, since every
 * Typeface.createFromAsset call would load the file again.
 */
public class TypefaceManager {

    private static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    private static final String ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";
    private static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
    private static final String SFUITEXT_REGULAR = "fonts/SFUIText-Regular.ttf";

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface typeface_roboto_regular(Context context) {
        return get(context, ROBOTO_REGULAR);
    }

    public static Typeface typeface_rooboto_medium(Context context) {
        return get(context, ROBOTO_MEDIUM);
    }

    public static Typeface typeface_bold(Context context) {
        return get(context, ROBOTO_BOLD);
    }

    public static Typeface typeface_sfuitext_regular(Context context) {
        return get(context, SFUITEXT_REGULAR);
    }

    private static Typeface get(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                cache.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
