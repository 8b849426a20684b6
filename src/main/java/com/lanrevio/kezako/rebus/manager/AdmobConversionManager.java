/*
 * Reports in-app purchases to AdWords conversion tracking, sending the price as text together with
 * the currency code. InAppManager.consumeInApp calls both methods, one after the other, for every
 * consumed purchase.
 */
package com.lanrevio.kezako.rebus.manager;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.lanrevio.kezako.rebus.AppController;

/**
 *
 * Class managing Admob report
 */

public class AdmobConversionManager
{

    public static void reportFirstInAppPurchase(final float pPriceItem, final String pCurrencyCode)
    {
        // With isRepeatable false, the reporter counts this label only once, even though it is
        // called on every purchase.
        AdWordsConversionReporter.reportWithConversionId(AppController.getInstance(), "YOUR_CONVERSION_ID"/* conversionId */, "YOUR_CONVERSION_LABEL_FIRST_PURCHASE"/* label */, String.valueOf(pPriceItem)/* value */, pCurrencyCode /* pCurrency */, false /* isRepeatable */);
    }

    public static void reportInAppPurchase(final float pPriceItem, final String pCurrencyCode)
    {
        // With isRepeatable true, every call counts as a separate conversion.
        AdWordsConversionReporter.reportWithConversionId(AppController.getInstance(), "YOUR_CONVERSION_ID"/* conversionId */, "YOUR_CONVERSION_LABEL_PURCHASE"/* label */, String.valueOf(pPriceItem)/* value */, pCurrencyCode /* pCurrency */, true /* isRepeatable */);
    }

}
