/*
 * Walks the settings screen opened from the home menu and checks each of its six buttons. The rows
 * hold 3, 2 and 1 buttons. Shop opens the hints store dialog, sound toggles its icon, and rate
 * starts a market URI for the app's package. Invite logs its link and preview image under the
 * AppInviteDialog tag. Contact starts a mailto intent whose body footer carries the app version
 * and the game locale, and language opens the language screen. Back buttons then unwind from the
 * language screen to settings and home, and each button's effect is checked right after its tap.
 */
package com.lanrevio.kezako.rebus.fragment.home.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.dialog.HintsStoreDialog;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.view.PhonemeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    @Test
    public void theMenuOpensTheSixSettingsEachDoingItsJobAndBackGoesHome() throws Exception {
        MainActivity main = startApp();
        idle(500);
        main.findViewById(R.id.imageViewMenu).performClick();
        waitUntil("the settings", () -> main.findViewById(R.id.relativeLayoutSettingsRow) != null);
        ViewGroup rows = main.findViewById(R.id.relativeLayoutSettingsRow);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each row holds one button fewer than the one above, 3 + 2 + 1 = 6 buttons.
            assertEquals(3 - i, ((ViewGroup) rows.getChildAt(i)).getChildCount());
        }

        tap(main.findViewById(R.id.imageViewShop));
        idle(100);
        assertNotNull(dialog(HintsStoreDialog.TAG_HINTS_STORE_DIALOG));
        // The store is dismissed and idled away before the next button is tapped.
        dialog(HintsStoreDialog.TAG_HINTS_STORE_DIALOG).dismiss();
        idle(100);

        // Sound off and on again swaps the icon (SoundManagerTest hears the silence).
        PhonemeView sound = main.findViewById(R.id.imageViewSound);
        tap(sound);
        // getCreatedFromResId shows which drawable resource the icon was built from, so the swap
        // is checked by resource id.
        assertEquals(R.drawable.ic_settings_sound_off, shadowOf(sound.getImageView().getDrawable()).getCreatedFromResId());
        tap(sound);
        assertEquals(R.drawable.ic_settings_sound, shadowOf(sound.getImageView().getDrawable()).getCreatedFromResId());

        tap(main.findViewById(R.id.imageViewRate));
        // Rate opens the store's market URI for this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(main).getNextStartedActivity().getData());
        // The invite goes to the (stand-in) invite dialog.
        tap(main.findViewById(R.id.imageViewInvite));
        // The invite is checked through the first log entry under the AppInviteDialog tag: the app
        // link and the preview image URL separated by a space.
        assertEquals("https://fb.me/YOUR_APP_LINK_ID https://static.example/res/img/fb/appinvites/preview.png",
                ShadowLog.getLogsForTag("AppInviteDialog").get(0).msg);

        tap(main.findViewById(R.id.imageViewContact));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail goes to the contact address from the app's strings, carried as the
        // scheme-specific part of the mailto URI.
        assertEquals(main.getString(R.string.contact_mail), mail.getData().getSchemeSpecificPart());
        String footer = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The footer holds the version as "v: name (code)", e.g. "v: 1.0 (1)" for name 1.0 and
        // code 1.
        assertTrue(footer, footer.contains("v: " + AppUtils.getVersionNameApp() + " (" + AppUtils.getVersionCodeApp() + ")"));
        // "l: 1 (en)" gives the game locale's id and ISO code, here those of the default en
        // locale.
        assertTrue(footer, footer.contains("l: 1 (en)"));

        tap(main.findViewById(R.id.imageViewLangue));
        waitUntil("the language screen", () -> main.findViewById(R.id.relativeLayoutLanguagesRow) != null);
        // Each back button returns one screen: language to settings, then settings to home.
        main.findViewById(R.id.imageViewBack).performClick();
        waitUntil("the settings again", () -> main.findViewById(R.id.relativeLayoutSettingsRow) != null);
        main.findViewById(R.id.imageViewBack).performClick();
        waitForHome();
    }
}
