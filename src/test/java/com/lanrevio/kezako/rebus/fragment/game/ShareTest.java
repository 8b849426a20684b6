/*
 * Tests the game screen's share overlay, whose buttons each start an intent for one share target
 * carrying the link to rebus 101 in the en locale. share() opens the overlay from the game's share
 * icon and taps one button. It reads the next started activity from Robolectric's activity shadow
 * and then waits for the overlay fragment to be removed, so each call starts from a closed
 * overlay. Telephony is declared before startup and the Messenger package is installed before its
 * button is tapped. The last test turns on activity resolution checks so that targets with no
 * installed app start nothing.
 */
package com.lanrevio.kezako.rebus.fragment.game;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestCase {

    @Test
    public void theShareOverlayOpensFacebookTwitterSmsAndMessenger() throws Exception {
        skipTutorials();
        // The SMS target needs the device to report telephony, so the feature is declared before
        // the app starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity main = startApp();
        play();
        // Expected link for the first rebus of a fresh game, id 101, in the en locale.
        String link = "http://share.example/en/r/101";

        // Facebook gets the link URL-encoded as the u parameter of its sharer URL.
        assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link)), share(R.id.imageViewShareFb).getData());
        assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(main.getString(R.string.sc_game_twitter_body)) + "&url=" + Uri.encode(link)),
                share(R.id.imageViewShareTw).getData());
        Intent sms = share(R.id.imageViewShareSms);
        // SMS uses a bare sms: URI and puts the body text, " - " and the link in the sms_body
        // extra.
        assertEquals(Uri.parse("sms:"), sms.getData());
        assertEquals(main.getString(R.string.sc_game_messages_body) + " - " + link, sms.getStringExtra("sms_body"));

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Messenger is targeted only once its package is installed; the intent is ACTION_SEND
        // restricted to that package, with the Twitter body text and the link.
        shadowOf(app.getPackageManager()).installPackage(messenger);
        Intent message = share(R.id.imageViewShareFbM);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertEquals("com.facebook.orca", message.getPackage());
        assertEquals(main.getString(R.string.sc_game_twitter_body) + " - " + link, message.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the share overlay, taps the button, and returns what it started once the overlay closed. */
    private Intent share(int button) {
        MainActivity main = mainController.get();
        game().getView().findViewById(R.id.imageViewShare).performClick();
        waitUntil("the share overlay", () -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
        // The started intent is taken right after the click, before the overlay finishes closing.
        Intent started = shadowOf(main).getNextStartedActivity();
        // Waiting for the fragment to be gone lets the next share() call open a fresh overlay.
        waitUntil("the overlay to close", () -> main.getFragmentManager().findFragmentByTag(ShareFragment.TAG_SHARE_FRAGMENT) == null);
        return started;
    }

    @Test
    public void aMissingAppIsOnlyLogged() throws Exception {
        MainActivity main = startApp();
        // With checkActivities on, intents that no installed app resolves are not started; neither
        // Messenger nor telephony is set up here.
        shadowOf(app).checkActivities(true);
        main.onFacebookMessengerShareClicked(101);
        main.onSmsShareClicked(101);
        // Nothing was started for either call, and neither call threw.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
