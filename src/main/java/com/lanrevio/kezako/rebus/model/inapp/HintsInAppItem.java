/*
 * Carries what a store screen needs to show one hint product: product id, title, hint count,
 * optional bonus percent, optional undiscounted price and a resource id. The three constructors
 * differ only in which optional values they set, and unset ones stay 0 or null. The subtitle and
 * the price are worked out on each call, from the app's string resource and from InAppManager's
 * cached price text.
 */
package com.lanrevio.kezako.rebus.model.inapp;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.manager.InAppManager;

/**
 * Represent a "Hints" in-app product model.
 */
public class HintsInAppItem {
    protected String mProductId;
    protected int mPercent;
    protected String mTitle;
    protected String mSubTitle;
    protected int mValue;
    protected String mPriceWithoutDiscount;
    protected int mResourceId;

    public HintsInAppItem(
            String productId,
            String title,
            int value,
            int resId) {
        mProductId = productId;
        mTitle = title;
        mSubTitle = getSubTitle();
        mValue = value;
        mResourceId = resId;
    }

    public HintsInAppItem(
            String productId,
            int percent,
            String title,
            int value,
            int resId) {
        mProductId = productId;
        mPercent = percent;
        mTitle = title;
        mSubTitle = getSubTitle();
        mValue = value;
        mResourceId = resId;
    }

    public HintsInAppItem(
            String productId,
            int percent,
            String title,
            int value,
            String priceWithoutDiscount,
            int resId) {
        mProductId = productId;
        mPercent = percent;
        mTitle = title;
        mSubTitle = getSubTitle();
        mValue = value;
        mPriceWithoutDiscount = priceWithoutDiscount;
        mResourceId = resId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPercent() {
        // Any percent that is not positive gives null, including the 0 left by the first
        // constructor. A percent of 20 gives "+20%", because the doubled %% writes a literal
        // percent sign.
        return (mPercent > 0) ? String.format("+%d%%", mPercent) : null;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        // Needs AppController's instance to exist. mValue is the format argument of the
        // store_hints_product_description_format string.
        return AppController.getInstance().getString(R.string.store_hints_product_description_format, mValue);
    }

    public String getPrice() {
        return InAppManager.getPriceTextFromCache(mProductId);
    }

    public String getPriceWithoutDiscount() {
        // Turns both null and an empty price into null, so callers need only one null check.
        return (mPriceWithoutDiscount != null && !mPriceWithoutDiscount.isEmpty()) ? mPriceWithoutDiscount : null;
    }

    public void setPriceWithoutDiscount(String priceWithoutDiscount) {
        mPriceWithoutDiscount = priceWithoutDiscount;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
