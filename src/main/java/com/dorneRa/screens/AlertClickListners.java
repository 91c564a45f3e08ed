/*
 * Click handlers for the alert screen's voting, lockout and mute buttons. Each listener reads what
 * it needs from the clicked view's tag object, sends a vote through
 * TLTServerHelper.ThreatVectorReport, and swaps the two vote buttons' backgrounds so the chosen
 * one is disabled and the other stays clickable. The live listener copies the click's location,
 * frequency, type, signal strength, platform and Q1 into static fields. When liveAlertParameters
 * holds no matching threat ID yet, it stores the vote intent in prevthreattype, livepolicespotted
 * and livelockedout. onThreatIdFound later sends that vote through reportlivealert, which clears
 * both flags. The mute paths set minimized on the last active radar alert so later mute calls do
 * nothing, then send the mute over Bluetooth.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.utils.Logger;

import java.util.HashMap;

/**
 * Holds only static members, so the values saved by one click are shared with every later click
 * and with onThreatIdFound.
 */
public class AlertClickListners {
    /**
     * Icon codes passed to LiveAlertHelper.toastAlertAction: lockoutClick uses the locked and
     * unlocked codes, and both mute paths use the muted code.
     */
    protected static final int TOAST_IMAGE_LOCKED = 1;
    protected static final int TOAST_IMAGE_UNLOCKED = 2;
    protected static final int TOAST_IMAGE_MUTED = 3;
    /**
     * Location taken at the last live click and read by reportlivealert, so a deferred vote is
     * sent with the position from the click, not from when the ID arrives. It must be set before
     * reportlivealert runs.
     */
    public static Location curLoc;
    /**
     * Together with type, signalstrength and platform, this is a snapshot of the last live click's
     * tag, reused when a deferred report is finally sent.
     */
    public static float alertFrequency;
    public static int type;
    public static int signalstrength;
    public static String platform;
    /**
     * First value of Threat.livethreatreporttype() at the last live click, or -1 before any click.
     * A report goes out only when liveAlertParameters.threat_Q1 equals it.
     */
    public static int q1 = -1;
    private static String TAG = "LIVEALERTREPORT";
    /**
     * Pending-vote state: the threat type the deferred vote was made for, plus which of the two
     * flags says how to report it. At most one flag is true after a click.
     */
    public static int prevthreattype;
    public static boolean livepolicespotted = false, livelockedout = false;


