// Stand-in for the in-app billing library's price details of one product, read from the store's
// JSON answer.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    public final String productId;
    public final String currency;
    public final Double priceValue;
    public final String priceText;

    public SkuDetails(JSONObject source) throws JSONException {
        productId = source.getString("productId");
        currency = source.getString("price_currency_code");
        priceValue = source.getLong("price_amount_micros") / 1000000d;
        priceText = source.getString("price");
    }
}
