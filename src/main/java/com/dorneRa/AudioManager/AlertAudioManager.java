/*
 * Decides whether and how each detector alert is sounded on the phone, and acknowledges the alert
 * to S series detectors. playAlertInstructionAndAcknowledge picks a path from the instruction
 * code: phone audio with a voice rate limit and a beep counter, a chime, a beep or a voice prompt.
 * Beeps go through playBeepAlert and voices through playVoiceAlert; both end in playSound, which
 * sends voice prompts to MediaPlayerManager and beeps to SoundPoolManager. Each sound pool play
 * restarts a 3 second timer, which stops the sound and resets the shared static stream key and
 * volume state. All state is static and shared by every caller, and every playback is gated by
 * isAlertNeeded.
 */
package com.dorneRa.AudioManager;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Alert Audio Manager - Plays alert beeps, chimes and voice prompts for detector alerts
 * and acknowledges the alert instruction back to S series detectors.
 *
 */

public class AlertAudioManager {

    /**
     * Selector values for the first argument of playSound; any other value plays nothing.
     */
    public static final int MEDIA_PLAYER = 1;
    public static final int SOUND_POOL = 2;
    private static final String TAG = "AlertAudioManager";

    /**
     * Key of the sound pool sound last started by playSound, or -1 for none. playSound passes it
     * to SoundPoolManager as the previous sound, and the stop timer resets it to -1.
     */
    private static int sCurrentSoundPoolStreamID = -1; //currently playing sound

    /**
     * Last beepOrMutedBeep value given to a sound pool play. This is 66 or 77 for beeps, 67 for
     * the chime instruction and -1 from playChime. The stop timer restores it to 66.
     */
    private static int sCurrentBeepVolumeState = 66; // intializing to default beep volume

    /**
     * Single pending stop timer, replaced on every sound pool play, so the sound stops
     * ALERT_STOP_TIMER_VALUE ms after the latest alert rather than the first.
     */
    private static Timer alertStopTimer = null;
    /**
     * Elapsed realtime of the last voice prompt played in phone audio mode, used for the 10 second
     * voice gate.
     */
    private static long lastPhoneAudioPlayedVoiceTime = 0;
    /**
     * Elapsed realtime, type and repeat count of the last beep played in phone audio mode;
     * together they decide when to switch to the muted beep.
     */
    private static long lastPhoneAudioBeepAlertTime = 0;
    private static int lastPhoneAudioBeepAlertType = 0;
    private static int phoneAudioSameAlertBeepCounter = 0;

    /**
     * Delay in milliseconds before the current sound pool sound is stopped.
     */
    private static int ALERT_STOP_TIMER_VALUE = 3000;

    /**
     * True while an alert sound started through the sound pool is playing. SoundPoolManager
     * clears it when the current sound is stopped; other sounds (e.g. the over speed prompt) wait
     * while it is set.
     */
    public static volatile boolean PLAY_ALERT = false;

    /**
     * Teardown variant of the timer reset: it cancels the pending stop and leaves no new timer, so
     * the current sound is not stopped by it.
     */
    private static void CleanUpAndDeallocateAlertStopTimer() {
        if (alertStopTimer != null) {
            //to avoid multi-threaded access
            synchronized (alertStopTimer) {
                alertStopTimer.cancel();
                alertStopTimer.purge();
                alertStopTimer = null;
            }
        }
    }

    /**
     * Call when audio is no longer needed: drops the stop timer, then releases both player
     * managers.
     */
    public static void deallocateMemoryAndFinalize() {
        CleanUpAndDeallocateAlertStopTimer();
        if (SoundPoolManager.getInstance() != null)
            SoundPoolManager.getInstance().cleanup();

        if (MediaPlayerManager.getInstance() != null)
            MediaPlayerManager.getInstance().cleanup();
    }

