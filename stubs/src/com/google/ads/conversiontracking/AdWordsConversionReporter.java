// Stand-in for the AdWords conversion-tracking service, which can't be had here: conversions are
// written to the log and sent nowhere.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              String currencyCode, boolean isRepeatable) {
        Log.d("AdWordsConversion", conversionId + " " + label + " " + value + " " + currencyCode + " " + isRepeatable);
    }
}
