/*
 * Sends the store's INSTALL_REFERRER broadcast with a referrer extra and checks that both the
 * CampaignTracking and InstallReceiver receivers get it. Each receiver logs one line holding the
 * referrer under its own tag. The idle lets the broadcast be delivered before the logs are read.
 */
package com.lanrevio.kezako.rebus.receiver;

import android.content.Intent;

import com.lanrevio.kezako.rebus.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

public class InstallReferrerTest extends AppTestCase {

    @Test
    public void theStoresReferrerReachesTheCampaignAndConversionReceivers() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        idle(100);

        for (String receiver : new String[]{"CampaignTracking", "InstallReceiver"}) {
            // Exactly one entry per tag shows that each receiver handled the broadcast once.
            assertEquals(receiver, 1, ShadowLog.getLogsForTag(receiver).size());
            assertEquals("referrer: utm_source=test", ShadowLog.getLogsForTag(receiver).get(0).msg);
        }
    }
}
