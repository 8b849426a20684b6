/*
 * Plays short game sounds from assets through one SoundPool held by a lazily created singleton.
 * Each play method passes a fixed id and asset path to playSound, which loads a sample on its
 * first request. The load-complete listener then plays it, and later requests play the stored
 * sample directly. mSoundPoolMap links the id constants to SoundPool sample ids. release frees the
 * pool and builds a new empty one, so every sound is loaded again on its next request.
 */
package com.lanrevio.kezako.rebus.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.util.AppLog;

import java.io.IOException;

public class SoundManager
{

    // Inters
    public static final int INTER_PLAY = 1;
    /**
     * These ids only key mSoundPoolMap, so they must stay distinct and non-zero, because playSound
     * reads 0 as "not loaded".
     */
    public static final int INTER_BACK_MENU = 2;

    // Events
    public static final int EVT_CLICK = 3;
    public static final int EVT_SHOW_TUTORIAL = 5;
    public static final int EVT_BUTTON_ANSWER = 6;
    public static final int EVT_HINTS_UP = 7;
    public static final int EVT_HINTS_POP = 8;
    public static final int EVT_ZOOM_PHONEME = 9;

    // Jings
    public static final int JING_START_GAME = 4;
    public static final int JING_GOOD_ANSWER = 10;
    public static final int JING_GOOD_ANSWER_HINT_GAIN = 11;
    public static final int JING_WRONG_ANSWER = 12;

    // SoundPool & SparseIntArray
    private SoundPool mSoundPool;
    /**
     * Sound constant to SoundPool sample id; 0 means no sample has been loaded yet.
     */
    private SparseIntArray mSoundPoolMap;

    // Rate & volume
    private float mRate = 1.0f;
    /**
     * Used both for direct plays and by the load-complete listener.
     */
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;

    // Class Holder (thread safe for instantiating the SoundManager)
    private static class Holder
    {
        /**
         * Created on the first getInstance call. The constructor is public, so any other instance
         * gets its own pool.
         */
        private static final SoundManager instance = new SoundManager();
    }

    // Instantiate the SoundManager
    public SoundManager()
    {
        init();
    }

    // Return the SoundManager instance.
    public static SoundManager getInstance()
    {
        return Holder.instance;
    }

    // Init the SoundPool; each sample is played as soon as it is loaded
    public void init()
    {
        if (mSoundPool == null)
        {
            if (Build.VERSION.SDK_INT >= 21 )
            {
                // API 21 and above use the builder with default audio attributes; older versions
                // use the music stream. Both allow four simultaneous streams.
                mSoundPool = (new SoundPool.Builder()).setMaxStreams(4).build();
            }
            else
            {
                mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            }
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
            {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
                {
                    // Plays every sample as soon as it finishes loading, with no loop, so a looped
                    // request on an unloaded sound plays once.
                    mSoundPool.play(sampleId, mLeftVolume, mRightVolume, 1, 0, mRate);
                }
            });
            mSoundPoolMap = new SparseIntArray();
        }
    }

    // Release the SoundPool & SparseIntArray
    public void release()
    {
        if (mSoundPool != null)
        {
            mSoundPool.release();
        }
        if (mSoundPoolMap != null)
        {
            mSoundPoolMap.clear();
        }
        // Clearing the field lets init build a fresh pool and listener; the map was emptied above,
        // so ids from the old pool are never reused.
        mSoundPool = null;
        Holder.instance.init();
    }


    // Method to play the sounds
    private void playSound(final int soundID, final String pathSound)
    {
        // The "sound" preference and the sound-effects state must both be on for anything to play.
        if(AppController.prefsApp.getBoolean("sound", true))
        {
            playSound(soundID, pathSound, 0);
        }
    }

    // Method to play the song with number of repeat
    private void playSound(final int pSoundID, final String pPathSound, final int pLoop)
    {
        boolean soundActivated = GameSettingsManager.getSoundEffectsState();
        if (soundActivated)
        {
            // 0 is the default for an id that has never been loaded.
            int sampleId = mSoundPoolMap.get(pSoundID, 0);
            if (sampleId == 0) // Sound not found it load it
            {
                AppLog.d("[SOUND] load sound");
                loadSound(pSoundID, pPathSound);
            }
            else // Sound found we want to play it
            {
                int result = mSoundPool.play(sampleId, mLeftVolume, mRightVolume, 1, pLoop, mRate);
                AppLog.d("[SOUND] 1 - result = " + result);
                // play returns 0 when the sample is not ready; the old sample is unloaded, reloading
                // maps a new sample id, and the listener plays it once loaded.
                if (result == 0) // The sample has not been loaded we load it again
                {
                    AppLog.d("[SOUND] load sound");
                    mSoundPool.unload(sampleId);
                    loadSound(pSoundID, pPathSound);
                }
            }
        }
    }

    private void loadSound(final int soundID, final String pathSound)
    {
        try
        {
            AssetFileDescriptor descriptor = AppController.getInstance().getAssets().openFd(pathSound);
            // load returns the sample id at once while loading continues in the background. A
            // request made before loading finishes goes to the branch where play returns 0.
            mSoundPoolMap.put(soundID, mSoundPool.load(descriptor, 1));
            // On an IOException, such as a missing asset, nothing is stored, so the next request
            // tries to load again.
            descriptor.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Methods to playSound
    // Inters
    public void playInterPlay()
    {
        playSound(INTER_PLAY, "sound/inter_play.ogg");
    }

    public void playInterBackMenu()
    {
        playSound(INTER_BACK_MENU, "sound/inter_back_menu.ogg");
    }

    // Events
    public void playEventClick()
    {
        playSound(EVT_CLICK, "sound/evt_clic.ogg");
    }

    public void playJingStartGame()
    {
        playSound(JING_START_GAME, "sound/jing_debut_partie.ogg");
    }

    public void playShowTutorial()
    {
        playSound(EVT_SHOW_TUTORIAL, "sound/evt_apparition_lettres.ogg");
    }

    public void playJingButtonAnswer()
    {
        playSound(EVT_BUTTON_ANSWER, "sound/evt_write_letters.ogg");
    }

    public void playJingHintsUp()
    {
        playSound(EVT_HINTS_UP, "sound/evt_pop_up.ogg");
    }

    public void playJingHintsPopOrUsed()
    {
        playSound(EVT_HINTS_POP, "sound/evt_pop_out.ogg");
    }

    public void playJingZoomPhoneme()
    {
        playSound(EVT_ZOOM_PHONEME, "sound/evt_store_spins.ogg");
    }

    public void playJingGoodAnswer()
    {
        playSound(JING_GOOD_ANSWER, "sound/jing_win.ogg");
    }

    public void playJingGoodAnswerHintGain()
    {
        playSound(JING_GOOD_ANSWER_HINT_GAIN, "sound/jing_win_indice_gain.ogg");
    }

    public void playJingWrongAnswer()
    {
        playSound(JING_WRONG_ANSWER, "sound/evt_gain_spins.ogg");
    }

}
