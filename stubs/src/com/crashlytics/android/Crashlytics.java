// Stand-in for the Crashlytics crash-report service, which can't be had here: keys are written to
// the log and reported nowhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + " = " + value);
    }
}
