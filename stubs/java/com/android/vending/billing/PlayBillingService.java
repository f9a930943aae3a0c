// Stand-in for the Play Store's in-app billing v3 service: answers from the catalogue in
// play_catalog.json (stubs/data), keeps owned purchases in memory and consumes them. Its purchase
// screen ends as "user cancelled" unless setPaying(true) was called.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only type "inapp" at API version 3 or later answers OK; "subs" gets BILLING_UNAVAILABLE here,
 * whereas the Play Store's v3 service also supports subscriptions.
 */
public class PlayBillingService extends IInAppBillingService.Stub {

    /** Action of the purchase screen the buy intent opens. */
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3,
            ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> catalog = new LinkedHashMap<String, JSONObject>();
    /** Owned purchases by SKU: {purchase data, signature, purchase token}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private boolean paying;
    private int buyIntents;
    private int orders;

    public PlayBillingService(Context context) {
        this.context = context;
        try (InputStream in = PlayBillingService.class.getClassLoader()
                .getResourceAsStream("play_catalog.json")) {
            JSONArray items = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONArray("products");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                catalog.put(item.getString("productId"), item);
            }
        } catch (Exception e) {
            throw new IllegalStateException("play_catalog.json unreadable", e);
        }
    }

    /** Whether the purchase screen pays (true) or ends as cancelled by the user (false). */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
            Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            JSONObject item = catalog.get(sku);
            if (item == null) {
                continue;
            }
            long micros = item.optLong("price_amount_micros");
            String currency = item.optString("price_currency_code");
            try {
                details.add(new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("price", String.format(Locale.US, "%s %.2f", currency, micros / 1000000.0))
                        .put("price_amount_micros", micros)
                        .put("price_currency_code", currency)
                        .put("title", item.optString("title"))
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        Bundle answer = new Bundle();
        int code = !"inapp".equals(type) ? BILLING_UNAVAILABLE
                : !catalog.containsKey(sku) ? ITEM_UNAVAILABLE
                : owned.containsKey(sku) ? ITEM_ALREADY_OWNED : OK;
        answer.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            Intent screen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++buyIntents,
                    screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue()[0]);
            signatures.add(e.getValue()[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName,
            String purchaseToken) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            if (e.getValue()[2].equals(purchaseToken)) {
                owned.remove(e.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    /**
     * The purchase screen a buy intent opens: the result data it returns. Unpaid it returns
     * RESPONSE_CODE 1 (user cancelled); paying, the item becomes owned and the data carries the
     * purchase (with the developer payload of the buy intent) and its signature.
     */
    public synchronized Intent purchaseScreen(Intent buyIntent) {
        Intent result = new Intent();
        String sku = buyIntent.getStringExtra("sku");
        if (!paying) {
            return result.putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        if (owned.containsKey(sku)) {
            return result.putExtra("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        }
        long time = System.currentTimeMillis();
        orders++;
        String token = "token." + sku + "." + orders + "." + time;
        String data;
        try {
            data = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.3300-%04d-%d", orders, time % 100000))
                    .put("packageName", buyIntent.getStringExtra("packageName"))
                    .put("productId", sku)
                    .put("purchaseTime", time)
                    .put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = sign(data);
        owned.put(sku, new String[] {data, signature, token});
        return result.putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /** Stand-in signature: a SHA-256 digest of the data in Base64, not Play's RSA signature. */
    private static String sign(String data) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
