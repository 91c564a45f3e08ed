/*
 * Slides the activity's whole content view left and overlays a grid menu of detector and map
 * shortcuts on the right, then slides both back when the menu closes. show() walks up from
 * android.R.id.content, wraps the content in a FrameLayout if needed, inflates the menu into that
 * FrameLayout and moves content and menu with paired TranslateAnimations. A grid click either
 * writes a detector setting over Bluetooth and stores it, or sends a local broadcast or flips a
 * map toggle, and then calls hide(). menu, parent, content and menuSize are static and shared by
 * every instance, so hide() works only after some show() has filled them. init() or the
 * three-argument constructor must run before show() or hide(), since both need the activity and
 * the animations.
 */
package com.dorneRa.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.lang.reflect.Method;

/**
 *
 * custom Sildemenu class for settings, customised for consolidated icon menu.
 * <p> Dynamically adds the slide menu to the view using layout tricks.
 * <p> use with care.
 */
public class RightSlideMenuGridView extends LinearLayout {
    /**
     * holds if Menu is Shown.
     */
    public boolean menuIsShown = false;
    /**
     * static data members needed to hold the menu.
     */
    private static View menu;
    /**
     * FrameLayout that holds both the sliding content and the inflated menu; show() either finds
     * it as content's parent or creates it.
     */
    private static FrameLayout parent;
    /**
     * Activity root view that is shifted left while the menu is open; its layout params are
     * replaced in show() and reset in hide().
     */
    private static ViewGroup content;
    /**
     * current application activity.
     */
    private Activity act;
    /**
     * Animations to be used for slide.
     */
    private TranslateAnimation slideParentRightAnim;
    /**
     * The Left pair runs in show() and the Right pair runs in hide(); both members of a pair move
     * by the same menuSize, so the content and the menu travel as one strip.
     */
    private TranslateAnimation slideParentLeftAnim;
    private TranslateAnimation slideGridLeftAnim;
    private TranslateAnimation slideGridRightAnim;

    /**
     * height to be set on top of actionbar (i.e. if inside a fragment).
     */
    private int statusHeight = -1;

    /**
     * size of menu.
     */
    private static int menuSize;

    /**
     * font used to present the menu.
     */
    private Typeface font;

    /**
     * listener class for adapter.
     */
    private SlideMenuInterface.OnSlideMenuItemClickListener callback;
    /**
     * image to be displayed on the top of list menu.
     */
    private Drawable headerImage;
    /**
     * Shown in the tvIradConnectState view of the menu, which show() colors by the Bluetooth
     * connection state.
     */
    private CharSequence headerText;
    /**
     * Needed Keys for restoring the menu on configurationChange.
     */
    private static final String KEY_MENUSHOWN = "menuWasShown";
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; the two methods must
     * use the same keys.
     */
    private static final String KEY_STATUSBARHEIGHT = "statusBarHeight";
    private static final String KEY_SUPERSTATE = "superState";
    private static final String TAG = "RightSlideMenuGridView";

    /**
     * The inflation constructors do not call init, so act, callback and the animations stay unset
     * until init() is called.
     */
    public RightSlideMenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightSlideMenuGridView(Context context) {
        super(context);
    }

    /**
     * menu Constructor.
     *
     * @param act          (Activity)
     * @param cb           (OnSlideMenuItemClickListener)
     * @param slideDuration (Integer) time to animate in milliseconds
     */
    public RightSlideMenuGridView(Activity act, SlideMenuInterface.OnSlideMenuItemClickListener cb, int slideDuration) {
        super(act);
        // Sets the activity and builds the animations, so a menu made this way can be shown right
        // away.
        init(act, cb, slideDuration);
    }

    /**
     * generate animations for opening closing menu (right to left).
     *
     * @param act          (Activity)
     * @param slideDuration (Integer) time to animate in milliseconds
     */
    public void initAnimations(Activity act, int slideDuration) {

        // Menu width in pixels, taken from 380 dp in landscape or 250 dp in portrait and truncated
        // to an int; at a density of 2.0, portrait gives 250 × 2.0 = 500 px. Because the field is
        // static, the last call sets the width for every instance.
        menuSize = (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380,
                act.getResources().getDisplayMetrics()) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250, act.getResources().getDisplayMetrics());
        Logger.i(TAG, "MenuSize:" + Integer.toString(menuSize));
        // Moves the content from its place to menuSize pixels left; setFillAfter keeps the drawn
        // offset after the animation ends, because the view's layout position itself is not
        // changed.
        slideParentLeftAnim = new TranslateAnimation(0, -menuSize, 0, 0);
        slideParentLeftAnim.setDuration(slideDuration);
        slideParentLeftAnim.setFillAfter(true);

