/*
 * Plays looping alert beeps through a single shared SoundPool on the music stream, using 27
 * samples that are loaded and keyed by the integer constants below. getInstance creates the
 * singleton, then calls initSounds and loadSounds, so the pool, map and AudioManager exist before
 * any playback call. playSound either changes the volume of the stream already looping or starts a
 * new looping sample. The volume is the music stream's level as a fraction, cut while muted,
 * during a call, or when media was already playing at the start of the alert. playSound and
 * stopCurrentSound share the static alert counter, media flag and stream ID, and cleanup tears
 * everything down so that the next getInstance rebuilds it.
 */
package com.ralroren.iradar.AudioManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;

import java.util.HashMap;

/**
 * Every field is static, so all callers share one pool and one playing stream; _instance only
 * records whether setup has run since the last cleanup.
 */
class SoundPoolManager {
	private static SoundPoolManager _instance = null;
	/**
	 * Null after cleanup; the playback methods use it unchecked, so they must run between
	 * getInstance and cleanup.
	 */
	private static SoundPool mSoundPool = null;
	/**
	 * Maps the constant keys to the sample IDs returned by SoundPool.load, not to playing stream
	 * IDs.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static AudioManager  mAudioManager;
	private static Context mContext;
    /**
     * With one stream, starting another sound makes SoundPool stop the stream already playing,
     * because all play calls here use the same priority.
     */
    private static final int MAX_SIMULTANEOUS_AUDIO_STREAMS = 1;
    /**
     * Counts playSound calls since the last stopCurrentSound; zero means the next call begins a
     * new alert.
     */
    private static int iAlertCount = 0;
    /**
     * Holds the stream ID returned by the last play call; it stays -1 until a new sample has been
     * started.
     */
    private static int currentPlayingStreamID = -1;
    private static boolean bMediaActiveOnAlertStart = false;

 // Hash values for beeps
    public static final Integer K1_HASH_MAP_VALUE = Integer.valueOf(1);
    public static final Integer K2_HASH_MAP_VALUE = Integer.valueOf(2);
    public static final Integer K3_HASH_MAP_VALUE = Integer.valueOf(3);
    public static final Integer K4_HASH_MAP_VALUE = Integer.valueOf(4);
    public static final Integer K5_HASH_MAP_VALUE = Integer.valueOf(5);

    public static final Integer KA1_HASH_MAP_VALUE = Integer.valueOf(6);
    public static final Integer KA2_HASH_MAP_VALUE = Integer.valueOf(7);
    public static final Integer KA3_HASH_MAP_VALUE = Integer.valueOf(8);
    public static final Integer KA4_HASH_MAP_VALUE = Integer.valueOf(9);
    public static final Integer KA5_HASH_MAP_VALUE = Integer.valueOf(10);
    
    public static final Integer KU1_HASH_MAP_VALUE = Integer.valueOf(11);
    public static final Integer KU2_HASH_MAP_VALUE = Integer.valueOf(12);
    public static final Integer KU3_HASH_MAP_VALUE = Integer.valueOf(13);
    public static final Integer KU4_HASH_MAP_VALUE = Integer.valueOf(14);
    public static final Integer KU5_HASH_MAP_VALUE = Integer.valueOf(15);

    public static final Integer X1_HASH_MAP_VALUE = Integer.valueOf(16);
    public static final Integer X2_HASH_MAP_VALUE = Integer.valueOf(17);
    public static final Integer X3_HASH_MAP_VALUE = Integer.valueOf(18);
    public static final Integer X4_HASH_MAP_VALUE = Integer.valueOf(19);
    public static final Integer X5_HASH_MAP_VALUE = Integer.valueOf(20);

    public static final Integer EV_HASH_MAP_VALUE = Integer.valueOf(21);
    public static final Integer RR_HASH_MAP_VALUE = Integer.valueOf(22);
    public static final Integer RH_HASH_MAP_VALUE = Integer.valueOf(23);

    public static final Integer VG2_HASH_MAP_VALUE = Integer.valueOf(24);
    public static final Integer LASER_HASH_MAP_VALUE = Integer.valueOf(25);

    public static final Integer VOLTAGE_HASH_MAP_VALUE = Integer.valueOf(26);
    public static final Integer CHIME_TWO_HASH_MAP_VALUE = Integer.valueOf(27);

    /**
     * Both factors scale the music-stream fraction, e.g. volume 9 of max 15 gives 0.6, muted 0.12,
     * ducked 0.24.
     */
    private static final float MUTED_VOLUME_FACTOR = 0.2F;
    private static final float SELF_DUCKED_VOLUME_FACTOR = 0.4F;

    /**
     * The sample is loaded with priority 1; reusing a key replaces the map entry, but the earlier
     * sample stays loaded in the pool.
     */
    public void addSound(int Index, int SoundID)
	{
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	/**
	 * The map is cleared but kept, and a later getInstance replaces it through initSounds;
	 * unloadSoundEffects releases the AudioManager's own sound effects, not the pool's samples.
	 */
	public void cleanup()
	{
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}

		if (mSoundPoolMap != null) {
			mSoundPoolMap.clear();
		}

		if(mAudioManager != null) {
			mAudioManager.unloadSoundEffects();
        }

		_instance = null;
	}

    /**
     * The first call after startup or after cleanup builds the instance and loads all samples;
     * later calls just return it.
     */
    public static SoundPoolManager getInstance() {
		
    	if (_instance == null) {
    		_instance = new SoundPoolManager();
    		
     	    SoundPoolManager.initSounds(((CobraApplication)CobraApplication.getAppContext()));
     	   SoundPoolManager.loadSounds();
    	}
    	return _instance;
	}

