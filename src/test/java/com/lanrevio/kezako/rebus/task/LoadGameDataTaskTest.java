/*
 * Robolectric tests of the game data load and the locale choice behind it. The test is itself the
 * task's listener. load() runs LoadGameDataTask and waits until the finish or error callback sets
 * mDone, then the tests read the resulting tables with count and the locale held by
 * GameSettingsManager. The last two tests call the content resolver directly, to check that a
 * failing bulk insert keeps none of its rows and that an unknown path is refused.
 */
package com.lanrevio.kezako.rebus.task;

import android.content.ContentValues;
import android.net.Uri;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.callback.LoadingGameDataListener;
import com.lanrevio.kezako.rebus.database.DatabaseManager;
import com.lanrevio.kezako.rebus.database.KRContract;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.model.error.AppError;
import com.lanrevio.kezako.rebus.model.error.DataFileNotOpen;
import com.lanrevio.kezako.rebus.model.json.LocaleJson;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LoadGameDataTaskTest extends AppTestCase implements LoadingGameDataListener {

    /**
     * Set by both the finish and the error callback, so load() stops waiting on either outcome.
     */
    private boolean mDone;
    /**
     * Only the error callback writes this and load() never clears it, so a later load's assertNull
     * holds only while no earlier load has failed.
     */
    private AppError mError;

    @Override
    public void onStartLoadingGameData() {
    }

    @Override
    public void onErrorLoadingGameData(AppError error) {
        mError = error;
        mDone = true;
    }

    @Override
    public void onFinishLoadingGameData() {
        mDone = true;
    }

    private void load() {
        mDone = false;
        new LoadGameDataTask(this, app).execute();
        // Blocks the test until a callback has run, so the assertions below see the finished load.
        waitUntil("the data load", () -> mDone);
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void fillsTheDatabaseFromTheAssetsOnce() {
        load();

        assertNull(mError);
        assertEquals("fr-CA", GameSettingsManager.getGameLocale().getIso());
        // Three locales come from the common data file, whatever locale is selected.
        assertEquals(3, count("LOCALE", null));
        // the rebuses of the base locale (fr) and of the selected one (fr-CA), none of en
        assertEquals(6, count("REBUS", "LOCALE = ?", 2));
        assertEquals(2, count("REBUS", "LOCALE = ?", 3));
        // The 6 rebuses of one locale and the 2 of the other add up to every stored row, so no
        // rebus of any other locale was loaded.
        assertEquals(8, count("REBUS", null));
        assertTrue(count("PHONEME", null) > 0);
        // Every REBUS_PHONEME row points at a stored rebus: the number of all rows equals the
        // number whose ID_REBUS is found in REBUS.
        assertEquals(count("REBUS_PHONEME", null), count("REBUS_PHONEME", "ID_REBUS IN (SELECT _id FROM REBUS)"));
        // Each of the 8 rebuses has a phoneme at position 0.
        assertEquals(8, count("REBUS", "_id IN (SELECT ID_REBUS FROM REBUS_PHONEME WHERE POSITION = ?)", 0));
        assertTrue(DatabaseManager.dataIsUpToDate());

        // Up to date: nothing is read again (a second insert would fail on the rows already there).
        load();
        assertNull(mError);
        // Still 8 rows after the second load, so nothing was added twice.
        assertEquals(8, count("REBUS", null));
    }

    @Test
    public void aSelectedLocaleWithoutDataFileIsReported() {
        // A locale that has no data file among the assets.
        GameSettingsManager.setGameLocale(new LocaleJson(9, 0, "de", "Deutsch", null));
        load();

        assertTrue(mError instanceof DataFileNotOpen);
        // The failed load leaves the data marked as not up to date.
        assertFalse(DatabaseManager.dataIsUpToDate());
    }

    @Test
    public void defaultLocaleIsTheDeviceLocaleThenItsLanguageThenEnglish() {
        LocaleJson en = new LocaleJson(1, 0, "en", "English", null);
        LocaleJson fr = new LocaleJson(2, 0, "fr", "Français", null);
        LocaleJson frCa = new LocaleJson(3, 2, "fr-CA", "Français", "Canada");
        ArrayList<LocaleJson> all = new ArrayList<>(Arrays.asList(en, fr, frCa));
        Locale device = Locale.getDefault();
        try {
            // Tried in order: the exact device locale, then its language, then "en". So fr-CA
            // gives fr-CA, France gives fr, and Germany falls back to en.
            assertEquals("fr-CA", chooseFor(Locale.CANADA_FRENCH, all));
            assertEquals("fr", chooseFor(Locale.FRANCE, all));
            assertEquals("en", chooseFor(Locale.GERMANY, all));
            // With no English entry and no match for Germany, no locale is chosen.
            assertNull(chooseFor(Locale.GERMANY, new ArrayList<>(Arrays.asList(fr, frCa))));

            // a stored choice is kept
            GameSettingsManager.setGameLocale(fr);
            Locale.setDefault(Locale.CANADA_FRENCH);
            GameSettingsManager.setDefaultGameLocale(all);
            assertEquals("fr", GameSettingsManager.getGameLocale().getIso());
        } finally {
            // Restores the JVM default locale so other tests see the one they started with.
            Locale.setDefault(device);
        }
    }

    private String chooseFor(Locale device, ArrayList<LocaleJson> locales) {
        // Clears the stored choice so each call picks afresh, as the stored-choice check below
        // shows it would otherwise be kept; commit writes before the choice is made.
        app.getSharedPreferences("app", 0).edit().clear().commit();
        Locale.setDefault(device);
        GameSettingsManager.setDefaultGameLocale(locales);
        LocaleJson chosen = GameSettingsManager.getGameLocale();
        return chosen == null ? null : chosen.getIso();
    }

    @Test
    public void aBadRowRollsTheWholeBulkInsertBack() {
        ContentValues locale = DatabaseManager.getLocalesContentValue(new ArrayList<>(Arrays.asList(new LocaleJson(1, 0, "en", "English", null))))[0];
        ContentValues rebusWithoutAnswer = new ContentValues();
        rebusWithoutAnswer.put(DatabaseManager.TYPE_KEY, DatabaseManager.TYPE_REBUS);
        rebusWithoutAnswer.put("_id", 1);
        try {
            // The locale row is valid and the rebus row is not. The whole array goes through one
            // bulk insert on the /all path.
            app.getContentResolver().bulkInsert(Uri.parse(KRContract.BASE_CONTENT_URI + "/all"), new ContentValues[]{locale, rebusWithoutAnswer});
            fail("a rebus without answer was inserted");
        } catch (IllegalArgumentException expected) {
        }
        // The valid locale row was not kept either, so the insert was undone as a whole.
        assertEquals(0, count("LOCALE", null));
        assertFalse(DatabaseManager.dataIsUpToDate());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void anUnknownUriIsRefused() {
        app.getContentResolver().query(Uri.parse(KRContract.BASE_CONTENT_URI + "/unknown"), null, null, null, null);
    }
}
