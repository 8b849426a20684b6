/*
 * Receives a broadcast and passes the same context and intent, in turn, to a new Google Analytics
 * campaign tracking receiver and then to a Google conversion tracking install receiver, so one
 * registered receiver feeds both libraries.
 */
package com.lanrevio.kezako.rebus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CustomInstallReferrer extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);

        InstallReceiver installReceiver = new InstallReceiver();
        installReceiver.onReceive(context, intent);
    }
}
