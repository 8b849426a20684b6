/*
 * Checks the cross promotion dialog that the home screen shows from the tags. The first test
 * follows one session: the dialog appears with its image, and the saved state stays smaller than
 * the image's pixels. Its button starts a market intent for the promoted package, and a second
 * home shows nothing. After both homes are paused and stopped, a new home shows it again. The
 * second test checks that tags without a promotion, or a promotion whose package is installed,
 * give none. promotion and waitForPromotion find the dialog by its fragment tag.
 */
package com.lanrevio.kezako.rebus.common.crosspromo;

import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ImageView;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.common.tag.TagsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrossPromoTest extends AppTestCase {

    private static final String PROMOTED_APP = "com.lanrevio.kezako.quiz";

    @Test
    public void theHomeShowsThePromotionOnceASessionAndItsButtonOpensTheStore() throws Exception {
        MainActivity main = startApp();
        DialogFragment dialog = waitForPromotion(main);
        ImageView image = dialog.getView().findViewById(R.id.iv_cross_promo);
        // The image must already be decoded and set when the dialog is checked.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // leaving the app saves the promotion without its image
        Bundle state = new Bundle();
        mainController.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // A state parcel smaller than the bitmap's byte count cannot hold its pixels.
        assertTrue(parcel.dataSize() < ((BitmapDrawable) image.getDrawable()).getBitmap().getByteCount());

        dialog.getView().findViewById(R.id.ib_validate).performClick();
        assertEquals("market://details?id=" + PROMOTED_APP, shadowOf(main).getNextStartedActivity().getDataString());

        // a second home in the same session shows none; after the app is left, a new one does
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        assertNull(promotion(second.get()));
        // Pausing and stopping both homes counts as leaving the app, which ends the session.
        second.pause().stop();
        mainController.pause().stop();
        waitForPromotion(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void noPromotionWithoutPromotionsInTheTagsOrWhenItsAppIsInstalled() throws Exception {
        // Tags holding only a profile list carry no promotion.
        TagsManager.saveTags("{\"p\":[{\"n\":\"starter\",\"h\":5,\"a\":2,\"b\":3}]}");
        MainActivity main = startApp();
        idle(500);
        assertNull(promotion(main));

        // The full tags file is loaded again, so only the installed package can explain the null
        // result; the path is relative to the tests' working directory.
        TagsManager.saveTags(new String(Files.readAllBytes(Paths.get("stubs/server/files/android/1/en/tags.json"))));
        PackageInfo installed = new PackageInfo();
        installed.packageName = PROMOTED_APP;
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertNull(CrossPromoManager.getCrossPromo());
    }

    private DialogFragment promotion(MainActivity main) {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog_cross_promo");
    }

    private DialogFragment waitForPromotion(MainActivity main) {
        // Both the fragment and its view must exist, since callers read views from it at once.
        waitUntil("the cross promotion", () -> promotion(main) != null && promotion(main).getView() != null);
        return promotion(main);
    }
}
