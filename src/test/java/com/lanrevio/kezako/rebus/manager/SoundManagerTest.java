/*
 * Tests SoundManager against Robolectric's SoundPool shadow, which records playback by asset path.
 * SoundManager loads its sounds from asset file descriptors, so ShadowAssetSoundPool maps a
 * descriptor back to the asset under sound/ with the same start offset. It loads that path and
 * posts the loaded notification on the main looper. pool() extracts the shadow of SoundManager's
 * private mSoundPool. The @Before release makes each test build a fresh pool under this class's
 * shadow. The tests cover the menu sounds, the silence after sound is switched off, and a jingle
 * played once per request.
 */
package com.lanrevio.kezako.rebus.manager;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shadow applies to every test in the class, so any SoundPool SoundManager creates here uses
 * it.
 */
@Config(shadows = SoundManagerTest.ShadowAssetSoundPool.class)
public class SoundManagerTest extends AppTestCase {

    /**
     * Robolectric's SoundPool loads paths only: an asset loaded by its descriptor is loaded as its
     * path, and reports loaded on the main looper as the platform does.
     */
    @Implements(SoundPool.class)
    public static class ShadowAssetSoundPool extends ShadowSoundPool {

        @Implementation
        protected int load(AssetFileDescriptor descriptor, int priority) throws IOException {
            // A descriptor carries no name, so each asset under sound/ is opened and matched by
            // its start offset in the packaged assets.
            for (String name : AppController.getInstance().getAssets().list("sound")) {
                if (AppController.getInstance().getAssets().openFd("sound/" + name).getStartOffset() == descriptor.getStartOffset()) {
                    int sampleId = load("sound/" + name, priority);
                    // The loaded notice is posted rather than sent at once, so it arrives on the
                    // main looper after load has returned the sample id.
                    new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded("sound/" + name, true));
                    return sampleId;
                }
            }
            // A descriptor that matches no asset under sound/ gets sample id 0.
            return 0;
        }
    }

    @Before
    public void newSoundPool() {
        // the sound pool outlives a test: build one under this test's shadow
        SoundManager.getInstance().release();
    }

    @Test
    public void theSettingsTapsSoundUntilTheSoundIsSwitchedOff() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.imageViewMenu).performClick();
        // A non-zero width means the sound button is laid out before it is tapped.
        waitUntil("the settings", () -> main.findViewById(R.id.imageViewSound) != null && main.findViewById(R.id.imageViewSound).getWidth() > 0);
        // Opening the menu plays the menu-transition sound.
        assertTrue(pool().wasPathPlayed("sound/inter_back_menu.ogg"));

        tap(main.findViewById(R.id.imageViewSound));
        // The tap that switches sound off still plays the click.
        assertTrue(pool().wasPathPlayed("sound/evt_clic.ogg"));

        // The records are cleared so that the assertions below see only what played after sound
        // was switched off.
        pool().clearPlayed();
        main.findViewById(R.id.imageViewBack).performClick();
        waitForHome();
        idle(500);
        main.findViewById(R.id.imageViewPlay).performClick();
        idle(500);
        assertFalse(pool().wasPathPlayed("sound/inter_back_menu.ogg"));
        // With sound off, neither returning home nor tapping play makes a sound.
        assertFalse(pool().wasPathPlayed("sound/inter_play.ogg"));
    }

    @Test
    public void aSoundLoadsItsAssetThenPlaysItFromThePool() throws Exception {
        String path = "sound/jing_win.ogg";
        // The first request loads the asset, and the idle lets the posted loaded notice run; one
        // playback is then recorded.
        SoundManager.getInstance().playJingGoodAnswer();
        idle(100);
        assertEquals(1, pool().getPathPlaybacks(path).size());
        // The second request finds the sample already loaded and plays without any idle, making
        // two playbacks.
        SoundManager.getInstance().playJingGoodAnswer();
        assertEquals(2, pool().getPathPlaybacks(path).size());
    }

    private ShadowAssetSoundPool pool() throws Exception {
        // mSoundPool is private, so it is read by reflection and its Robolectric shadow is
        // extracted.
        return Shadow.extract(field(SoundManager.class, SoundManager.getInstance(), "mSoundPool"));
    }
}
