package com.dorneRa.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small holders passed between the alert screens, their helpers and the click listeners: the
 * texts and icon of an alert card, and the objects set as view tags on the vote buttons.
 */
public class ButtonTags {

    /**
     * What a live (radar/laser) alert card shows: its title, icon, the two vote texts, the sound
     * type of the prompt and its first threat qualifier.
     */
    public static class LiveAlertInfo<D extends Drawable> {
        private final String alerttype;
        private final D drawable;
        private final String tvverify;
        private final String tvnotverify;
        private final int threatsoundtype;
        private final int threatqualifier1;

        public LiveAlertInfo(String alerttype, D drawable, String tvverify, String tvnotverify, int threatsoundtype, int threatqualifier1) {
            this.alerttype = alerttype;
            this.drawable = drawable;
            this.tvverify = tvverify;
            this.tvnotverify = tvnotverify;
            this.threatsoundtype = threatsoundtype;
            this.threatqualifier1 = threatqualifier1;
        }

        public String getAlerttype() {
            return alerttype;
        }

        public D getDrawable() {
            return drawable;
        }

        public String getTvverify() {
            return tvverify;
        }

        public String getTvnotverify() {
            return tvnotverify;
        }

        public int getThreatsoundtype() {
            return threatsoundtype;
        }

        public int getThreatqualifier1() {
            return threatqualifier1;
        }
    }

    /**
     * Pair of the text and the icon (drawable resource id) of a GPS alert.
     */
    public static class GpsAlertInfo<F, S> {
        private final F first;
        private final S second;

        public GpsAlertInfo(F first, S second) {
            this.first = first;
            this.second = second;
        }

        public F first() {
            return first;
        }

        public S second() {
            return second;
        }
    }

    /**
     * Tag of the verify / not-there buttons of a GPS alert: the alert type, the two buttons (verify
     * first), the screen context and the threat it votes on.
     */
    public static class GpsButtonTags<C extends Context> {
        private final int tag;
        private final LinearLayout verifyButton;
        private final LinearLayout notThereButton;
        private final C mcontext;
        private final int threatId;
        private final double latitude;
        private final double longitude;

        public GpsButtonTags(int tag, LinearLayout verifyButton, LinearLayout notThereButton, C mcontext, int threatId, double latitude, double longitude) {
            this.tag = tag;
            this.verifyButton = verifyButton;
            this.notThereButton = notThereButton;
            this.mcontext = mcontext;
            this.threatId = threatId;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public int tag() {
            return tag;
        }

        public LinearLayout verifyButton() {
            return verifyButton;
        }

        public LinearLayout notThereButton() {
            return notThereButton;
        }

        public C mcontext() {
            return mcontext;
        }

        public int threatId() {
            return threatId;
        }

        public double latitude() {
            return latitude;
        }

        public double longitude() {
            return longitude;
        }
    }

    /**
     * Tag shared by the verify, not-there and mute buttons of a live alert: the kind of card
     * ("Live", "Laser" or "Map"), the frequency and strength to report, the buttons, the screen
     * context, the layout (single or dual alert) and the reporting platform.
     */
    public static class LiveAlertButtontags<C extends Context> {
        private final String tag;
        private final float alertFrequency;
        private final LinearLayout llverifyreport;
        private final TextView tvnotverify;
        private final LinearLayout llnotthere;
        private final LinearLayout llradaralertmute;
        private final C mapactivity;
        private final int alerttype;
        private final int signalstrength;
        private final String platform;

        public LiveAlertButtontags(String tag, float alertFrequency, LinearLayout llverifyreport, TextView tvnotverify,
                                   LinearLayout llnotthere, LinearLayout llradaralertmute, C mapactivity, int alerttype,
                                   int signalstrength, String platform) {
            this.tag = tag;
            this.alertFrequency = alertFrequency;
            this.llverifyreport = llverifyreport;
            this.tvnotverify = tvnotverify;
            this.llnotthere = llnotthere;
            this.llradaralertmute = llradaralertmute;
            this.mapactivity = mapactivity;
            this.alerttype = alerttype;
            this.signalstrength = signalstrength;
            this.platform = platform;
        }

        public String getTag() {
            return tag;
        }

        public float getAlertFrequency() {
            return alertFrequency;
        }

        public LinearLayout getLlverifyreport() {
            return llverifyreport;
        }

        public TextView getTvnotverify() {
            return tvnotverify;
        }

        public LinearLayout getLlnotthere() {
            return llnotthere;
        }

        public LinearLayout getLlradaralertmute() {
            return llradaralertmute;
        }

        public C getMapactivity() {
            return mapactivity;
        }

        public int getAlerttype() {
            return alerttype;
        }

        public int getSignalstrength() {
            return signalstrength;
        }

        public String getPlatform() {
            return platform;
        }
    }
}
