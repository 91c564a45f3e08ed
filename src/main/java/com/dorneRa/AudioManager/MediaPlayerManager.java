package com.dorneRa.AudioManager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorneRa.CobraApplication;

/**
 * MediaPlayer Manager - Plays voice prompts through a MediaPlayer while holding audio focus,
 * pausing sound pool beeps for the duration of the prompt.
 *
 */
class MediaPlayerManager {

    /**
     * Singleton state is static. cleanup() clears _instance, so the next getInstance() creates it
     * again and re-runs Init.
     */
    private static MediaPlayerManager _instance;
    private static Context mContext;
    private static AudioManager mAudioManager;
    public static MediaPlayer mp = null;
    private static int mStreamID = -1;

    /**
     * Focus changes are ignored, so a prompt keeps playing after losing focus. The same listener
     * instance must be used when focus is abandoned.
     */
    static final AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

    public void cleanup() {
        //release mp object
        if (mp != null) {
            mp.release();
            mp = null;
        }
        _instance = null;
    }

    /**
     * Synchronized so that concurrent first calls create and initialise a single instance.
     */
    public static synchronized MediaPlayerManager getInstance() {
        if (_instance == null) {
            _instance = new MediaPlayerManager();
            Init((CobraApplication) CobraApplication.getAppContext());
        }
        return _instance;
    }


    private static void Init(CobraApplication appContext) {
        mContext = appContext;

        //set reference to audio manager.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * If neither focus request is granted, nothing plays and the beeps are left running.
     */
    public void playVoicePrompt(int streamID) {
        int result = -1;

        //request audio focus
        result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        // Ducking focus is asked for first and plain transient focus second. The assignment inside
        // the condition records the second result.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ||
                (result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Beeps are paused before the prompt starts and resumed only in onCompletion below.
            mStreamID = streamID; //save the stream id
            //pause beep playing
            if (SoundPoolManager.isInstanceActive())
                SoundPoolManager.getInstance().pauseBeepsFromSoundPool();

            //release media player before reallocating it
            if (mp != null) {
                mp.release();
                mp = null;
            }


            //create and play the requested audio
            mp = MediaPlayer.create(CobraApplication.getAppContext(), streamID);
            if (mp == null) {
                // No player for this resource: give the focus back and let the beeps go on
                mAudioManager.abandonAudioFocus(afChangeListener);
                if (SoundPoolManager.isInstanceActive())
                    SoundPoolManager.getInstance().resumeBeepsFromSoundPool();
                mStreamID = -1;
                return;
            }

            //set onCompletion listener to release the voice player
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    //Release audio focus
                    mAudioManager.abandonAudioFocus(afChangeListener);
                    // Resources are freed in this order: focus is released, the player is freed,
                    // then the beeps resume.
                    if (mp != null) {
                        mp.release();
                        mp = null;
                    }
                    //on completion resume any beep playing
                    if (SoundPoolManager.isInstanceActive())
                        SoundPoolManager.getInstance().resumeBeepsFromSoundPool();
                    //reset stream id
                    mStreamID = -1;
                }
            });

            //play the audio
            if (mp != null) {
                mp.start();
            }
        }
    }
}
