/*
 * InAppActivity serves listing details from billing and refreshes the open store dialog afterward.
 */
package com.lanrevio.kezako.rebus.callback;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public interface GetInAppPriceListener {

    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds);
    public void onGetInAppPriceFinished();
}
