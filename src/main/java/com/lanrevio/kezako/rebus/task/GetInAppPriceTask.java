/*
 * Loads store prices in the background: it collects every product id key from InAppManager's id
 * map, asks the listener for their listing details, and caches the currency, price value and price
 * text of each returned entry in InAppManager. The listener then reads that cache after
 * onGetInAppPriceFinished, since the task result itself is always null.
 */
package com.lanrevio.kezako.rebus.task;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.SkuDetails;
import com.lanrevio.kezako.rebus.callback.GetInAppPriceListener;
import com.lanrevio.kezako.rebus.manager.InAppManager;
import com.lanrevio.kezako.rebus.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetInAppPriceTask extends AsyncTask<Void, Void, Map<String, SkuDetails>> {

    private WeakReference<GetInAppPriceListener> mGetInAppPriceListenerWeakRef;

    public GetInAppPriceTask(GetInAppPriceListener getInAppPriceListener) {
        mGetInAppPriceListenerWeakRef = new WeakReference<>(getInAppPriceListener);
    }

    @Override
    protected Map<String, SkuDetails> doInBackground(final Void... params) {
        // Presized to the number of ids being copied.
        ArrayList<String> productIdArrayList = new ArrayList<>(InAppManager.getInAppIdValueMap().size());

        for (Map.Entry<String, Integer> entry : InAppManager.getInAppIdValueMap().entrySet()) {
            productIdArrayList.add(entry.getKey());
        }

        if (checkListener()) {
            final List<SkuDetails> skuDetailsList = mGetInAppPriceListenerWeakRef.get().getPurchaseListingDetails(productIdArrayList);
            // A null list caches nothing, and the finish callback still fires.
            if (skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    AppLog.d("skuDetails.priceValue: " + skuDetails.priceValue);
                    InAppManager.cacheSkuDetails(skuDetails.productId, skuDetails.currency, skuDetails.priceValue, skuDetails.priceText);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Map<String, SkuDetails> stringSkuDetailsMap) {
        super.onPostExecute(stringSkuDetailsMap);

        // Fires whether or not any prices were cached, as long as the listener is still alive.
        if (checkListener()) {
            mGetInAppPriceListenerWeakRef.get().onGetInAppPriceFinished();
        }
    }

    private boolean checkListener() {
        return (mGetInAppPriceListenerWeakRef != null && mGetInAppPriceListenerWeakRef.get() != null);
    }
}
