package com.qualevel.gamesdk.function.billing.gp.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as Play's getSkuDetails lists them (a JSON text per product).
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mPriceMicros;
    private final String mCurrencyCode;

    /**
     * Invalid JSON throws; querySkuDetails lets it through, so the whole query fails as a bad
     * response.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        // Missing price fields read as "".
        mPriceMicros = o.optString("price_amount_micros");
        mCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    /** The price in millionths of the currency unit, as text (0.99 is "990000"). */
    public String getPriceMicros() {
        return mPriceMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    /** The JSON text Play gave for this product. */
    public String getJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