    /**
     * Handles the verify and not-there buttons whose tag is a ButtonTags.GpsButtonTags carrying
     * the threat's coordinates, ID, context and both button views.
     */
    public static View.OnClickListener buttonClickListner = new View.OnClickListener() {
        public void onClick(View v) {
            try {

                ButtonTags.GpsButtonTags thistag = (ButtonTags.GpsButtonTags)
                        v.getTag();
                double latitude = thistag.latitude();
                double longitude = thistag.longitude();
                int threatId = thistag.threatId();
                final Context mapActivity = thistag.mcontext();
                final LinearLayout verifyButton = thistag.verifyButton();
                final LinearLayout notThereButton = thistag.notThereButton();
                // This local shadows the static curLoc, so this listener never updates the
                // snapshot that reportlivealert reads.
                Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
                // Each case pairs a single-layout ID with its dual-layout twin so both layouts
                // share one branch.
                switch (v.getId()) {
                    case R.id.llverifyreport:
                    case R.id.lldualverifyreport:
                        // Marks the current alert history row (AlertHistoryDb.get_id()) as voted
                        // with value 2.
                        AlertHistoryDb alertHistoryDb = new AlertHistoryDb();
                        alertHistoryDb.updatealerthistoryifvoted(AlertHistoryDb.get_id(), 2);
                        // For any tag outside these six, the vote is sent from the user's current
                        // position as THREAT_AURA_UPDATE. For the six listed tags it is sent at
                        // the tag's own coordinates as THREAT_UPDATE. In both cases the vector's
                        // start and end are the same point.
                        if (thistag.tag() != Threat.THREAT_MANUAL && thistag.tag() != Threat.THREAT_POKEMON && thistag.tag() != Threat.THREAT_LASER && thistag.tag() != Threat.THREAT_RADAR && thistag.tag() != Threat.THREAT_RADAR_FALSING && thistag.tag() != Threat.THREAT_RADAR_CONFIRMED) {
                            // The seventh argument is 1 here and 0 in the not-there branch; it is
                            // the only argument that differs between the two votes. The bearing is
                            // truncated to an int.
                            TLTServerHelper.getInstance().ThreatVectorReport(
                                    curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), Threat.THREAT_AURA_UPDATE, threatId, 1, 0, (int) curLoc.getBearing(), 1, 2, 0, 0, "Android");
                        } else {
                            TLTServerHelper.getInstance().ThreatVectorReport(
                                    latitude, longitude, latitude, longitude, Threat.THREAT_UPDATE, threatId, 1, 0, (int) curLoc.getBearing(), 1, 2, 0, 0, "Android");
                        }
                        // Verify gets the lockedout background and becomes unclickable, while
                        // not-there gets votebutton and stays clickable, so the user can still
                        // change the vote.
                        changeDrawable(verifyButton, mapActivity.getDrawable(R.drawable.lockedout), notThereButton, mapActivity.getDrawable(R.drawable.votebutton));
                        // The two flags are always set as a pair so exactly one vote direction is
                        // recorded.
                        AlertHelper.setVerifyreport(true);
                        AlertHelper.setNotverifyreport(false);
                        break;
                    case R.id.llnotthere:
                    case R.id.lldualnotthere:
                        if (thistag.tag() != Threat.THREAT_MANUAL && thistag.tag() != Threat.THREAT_POKEMON && thistag.tag() != Threat.THREAT_LASER && thistag.tag() != Threat.THREAT_RADAR && thistag.tag() != Threat.THREAT_RADAR_FALSING && thistag.tag() != Threat.THREAT_RADAR_CONFIRMED) {
                            TLTServerHelper.getInstance().ThreatVectorReport(
                                    curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), Threat.THREAT_AURA_UPDATE, threatId, 0, 0, (int) curLoc.getBearing(), 1, 2, 0, 0, "Android");
                        } else {
                            TLTServerHelper.getInstance().ThreatVectorReport(
                                    latitude, longitude, latitude, longitude, Threat.THREAT_UPDATE, threatId, 0, 0, (int) curLoc.getBearing(), 1, 2, 0, 0, "Android");

                        }

                        changeDrawable(notThereButton, mapActivity.getDrawable(R.drawable.lockedout), verifyButton, mapActivity.getDrawable(R.drawable.votebutton));
                        AlertHelper.setVerifyreport(false);
                        AlertHelper.setNotverifyreport(true);
                        // Only the single-layout not-there button cancels the current threat and
                        // collapses the alert; the dual button leaves the view open.
                        if (v.getId() == R.id.llnotthere) {
                            AlertHelper.setCancelThreatId(AlertHelper.getCurrentThreatId());
                            AlertHelper.collapseonnotthere();
                        }
                        break;
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Handles verify, not-there and mute for live alerts. The tag is a
     * ButtonTags.LiveAlertButtontags whose getTag() string is "Live", "Laser" or something else,
     * such as "Map" or a radar-zone value.
     */
    public static View.OnClickListener livebuttonClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Read before the switch: p.first becomes q1, and in the negative "Live" report it
                // is also sent as the ID.
                Pair<Integer, Integer> p = Threat.livethreatreporttype();
                curLoc = CobraLocationManager.getInstance().getCurrentLocation();
                ButtonTags.LiveAlertButtontags thistag = (ButtonTags.LiveAlertButtontags) v.getTag();
                alertFrequency = thistag.getAlertFrequency();
                LinearLayout llnotther = thistag.getLlnotthere();
                LinearLayout llradaralertmute = thistag.getLlradaralertmute();
                LinearLayout llverifyreport = thistag.getLlverifyreport();
                TextView notverifier = thistag.getTvnotverify();
                type = thistag.getAlerttype();
                signalstrength = thistag.getSignalstrength();
                platform = thistag.getPlatform();
                final Context mapActivity = thistag.getMapactivity();
                q1 = p.first;
                AlertHistoryDb alertHistoryDb = new AlertHistoryDb();
                switch (v.getId()) {

                    case R.id.llverifyreport:
                    case R.id.lldualliveverifyreport:
                        // "Live" matches threat_type 66 and "Laser" matches 69; any other tag
                        // reports against the current radar zone threat object.
                        if (thistag.getTag().equals("Live")) {
                            alertHistoryDb.updatealerthistoryifvoted(AlertHistoryDb.get_id(), 2);
                            // Reports at once only when a threat ID is known, its type matches
                            // this tag, and its Q1 matches this click. Otherwise the vote waits
                            // for onThreatIdFound.
                            if (liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == 66 && liveAlertParameters.threat_Q1 == q1) {
                                reportlivealert(liveAlertParameters.threatID, 1);

                            } else {
                                Logger.d(TAG, "ThreatId NOT FOUND ");
                                // Records a deferred positive vote: with livepolicespotted true,
                                // onThreatIdFound later calls reportlivealert with 1.
                                prevthreattype = 66;
                                livepolicespotted = true;
                                livelockedout = false;
                            }

                            // Analytics has its own try block so a failure there cannot skip the
                            // vote flags and background swap after the if-chain. Nothing is posted
                            // when flurryalerttype is "Na".
                            try {
                                HashMap<String, String> param = new HashMap<>();
                                param.put("Radar Band", Threat.flurryalerttype);
                                if (!Threat.flurryalerttype.equals("Na"))
                                    FlurryManager.postFlurryAnayticService(CobraApplication.getAppContext(), "Radar Alert", param, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (thistag.getTag().equals("Laser")) {
                            // The laser branch records vote value 0 in the history row, where the
                            // other two branches record 2.
                            alertHistoryDb.updatealerthistoryifvoted(AlertHistoryDb.get_id(), 0);
                            if (liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == 69 && liveAlertParameters.threat_Q1 == q1) {
                                reportlivealert(liveAlertParameters.threatID, 1);
                            } else {
                                Logger.d(TAG, "ThreatId NOT FOUND ");
                                prevthreattype = 69;
                                livepolicespotted = true;
                                livelockedout = false;
                            }

                            try {
                                HashMap<String, String> param = new HashMap<>();
                                param.put("Radar Band", Threat.flurryalerttype);
                                if (!Threat.flurryalerttype.equals("Na"))
                                    FlurryManager.postFlurryAnayticService(CobraApplication.getAppContext(), "Radar Alert", param, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            alertHistoryDb.updatealerthistoryifvoted(AlertHistoryDb.get_id(), 2);
                            // Uses the radar zone threat's full start-to-end vector and record ID
                            // instead of the user's position.
                            double startLat = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLatitude;
                            double startLong = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLongitude;
                            double endLat = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.endLatitude;
                            double endLong = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.endLongitude;
                            int recordId = RadarZoneData.getCurrentRadarZoneThreatObject().m_RecordID;
                            int threatType = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatType;
                            // Zone threats of types 64, 999, 69, 66, 67 and 68 are reported with
                            // type 65; any other type is reported with 80.
                            if (threatType != 64 && threatType != 999 && threatType != 69 && threatType != 66 && threatType != 67 && threatType != 68) {
                                TLTServerHelper.getInstance().ThreatVectorReport(
                                        startLat, startLong, endLat, endLong, 80, recordId, 1, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, platform);
                            } else {
                                TLTServerHelper.getInstance().ThreatVectorReport(
                                        startLat, startLong, endLat, endLong, 65, recordId, 1, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, platform);
                            }
                        }
                        // Runs after all three tag branches, so a deferred vote still updates the
                        // flags and disables the verify button.
                        AlertHelper.setLiveverifyreport(true);
                        AlertHelper.setLivenotverifyreport(false);
                        changeDrawable(llverifyreport, mapActivity.getDrawable(R.drawable.lockedout), llnotther, mapActivity.getDrawable(R.drawable.votebutton));
                        break;
                    case R.id.llnotthere:
                    case R.id.llduallivenotthere:
                        // The not-there label decides the behaviour: if it shows
                        // alert_verify_negative, the press is a plain negative vote. Otherwise it
                        // acts as a lockout, or as a mute for "Map".
                        if (notverifier.getText().toString().equals(mapActivity.getString(R.string.alert_verify_negative))) {
                            changeDrawable(llnotther, mapActivity.getDrawable(R.drawable.lockedout), llverifyreport, mapActivity.getDrawable(R.drawable.votebutton));
                            if (thistag.getTag().equals("Live")) {
                                // A negative "Live" vote uses type 67 with p.first in the ID
                                // position and the user's own position at both ends.
                                TLTServerHelper.getInstance().ThreatVectorReport(
                                        curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 67, p.first, 0, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, "Android");
                            } else if (thistag.getTag().equals("Laser")) {
                                TLTServerHelper.getInstance().ThreatVectorReport(
                                        curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 0, 69, 0, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, "Android");
                            } else {
                                // A negative radar-zone vote also stops the alert bounce. The
                                // single-layout button additionally marks the current threat as
                                // cancelled.
                                int id = RadarZoneData.getCurrentRadarZoneThreatObject().m_RecordID;
                                TLTServerHelper.getInstance().ThreatVectorReport(
                                        curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 65, id, 0, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, "Android");
                                AlertHelper.stopbounce();
                                if (v.getId() == R.id.llnotthere) {
                                    AlertHelper.setCancelThreatId(AlertHelper.getCurrentThreatId());
                                }
                            }
                        } else {
                            double startLat = curLoc.getLatitude();
                            double startLong = curLoc.getLongitude();
                            double endLat = curLoc.getLatitude();
                            double endLong = curLoc.getLongitude();
                            // The flags are set before the report branches, so they change even
                            // when the report is deferred.
                            AlertHelper.setLiveverifyreport(false);
                            AlertHelper.setLivenotverifyreport(true);

                            if (thistag.getTag().equals("Live")) {
                                if (liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == 66 && liveAlertParameters.threat_Q1 == q1) {
                                    // A matched negative vote is sent immediately with realorfalse
                                    // 2.
                                    reportlivealert(liveAlertParameters.threatID, 2);
                                } else {
                                    Logger.d(TAG, "ThreatId NOT FOUND ");
                                    // Records a deferred negative vote: livelockedout true makes
                                    // onThreatIdFound report 2 later.
                                    prevthreattype = 66;
                                    livepolicespotted = false;
                                    livelockedout = true;
                                }

                                if (v.getId() == R.id.llnotthere) {
                                    AlertHelper.setIsCloseThreat(true);
                                }

                            } else if (thistag.getTag().equals("Laser")) {
                                if (liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == 69 && liveAlertParameters.threat_Q1 == q1) {
                                    reportlivealert(liveAlertParameters.threatID, 2);
                                } else {
                                    Logger.d(TAG, "ThreatId NOT FOUND ");
                                    prevthreattype = 69;
                                    livepolicespotted = false;
                                    livelockedout = true;
                                }

                                if (v.getId() == R.id.llnotthere) {
                                    AlertHelper.setIsCloseThreat(true);
                                }

                            }
                            // A "Map" tag gets no lockout: it shows the muted look and greys out
                            // not-there, and both buttons become unclickable so the state cannot
                            // be toggled back.
                            if (thistag.getTag().equals("Map")) {
                                setmute(llradaralertmute, mapActivity);
                                changeDrawable(llnotther, mapActivity.getDrawable(R.drawable.lockedout));
                                llradaralertmute.setClickable(false);
                                llnotther.setClickable(false);
                            } else {
                                if (v.getId() == R.id.llnotthere) {
                                    AlertHelper.setIsCloseThreat(true);
                                }
                                // Any other tag toggles the detector lockout; type is passed
                                // through for the UI update.
                                lockoutClick(mapActivity, llradaralertmute, llnotther, type);
                            }
                        }
                        // For both the negative-vote and lockout paths, only the single-layout
                        // button collapses the alert.
                        if (v.getId() == R.id.llnotthere) {
                            AlertHelper.collapseonnotthere();
                        }
                        break;
                    // Sets the AlertHelper mute flag before muting, so it is set even when mute
                    // returns early because the alert is already minimized.
                    case R.id.llradaralertmute:
                    case R.id.lldualradaralertmute:
                        AlertHelper.setMutebutton(true);
                        mute(llradaralertmute, mapActivity);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Toggles lockedout on the last active radar alert. When alertType is 0, no toast is shown and
     * no request is sent, but the flag is still flipped and the UI is still refreshed.
     */
    private static void lockoutClick(Context mapActivity, LinearLayout mLayout, LinearLayout nLayout, int type) {
        String lockMessage = null;
        try {


            if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0) {

                if (!AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout) {
                    Logger.d("Lockoutcheck", "lockButtonPress  sendLockoutRequest");
                    lockMessage = mapActivity.getResources().getString(R.string.toast_locked);
                    LiveAlertHelper.toastAlertAction(TOAST_IMAGE_LOCKED, lockMessage, mapActivity);
                    // The lockout request goes to RadarService only when a device is connected,
                    // the alert type is non-zero, and the UartService flag is set. Without the
                    // flag, the toast still shows but nothing is sent.
                    if (BTData.isDeviceConnected() && AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0) {
                        if (UartService.isIsEscortflag())
                            RadarService.mRadarService.sendLockoutRequest(false);
                    }

                } else {
                    // Unlocking clears both live vote flags, so neither vote direction stays
                    // marked.
                    AlertHelper.setLiveverifyreport(false);
                    AlertHelper.setLivenotverifyreport(false);
                    Logger.d("Lockoutcheck", "lockButtonPress  sendUnlockRequest");
                    lockMessage = mapActivity.getResources().getString(R.string.toast_unlocked);
                    LiveAlertHelper.toastAlertAction(TOAST_IMAGE_UNLOCKED, lockMessage, mapActivity);
                    // The unlock path checks only the UartService flag, not
                    // BTData.isDeviceConnected().
                    if (UartService.isIsEscortflag())
                        RadarService.mRadarService.sendUnlockRequest(false);
                }


            }


            // Runs after the request is chosen so the branch above sees the state as it was before
            // the press. LiveAlertHelper.lockoutUiUpdate then redraws from the flipped value.
            AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout = !AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout;
            LiveAlertHelper.lockoutUiUpdate(mLayout, nLayout, mapActivity, type);
        } catch (Exception e) {

        }
    }


    /**
     * Mutes the last active radar alert once: minimized acts as the guard, so a second call
     * returns before any UI change, toast or command.
     */
    public static void mute(LinearLayout mLayout, Context mapActivity) {
        try {
            String toast_muted;
            Logger.d("Toast", "TOAST_IMAGE_MUTED");
            if (AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized) {

                return;
            } else {

                // The UI changes before minimized is set. If setmute fails inside its own catch,
                // the mute still proceeds.
                setmute(mLayout, mapActivity);
                AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized = true;
                toast_muted = mapActivity.getResources().getString(R.string.toast_muted);
                LiveAlertHelper.toastAlertAction(TOAST_IMAGE_MUTED, toast_muted, mapActivity);


                // With the UartService flag set, mute goes through RadarService. Otherwise a
                // command-mode packet is built and written straight through BTManager.
                if (UartService.isIsEscortflag())
                    RadarService.mRadarService.mute(true);
                else {
                    // 77 is the mute command code
                    byte[] buffer = PacketProcessing.constructCommandModePacket(77, 0);
                    BTManager.getInstance().write(buffer);
                }


            }
        } catch (Exception e) {

        }


    }

    /**
     * Same guard and UI steps as mute, but the button comes from
     * AlertHelper.getLlradaralertmute(). The command always goes through RadarService, with no
     * packet fallback.
     */
    public static void muteDetector(Context mapActivity) {

        try {

            String toast_muted;
            Logger.d("Toast", "TOAST_IMAGE_MUTED");
            if (AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized) {
                return;
            } else {
                setmute(AlertHelper.getLlradaralertmute(), mapActivity);
                AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized = true;
                toast_muted = mapActivity.getResources().getString(R.string.toast_muted);
                LiveAlertHelper.toastAlertAction(TOAST_IMAGE_MUTED, toast_muted, mapActivity);
                RadarService.mRadarService.mute(true);
            }
        } catch (Exception e) {

        }
    }


    /**
     * v1 is the chosen button: it gets temp1 and becomes unclickable. v2 gets temp2 and becomes
     * clickable.
     */
    static void changeDrawable(View v1, Drawable temp1, View v2, Drawable temp2) {
        try {
            v1.setBackground(temp1);
            v1.setClickable(false);
            v2.setBackground(temp2);
            v2.setClickable(true);
        } catch (Exception e) {

        }

    }

    /**
     * Changes only the background and leaves clickability alone; callers that need it disabled
     * call setClickable themselves.
     */
    static void changeDrawable(View v, Drawable temp1) {
        v.setBackground(temp1);
    }

    /**
     * Switches the mute button to its muted text, icon and grey inner background. It needs child
     * views ivmute, tvmute and llradaralertmuteinner, and it only changes the UI, sending no
     * command.
     */
    static void setmute(LinearLayout llradaralertmute, Context mapActivity) {
        try {
            ImageView ivmute = llradaralertmute.findViewById(R.id.ivmute);
            TextView tvmute = llradaralertmute.findViewById(R.id.tvmute);
            tvmute.setText(mapActivity.getString(R.string.alert_muted));
            ivmute.setImageDrawable(mapActivity.getDrawable(R.drawable.ic_muted));
            LinearLayout ll = llradaralertmute.findViewById(R.id.llradaralertmuteinner);
            AlertClickListners.changeDrawable(ll, mapActivity.getDrawable(R.drawable.mutecornergray));
        } catch (Exception e) {

        }
    }

    /**
     * Reverses setmute on the same three child views, restoring the mute text, icon and mutecorner
     * background.
     */
    static void resetmute(LinearLayout llradaralertmute, Context mapActivity) {
        try {
            ImageView ivmute = llradaralertmute.findViewById(R.id.ivmute);
            TextView tvmute = llradaralertmute.findViewById(R.id.tvmute);
            tvmute.setText(mapActivity.getString(R.string.alert_mute));
            ivmute.setImageDrawable(mapActivity.getDrawable(R.drawable.ic_mute));
            LinearLayout ll = llradaralertmute.findViewById(R.id.llradaralertmuteinner);
            AlertClickListners.changeDrawable(ll, mapActivity.getDrawable(R.drawable.mutecorner));
        } catch (Exception e) {

        }
    }

    /**
     * Sends a deferred vote once a threat ID arrives. The ID must be non-zero, its type must equal
     * prevthreattype, and its Q1 must equal the q1 saved at the click. For example, after a
     * deferred "Live" verify (prevthreattype 66, livepolicespotted true), an arriving type-66 ID
     * with the same Q1 is reported with 1. Because reportlivealert clears both flags, each pending
     * vote is sent at most once.
     */
    public static void onThreatIdFound() {
        try {
            Logger.d(TAG, "ThreatId Found");
            if (liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == prevthreattype && liveAlertParameters.threat_Q1 == q1) {
                if (livepolicespotted) {
                    reportlivealert(liveAlertParameters.threatID, 1);
                } else if (livelockedout) {
                    reportlivealert(liveAlertParameters.threatID, 2);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends a type-65 report for threatID from the saved curLoc, used as both ends of the vector.
     * realorfalse goes in the seventh position: 1 from verify and 2 from not-there or lockout. The
     * saved frequency, signal strength and platform come from the last live click.
     */
    public static void reportlivealert(int threatID, int realorfalse) {
        Logger.d(TAG, "ThreatId UPDATED");
        TLTServerHelper.getInstance().ThreatVectorReport(
                curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 65, threatID, realorfalse, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, platform);
        // Clearing both flags here means any direct report also cancels a pending deferred vote,
        // so onThreatIdFound will not send a second one.
        livepolicespotted = false;
        livelockedout = false;

    }


}
