package com.dorneRa.AudioManager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;

import java.util.HashMap;

/**
 * SoundPoolManager - Used for singleton pattern access to the SoundPool from
 * anywhere.
 */
class SoundPoolManager {
    /**
     * Use these constants to get appropriate HashMap entries
     */
    public static final Integer K1_HASH_MAP_VALUE = 1;
    public static final Integer K2_HASH_MAP_VALUE = 2;
    public static final Integer K3_HASH_MAP_VALUE = 3;
    public static final Integer K4_HASH_MAP_VALUE = 4;
    public static final Integer K5_HASH_MAP_VALUE = 5;
    public static final Integer KA1_HASH_MAP_VALUE = 6;
    public static final Integer KA2_HASH_MAP_VALUE = 7;
    public static final Integer KA3_HASH_MAP_VALUE = 8;
    public static final Integer KA4_HASH_MAP_VALUE = 9;
    public static final Integer KA5_HASH_MAP_VALUE = 10;
    public static final Integer KU1_HASH_MAP_VALUE = 11;
    public static final Integer KU2_HASH_MAP_VALUE = 12;
    public static final Integer KU3_HASH_MAP_VALUE = 13;
    public static final Integer KU4_HASH_MAP_VALUE = 14;
    public static final Integer KU5_HASH_MAP_VALUE = 15;
    public static final Integer X1_HASH_MAP_VALUE = 16;
    public static final Integer X2_HASH_MAP_VALUE = 17;
    public static final Integer X3_HASH_MAP_VALUE = 18;
    public static final Integer X4_HASH_MAP_VALUE = 19;
    public static final Integer X5_HASH_MAP_VALUE = 20;
    public static final Integer EV_HASH_MAP_VALUE = 21;
    public static final Integer RR_HASH_MAP_VALUE = 22;
    public static final Integer RH_HASH_MAP_VALUE = 23;
    public static final Integer VG2_HASH_MAP_VALUE = 24;
    public static final Integer LASER_HASH_MAP_VALUE = 25;
    public static final Integer VOLTAGE_HASH_MAP_VALUE = 26;
    public static final Integer CHIME_TWO_HASH_MAP_VALUE = 27;
    // Used for singleton pattern
    private static SoundPoolManager _instance = null;
    // AudioManager and Context are needed for the SoundPool
    private static AudioManager mAudioManager;
    private static Context mContext;
    // SoundPool related variables
    private static SoundPool mSoundPool = null;
    private static HashMap<Integer, Integer> mSoundPoolMap;
    /**
     * This stays -1 until the first play, and it is not reset when the sound stops.
     */
    private static int currentPlayingStreamID = -1;
    // Multiple stream is not needed.
    private static final int MAX_SIMULTANEOUS_AUDIO_STREAMS = 1;
    private static boolean bMediaActiveOnAlertStart = false;
    // Volume factor for the SoundPool.
    private static final float SELF_DUCKED_VOLUME_FACTOR = 0.4f;
    // Volume factor for the SoundPool.
    private static final float MUTED_VOLUME_FACTOR = 0.2f;
    // iAlertCount keeps a count of how much alerts have played so far. This will be used
    // when we playAlerts one by one in a loop and on, off call etc.
    private static int iAlertCount = 0;

    private SoundPoolManager() {
    }

    /**
     * Returns an instance of the SoundPool Manager.  If the instance does not currently exist
     * it creates one and initializes both SoundPool and AudioManager
     *
     * @return The Instance of this SoundPool Manager
     */
    public static SoundPoolManager getInstance() {
        if (_instance == null) {
            _instance = new SoundPoolManager();
            initSounds(CobraApplication.getAppContext());
            // SoundPool.load is asynchronous, so the sounds may not be playable right after the
            // first getInstance returns.
            loadSounds();
        }
        return _instance;
    }

    /**
     * Check to see if there is an instance of SoundPoolManage running or not.
     */
    public static boolean isInstanceActive() {
        if (_instance == null)
            return false;
        else
            return true;
    }