        // Starts the menu menuSize pixels to the right, off the visible area, and brings it to its
        // laid-out place, so it enters from the right edge in step with the content.
        slideGridLeftAnim = new TranslateAnimation(menuSize, 0, 0, 0);
        slideGridLeftAnim.setDuration(slideDuration);
        slideGridLeftAnim.setFillAfter(true);

        slideParentRightAnim = new TranslateAnimation(-menuSize, 0, 0, 0);
        // Closing runs at 1.5 times the opening duration in integer math: 300 ms gives 900 / 2 =
        // 450 ms, and 301 ms gives 903 / 2 = 451 ms.
        slideParentRightAnim.setDuration(slideDuration * 3 / 2);
        slideParentRightAnim.setFillAfter(true);

        slideGridRightAnim = new TranslateAnimation(0, menuSize, 0, 0);
        slideGridRightAnim.setDuration(slideDuration * 3 / 2);
        slideGridRightAnim.setFillAfter(true);
    }

    /**
     * initilize all attributes needed everywhere.
     *
     * @param act          (Activity)
     * @param cb           (OnSlideMenuItemClickListener)
     * @param slideDuration (Integer) time to animate in milliseconds
     */
    public void init(Activity act, SlideMenuInterface.OnSlideMenuItemClickListener cb, int slideDuration) {
        // The activity is used later by show() to find views and measure the status bar, and by
        // hide() through the static views that show() set.
        this.act = act;
        callback = cb;
        initAnimations(act, slideDuration);
    }

    /**
     * sets the image to be displayed on the top of the menu.
     *
     * @param d (Drawable) image to show on the top of slidemenu
     */
    public void setHeaderImage(Drawable d) {
        headerImage = d;
    }

    /**
     * gets the header text of the menu.
     *
     * @return (CharSequence) current menu's header text
     */

    public CharSequence getHeaderText() {return this.headerText;}
    /**
     * sets the header text
     *@param cs (Char Sequence)
     */
    public void setHeaderText(CharSequence cs) {this.headerText = cs;}

    /**
     * set font used to present the menu.
     *
     * @param f (Typeface)
     */
    public void setFont(Typeface f) {
        font = f;
    }

    /**
     * shows the menu without animation.
     */
    public void setAsShown() {
        // Used for restore paths where the menu must appear at once; it skips both the content and
        // the menu animations.
        show(false);
    }

    /**
     * method to show the menu.
     *
     * @param animate (boolean)
     */
    @SuppressWarnings("deprecation")
    private void show(boolean animate) {
        try {
            // Probes by reflection for a getSupportActionBar method. If the method is missing or
            // returns null, the toString() call throws, and the catch block still measures the
            // status bar height.
            Method getSupportActionBar = act.getClass().getMethod(
                    "getSupportActionBar", (Class[]) null);
            getSupportActionBar.invoke(act, (Object[]) null).toString();
            // On HONEYCOMB and later, both the success path and the exception path measure the
            // status bar height, which becomes the menu's top margin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getStatusbarHeight();
            }
        } catch (Exception e) {
            getStatusbarHeight();
        }
        // fetch the current content view
        try {
            // Prefers the LinearLayout above android.R.id.content as the view to slide. If that
            // parent is another type, the cast fails and the content view itself is used.
            content = (LinearLayout) act.findViewById(android.R.id.content)
                    .getParent();
        } catch (ClassCastException ce) {
            content = act.findViewById(android.R.id.content);
        }
        // Must run before the slide, so that SurfaceViews inside the content, such as a map, do
        // not hide the menu while it animates in.
        setMapTransparent(content);
        // FrameLayout params with right gravity and zero margins; hide() later casts content's
        // params back to FrameLayout.LayoutParams, so it relies on this assignment.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        params.setMargins(0, 0, 0, 0);
        content.setLayoutParams(params);
        if (animate) {
            // Plays only when animate is true; otherwise the content keeps its normal place and
            // the menu simply appears on top of it.
            content.startAnimation(slideParentLeftAnim);
        }

        // add the parent view
        try {
            // If the content already sits in a FrameLayout, that layout hosts the menu. A
            // LinearLayout parent throws ClassCastException and is handled below.
            parent = (FrameLayout) content.getParent();
        } catch (ClassCastException ce) {
            LinearLayout linearParent = (LinearLayout) content.getParent();
            // Wraps the content in a new FrameLayout at index 0. The content must be removed from
            // the LinearLayout before it is added to the new frame, because a view that still has
            // a parent cannot be added elsewhere.
            FrameLayout newParent = new FrameLayout(act);
            linearParent.addView(newParent, 0);
            linearParent.removeView(content);
            newParent.addView(content);
            parent = newParent;
        }

        // inflate the menu-view
        LayoutInflater layoutInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the layout params are set by hand just below.
        menu = layoutInflater.inflate(R.layout.rightslidemenu, null);
        android.widget.FrameLayout.LayoutParams menu_params = new android.widget.FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT);
        // The top margin of statusHeight keeps the menu below the status bar; the full-size params
        // with right gravity span the frame.
        menu_params.setMargins(0, statusHeight, 0, 0);
        menu.setLayoutParams(menu_params);
        // Added after the content, so the menu is drawn on top of it.
        parent.addView(menu);

        // set image view

        try {
            // Any failure here, such as a missing menu_header view, is swallowed and the header
            // icon is left unset.
            ImageView buttonIcon = act.findViewById(R.id.menu_header);
            buttonIcon.setImageDrawable(headerImage);
        } catch (Exception ignore) {
            // didn't set the icon
        }
        try {
            // show the header text colored by the detector connection state
            TextView iRadarState = act.findViewById(R.id.tvIradConnectState);
            // Header text is LightCoral when no device is connected and LightBlue when one is; the
            // text itself is headerText.
            if (!BTData.isDeviceConnected()) {
                iRadarState.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightCoral));
            } else {
                iRadarState.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightBlue));
            }
            iRadarState.setText(headerText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // set up the adapter
        GridView gridView = act.findViewById(R.id.menu_gridview);
        // The adapter is built with the application context, not the activity, and its cell order
        // defines the click indexes handled below.
        gridView.setAdapter(new RightSlideMenuGridAdapter(CobraApplication.getAppContext()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View parent, int index,
                                    long id) {
                // The parameter named parent shadows the static field and is the clicked grid
                // cell, so each findViewById below searches only inside that cell.
                Context context = CobraApplication.getAppContext();
                // Index 0 is city/highway mode, 1 is address search, 2 is traffic, 4 is car finder
                // and 5 is quiet drive. Any other index, including 3, has no case, so nothing
                // happens and the menu stays open.
                switch (index) {
                    case 0:
                        Button buttonToolsCityHw = parent.findViewById(R.id.toolscityhwy);
                        // With no connected device a toast is shown and nothing is sent; CDR and
                        // CB radio models also send nothing. In every case 0 path, hide() still
                        // closes the menu.
                        if (!BTData.isDeviceConnected()) {
                            Toast.makeText(context, context.getString(R.string.no_dev), Toast.LENGTH_LONG).show();
                        } else if (DetectorData.isCDRModel() || DetectorData.isCBRadioModel()) {
                            // these models have no city/highway toggle
                        } else {
                            // Strict iRAD models step through a fixed cycle of stored values: 109
                            // → 120 (medium), 120 → 104, 104 → auto sensitivity, and 72, 67 or 77
                            // → 109 (low). Any other stored value changes nothing.
                            if (DetectorData.isStrictiRAD()) {
                                // The current mode is read from persistent storage, not from the
                                // device, so the stored value must match what was last written.
                                int citySetting =  PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
                                if (citySetting == 109) {
                                    buttonToolsCityHw.setText(context.getResources().getString(R.string.medium));
                                    // Each step builds a menu-mode packet for the city-mode
                                    // setting, writes it over Bluetooth, then stores the same
                                    // value, so the next tap advances from it.
                                    byte[] settingsPackage = PacketProcessing.constructMenuModePacket((CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting()), 120);
                                    BTManager.getInstance().write(settingsPackage);
                                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 120);
                                    DetailedCityModeHelper.setLastSelectedCityMode(120);
                                    if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))){
                                        // Voice prompts play only when the voice mode setting
                                        // equals the voice_phone string, compared without regard
                                        // to case.
                                        AlertAudioManager.playSound(1, R.raw.medium_sensitivity, -1);
                                    }
                                } else if (citySetting == 120) {
                                    // In this step the stored value and the last selected mode are
                                    // both set to 104, but the button text and background are left
                                    // as they were.
                                    byte[] settingsPackage = PacketProcessing.constructMenuModePacket((CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting()), 104);
                                    BTManager.getInstance().write(settingsPackage);
                                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 104);
                                    if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))){
                                        AlertAudioManager.playSound(1, R.raw.high_sensitivity, -1);
                                    }
                                    DetailedCityModeHelper.setLastSelectedCityMode(104);
                                } else if(citySetting == 104) {
                                    // From 104, auto mode is chosen through
                                    // DetailedCityModeHelper; a result of 1 shows the city icon
                                    // and any other result shows the highway icon, and no packet
                                    // is written here.
                                    int result = DetailedCityModeHelper.setSensitivityAuto(false);
                                    if (result == 1) {
                                        buttonToolsCityHw.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
                                    } else {
                                        buttonToolsCityHw.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
                                    }
                                    buttonToolsCityHw.setText(context.getResources().getString(R.string.voice_auto));
                                    if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))){
                                        AlertAudioManager.playSound(1, R.raw.auto, -1);
                                    }
                                } else if (citySetting == 72 || citySetting == 67 || citySetting == 77) {
                                    // Unlike the other steps, this one also sets the city
                                    // background together with the low label.
                                    byte[] settingsPackage = PacketProcessing.constructMenuModePacket((CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting()), 109);
                                    BTManager.getInstance().write(settingsPackage);
                                    buttonToolsCityHw.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
                                    buttonToolsCityHw.setText(context.getResources().getString(R.string.low));
                                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 109);
                                    DetailedCityModeHelper.setLastSelectedCityMode(109);
                                    if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))){
                                        AlertAudioManager.playSound(1, R.raw.low_sensitivity, -1);
                                    }
                                }
                            } else {
                                // For other models, a stored 104 switches to city or auto, a
                                // stored 72 or 67 switches to city, and any other value switches
                                // to highway by writing 104.
                                int cityHWAuto = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
                                if (cityHWAuto == 104) {
                                    // Only models that are strict 9200 and not strict iRAD go to
                                    // auto from 104; the helper's result picks the city or highway
                                    // icon, as in the iRAD branch.
                                    if (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
                                        int result = DetailedCityModeHelper.setAutoCityHW();
                                        if (result == 1) {
                                            buttonToolsCityHw.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
                                        } else {
                                            buttonToolsCityHw.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
                                        }
                                        buttonToolsCityHw.setText(context.getResources().getString(R.string.voice_auto));
                                    } else {
                                        // Model strings that contain the 900, 950 or 7800 BT
                                        // identifiers get setCityMode(false); all other models get
                                        // setCityMode(true).
                                        if (DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_900_IDENTIFIER)
                                                || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_950_IDENTIFIER)
                                                || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)) {
                                            DetailedCityModeHelper.setCityMode(false);
                                        } else {
                                            DetailedCityModeHelper.setCityMode(true);
                                            DetailedCityModeHelper.setCityMode(true);
                                        }

                                        if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                                            PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
                                            AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                                        }

                                        // Returns to the last city mode the user picked. When the
                                        // helper reports UNKNOWN_OR_NEVER_SET, 120 is used, so a
                                        // first switch to city sends 120.
                                        int lastSelHwCity = DetailedCityModeHelper.getLastSelectedCityMode();
                                        if (lastSelHwCity == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal()) {
                                            lastSelHwCity = 120; // if there is nothing known default to
                                        }
                                        byte[] settingsPackage = PacketProcessing.constructMenuModePacket((CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting()), lastSelHwCity);
                                        BTManager.getInstance().write(settingsPackage);
                                        buttonToolsCityHw.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
                                        buttonToolsCityHw.setText(context.getResources().getString(R.string.city));
                                        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), lastSelHwCity);

                                    }
                                } else if (cityHWAuto == 72 || cityHWAuto == 67) {
                                    // Same restore of the last picked city mode as above, with the
                                    // 120 default; the voice prompt here depends on that value,
                                    // playing voice_city for 120, voice_city_max for 109 and
                                    // nothing for any other value.
                                    DetailedCityModeHelper.setCityMode(false);
                                    int lastSelHwCity = DetailedCityModeHelper.getLastSelectedCityMode();
                                    if (lastSelHwCity == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal()) {
                                        lastSelHwCity = 120; // if there is nothing known default to
                                    }
                                    byte[] settingsPackage = PacketProcessing.constructMenuModePacket((CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting()), lastSelHwCity);
                                    BTManager.getInstance().write(settingsPackage);
                                    buttonToolsCityHw.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
                                    buttonToolsCityHw.setText(context.getResources().getString(R.string.city));
                                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), lastSelHwCity);
                                    if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                                        if (lastSelHwCity == 120) {
                                            AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                                        } else if (lastSelHwCity == 109){
                                            AlertAudioManager.playSound(1, R.raw.voice_city_max, -1);
                                        }
                                    }
                                } else {
                                    // Any stored value not handled above falls through to highway:
                                    // 104 is written, the highway icon and label are shown, and
                                    // 104 is stored.
                                    byte[] settingsPackage = PacketProcessing.constructMenuModePacket((CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting()), 104);
                                    BTManager.getInstance().write(settingsPackage);
                                    buttonToolsCityHw.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
                                    buttonToolsCityHw.setText(context.getResources().getString(R.string.highway));
                                    if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone))) {
                                        AlertAudioManager.playSound(1, R.raw.voice_highway, -1);
                                    }
                                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 104);
                                }
                            }
                        }
                        // Every case that is handled closes the menu with animation after acting,
                        // whether or not a packet was sent.
                        hide(true);
                        break;
                    case 1:
                        // Address search is only requested through a local broadcast named after
                        // the message enum; any registered receiver in the app performs it.
                        Intent addressSearch = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(addressSearch);
                        hide(true);
                        break;
                    case 2:
                        // The toggle inside the clicked cell is flipped and its new state is
                        // stored; the map is updated only if the static map instance exists, and
                        // otherwise the stored state remains for later use.
                        ToggleButton myToggleButton = parent.findViewById(R.id.myToggleButtonTraffic);
                        myToggleButton.setChecked(!myToggleButton.isChecked());
                        PersistentStoreHelper.storeTrafficDisplayState(myToggleButton.isChecked());
                        if (MapViewActivity.map != null) {
                            MapViewActivity.map.setTrafficEnabled(myToggleButton.isChecked());
                        }
                        hide(true);
                        break;
                    case 4:
                        // Car finder stores 111 when switched on and 102 when off; only switching
                        // on sends the GUI_MAP_CAR_FINDER_ENABLED broadcast.
                        myToggleButton = parent.findViewById(R.id.myToggleButtoncarfinder);
                        myToggleButton.setChecked(!myToggleButton.isChecked());
                        if (myToggleButton.isChecked()) {
                            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
                            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name());
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        } else {
                            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 102);
                        }
                        hide(true);
                        break;
                    case 5:
                        myToggleButton = parent.findViewById(R.id.myToggleButtonquietdrive);
                        myToggleButton.setChecked(!myToggleButton.isChecked());
                        if (myToggleButton.isChecked()) {
                            // Quiet drive stores and sends the same value, 111 when checked and
                            // 102 when unchecked, so the stored setting and the device stay in
                            // step.
                            PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name(), 111);
                            byte[] sendBytes = PacketProcessing.constructMenuModePacket((CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.getSetting()), 111);
                            BTManager.getInstance().write(sendBytes);
                        } else {
                            PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name(), 102);
                            byte[] sendBytes = PacketProcessing.constructMenuModePacket((CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.getSetting()), 102);
                            BTManager.getInstance().write(sendBytes);
                        }
                        hide(true);
                        break;
                }
            }
        });
        // now animate if animation is wanted
        if (animate) {
            // Started after the menu is attached and wired, so it slides in together with the
            // content animation started earlier.
            menu.startAnimation(slideGridLeftAnim);
        }
        menu.findViewById(R.id.overlay).setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The overlay closes the menu on ACTION_UP and returns true to consume that event;
                // other actions return false and pass through.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hide(true);
                    return true;
                }
                return false;
            }
        });
        // Also closes the menu when the overlay is clicked by means other than this touch
        // handling, for example performClick.
        menu.findViewById(R.id.overlay).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                hide(true);
            }
        });
        // Recursively sets enabled to true on the focusable views under content.
        enableDisableViewGroup(content, true);
        // also set for later reference that menu is shown
        menuIsShown = true;
    }

    /**
     * methods overridden and made public so wrapper class can access them.
     *
     * @param animate (boolean)
     * @param act     (Activity in the consuming code)
     * @param duration (Integer)
     */
    public void show(boolean animate, Activity act, int duration) {
        // Rebuilds the animations only when animating, so menuSize picks up the current
        // orientation; without animation, the existing animations and size are kept.
        if (animate) {
            initAnimations(act, duration);
        }
        show(animate);
    }

    /**
     * used to set the mapfragment transparent so menu can be seen while it animates to the front
     *
     * @param viewGroup (ViewGroup)
     */
    private void setMapTransparent(ViewGroup viewGroup) {
        // Depth-first walk; nested ViewGroups are searched, and only SurfaceView leaves get a
        // transparent background.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                setMapTransparent((ViewGroup) v);
            } else {
                if (v instanceof SurfaceView) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * function to hide menu.
     *
     * @param animate (boolean)
     */
    private void hide(Boolean animate) {
        // Precondition: show() must already have run, since menu, parent and content are the
        // static values it set and would otherwise be null.
        if (animate) {
            menu.startAnimation(slideGridRightAnim);
        }
        // The menu is detached right after its exit animation starts; the content animation then
        // slides the content back from -menuSize to 0.
        parent.removeView(menu);
        // hide the menu-view

        if (animate) {
            content.startAnimation(slideParentRightAnim);
        }
        //finally save the changes
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) content.getLayoutParams();
        // Resets the margins on the FrameLayout params that show() installed, then reapplies them
        // so the layout updates.
        params.setMargins(0, 0, 0, 0);
        content.setLayoutParams(params);
        enableDisableViewGroup(content, true);
        // Cleared last, so onSaveInstanceState records the menu as closed only after the views
        // have been restored.
        menuIsShown = false;
    }

    /**
     * @param animate (boolean)
     * @param act     (Activity)
     * @param duration (Integer)
     */
    public void hide(Boolean animate, Activity act, int duration) {
        // Like the show overload, this rebuilds the animations only when animate is true, using
        // the given activity and duration.
        if (animate) {
            initAnimations(act, duration);
        }
        hide(animate);
    }

    /**
     * retrieve the statusbarheight (only way possible).
     */
    private void getStatusbarHeight() {
        try {
            // Measured once and cached; -1 means not yet measured, and a value restored from saved
            // state skips the measurement.
            if (statusHeight == -1) {
                Rect r = new Rect();
                Window w = act.getWindow();
                w.getDecorView().getWindowVisibleDisplayFrame(r);
                // The top of the window's visible display frame is used as the status bar height.
                // If an exception occurs, it is swallowed and statusHeight stays -1.
                statusHeight = r.top;
            }
        } catch (Exception e) {
        }
    }

    /**
     * enables or disables all focusable children of the view group.
     *
     * @param viewGroup (ViewGroup)
     * @param enabled   (boolean)
     */
    private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Walks the view tree depth-first, setting enabled on each focusable child and recursing
        // into each child ViewGroup.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view.isFocusable()) {
                view.setEnabled(enabled);
            }
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            } else if (view instanceof ListView) {
                if (view.isFocusable()) {
                    view.setEnabled(enabled);
                }
                ListView listView = (ListView) view;
                int listChildCount = listView.getChildCount();
                for (int j = 0; j < listChildCount; j++) {
                    if (view.isFocusable()) {
                        listView.getChildAt(j).setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * keep and save menu state over a screen rotation.
     *
     * @param state (Parcelable)
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        try {
            // Only a Bundle from onSaveInstanceState is unpacked; any other state is passed to the
            // superclass unchanged.
            if (state instanceof Bundle) {
                Bundle bundle = (Bundle) state;
                // The restored height is set before show(), so getStatusbarHeight keeps it instead
                // of measuring again.
                statusHeight = bundle.getInt(KEY_STATUSBARHEIGHT);
                // A menu that was open before the configuration change is shown again without
                // animation; this needs act, which init() sets.
                if (bundle.getBoolean(KEY_MENUSHOWN)) {
                    show(false);
                }
                // The inner state saved under KEY_SUPERSTATE is handed to the superclass, not the
                // wrapping Bundle. Any NullPointerException during restore is swallowed.
                super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPERSTATE));
                return;
            }
            super.onRestoreInstanceState(state);
        } catch (NullPointerException ExceptionNP) {
            // null ignore
        }
    }

    /**
     * @return (parcelable instance)
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state in a Bundle along with the menu flag and status bar height,
        // which are read back under the same keys.
        bundle.putParcelable(KEY_SUPERSTATE, super.onSaveInstanceState());
        bundle.putBoolean(KEY_MENUSHOWN, menuIsShown);
        bundle.putInt(KEY_STATUSBARHEIGHT, statusHeight);
        return bundle;
    }

}
