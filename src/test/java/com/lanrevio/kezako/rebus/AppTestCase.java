package com.lanrevio.kezako.rebus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.lanrevio.kezako.rebus.common.crosspromo.CrossPromoManager;
import com.lanrevio.kezako.rebus.common.tag.TagsManager;
import com.lanrevio.kezako.rebus.fragment.game.GameFragment;
import com.lanrevio.kezako.rebus.fragment.home.HomeFragmentListView;
import com.lanrevio.kezako.rebus.util.AppTrackerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import tagsserver.TagsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a user starts it, against the tags server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static TagsServer sTagsServer;

    protected AppController app;
    protected ActivityController<SplashScreen> splashController;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void setUpApp() throws Exception {
        app = AppController.getInstance();
        // The app's static state outlives a test in the shared sandbox: start each test as a
        // fresh process would.
        GameFragment.mAnimationInProgress = false;
        GameFragment.mPhonemeIsZoomed = false;
        GameFragment.isHintsShow = false;
        GameFragment.isTutorialShow = false;
        HomeFragmentListView.isAnimated = false;
        CrossPromoManager.unlockDisplayedCrossPromo();
        Field count = AppTrackerActivity.class.getDeclaredField("sActiveActivities");
        count.setAccessible(true);
        count.setInt(null, 0);

        if (sTagsServer == null) {
            sTagsServer = new TagsServer(new File("stubs/server/files"));
        }
        AppController.editorApp.putString(TagsManager.PREF_TAGS_SERVER_URL, sTagsServer.getUrl()).commit();
    }

    /** Runs the main looper for the given app time. */
    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, and lets background work run, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Launches the activity that the manifest's launcher intent resolves to. */
    @SuppressWarnings("unchecked")
    protected SplashScreen launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        splashController = (ActivityController<SplashScreen>) Robolectric.buildActivity(launcher, intent).setup();
        return splashController.get();
    }

    /** Starts the app from the launcher until the home list shows its levels. */
    protected MainActivity startApp() throws Exception {
        return openHome(launch());
    }

    /** Lets the splash open MainActivity, then waits for the home list. */
    protected MainActivity openHome(SplashScreen splash) {
        waitUntil("the splash to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        splashController.pause();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        splashController.stop().destroy();
        waitUntil("the home list", () -> homeList() != null && homeList().getAdapter() != null);
        return mainController.get();
    }

    protected android.widget.ListView homeList() {
        return mainController.get().findViewById(R.id.listViewHome);
    }
}
