// Stand-in for the analytics campaign receiver: it logs the referrer it is handed and sends it
// nowhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTracking", "referrer: " + intent.getStringExtra("referrer"));
    }
}
