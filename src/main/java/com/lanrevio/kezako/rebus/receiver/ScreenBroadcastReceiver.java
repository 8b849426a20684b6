package com.lanrevio.kezako.rebus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the system's screen unlock (user present) into the app's own SCREEN_UNLOCK_RECEIVER
 * broadcast, which the resumed activity hears to count the app as entered again.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    public static final String SCREEN_UNLOCK_RECEIVER = "com.lanrevio.kezako.rebus.SCREEN_UNLOCK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            context.sendBroadcast(new Intent(SCREEN_UNLOCK_RECEIVER).setPackage(context.getPackageName()));
        }
    }
}
