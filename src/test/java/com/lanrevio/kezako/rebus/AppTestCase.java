package com.lanrevio.kezako.rebus;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.common.crosspromo.CrossPromoManager;
import com.lanrevio.kezako.rebus.common.tag.TagsManager;
import com.lanrevio.kezako.rebus.database.DBHelper;
import com.lanrevio.kezako.rebus.database.DatabaseManager;
import com.lanrevio.kezako.rebus.database.KRContract;
import com.lanrevio.kezako.rebus.fragment.game.GameFragment;
import com.lanrevio.kezako.rebus.fragment.home.HomeFragmentListView;
import com.lanrevio.kezako.rebus.util.AppTrackerActivity;
import com.lanrevio.kezako.rebus.util.AppUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tagsserver.TagsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a user starts it, against the tags server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    protected static final Uri PROGRESSION = Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_progression");

    protected static TagsServer sTagsServer;

    protected AppController app;
    protected ActivityController<SplashScreen> splashController;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void setUpApp() throws Exception {
        app = AppController.getInstance();
        // Frames only as app time passes, so endless animations (the tutorial bubble) don't hold
        // the main looper at one instant.
        ShadowChoreographer.setPaused(true);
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

    /** Runs the main looper for the given app time, one frame per step. */
    protected void idle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper, and lets background work run, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(100);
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
        waitForHome();
        return mainController.get();
    }

    /** Recreates the main activity from its saved state, as a rotation does. */
    protected void recreate() {
        Bundle state = new Bundle();
        mainController.pause().saveInstanceState(state).stop().destroy();
        mainController = Robolectric.buildActivity(MainActivity.class).setup(state);
        idle(500);
    }

    /** Waits until no game is shown and the home list shows its levels. */
    protected void waitForHome() {
        waitUntil("the home list", () -> game() == null && homeList() != null && homeList().getAdapter() != null);
    }

    protected android.widget.ListView homeList() {
        return mainController.get().findViewById(R.id.listViewHome);
    }

    protected GameFragment game() {
        return (GameFragment) mainController.get().getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_GAME_TAG);
    }

    /** The dialog shown under the tag, or null. */
    protected DialogFragment dialog(String tag) {
        return (DialogFragment) mainController.get().getFragmentManager().findFragmentByTag(tag);
    }

    /** Marks the three tutorials as seen, for tests that are not about them. */
    protected void skipTutorials() {
        AppController.editorApp.putBoolean(GameFragment.PREF_TUTORIAL_ANSWER_DONE, true)
                .putBoolean(GameFragment.PREF_TUTORIAL_HINT_DONE, true)
                .putBoolean(GameFragment.PREF_TUTORIAL_SHARE_DONE, true).commit();
    }

    /** Waits until the game shows its rebus and takes taps. */
    protected GameFragment waitForRebus() {
        waitUntil("the rebus", () -> {
            View phoneme = game() == null || game().getView() == null ? null : game().getView().findViewById(R.id.frameLayoutPhoneme0);
            return phoneme != null && phoneme.getVisibility() == View.VISIBLE && phoneme.getAlpha() == 1f
                    && !GameFragment.mAnimationInProgress;
        });
        return game();
    }

    /** Taps the home screen's play button and waits for the rebus. */
    protected GameFragment play() {
        idle(500);
        mainController.get().findViewById(R.id.imageViewPlay).performClick();
        return waitForRebus();
    }

    /** Taps the middle of a phoneme, on its white shape. */
    protected void tapPhoneme(int index) {
        tap(game().getView().findViewById(AppUtils.getIdResourceIdentifier("frameLayoutPhoneme" + index)));
    }

    /** Touches the middle of a view, down then up, as a finger does. */
    protected void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Opens the answer screen unless it is open, types the text and validates it. */
    protected void answer(String text) {
        if (mainController.get().findViewById(R.id.editTextAnswer) == null) {
            game().getView().findViewById(R.id.imageViewAnswer).performClick();
            waitUntil("the answer screen", () -> mainController.get().findViewById(R.id.editTextAnswer) != null);
            idle(100);
        }
        EditText editText = mainController.get().findViewById(R.id.editTextAnswer);
        editText.setText(text);
        mainController.get().findViewById(R.id.imageViewValidateAnswer).performClick();
        idle(100);
    }

    /** Starts the app and writes progression once the data is loaded, before the home list. */
    protected MainActivity startAppWith(Runnable progress) throws Exception {
        SplashScreen splash = launch();
        waitUntil("the data", DatabaseManager::dataIsUpToDate);
        progress.run();
        return openHome(splash);
    }

    /** Writes progression rows of en rebuses as the game does, found in the given order. */
    protected void found(int... idRebus) {
        for (int i = 0; i < idRebus.length; i++) {
            progression(idRebus[i], true, i);
        }
    }

    protected void progression(int idRebus, boolean found, int position) {
        ContentValues values = new ContentValues();
        values.put("ID_REBUS", idRebus);
        values.put("ID_LOCALE", 1);
        values.put("FOUND", found);
        values.put("HINTS_STATE", new Gson().toJson("{\"hints_state\":[]}"));
        values.put("POSITION_PLAYED", position);
        app.getContentResolver().insert(PROGRESSION, values);
    }

    /** Titles of the app's custom toasts on screen now. */
    protected List<String> toasts() {
        List<String> titles = new ArrayList<>();
        Object windowManager = app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.imageViewBackground) != null) {
                titles.add(((TextView) view.findViewById(R.id.textViewTitle)).getText().toString());
            }
        }
        return titles;
    }

    /** Reads a private field of the app's: a static one with a null object. */
    protected static Object field(Class<?> owner, Object object, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Replaces a private field of the app's, as a test double. */
    protected static void setField(Class<?> owner, Object object, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /** Rows of a table of the app's database, those matching where and its arguments (or all). */
    protected long count(String table, String where, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        return DatabaseUtils.queryNumEntries(new DBHelper(app).getReadableDatabase(), table, where, selectionArgs);
    }
}
