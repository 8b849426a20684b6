/*
 * Handles hint packs sold in-app: product ids, titles, hint counts, toast drawables and purchase
 * consumption. consumeInApp credits hints through PlayerManager, marks the user as paid, then
 * reports to Facebook and AdWords using the price and currency that cacheSkuDetails stored in the
 * app preferences. cacheSkuDetails must run for a product before its purchase is consumed for the
 * analytics to carry a price. getPriceReductionForTheLastItem derives an undiscounted price for
 * the largest pack from the cached price of the smallest.
 */
package com.lanrevio.kezako.rebus.manager;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.util.AppLog;

import java.util.HashMap;

/**
 *
 * Class managing InApp
 */

public class InAppManager
{

    /**
     * Each tier id is this prefix followed by ".tier_N".
     */
    public static final String PREFIX_INAPP_ID_HINTS = "com.lanrevio.kezako.rebus.products.hints";
    public static final String INAPP_ID_HINTS_TIER_1 = String.format("%s.tier_1", PREFIX_INAPP_ID_HINTS);
    public static final String INAPP_ID_HINTS_TIER_2 = String.format("%s.tier_2", PREFIX_INAPP_ID_HINTS);
    public static final String INAPP_ID_HINTS_TIER_3 = String.format("%s.tier_3", PREFIX_INAPP_ID_HINTS);
    public static final String INAPP_ID_HINTS_TIER_4 = String.format("%s.tier_4", PREFIX_INAPP_ID_HINTS);
    public static final String INAPP_ID_HINTS_TIER_5 = String.format("%s.tier_5", PREFIX_INAPP_ID_HINTS);

    /**
     * Resolved from resources when the class is first loaded, so AppController.getInstance() must
     * exist by then, and the titles keep the language active at that moment.
     */
    public static final String TITLE_HINTS_TIER_1 = AppController.getInstance().getString(R.string.title_hint_tier_1);
    public static final String TITLE_HINTS_TIER_2 = AppController.getInstance().getString(R.string.title_hint_tier_2);
    public static final String TITLE_HINTS_TIER_3 = AppController.getInstance().getString(R.string.title_hint_tier_3);
    public static final String TITLE_HINTS_TIER_4 = AppController.getInstance().getString(R.string.title_hint_tier_4);
    public static final String TITLE_HINTS_TIER_5 = AppController.getInstance().getString(R.string.title_hint_tier_5);

    /**
     * Hints granted per pack, linked to the product ids through mInAppIdValueMap.
     */
    public static final int VALUE_HINTS_TIER_1 = 4;
    public static final int VALUE_HINTS_TIER_2 = 12;
    public static final int VALUE_HINTS_TIER_3 = 30;
    public static final int VALUE_HINTS_TIER_4 = 75;
    public static final int VALUE_HINTS_TIER_5 = 200;
    public static final float PRICE_WHITOUT_DISCOUNT_HINTS_TIER_1 = 0.0f;
    public static final float PRICE_WHITOUT_DISCOUNT_HINTS_TIER_2 = 0.0f;
    public static final float PRICE_WHITOUT_DISCOUNT_HINTS_TIER_3 = 0.0f;
    public static final float PRICE_WHITOUT_DISCOUNT_HINTS_TIER_4 = 0.0f;
    public static final float PRICE_WHITOUT_DISCOUNT_HINTS_TIER_5 = 49.50f;
    public static final int PERCENT_HINTS_TIER_1 = 0;
    public static final int PERCENT_HINTS_TIER_2 = 0;
    public static final int PERCENT_HINTS_TIER_3 = 50;
    public static final int PERCENT_HINTS_TIER_4 = 80;
    public static final int PERCENT_HINTS_TIER_5 = 150;

    /**
     * Product id to hint count; built on first use and shared by every caller.
     */
    private static HashMap<String, Integer> mInAppIdValueMap;

    public static final String PREF_IS_PAID_USER = "is_paid_user";