    /**
     * Initializes class members including SoundPool and AudioManager
     *
     * @param theContext This is typically the CobraApplication Context
     */
    public static void initSounds(Context theContext) {
        mContext = theContext;
        // Using STREAM_MUSIC matches the stream whose volume playSound reads to scale alerts.
        mSoundPool = new SoundPool(MAX_SIMULTANEOUS_AUDIO_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Loads the relevant sound files into the SoundPool
     */
    public static void loadSounds() {
        /*
          Add resources to the SoundPool. This wrapped in a try / catch in case the configuration
	      (or alerts) being used do not contain one or more of these resources
	     */
        try {
            //Adds the sound resource into the SoundPool.  It then stores the associated ID in the HashMap.
            mSoundPoolMap.put(K1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k1, 1));
            // If one load throws, the remaining loads are skipped and the earlier entries stay in
            // the map.
            mSoundPoolMap.put(K2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k2, 1));
            mSoundPoolMap.put(K3_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k3, 1));
            mSoundPoolMap.put(K4_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k4, 1));
            mSoundPoolMap.put(K5_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k5, 1));
            mSoundPoolMap.put(KA1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka1, 1));
            mSoundPoolMap.put(KA2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka2, 1));
            mSoundPoolMap.put(KA3_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka3, 1));
            mSoundPoolMap.put(KA4_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka4, 1));
            mSoundPoolMap.put(KA5_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka5, 1));
            mSoundPoolMap.put(KU1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku1, 1));
            mSoundPoolMap.put(KU2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku2, 1));
            mSoundPoolMap.put(KU3_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku3, 1));
            mSoundPoolMap.put(KU4_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku4, 1));
            mSoundPoolMap.put(KU5_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku5, 1));
            mSoundPoolMap.put(X1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x1, 1));
            mSoundPoolMap.put(X2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x2, 1));
            mSoundPoolMap.put(X3_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x3, 1));
            mSoundPoolMap.put(X4_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x4, 1));
            mSoundPoolMap.put(X5_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x5, 1));
            mSoundPoolMap.put(EV_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ev, 1));
            mSoundPoolMap.put(RH_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.rh, 1));
            mSoundPoolMap.put(RR_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.rr, 1));
            mSoundPoolMap.put(VG2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.vg2, 1));
            mSoundPoolMap.put(LASER_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.laser, 1));
            mSoundPoolMap.put(VOLTAGE_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.voltage, 1));
            mSoundPoolMap.put(CHIME_TWO_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.chimetwo, 1));
        } catch (Exception e) {
            // not found
        }
    }

    // Check for call condition
    public static boolean isCallActive() {
        // The application context is used here, so this works even before initSounds has run.
        AudioManager audio = (AudioManager) CobraApplication.getAppContext().getSystemService(CobraApplication.getAppContext().AUDIO_SERVICE);
        int inCallMode = audio.getMode();
        if (inCallMode == AudioManager.MODE_IN_CALL)
            return true;
        else
            return false;
    }

    // Check for media condition
    public static boolean isMediaActive() {
        AudioManager audio = (AudioManager) CobraApplication.getAppContext().getSystemService(CobraApplication.getAppContext().AUDIO_SERVICE);
        boolean active = audio.isMusicActive();
        return active;
    }

    /**
     * Adds a raw resource to the SoundPool
     *
     * @param Index   Small integer representing the HashMap entry for new sound.
     * @param SoundID Raw resource id of the sound to load into the SoundPool
     */
    public void addSound(int Index, int SoundID) {
        // Reusing an index replaces the map entry, but the older sample stays loaded in the pool.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }

    /**
     * Clean up method to assist with garbage collection
     */
    public void cleanup() {
        // After cleanup mSoundPool is null, so callers must get a new instance through getInstance
        // before playing.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mSoundPoolMap != null)
            mSoundPoolMap.clear();
        if (mAudioManager != null)
            mAudioManager.unloadSoundEffects();
        // Clearing the singleton makes the next getInstance rebuild the pool and reload every
        // sound.
        _instance = null;
    }

    public void pauseBeepsFromSoundPool() {
        // autoPause pauses every active stream in the pool, and resumeBeepsFromSoundPool restores
        // them.
        mSoundPool.autoPause();
    }

    /**
     * Plays a sound from the SoundPool
     *
     * @param oldStreamID The StreamID of the previous sound for comparison
     * @param newStreamID The StreamID to be played
     */
    public void playSound(int oldStreamID, int newStreamID, int oldBeepVolumeState, int newBeepVolumeState) {
        // Only the first alert of a run records whether media was playing. Later calls reuse that
        // value until stopCurrentSound resets the count.
        if (iAlertCount == 0) {
            bMediaActiveOnAlertStart = isMediaActive();
        }
        float actualVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume scales with the music stream index. For example, index 9 of 15 gives 0.6, muted
        // gives 0.12 and ducked gives 0.24.
        float volume = actualVolume / maxVolume; //Used for Directional audio Alerts playback
        // Beep volume states: 77 = muted, 66 = ducked
        if (oldStreamID == newStreamID) {
		    /*
		     If the ID of the selected source is the same as the current source then simply
		     change to the volume of the currently playing ID.
		     */
            if (newBeepVolumeState == 77) {
                setVolumeDueToBeepState(volume * MUTED_VOLUME_FACTOR);
            } else if (newBeepVolumeState == 66) {
                // An active call takes precedence over media, so the ducked factor applies whether
                // or not music was playing.
                if (isCallActive()) {
                    setVolumeDueToBeepState(volume * SELF_DUCKED_VOLUME_FACTOR);
                } else if (isMediaActive()) // Play ducked volume if music was playing when alert started.
                {
                    // Ducking applies only if media was already playing when the run began. Media
                    // started mid-run gets full volume.
                    if (bMediaActiveOnAlertStart)
                        setVolumeDueToBeepState(volume * SELF_DUCKED_VOLUME_FACTOR);
                    else
                        setVolumeDueToBeepState(volume);
                } else {
                    setVolumeDueToBeepState(volume);
                }
            }
        } else { //Source is different but current volume level persists (set by user) if not muted or ducked
            if (newBeepVolumeState == 77) {
                // A loop of -1 repeats until stopped. An ID missing from the map unboxes null and
                // throws NullPointerException.
                currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), volume * MUTED_VOLUME_FACTOR, volume * MUTED_VOLUME_FACTOR, 1, -1, 1.0f);
            } else if (newBeepVolumeState == 66) {
                if (isCallActive()) {
                    currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), volume * SELF_DUCKED_VOLUME_FACTOR, volume * SELF_DUCKED_VOLUME_FACTOR, 1, -1, 1.0f);
                } else if (isMediaActive()) // Play ducked volume if music was playing when alert started.
                {
                    if (bMediaActiveOnAlertStart)
                        currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), volume * SELF_DUCKED_VOLUME_FACTOR, volume * SELF_DUCKED_VOLUME_FACTOR, 1, -1, 1.0f);
                    else
                        currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), volume, volume, 1, -1, 1.0f);
                } else {
                    currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), volume, volume, 1, -1, 1.0f);
                }
            }
        }
        // The first alert of a run is never stopped here, even during a call. From the second call
        // on, an active call stops the sound.
        if (iAlertCount > 0 && isCallActive())
            stopCurrentSound(); // Whenever there is a lone alert it will continue to play by default; during a call it is stopped.
        // This runs after stopCurrentSound zeroes the count, so the next call sees 1 and does not
        // re-sample media state.
        iAlertCount++;
    }

    public void resumeBeepsFromSoundPool() {
        mSoundPool.autoResume();
    }

    public void setVolumeDueToBeepState(float theVolume) {
        // Only the most recently started stream is affected. Before any play the ID is -1.
        mSoundPool.setVolume(currentPlayingStreamID, theVolume, theVolume);
    }

    /**
     * Stops the current sound from playing
     */
    public void stopCurrentSound() {
        // This clears the run state so that the next playSound starts a fresh run and samples
        // media again.
        AlertAudioManager.PLAY_ALERT = false;
        iAlertCount = 0;
        bMediaActiveOnAlertStart = false;
        mSoundPool.stop(currentPlayingStreamID);
    }
}
