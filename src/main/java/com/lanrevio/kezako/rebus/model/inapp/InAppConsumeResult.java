package com.lanrevio.kezako.rebus.model.inapp;

/**
 * Result of a consume call at the store for one purchase.
 */
public class InAppConsumeResult {

    private boolean mIsConsume;
    private String mProductId;

    public InAppConsumeResult(boolean isConsume, String productId, String orderId) {
        mIsConsume = isConsume;
        mProductId = productId;
    }

    public boolean isConsume() {
        return mIsConsume;
    }

    public String getProductId() {
        return mProductId;
    }
}
