// Stand-in for the in-app billing library: billing is a store service that can't be had here.
// It connects, but answers unpaid: no price details come back, no purchase completes and nothing
// is consumed.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    protected final IBillingHandler mHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        mHandler = handler;
    }

    public void initialize() {
        mHandler.onBillingInitialized();
    }

    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIdList) {
        return null;
    }

    public boolean purchase(Activity activity, String productId) {
        return false;
    }

    public boolean consumePurchase(String productId) {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
