/*
 * Robolectric tests of how AppTrackerActivity counts the app as entered or left. The count lives
 * in the static field sActiveActivities, which is read by reflection. The tests drive the main
 * activity's lifecycle through mainController, switch the PowerManager's interactive state, and
 * send ACTION_USER_PRESENT broadcasts. The first test checks what leaving does: the sound pool is
 * replaced, the cross promotion is available again, and the saved scroll position is reset.
 */
package com.lanrevio.kezako.rebus.util;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.common.crosspromo.CrossPromoManager;
import com.lanrevio.kezako.rebus.fragment.home.HomeFragmentListView;
import com.lanrevio.kezako.rebus.manager.SoundManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTrackerTest extends AppTestCase {

    @Test
    public void leavingTheAppReleasesTheSoundsUnlocksThePromotionAndResetsTheScroll() throws Exception {
        startApp();
        // Waits until the cross promotion has been taken, so that its return after leaving can be
        // seen.
        waitUntil("the cross promotion shown", () -> CrossPromoManager.getCrossPromo() == null);
        // Scrolls the home list away from the top so that the reset to 0 can be observed.
        homeList().setSelection(5);
        idle(500);
        assertTrue(homeList().getFirstVisiblePosition() > 0);
        // Keeps the current SoundPool object so it can be compared by identity after leaving.
        Object sounds = field(SoundManager.class, SoundManager.getInstance(), "mSoundPool");

        mainController.pause().stop();

        // A different object means the pool was released and built again.
        assertNotSame(sounds, field(SoundManager.class, SoundManager.getInstance(), "mSoundPool"));
        assertNotNull(CrossPromoManager.getCrossPromo());
        // The default of -1 tells a missing preference apart from a reset to 0.
        assertEquals(0, AppController.prefsApp.getInt(HomeFragmentListView.PREF_SCROLL_POSITION, -1));
    }

    @Test
    public void aLockScreenPauseLeavesTheAppAndTheUnlockEntersItAgainOnce() throws Exception {
        startApp();
        assertEquals(1, activeActivities());
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        // locked while paused: the unlock, heard once the activity resumes, enters the app
        shadowOf(power).setIsInteractive(false);
        mainController.pause();
        // A pause with the screen off already counts as leaving.
        assertEquals(0, activeActivities());
        shadowOf(power).setIsInteractive(true);
        mainController.resume();
        // Resuming while still locked does not count; only the unlock does.
        assertEquals(0, activeActivities());
        // Two broadcasts in a row leave the count at 1, so only the first one enters the app
        // again.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle(100);
            assertEquals(1, activeActivities());
        }

        // locked until stopped: the stop counts no further, the start enters again
        shadowOf(power).setIsInteractive(false);
        mainController.pause().stop();
        assertEquals(0, activeActivities());
        shadowOf(power).setIsInteractive(true);
        mainController.restart().resume();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(100);
        assertEquals(1, activeActivities());
    }

    private static int activeActivities() throws Exception {
        // A null instance because the field is static.
        return (int) field(AppTrackerActivity.class, null, "sActiveActivities");
    }
}