    /**
     * alertType and alertStrength are character codes. sSeriesAlertInstruction selects the action:
     * 0 plays through phone audio, 65 plays nothing, 67 plays a chime, 66 plays a beep and 77 a
     * muted beep, 86 plays a voice prompt, and any other value only restarts the stop timer. The
     * acknowledgement is sent afterwards in every case, whether or not anything played.
     */
    public static void playAlertInstructionAndAcknowledge(int alertType, int alertStrength, int sSeriesAlertInstruction, String modelNum) {

        byte[] ackAlertPacket = null;
        boolean playVoice = false;

        CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

        Logger.i(TAG, "playAlertInstructionAndAcknowledge" + (char) alertType + (char) alertStrength + (char) sSeriesAlertInstruction + Integer.toString(sSeriesAlertInstruction));

        // City mode defaults to on; only the setting value 104 turns it off. It silences the
        // weaker K and X band sounds further down.
        boolean bIsCityMode = true;

        // 'h' setting value means not in city mode
        if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 104)
            bIsCityMode = false;

        switch (sSeriesAlertInstruction) {
            // Runs only when the stored voice mode matches the voice_phone string, ignoring case.
            // Otherwise nothing is played, but the acknowledgement is still sent.
            case 0:
                // alert is to be played through the phone audio
                if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(mainApp.getString(R.string.voice_phone))) {
                    boolean play = true;
                    // voice prompts are played at most once every 10 seconds
                    if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 118)
                    {
                        // Strictly more than 10000 ms must have passed. Example: a voice at t=0
                        // means alerts at 4 s and 9 s skip the voice, and an alert at 10.5 s plays
                        // one and restarts the window.
                        if (SystemClock.elapsedRealtime() - lastPhoneAudioPlayedVoiceTime > 10000)
                        {
                            lastPhoneAudioPlayedVoiceTime = SystemClock.elapsedRealtime();
                            playVoice = true;
                        }
                    }