    private static void initInAppIdValueMap()
    {
        if (mInAppIdValueMap == null)
        {
            mInAppIdValueMap = new HashMap<String, Integer>(5);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_1, VALUE_HINTS_TIER_1);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_2, VALUE_HINTS_TIER_2);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_3, VALUE_HINTS_TIER_3);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_4, VALUE_HINTS_TIER_4);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_5, VALUE_HINTS_TIER_5);
        }
    }

    /**
     * Returns the map itself, not a copy, so changes made by a caller also affect consumeInApp.
     */
    public static HashMap<String, Integer> getInAppIdValueMap()
    {
        InAppManager.initInAppIdValueMap();
        return mInAppIdValueMap;
    }

    public static int getResourceIconForProductId(String productId)
    {
        // Matching ignores case; productId must not be null. An id that matches no tier gives -1.
        if (productId.equalsIgnoreCase(InAppManager.INAPP_ID_HINTS_TIER_1))
        {
            return R.drawable.bg_toast_pack1;
        }
        else if(productId.equalsIgnoreCase(InAppManager.INAPP_ID_HINTS_TIER_2))
        {
            return R.drawable.bg_toast_pack2;
        }
        else if(productId.equalsIgnoreCase(InAppManager.INAPP_ID_HINTS_TIER_3))
        {
            return R.drawable.bg_toast_pack3;
        }
        else if(productId.equalsIgnoreCase(InAppManager.INAPP_ID_HINTS_TIER_4))
        {
            return R.drawable.bg_toast_pack4;
        }
        else if(productId.equalsIgnoreCase(InAppManager.INAPP_ID_HINTS_TIER_5))
           {
               return R.drawable.bg_toast_pack5;
           }
        return -1;
    }

    public static void consumeInApp(final String pProductId)
    {
        // Value
        InAppManager.initInAppIdValueMap();
        // An id missing from the map makes get return null, so this line throws before any hints
        // are credited.
        int valueToConsume = mInAppIdValueMap.get(pProductId).intValue();

        // Retrieve hints
        PlayerManager.creditHints(valueToConsume);

        // Set paid user
        InAppManager.setPaidUser();

        // Analytics
        FacebookAnalyticsManager.logPurchase(pProductId,  getPriceFromCache(pProductId), getCurrencyFromCache(pProductId));
        // Both AdWords reports are sent on every purchase; the first-purchase label relies on
        // being non-repeatable.
        AdmobConversionManager.reportFirstInAppPurchase(getPriceFromCache(pProductId), getCurrencyFromCache(pProductId));
        AdmobConversionManager.reportInAppPurchase(getPriceFromCache(pProductId), getCurrencyFromCache(pProductId));

    }

    /**
     * Each product gets three keys, such as "price_value_<id>"; the price is narrowed to float,
     * and a single commit writes all three.
     */
    public static void cacheSkuDetails(final String pProductId, final String pCurrency, final double pPrice, final String pPriceText)
    {
        AppController.editorApp.putString(String.format("currency_%s", pProductId), pCurrency);
        AppController.editorApp.putFloat(String.format("price_value_%s", pProductId), (float)pPrice);
        AppController.editorApp.putString(String.format("price_text_%s", pProductId), pPriceText);
        AppController.editorApp.commit();
    }

    public static String getPriceReductionForTheLastItem()
    {
        float priceFirstItem = InAppManager.getPriceFromCache(INAPP_ID_HINTS_TIER_1);
        // Example: a tier-1 price of 0.99 for 4 hints gives 0.2475 per hint; times 200 that is
        // 49.50, displayed as "49.50EUR" when the cached currency is "EUR".
        float unitPriceFirstItem = priceFirstItem / (float)VALUE_HINTS_TIER_1;
        float priceLastItemWithoutDiscount = unitPriceFirstItem * (float)VALUE_HINTS_TIER_5;
        String priceLastItemWithoutDicountToDisplay = null;

        AppLog.d("priceFirstItem: " + priceFirstItem + " - unitPriceFirstItem: " + unitPriceFirstItem + " - priceLastItemWithoutDiscount: " + priceLastItemWithoutDiscount);
        // With no cached tier-1 price the product is 0, and null is returned. %.2f follows the
        // default locale, so the separator may be a comma.
        if (priceLastItemWithoutDiscount != 0.0f)
        {
            priceLastItemWithoutDicountToDisplay = String.format("%.2f%s", priceLastItemWithoutDiscount, getCurrencyFromCache(INAPP_ID_HINTS_TIER_1));
            AppLog.d("reduction prix: " + priceLastItemWithoutDicountToDisplay);
        }
        return priceLastItemWithoutDicountToDisplay;
    }

    public static String getPriceTextFromCache(final String pProductId)
    {
        // Falls back to the "buy" label when no price text has been cached.
        return AppController.prefsApp.getString(String.format("price_text_%s", pProductId), AppController.getInstance().getString(R.string.store_lbl_buy));
    }

    public static float getPriceFromCache(final String pProductId)
    {
        // 0.0f when not cached, which logPurchase treats as a reason to log nothing.
        return AppController.prefsApp.getFloat(String.format("price_value_%s", pProductId), 0.0f);
    }

    public static String getCurrencyFromCache(final String pProductId)
    {
        return AppController.prefsApp.getString(String.format("currency_%s", pProductId), null);
    }

    public static boolean isPaidUser()
    {
        return AppController.prefsApp.getBoolean(PREF_IS_PAID_USER, false);
    }

    private static void setPaidUser()
    {
        // Writes only when the flag is not yet set, which avoids a needless commit.
        if (!isPaidUser())
        {
            AppController.editorApp.putBoolean(PREF_IS_PAID_USER, true).commit();
        }
    }

    public static String getGGKey()
    {
        // With no format specifiers, String.format returns the text unchanged.
        return String.format("YOUR_GOOGLE_PLAY_LICENSE_KEY");
    }

}
