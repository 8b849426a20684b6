/*
 * Turns parsed DataJson into ContentValues rows and bulk-inserts them in one call through the
 * app's content provider at the "all" path. It also records in preferences which data version was
 * inserted. Each row carries a "type" key so the provider can route it to its table. The rows are
 * concatenated as locales, rebus, phonemes, then rebus-phonemes. dataIsUpToDate compares the
 * stored version with DBHelper.DATABASE_VERSION.
 */
package com.lanrevio.kezako.rebus.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.model.json.DataJson;
import com.lanrevio.kezako.rebus.model.json.LocaleJson;
import com.lanrevio.kezako.rebus.model.json.PhonemeJson;
import com.lanrevio.kezako.rebus.model.json.RebusJson;
import com.lanrevio.kezako.rebus.model.json.RebusPhonemeJson;

import java.util.ArrayList;

/**
 * @class	DatabaseManager
 */
public class DatabaseManager {

    /**
     * Preference key in prefsApp; it reads as 0 until a version is stored.
     */
    public static final String PREF_DATA_VERSION_INSERTED	= "data_version_inserted";

    public static final String TYPE_KEY				= "type";
    public static final int TYPE_LOCALES			= 1;
    public static final int TYPE_REBUS				= 2;
    public static final int TYPE_PHONEMES			= 3;
    public static final int TYPE_REWARD				= 4;
    public static final int TYPE_REBUS_PHONEME		= 5;

	// *************************************** //

    public static boolean dataIsUpToDate() {
    	// Example: stored 3 against DATABASE_VERSION 4 gives false; stored 4 gives true.
    	return getVersionDataInDB() == DBHelper.DATABASE_VERSION;
    }

    private static int getVersionDataInDB() {
        return  AppController.prefsApp.getInt(PREF_DATA_VERSION_INSERTED, 0);
    }

    public static void setDataVersionInDB(int version) {
        // Once the stored value equals DATABASE_VERSION, later calls write nothing, even with a
        // different version argument.
        if(!dataIsUpToDate()) {
            AppController.editorApp.putInt(PREF_DATA_VERSION_INSERTED, version).commit();
        }
    }

    public static int insertAllData(Context context, DataJson data) {
        // Each list getter must return non-null, since each converter calls size() on it. The
        // returned count is whatever the provider's bulkInsert reports.
        ContentValues[] allContentValue = concat(getLocalesContentValue(data.getLocaleData()), getRebusContentValue(data.getRebusData()), getPhonemesContentValue(data.getPhonemeData()), getRebusPhonemesContentValue(data.getRebusPhonemeData()));
        return context.getContentResolver().bulkInsert(Uri.parse(KRContract.BASE_CONTENT_URI + "/" + KRContract.PATH_ALL), allContentValue);
    }

    /**
     * Example: lengths 2, 3, 0 and 1 give a 6-slot array, with b at offset 2, c (empty) at 5 and d
     * at 5. Any null array throws at its length read.
     */
    public static ContentValues[] concat(ContentValues[] a, ContentValues[] b, ContentValues[] c, ContentValues[] d) {
        int aLen = a.length;
        int bLen = b.length;
        int cLen = c.length;
        int dLen = d.length;

        ContentValues[] result = new ContentValues[aLen+bLen+cLen+dLen];

        System.arraycopy(a, 0, result, 0, aLen);
        System.arraycopy(b, 0, result, aLen, bLen);
        System.arraycopy(c, 0, result, aLen + bLen, cLen);
        System.arraycopy(d, 0, result, aLen + bLen+cLen, dLen);

        return result;
    }

	// *************************************** //

    public static ContentValues[] getLocalesContentValue(ArrayList<LocaleJson> locales) {
        // The array is sized to the list, and i serves both as the array slot and as the POSITION
        // value.
        ContentValues[] contentValuesArray = new ContentValues[locales.size()];
        int i = 0;
        for(LocaleJson locale: locales) {
            ContentValues contentValues = new ContentValues(7);
            contentValues.put(TYPE_KEY, TYPE_LOCALES);
            contentValues.put("_id", locale.getId());
            // An ID_BASE of 0 is stored as SQL NULL, so 0 in the JSON means no base locale.
            contentValues.put("ID_BASE", locale.getIdBase() == 0 ? null : locale.getIdBase());
            contentValues.put("ISO", locale.getIso());
            contentValues.put("LANGUAGE", locale.getLanguage());
            contentValues.put("REGION", locale.getCountry());
            // POSITION is the 0-based index in the JSON list, so the server's order is kept.
            contentValues.put("POSITION", i);
            contentValuesArray[i] = contentValues;
            i++;
        }
        return contentValuesArray;
    }

	// *************************************** //

    public static ContentValues[] getRebusContentValue(ArrayList<RebusJson> rebus) {
        ContentValues[] contentValuesArray = new ContentValues[rebus.size()];
        int i = 0;
        for(RebusJson rebusJson: rebus) {
            ContentValues contentValues = new ContentValues(7);
            contentValues.put(TYPE_KEY, TYPE_REBUS);
            contentValues.put("_id", rebusJson.getId());
            contentValues.put("ANSWER", rebusJson.getAnswer());
            contentValues.put("DIFFICULTY", rebusJson.getDifficulty());
            contentValues.put("PHONEMES", rebusJson.getPhonemeStr());
            contentValues.put("LOCALE", rebusJson.getLocale());
            // As with locales, POSITION is the list index, not a value from the JSON.
            contentValues.put("POSITION", i);
            contentValuesArray[i] = contentValues;
            i++;
        }
        return contentValuesArray;
    }

	// *************************************** //

    public static ContentValues[] getPhonemesContentValue(ArrayList<PhonemeJson> phonemes) {
        ContentValues[] contentValuesArray = new ContentValues[phonemes.size()];
        int i = 0;
        for(PhonemeJson phoneme: phonemes) {
            // Phoneme rows have no POSITION column.
            ContentValues contentValues = new ContentValues(5);
            contentValues.put(TYPE_KEY, TYPE_PHONEMES);
            contentValues.put("_id", phoneme.getId());
            contentValues.put("WORD", phoneme.getText());
            contentValues.put("SYMBOL", phoneme.getSymbol());
            contentValues.put("DISALLOWED_HINT", phoneme.getDisallowedHint());
            contentValuesArray[i] = contentValues;
            i++;
        }
        return contentValuesArray;
    }

	// *************************************** //

    public static ContentValues[] getRebusPhonemesContentValue(ArrayList<RebusPhonemeJson> rebusPhonemes) {
        ContentValues[] contentValuesArray = new ContentValues[rebusPhonemes.size()];
        int i = 0;
        for(RebusPhonemeJson rebusPhoneme: rebusPhonemes) {
            // These rows carry no _id, and POSITION here comes from the JSON rather than from the
            // list index.
            ContentValues contentValues = new ContentValues(3);
            contentValues.put(TYPE_KEY, TYPE_REBUS_PHONEME);
            contentValues.put("ID_REBUS", rebusPhoneme.getRebusId());
            contentValues.put("ID_PHONEME", rebusPhoneme.getPhonemeId());
            contentValues.put("POSITION", rebusPhoneme.getPosition());
            contentValuesArray[i] = contentValues;
            i++;
        }
        return contentValuesArray;
    }
}