                    if (play)
                    {
                        if(playVoice)
                        {
                            Logger.i(TAG, "Play in phone audioAlert. Play voice");
                            playVoiceAlert(alertType, alertStrength, bIsCityMode, modelNum);
                        }

                        // The gap is measured from the previous beep, not from the first one.
                        // Example: six alerts of the same type, each under 1.8 s apart, give
                        // counter values 0 to 5. The first five play the normal beep and the sixth
                        // plays the muted beep. Any other type, or a gap of 1.8 s or more, resets
                        // the counter to 0.
                        if(alertType == lastPhoneAudioBeepAlertType && SystemClock.elapsedRealtime() - lastPhoneAudioBeepAlertTime < 1800)
                            phoneAudioSameAlertBeepCounter++;
                        else
                            phoneAudioSameAlertBeepCounter = 0;

                        // after several beeps of the same alert in a row, switch to the muted beep
                        if(phoneAudioSameAlertBeepCounter > 4) {
                            Logger.i(TAG, "Play in phone audioAlert. Play muted beep");
                            playBeepAlert(alertType, alertStrength, 77, bIsCityMode, modelNum);
                        } else {
                            Logger.i(TAG, "Play in phone audioAlert. Play beep");
                            playBeepAlert(alertType, alertStrength, 66, bIsCityMode, modelNum);
                        }
                        // Recorded after every beep, so the next call compares against this one.
                        lastPhoneAudioBeepAlertTime = SystemClock.elapsedRealtime();
                        lastPhoneAudioBeepAlertType = alertType;

                    } else {
                        Logger.i(TAG, "Play in phone audioAlert. Play nothing");
                    }
                }
                break;
            // Nothing is played, but the alert is still acknowledged below.
            case 65:
                break;
            // 67 becomes the stored volume state for this sound.
            case 67:
                //play a small chime
                playSound(SOUND_POOL, SoundPoolManager.CHIME_TWO_HASH_MAP_VALUE, sSeriesAlertInstruction);
                break;
            // The instruction is passed through unchanged as the normal (66) or muted (77) beep
            // state.
            case 66:
            case 77:
                playBeepAlert(alertType, alertStrength, sSeriesAlertInstruction, bIsCityMode, modelNum);
                break;
            // Unlike phone audio mode, this path has no 10 second voice rate limit.
            case 86:
                playVoiceAlert(alertType, alertStrength, bIsCityMode, modelNum);
                break;
            // Unknown instructions only push back the stop of any current sound by another
            // ALERT_STOP_TIMER_VALUE ms.
            default:
                resetAlertStopTimer();
                break;
        }

        //send acknowledgement for the newly received alert
        if ((modelNum.startsWith("S") && !modelNum.contains("SPX"))) {
            //send acknowledge packet back if this is an S series
            ackAlertPacket = PacketProcessing.constructAcknowledgementModePacket(sSeriesAlertInstruction);
            // The packet is built from the received instruction, so the detector gets back the
            // same code it sent.
            Logger.i(TAG, "playAlertInstruction sent acknowledge");
            // When no device is connected, the built packet is dropped and not queued.
            if (BTData.isDeviceConnected()) {
                BTManager.getInstance().write(ackAlertPacket);
            }

        }
    }

    /**
     * Maps an alert type and a strength code in 49 to 53 to a SoundPoolManager key. The
     * instruction is passed on as the beep or muted beep state. Unknown types, or strengths
     * outside 49 to 53 for banded types, play nothing. The whole method is skipped when
     * isAlertNeeded is false.
     */
    private static void playBeepAlert(int alertType, int alertStrength, int sSeriesAlertInstruction, boolean bIsCityMode, String modelNum)
    {
        Logger.i(TAG, "CL: playBeepAlert");
        if(isAlertNeeded()) {
            // alert types and strengths are ASCII character codes
            switch (alertType) {
                case 66:
                case 71:
                case 73:
                case 74:
                case 76:
                case 77:
                case 81:
                case 83:
                    playSound(SOUND_POOL, SoundPoolManager.LASER_HASH_MAP_VALUE, sSeriesAlertInstruction);
                    break;
                case 75:
                    switch(alertStrength) {
                        case 49:
                            // Reduces to !bIsCityMode || !contains: strengths 49 to 51 are silent
                            // only in city mode for models whose lowercased name contains "s155r
                            // ru". Example: city mode, model "S155R RU", strength 50 plays
                            // nothing, while strength 52 plays.
                            if(!bIsCityMode || (bIsCityMode && !modelNum.toLowerCase().contains("s155r ru")))
                            playSound(SOUND_POOL,SoundPoolManager.K1_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 50:
                            if(!bIsCityMode || (bIsCityMode && !modelNum.toLowerCase().contains("s155r ru")))
                            playSound(SOUND_POOL,SoundPoolManager.K2_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 51:
                            if(!bIsCityMode || (bIsCityMode && !modelNum.toLowerCase().contains("s155r ru")))
                            playSound(SOUND_POOL,SoundPoolManager.K3_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 52:
                            playSound(SOUND_POOL,SoundPoolManager.K4_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 53:
                            playSound(SOUND_POOL,SoundPoolManager.K5_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        default:
                            break;
                    }
                    break;
                case 88:
                    switch(alertStrength) {
                        case 49:
                            // X strengths 49 and 50 are silent in city mode for every model; 51
                            // and up always play.
                            if(!bIsCityMode)
                            playSound(SOUND_POOL,SoundPoolManager.X1_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 50:
                            if(!bIsCityMode)
                            playSound(SOUND_POOL,SoundPoolManager.X2_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 51:
                            playSound(SOUND_POOL,SoundPoolManager.X3_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 52:
                            playSound(SOUND_POOL,SoundPoolManager.X4_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 53:
                            playSound(SOUND_POOL,SoundPoolManager.X5_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        default:
                            break;
                    }
                    break;
                case 85:
                    switch(alertStrength) {
                        case 49:
                            playSound(SOUND_POOL,SoundPoolManager.KU1_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 50:
                            playSound(SOUND_POOL,SoundPoolManager.KU2_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 51:
                            playSound(SOUND_POOL,SoundPoolManager.KU3_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 52:
                            playSound(SOUND_POOL,SoundPoolManager.KU4_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 53:
                            playSound(SOUND_POOL,SoundPoolManager.KU5_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        default:
                            break;
                    }
                    break;
                case 86:
                    playSound(SOUND_POOL,SoundPoolManager.VG2_HASH_MAP_VALUE, sSeriesAlertInstruction);
                    break;
                case 87:
                    playSound(SOUND_POOL,SoundPoolManager.VOLTAGE_HASH_MAP_VALUE, sSeriesAlertInstruction);
                    break;
                case 65:
                    switch(alertStrength) {
                        case 49:
                            playSound(SOUND_POOL,SoundPoolManager.KA1_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 50:
                            playSound(SOUND_POOL,SoundPoolManager.KA2_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 51:
                            playSound(SOUND_POOL,SoundPoolManager.KA3_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 52:
                            playSound(SOUND_POOL,SoundPoolManager.KA4_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        case 53:
                            playSound(SOUND_POOL,SoundPoolManager.KA5_HASH_MAP_VALUE, sSeriesAlertInstruction);
                            break;
                        default:
                            break;
                    }
                    break;

                case 82:
                    playSound(SOUND_POOL,SoundPoolManager.RR_HASH_MAP_VALUE, sSeriesAlertInstruction);
                    break;

                case 79:
                    playSound(SOUND_POOL,SoundPoolManager.RH_HASH_MAP_VALUE, sSeriesAlertInstruction);
                    break;

                case 69:
                    playSound(SOUND_POOL,SoundPoolManager.EV_HASH_MAP_VALUE, sSeriesAlertInstruction);
                    break;

                // Type 80 reuses the KA5 sound key.
                case 80:
                    playSound(SOUND_POOL,SoundPoolManager.KA5_HASH_MAP_VALUE, sSeriesAlertInstruction);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Maps an alert type to a raw voice resource played through the media player. The 86 passed on
     * is ignored by the media player branch. Gated by isAlertNeeded(alertType), which also skips
     * the voice when the type equals the last radar alert type held by AlertDisplayScreenSelector.
     * Types without a case play nothing.
     */
    private static void playVoiceAlert(int alertType, int alertStrength, boolean bIsCityMode, String modelNum)
    {
        Logger.i(TAG, "CL: playVoiceAlert");
        if(isAlertNeeded(alertType)) {

            switch (alertType) {
                case 66:
                case 71:
                case 73:
                case 74:
                case 76:
                case 77:
                case 81:
                case 83:
                    playSound(MEDIA_PLAYER, R.raw.voice_laser, 86);
                    break;
                case 75:
                    // Outside city mode, or for models not containing "s155r ru", every K strength
                    // speaks. In city mode those models speak only for strengths 52 and 53.
                    if (!bIsCityMode || !modelNum.toLowerCase().contains("s155r ru"))
                        playSound(MEDIA_PLAYER, R.raw.voice_k, 86);
                    else {
                        switch(alertStrength) {
                            case 52:
                            case 53:
                                playSound(MEDIA_PLAYER, R.raw.voice_k, 86);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 88:
                    // Outside city mode every X strength speaks; in city mode only strengths 51 to
                    // 53 do, for any model.
                    if (!bIsCityMode)
                        playSound(MEDIA_PLAYER, R.raw.voice_x, 86);
                    else {
                        switch(alertStrength) {
                            case 51:
                            case 52:
                            case 53:
                                playSound(MEDIA_PLAYER, R.raw.voice_x, 86);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 85:
                    playSound(MEDIA_PLAYER, R.raw.voice_ku, 86);
                    break;
                case 86:
                    playSound(MEDIA_PLAYER, R.raw.voice_vg2, 86);
                     break;
                case 87:
                    playSound(MEDIA_PLAYER, R.raw.voice_low_voltage, 86);
                    break;
                case 65:
                    playSound(MEDIA_PLAYER, R.raw.voice_ka, 86);
                    break;
                case 69:
                    playSound(MEDIA_PLAYER, R.raw.voice_emergency_vehicle_approaching, 86);
                    break;
                case 79:
                    playSound(MEDIA_PLAYER, R.raw.voice_road_hazard_ahead, 86);
                    break;
                case 82:
                    playSound(MEDIA_PLAYER, R.raw.voice_train_approaching, 86);
                    break;
                case 80:
                    playSound(MEDIA_PLAYER, R.raw.voice_pop, 86);
                    break;
            }
        }
    }

    /**
     * Passes -1 as the volume state. playSound also uses this in place of a voice prompt while a
     * call is active.
     */
    public static void playChime(){
        if(isAlertNeeded()) {
            playSound(SOUND_POOL, SoundPoolManager.CHIME_TWO_HASH_MAP_VALUE, -1);
        }
    }

    /**
     * streamID is a SoundPoolManager key for SOUND_POOL or a raw resource id for MEDIA_PLAYER.
     * beepOrMutedBeep is used only on the sound pool path. Voice prompts never restart the stop
     * timer and never change the stored sound key or state.
     */
    public static void playSound(int mediaPlayer, int streamID, int beepOrMutedBeep) {

        if(isAlertNeeded()) {
            //switch for voice alerts or beeps
            switch (mediaPlayer) {
                // During a call, the voice prompt becomes a chime, which goes back through this
                // method on the sound pool path.
                case MEDIA_PLAYER:
                    // Do not allow voice prompts if on a call/ in call mode
                    if (isCallActive()) {
                        // play chime
                        playChime();
                    } else {
                        // ok to play voice prompt
                        MediaPlayerManager.getInstance().playVoicePrompt(streamID);
                    }
                    break;
                case SOUND_POOL:
                    //place a new alert stop timer
                    resetAlertStopTimer();
                    SoundPoolManager.getInstance().playSound(sCurrentSoundPoolStreamID, streamID, sCurrentBeepVolumeState, beepOrMutedBeep);
                    PLAY_ALERT = true;

                    // Updated only after the call, so SoundPoolManager receives the previous
                    // sound's key and state, not the new ones.
                    sCurrentSoundPoolStreamID = streamID;
                    sCurrentBeepVolumeState = beepOrMutedBeep;
                    break;
            }
        }
    }

    /**
     * Replaces any pending stop with a new non-daemon Timer that runs once after
     * ALERT_STOP_TIMER_VALUE ms. Example: beeps at t=0 s and t=2 s lead to a single stop at t=5 s.
     * Each call starts a new Timer thread and cancels the previous one.
     */
    public static void resetAlertStopTimer() {
        //cancel any pending timers, and remove any other pending timer tasks
        if (alertStopTimer != null) {
            alertStopTimer.cancel();
            alertStopTimer.purge();
            alertStopTimer = null;
        }

        //start a new time task
        alertStopTimer = new Timer("Alert Stop Timer", false);
        //to avoid multi-threaded access
        synchronized (alertStopTimer) {

            alertStopTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread. After it, the next sound pool play passes -1 and
                    // 66 as the previous sound and state.
                    SoundPoolManager.getInstance().stopCurrentSound(); //stop the current playing sound
                    sCurrentSoundPoolStreamID = -1; //reset current stream info
                    sCurrentBeepVolumeState = 66;
                }
            }, ALERT_STOP_TIMER_VALUE);
        }
    }

    /**
     * True only for MODE_IN_CALL; any other audio mode, including MODE_IN_COMMUNICATION, counts as
     * not in a call.
     */
    public static boolean isCallActive()
    {

        AudioManager manager = (AudioManager) CobraApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if(manager.getMode() == AudioManager.MODE_IN_CALL)
        {
            return true;
        }

        return false;
    }

    /**
     * True when the app is in the foreground. In the background, both the background activity
     * setting and the play audio alerts setting must equal 111. Otherwise every playback path is
     * skipped.
     */
    private static boolean isAlertNeeded() {
        Logger.i(TAG, "CL: isAlertNeeded");
        boolean ret = false;
        CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
        boolean isAppInForeground = mainApp.isAppInForeground.get();
        if(isAppInForeground ||
                (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111 &&
                        PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PLAY_AUDIO_ALERTS.name()) == 111)) {
                ret = true;
        }
        return ret;

    }
    /**
     * Same foreground and settings test, plus the alert type must differ from the last radar alert
     * type held by AlertDisplayScreenSelector; used only for voice prompts.
     */
    private static boolean isAlertNeeded(int alertType) {
        boolean ret = false;
        CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
        boolean isAppInForeground = mainApp.isAppInForeground.get();
        if(AlertDisplayScreenSelector.getInstance().getLastRadarAlertType() != alertType &&
                (isAppInForeground ||
                (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111 &&
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PLAY_AUDIO_ALERTS.name()) == 111))) {
                ret = true;
        }
        return ret;

    }
}
