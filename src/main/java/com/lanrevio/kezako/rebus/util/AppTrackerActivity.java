package com.lanrevio.kezako.rebus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.common.crosspromo.CrossPromoManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.receiver.ScreenBroadcastReceiver;

/**
 * Manage app state change from an activity perspective.
 */
public class AppTrackerActivity extends AppCompatActivity {

    /**
     * Counts started tracked activities across every instance, because it is static. It is changed
     * only on the main thread by lifecycle callbacks and the unlock receiver.
     */
    private static int sActiveActivities = 0;

    private BroadcastReceiver mScreenUnlockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered for this action only, but the action is checked again
            // before acting.
            if (ScreenBroadcastReceiver.SCREEN_UNLOCK_RECEIVER.equals(intent.getAction())) {
                onScreenUnlock();
            }
        }
    };

    /* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
    @Override
    protected void onStart() {
        super.onStart();
        // inc active activity
        addActiveActivities();
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
    @Override
    protected void onResume() {
        super.onResume();

        // set enter app
        onEnterApp();

        // Screen unlock receiver
        registerReceiver(mScreenUnlockReceiver, new IntentFilter(ScreenBroadcastReceiver.SCREEN_UNLOCK_RECEIVER));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When the Lock screen appears, onPause() is called and the device
        // appears as not interactive. We take care of it there and consider
        // it as a call to onStop() because it looks closer to what it
        // means: the app is not displayed.

        // isInteractive() is almost the same as isScreenOn().
        // contrary to isScreenOn() it's not deprecated
        PowerManager powerManager = (PowerManager) AppController.getInstance().getSystemService(Context.POWER_SERVICE);
        // isInteractive() needs API 20. Older devices fall back to isScreenOn().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (!powerManager.isInteractive()) {
                // Counts a lock-screen pause as leaving the app. The later onStop cannot push the
                // count below zero because removeActiveActivities() stops at zero.
                removeActiveActivities();
            }
        } else {
            if (!powerManager.isScreenOn()) {
                removeActiveActivities();
            }
        }

        // Unregister screen unlock receiver
        try {
            // Throws IllegalArgumentException if the receiver is not registered. That exception is
            // caught so onPause always finishes.
            unregisterReceiver(mScreenUnlockReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
    @Override
    protected void onStop() {
        super.onStop();

        // dec active activities
        removeActiveActivities();

    }

    /* ****************************************************************************************** NO MORE ACTIVITY ***
	 * Public calls.
	 * Call when no more activity (all activities are on stop state).
	 */
    public void onScreenUnlock() {

        // Acts only when the lock-screen pause has already dropped the count to zero, so the
        // unlock restores exactly one activity.
        if (sActiveActivities == 0) {
            // inc active activity
            addActiveActivities();

            // set enter app
            onEnterApp();
        }
    }

    /* **************************************************************************************** UPDATE ACTIVITIES ***
	 * Update activities count.
	 */
    private void addActiveActivities() {
        sActiveActivities++;
    }

    private void removeActiveActivities() {
        // Stays at zero and does not call onExitApp() again when the count is already zero.
        if (sActiveActivities > 0) {
            sActiveActivities--;

            // set exit app
            onExitApp();
        }
    }

    /* ********************************************************************************************* LIFE CYCLE APP ***
	 * Set enter or exit app.
	 */
    protected boolean onEnterApp() {
        boolean isEnterApp = false;

        // True whenever exactly one activity is counted. onResume calls this on every resume, not
        // only the first.
        if (sActiveActivities == 1) {
            isEnterApp = true;
            AppLog.w("[APP] ON ENTER APP");
        }
        return isEnterApp;
    }

    protected boolean onExitApp() {
        boolean isExitApp = false;

        // Runs only right after a decrement, so this cleanup happens when the last counted
        // activity leaves.
        if (sActiveActivities == 0) {
            isExitApp = true;
            AppLog.w("[APP] ON EXIT APP");

            // reset flag cross promo displayed
            CrossPromoManager.unlockDisplayedCrossPromo();

            // release sounds
            SoundManager.getInstance().release();

            // reset the scroll position for the next start
            AppController.editorApp.putInt("scroll_position", 0).commit();
        }
        return isExitApp;
    }
}
