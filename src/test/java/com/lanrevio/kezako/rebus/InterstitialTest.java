/*
 * Checks when an interstitial ad is requested and when it is shown, using FilledAd, which counts
 * loads and shows and is put into the activity's mInterstitialAd field. Solving the level that
 * closes a period makes one request, the show waits for the next rebus, and a paid user makes no
 * further request.
 */
package com.lanrevio.kezako.rebus;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrevio.kezako.rebus.manager.InAppManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InterstitialTest extends AppTestCase {

    /** An ad that fills at once, which the stand-in never does. */
    static class FilledAd extends InterstitialAd {
        int requests, shows;

        FilledAd(Context context) {
            super(context);
        }

        @Override
        public void loadAd(AdRequest adRequest) {
            requests++;
        }

        @Override
        public boolean isLoaded() {
            // An ad counts as ready from each load until the next show: 1 request and 0 shows is
            // loaded, while 1 and 1 is not.
            return requests > shows;
        }

        @Override
        public void show() {
            shows++;
        }
    }

    @Test
    public void anAdIsAskedForAfterEveryFewSolvedLevelsAndShownAtTheNextRebusUnlessPaid() throws Exception {
        skipTutorials();
        MainActivity main = startApp();
        FilledAd ad = new FilledAd(main);
        setField(InAppActivity.class, main, "mInterstitialAd", ad);
        // all but one level of the period solved before
        for (int level = 1; level < app.getResources().getInteger(R.integer.periodicity_interstitial); level++) {
            // Each pass stores rebus 100 + level as found at position level - 1, so with a period
            // of N, levels 1 to N - 1 count as solved.
            progression(100 + level, true, level - 1);
        }

        play();
        answer(game().getGame().getAnswer());
        // Solving the period's last level requests an ad but does not show it yet.
        assertEquals(1, ad.requests);
        assertEquals(0, ad.shows);
        // the home list opens the next rebus by itself
        waitUntil("the next rebus", () -> ad.shows == 1);

        AppController.editorApp.putBoolean(InAppManager.PREF_IS_PAID_USER, true).commit();
        // Once the paid flag is committed, a direct request leaves the count at 1.
        main.requestInterstitial();
        assertEquals(1, ad.requests);
    }
}
