/*
 * InAppActivity consumes through its billing processor, then shows a toast and refreshes the
 * hints.
 */
package com.lanrevio.kezako.rebus.callback;

import com.lanrevio.kezako.rebus.model.inapp.InAppConsumeResult;

public interface ConsumeInAppListener {

    public boolean consumePurchase(String productId);
    public void onPurchaseConsumed(InAppConsumeResult result);
}