	public static boolean isInstanceActive()
	{
		return (_instance != null);
	}

	/**
	 * Sets the context, pool and map that addSound and loadSounds depend on, so it must come
	 * first.
	 */
	public static void initSounds(Context theContext)
	{
		mContext = theContext;
		 mSoundPool = new SoundPool(MAX_SIMULTANEOUS_AUDIO_STREAMS, AudioManager.STREAM_MUSIC, 0);

		 mSoundPoolMap = new HashMap<Integer, Integer>();
		 mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * SoundPool.load returns a sample ID at once while decoding continues in the background, so a
	 * sample may not be playable right after this returns.
	 */
	public static void loadSounds()
	{
			mSoundPoolMap.put(K1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k1, 1));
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
	}

    /**
     * autoPause pauses every active stream in the pool, and autoResume restores them.
     */
    @SuppressLint("NewApi")
	public void pauseBeepsFromSoundPool() {
		mSoundPool.autoPause();
	}

	/**
	 * The first two arguments are map keys; equal keys mean the same sample is already looping, so
	 * only its volume changes. A beep state other than 77 or 66 neither plays nor adjusts, but it
	 * still raises the alert count.
	 */
	public void playSound(int oldStreamID, int newStreamID, int oldBeepVolumeState, int newBeepVolumeState) {
        // The media state is captured only on the first call of an alert, so media that starts
        // later does not cause ducking.
        if (iAlertCount == 0) {
            if (SoundPoolManager.isMediaActive())
                bMediaActiveOnAlertStart = true;
            else
                bMediaActiveOnAlertStart = false;
        }

		// Dividing by the max volume turns the stream level into the 0 to 1 range that SoundPool
		// volumes use.
		float audioCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioCurrentVolume = audioCurrentVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Beep volume states: 77 = muted, 66 = audible
        if (oldStreamID == newStreamID) {
            // We handle the volume change here for this, we've already been playing a stream this whole time
        	if (newBeepVolumeState == 77) {
                // Lower the volume to the muted level
                setVolumeDueToBeepState(audioCurrentVolume * MUTED_VOLUME_FACTOR);
            } else if (newBeepVolumeState == 66){
                // Set the volume to be self ducked low if we have a phone call active
                // OR if media was already playing when the alert started
                if (SoundPoolManager.isCallActive()) {
                    setVolumeDueToBeepState(audioCurrentVolume * SELF_DUCKED_VOLUME_FACTOR);
                } else if (SoundPoolManager.isMediaActive() && bMediaActiveOnAlertStart) {
                	setVolumeDueToBeepState(audioCurrentVolume * SELF_DUCKED_VOLUME_FACTOR);
                } else {
                    setVolumeDueToBeepState(audioCurrentVolume);
                }
            }
        } else {
            // Start the new sample looping, with the volume matching the beep state.
            if (newBeepVolumeState == 77) {
                // Loop -1 repeats the sample until stopCurrentSound, at priority 1 and normal
                // rate.
                currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), (audioCurrentVolume * MUTED_VOLUME_FACTOR), (audioCurrentVolume * MUTED_VOLUME_FACTOR), 1, -1, 1f);
            } else if (newBeepVolumeState == 66) {
                if (SoundPoolManager.isCallActive()) {
                    currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), (audioCurrentVolume * SELF_DUCKED_VOLUME_FACTOR), (audioCurrentVolume * SELF_DUCKED_VOLUME_FACTOR), 1, -1, 1f);
                } else if (SoundPoolManager.isMediaActive() && bMediaActiveOnAlertStart) {
                	currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), (audioCurrentVolume * SELF_DUCKED_VOLUME_FACTOR), (audioCurrentVolume * SELF_DUCKED_VOLUME_FACTOR), 1, -1, 1f);
                } else {
                    currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(newStreamID), audioCurrentVolume, audioCurrentVolume, 1, -1, 1f);
                }
            }
		}

        // Stop sounds no matter what if we've got a call in progress.
        // Covers case where call is made between a feature alert.
        if (SoundPoolManager.isCallActive() && iAlertCount > 0) {
            // The count is checked before the increment, so the first call of an alert still
            // starts a ducked beep during a call, and a later call stops it and resets the count,
            // which the next line then makes 1.
            stopCurrentSound();
        }
        // Count the alerts played since the last stop
        iAlertCount++;
	}

    @SuppressLint("NewApi")
	public void resumeBeepsFromSoundPool() {
        mSoundPool.autoResume();
	 }

    /**
     * Acts on the last stream started by playSound; if that stream has stopped, the call has no
     * audible effect.
     */
    public void setVolumeDueToBeepState(float volumeLevel)
    {
        mSoundPool.setVolume(currentPlayingStreamID, volumeLevel, volumeLevel);
    }

	/**
	 * Resetting the counter and media flag makes the next playSound treat its call as the start of
	 * a new alert.
	 */
	public void stopCurrentSound() {
        iAlertCount = 0;
        bMediaActiveOnAlertStart = false;
        mSoundPool.stop(currentPlayingStreamID);
    }

	private  SoundPoolManager(){
	}

	/**
	 * Only MODE_IN_CALL counts as a call; other audio modes leave beeps at their normal volume.
	 */
	public static boolean isCallActive() {
		AudioManager AM = (AudioManager)CobraApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);

        return (AM.getMode() == AudioManager.MODE_IN_CALL);
    }

    public static boolean isMediaActive() {
        AudioManager AM = (AudioManager)CobraApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);

    	return AM.isMusicActive();
	}
}
