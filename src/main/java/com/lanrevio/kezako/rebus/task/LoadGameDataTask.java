/*
 * Fills the database from JSON assets unless DatabaseManager reports the data as current,
 * reporting start, finish or an AppError to a weakly held listener. doInBackground reads the
 * common file to set the default game locale, then merges rebus data from the optional base locale
 * file and the required selected locale file, expands each rebus's phoneme list into ordered link
 * rows, and inserts everything through DatabaseManager. onPostExecute exports a database copy,
 * stores DBHelper.DATABASE_VERSION only when no error occurred, and calls the listener.
 * onPreExecute and onPostExecute run on the main thread, doInBackground on a worker thread.
 */
package com.lanrevio.kezako.rebus.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.callback.LoadingGameDataListener;
import com.lanrevio.kezako.rebus.database.DBHelper;
import com.lanrevio.kezako.rebus.database.DatabaseManager;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.model.error.AppError;
import com.lanrevio.kezako.rebus.model.error.ContextLost;
import com.lanrevio.kezako.rebus.model.error.DataFileNotOpen;
import com.lanrevio.kezako.rebus.model.error.InsertDataError;
import com.lanrevio.kezako.rebus.model.error.NoLocaleSelected;
import com.lanrevio.kezako.rebus.model.json.DataJson;
import com.lanrevio.kezako.rebus.model.json.RebusJson;
import com.lanrevio.kezako.rebus.model.json.RebusPhonemeJson;
import com.lanrevio.kezako.rebus.util.AppLog;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class LoadGameDataTask extends AsyncTask<Void, Void, AppError> {

    public static final String DATA_COMMON_PATH = "data/common.json";
    /**
     * Per-locale data file pattern; the %d takes a locale id, so id 3 gives data/data_3.json.
     */
    protected static final String DATA_PATH = "data/data_%d.json";

    /**
     * Both references are weak so a running task keeps neither the listener nor the context alive;
     * if the context is gone when work starts, the task returns ContextLost.
     */
    private WeakReference<LoadingGameDataListener> mLoadingGameDataCallbackWeakRef;
    private WeakReference<Context> mContextWeakRef;

    public LoadGameDataTask(LoadingGameDataListener loadingGameDataListener, Context context) {
        mLoadingGameDataCallbackWeakRef = new WeakReference<>(loadingGameDataListener);
        mContextWeakRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (checkListener()) {
            mLoadingGameDataCallbackWeakRef.get().onStartLoadingGameData();
        }
    }

    @Override
    protected AppError doInBackground(Void... params) {
        AppError error = null;

        // When the data is up to date, nothing is read and error stays null, so onPostExecute
        // still writes DATABASE_VERSION and reports finish.
        if (!DatabaseManager.dataIsUpToDate()) {

            if (mContextWeakRef != null && mContextWeakRef.get() != null) {
                Context context = mContextWeakRef.get();

                InputStream dataInputStream = null;

                Reader dataReader;
                final AssetManager assetManager = context.getAssets();

                try {
                    // The common file is required: failure to open it returns DataFileNotOpen
                    // before anything is written.
                    InputStream commonDataInputStream = assetManager.open(DATA_COMMON_PATH);
                    dataReader = new InputStreamReader(commonDataInputStream);

                } catch (IOException e) {
                    e.printStackTrace();
                    return new DataFileNotOpen(String.format("Can't open the data file (path: %s)", DATA_COMMON_PATH));
                }

                final Gson gson = new Gson();
                final DataJson dataJson = gson.fromJson(dataReader, DataJson.class);
                AppUtils.close(dataReader);
                GameSettingsManager.setDefaultGameLocale(dataJson.getLocaleData());

                int localeIdSelected = GameSettingsManager.getIdGameLocale();
                AppLog.d("localeIdSelected: " + localeIdSelected);

                // With no valid locale the task ends with NoLocaleSelected; nothing is inserted
                // and the data version is not written.
                if (localeIdSelected == GameSettingsManager.INVALID_LOCALE_ID) {
                    error = new NoLocaleSelected();

                } else {

                    // Load Base Locale (Parent)
                    boolean baseLocaleError = false;
                    // The base locale file is optional: if it can't be opened, baseLocaleError
                    // skips the parent data and loading continues with the selected locale alone.
                    int baseLocaleIdSelected = GameSettingsManager.getBaseIdGameLocale();
                    try {
                        AppLog.d("Read file data with base locale: " + baseLocaleIdSelected);
                        // Locale.US keeps the formatted id in ASCII digits so the asset name
                        // matches under any device locale.
                        dataInputStream = assetManager.open(String.format(Locale.US, DATA_PATH, baseLocaleIdSelected));
                        dataReader = new InputStreamReader(dataInputStream);

                    } catch (IOException e) {
                        e.printStackTrace();
                        baseLocaleError = true;
                    }

                    if (!baseLocaleError) {
                        final DataJson dataParentLocaleJson = gson.fromJson(dataReader, DataJson.class);
                        AppUtils.close(dataReader);

                        // Parent data is handed to dataJson first and the selected locale's data
                        // after it; an empty list is skipped.
                        if (dataParentLocaleJson.getRebusData().size() > 0) {
                            dataJson.addRebusParentLocaleData(dataParentLocaleJson.getRebusData());
                        }
                    }

                    // Load Locale Data
                    try {
                        AppLog.d("Read file data with locale: " + localeIdSelected);
                        // Unlike the base file, the selected locale file is required; failure
                        // returns DataFileNotOpen with the formatted path, and nothing is
                        // inserted.
                        dataInputStream = assetManager.open(String.format(Locale.US, DATA_PATH, localeIdSelected));
                        dataReader = new InputStreamReader(dataInputStream);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return new DataFileNotOpen(String.format("Can't open the data file (path: %s)", String.format(Locale.US, DATA_PATH, localeIdSelected)));
                    }

                    final DataJson dataLocaleJson = gson.fromJson(dataReader, DataJson.class);
                    AppUtils.close(dataReader);

                    if (dataLocaleJson.getRebusData().size() > 0) {
                        dataJson.addRebusLocaleData(dataLocaleJson.getRebusData());
                    }

                    // Expands each rebus's phoneme list into link rows that keep the position:
                    // rebus 7 with phonemes [12, 5] gives (7, 12, 0) and (7, 5, 1). The index
                    // restarts at 0 for each rebus.
                    for (RebusJson rebu : dataJson.getRebusData()) {

                        int i = 0;
                        for (Integer phonemeId : rebu.getPhoneme()) {
                            RebusPhonemeJson rebusPhoneme = new RebusPhonemeJson(rebu.getId(), phonemeId, i);
                            dataJson.addRebusPhoneme(rebusPhoneme);
                            i++;
                        }
                    }

                    // Any exception from the insert, not only database ones, becomes
                    // InsertDataError, which keeps DATABASE_VERSION from being written.
                    try {
                        insertAllData(context, dataJson);

                    } catch (Exception e) {
                        e.printStackTrace();
                        error = new InsertDataError();
                    }

                }

            } else {
                error = new ContextLost();
            }
        }

        return error;
    }

    @Override
    protected void onPostExecute(AppError error) {
        super.onPostExecute(error);

        // Runs on every outcome, including errors and the up-to-date case.
        DebugUtils.exportDatabase("krDatabase.db");

        if (error == null) {
            DatabaseManager.setDataVersionInDB(DBHelper.DATABASE_VERSION);
        }

        // If the listener was collected, the version is still written above but no one is told.
        if (checkListener()) {

            if (error != null) {
                mLoadingGameDataCallbackWeakRef.get().onErrorLoadingGameData(error);

            } else {
                mLoadingGameDataCallbackWeakRef.get().onFinishLoadingGameData();
            }
        }
    }

    /**
     * The locale, rebus, phoneme and rebus-phoneme lists of dataJson are cleared only after
     * DatabaseManager has inserted them; if the insert throws, the clearing is skipped.
     */
    private void insertAllData(Context context, DataJson dataJson) {
        DatabaseManager.insertAllData(context, dataJson);

        ///// CLEAN LIST /////
        dataJson.clearLocaleData();
        dataJson.clearRebusData();
        dataJson.clearPhonemeData();
        dataJson.clearRebusPhonemeData();
    }

    private boolean checkListener() {
        return (mLoadingGameDataCallbackWeakRef != null && mLoadingGameDataCallbackWeakRef.get() != null);
    }
}
