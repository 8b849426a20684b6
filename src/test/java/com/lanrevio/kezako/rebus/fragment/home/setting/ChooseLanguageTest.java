/*
 * Tests language switching from the settings screen and the rebus data load behind it.
 * chooseLanguage() walks from the menu to the language screen and taps a locale button. It then
 * waits until the REBUS table holds rows of the new locale and the progress dialog has closed, and
 * backs out twice to the home list, which levelCount() and foundRebuses() read. The test is itself
 * the LoadingRebusDataListener for LoadRebusDataTask. reload() clears the rebus tables, runs the
 * task and waits on mLoaded, which both the finish and the error callbacks set, then returns any
 * error kept in mError.
 */
package com.lanrevio.kezako.rebus.fragment.home.setting;

import android.net.Uri;
import android.widget.ListAdapter;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.LoadingRebusDataListener;
import com.lanrevio.kezako.rebus.database.KRContract;
import com.lanrevio.kezako.rebus.dialog.CustomProgressDialog;
import com.lanrevio.kezako.rebus.fragment.game.GameFragment;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.model.Level;
import com.lanrevio.kezako.rebus.model.error.AppError;
import com.lanrevio.kezako.rebus.model.error.DataFileNotOpen;
import com.lanrevio.kezako.rebus.model.json.LocaleJson;
import com.lanrevio.kezako.rebus.task.LoadRebusDataTask;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.view.PhonemeView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChooseLanguageTest extends AppTestCase implements LoadingRebusDataListener {

    /**
     * Set by both the finish and the error callbacks, so a waiting caller wakes on either outcome;
     * reload() clears it before each run.
     */
    private boolean mLoaded;
    /**
     * Stays null until a load reports an error.
     */
    private AppError mError;

    @Test
    public void choosingALanguageShowsItsLevelsAndEachLanguageKeepsItsProgress() throws Exception {
        MainActivity main = startApp();
        // level 1 of en found before the switch
        found(101);

        // In fr the list has its own 6 levels, none of them found, so en progress does not show.
        chooseLanguage(main, 1);
        assertEquals("fr", GameSettingsManager.getGameLocale().getIso());
        assertEquals(6, levelCount());
        assertEquals(Arrays.asList(), foundRebuses());

        // Back in en, its 12 levels return and rebus 101 is still found, so progress is kept per
        // language.
        chooseLanguage(main, 0);
        assertEquals(12, levelCount());
        assertEquals(Arrays.asList(101), foundRebuses());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void onADeviceThatWritesArabicDigitsALevelIsPlayedAndALanguageIsChosen() throws Exception {
        skipTutorials();
        MainActivity main = startApp();
        answer(play().getGame().getAnswer());
        // Answering the first rebus correctly moves the game on to PANCAKE, and the wait also
        // needs the transition animation to be over.
        waitUntil("the next rebus", () -> game() != null && "PANCAKE".equals(game().getGame().getAnswer()) && !GameFragment.mAnimationInProgress);
        main.onBackPressed();
        waitForHome();

        chooseLanguage(main, 1);
        assertEquals(6, levelCount());
    }

    /** Menu, language, the language at the index, then back twice to the home list. */
    private void chooseLanguage(MainActivity main, int index) {
        idle(500);
        main.findViewById(R.id.imageViewMenu).performClick();
        waitUntil("the settings", () -> main.findViewById(R.id.imageViewLangue) != null);
        tap(main.findViewById(R.id.imageViewLangue));
        waitUntil("the languages", () -> main.findViewById(R.id.language0) != null);
        // one button for each of the three locales
        assertNotNull(main.findViewById(R.id.language2));
        // Exactly three language buttons exist: language2 is there and language3 is not.
        assertNull(main.findViewById(R.id.language3));
        // the other of the first two is the current one
        PhonemeView current = main.findViewById(AppUtils.getIdResourceIdentifier("language" + (1 - index)));
        assertEquals(R.drawable.ic_language_select, shadowOf(current.getImageViewShape().getDrawable()).getCreatedFromResId());

        tap(main.findViewById(AppUtils.getIdResourceIdentifier("language" + index)));
        // The REBUS rows for the new locale id show the data was written, and the progress
        // dialog's absence shows the load has finished.
        waitUntil("the rebuses of the language", () -> count("REBUS", "LOCALE = ?", GameSettingsManager.getIdGameLocale()) > 0
                && main.getFragmentManager().findFragmentByTag(CustomProgressDialog.TAG_CUSTOM_PROGRESS_DIALOG) == null);
        main.onBackPressed();
        waitUntil("the settings", () -> main.findViewById(R.id.imageViewLangue) != null);
        main.onBackPressed();
        waitForHome();
    }

    private int levelCount() {
        int count = 0;
        for (int i = 0; i < homeList().getAdapter().getCount(); i++) {
            // Only Level items are counted, so the header and the reward rows are left out.
            count += homeList().getAdapter().getItem(i) instanceof Level ? 1 : 0;
        }
        return count;
    }

    /** The rebus ids that the home list's found levels open. */
    private List<Object> foundRebuses() {
        List<Object> found = new ArrayList<>();
        ListAdapter adapter = homeList().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Level) {
                // Each level's row is built fresh from the adapter, and the view whose id is the
                // level's id carries the found rebus id as its tag, or null when the level is not
                // found.
                Object rebus = adapter.getView(i, null, homeList()).findViewById(((Level) adapter.getItem(i)).getId()).getTag();
                if (rebus != null) {
                    found.add(rebus);
                }
            }
        }
        return found;
    }

    @Override
    public void onStartLoadingRebusData() {
    }

    @Override
    public void onErrorLoadingRebusData(AppError error) {
        mError = error;
        mLoaded = true;
    }

    @Override
    public void onFinishLoadingRebusData() {
        mLoaded = true;
    }

    /** Stores the locale and reloads the rebuses as the language screen does. */
    private AppError reload(LocaleJson locale) {
        GameSettingsManager.setGameLocale(locale);
        // Both rebus tables are emptied first, so the counts that follow reflect this load alone.
        app.getContentResolver().delete(Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus"), null, null);
        app.getContentResolver().delete(Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_phoneme"), null, null);
        mLoaded = false;
        new LoadRebusDataTask(this, app).execute();
        // The task reports back through this class's callbacks, which set mLoaded on success or
        // failure.
        waitUntil("the rebus load", () -> mLoaded);
        return mError;
    }

    @Test
    public void aLocaleWithABaseTakesBothDataFilesABaseFileThatCantBeOpenedIsLeftOutAndAMissingLocaleFileIsReported() throws Exception {
        startApp();
        // The second LocaleJson argument names a base locale: its 6 rebuses load alongside the
        // locale's own 2, 8 rows in all.
        assertNull(reload(new LocaleJson(3, 2, "fr-CA", "Français", "Canada")));
        assertEquals(6, count("REBUS", "LOCALE = ?", 2));
        assertEquals(2, count("REBUS", "LOCALE = ?", 3));
        assertEquals(8, count("REBUS", null));

        // no data_9.json: only the locale's own file
        assertNull(reload(new LocaleJson(3, 9, "fr-CA", "Français", "Canada")));
        assertEquals(2, count("REBUS", "LOCALE = ?", 3));
        assertEquals(2, count("REBUS", null));

        // no data_9.json for the locale itself: the load reports it
        assertTrue(reload(new LocaleJson(9, 0, "de", "Deutsch", null)) instanceof DataFileNotOpen);
    }
}
