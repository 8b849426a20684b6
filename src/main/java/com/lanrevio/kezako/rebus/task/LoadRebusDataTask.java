/*
 * Reloads rebus data from the locale JSON assets into the database on every run, with no
 * up-to-date check and no common file, reporting start, finish or an AppError to a weakly held
 * listener. doInBackground starts from an empty DataJson, merges rebus data from the optional base
 * locale file and the required selected locale file, expands phoneme lists into ordered link rows
 * and inserts through DatabaseManager. onPostExecute exports a database copy, writes
 * DBHelper.DATABASE_VERSION only when no error occurred, and calls the listener.
 */
package com.lanrevio.kezako.rebus.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.callback.LoadingRebusDataListener;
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
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class LoadRebusDataTask extends AsyncTask<Void, Void, AppError> {

    protected static final String DATA_PATH = "data/data_%d.json";

    /**
     * Weak references: a collected context makes the task return ContextLost, while a collected
     * listener just silences the callbacks.
     */
    private WeakReference<LoadingRebusDataListener> mLoadingRebusDataCallbackWeakRef;
    private WeakReference<Context> mContextWeakRef;

    public LoadRebusDataTask(LoadingRebusDataListener loadingRebusDataListener, Context context) {
        mLoadingRebusDataCallbackWeakRef = new WeakReference<>(loadingRebusDataListener);
        mContextWeakRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (checkListener()) {
            mLoadingRebusDataCallbackWeakRef.get().onStartLoadingRebusData();
        }
    }

    @Override
    protected AppError doInBackground(Void... params) {
        AppError error = null;

        if (mContextWeakRef != null && mContextWeakRef.get() != null) {
            Context context = mContextWeakRef.get();

            InputStream dataInputStream = null;

            // Set to null because the compiler can't prove the base-locale try assigned it before
            // the read guarded by baseLocaleError.
            Reader dataReader = null;
            final AssetManager assetManager = context.getAssets();
            final Gson gson = new Gson();
            // Starts empty: only rebus data from the two locale files and the derived link rows
            // are added to it here.
            final DataJson dataJson = new DataJson();

            int localeIdSelected = GameSettingsManager.getIdGameLocale();
            Log.d("KR", "localeIdSelected: " + localeIdSelected);

            // No valid locale stops the load with NoLocaleSelected before any file is opened.
            if (localeIdSelected == GameSettingsManager.INVALID_LOCALE_ID) {
                error = new NoLocaleSelected();

            } else {

                // Load Base Locale (Parent)
                boolean baseLocaleError = false;
                int baseLocaleIdSelected = GameSettingsManager.getBaseIdGameLocale();
                // A missing base locale file only sets baseLocaleError; the selected locale file
                // is still read.
                try {
                    Log.d("KR", "localeIdSelected: " + baseLocaleIdSelected);
                    dataInputStream = assetManager.open(String.format(Locale.US, DATA_PATH, baseLocaleIdSelected));
                    dataReader = new InputStreamReader(dataInputStream);

                } catch (IOException e) {
                    e.printStackTrace();
                    baseLocaleError = true;
                }

                if (!baseLocaleError) {
                    final DataJson dataParentLocaleJson = gson.fromJson(dataReader, DataJson.class);
                    AppUtils.close(dataReader);

                    if (dataParentLocaleJson.getRebusData().size() > 0) {
                        dataJson.addRebusParentLocaleData(dataParentLocaleJson.getRebusData());
                    }
                }

                // Load Locale Data
                try {
                    Log.d("KR", "Read file data with locale: " + localeIdSelected);
                    // Locale.US keeps the id in ASCII digits; locale 4 opens data/data_4.json, and
                    // if it can't be opened the task returns DataFileNotOpen with nothing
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

                // Each phoneme id becomes a row of rebus id, phoneme id and its index in the list,
                // so phonemes [9, 2, 9] of rebus 1 give (1, 9, 0), (1, 2, 1), (1, 9, 2), and
                // repeated phonemes stay distinct by position.
                for (RebusJson rebu : dataJson.getRebusData()) {

                    int i = 0;
                    for (Integer phonemeId : rebu.getPhoneme()) {
                        RebusPhonemeJson rebusPhoneme = new RebusPhonemeJson(rebu.getId(), phonemeId, i);
                        dataJson.addRebusPhoneme(rebusPhoneme);
                        i++;
                    }
                }

                // Any exception becomes InsertDataError, which also blocks the version write in
                // onPostExecute.
                try {

                    insertRebusData(context, dataJson);

                } catch (Exception e) {
                    e.printStackTrace();
                    error = new InsertDataError();
                }

            }

        } else {
            error = new ContextLost();
        }

        return error;
    }

    @Override
    protected void onPostExecute(AppError error) {
        super.onPostExecute(error);

        DebugUtils.exportDatabase("krDatabase.db");

        // With no up-to-date check in this task, every successful run rewrites the version.
        if (error == null) {
            DatabaseManager.setDataVersionInDB(DBHelper.DATABASE_VERSION);
        }

        if (checkListener()) {

            if (error != null) {
                mLoadingRebusDataCallbackWeakRef.get().onErrorLoadingRebusData(error);

            } else {
                mLoadingRebusDataCallbackWeakRef.get().onFinishLoadingRebusData();
            }
        }
    }

    /**
     * Only the rebus and rebus-phoneme lists are cleared after insertion, the ones this task
     * fills; a throwing insert skips the clearing.
     */
    private void insertRebusData(Context context, DataJson dataJson) {

        DatabaseManager.insertAllData(context, dataJson);

        ///// CLEAN LIST /////
        dataJson.clearRebusData();
        dataJson.clearRebusPhonemeData();
    }

    private boolean checkListener() {
        return (mLoadingRebusDataCallbackWeakRef != null && mLoadingRebusDataCallbackWeakRef.get() != null);
    }
}
