/*
 * Runs one Google Play in-app purchase inside a title-less activity and reports the outcome
 * through the SDK's PURCHASE callback. onCreate reads the purchase extras and starts billing
 * setup, and setup success triggers an inventory query. If any purchases are still owned, they are
 * consumed and delivered instead of buying. Otherwise the order is submitted to the store server,
 * whose order ID becomes the developer payload of the purchase flow. A finished purchase is
 * consumed, then posted with its signed data to the callback endpoint. purchaseBundle is shared
 * mutable state that each step extends and posts, and purchaseException finishes the activity and
 * reports code 0 on any failure.
 */
package com.qualevel.gamesdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.qualevel.gamesdk.callback.SDKCallbackInstance;
import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.HttpRequestEntity;
import com.qualevel.gamesdk.data.RequestModel;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.function.billing.gp.lib.IabHelper;
import com.qualevel.gamesdk.function.billing.gp.lib.IabResult;
import com.qualevel.gamesdk.function.billing.gp.lib.Inventory;
import com.qualevel.gamesdk.function.billing.gp.lib.Purchase;
import com.qualevel.gamesdk.function.billing.gp.lib.SkuDetails;
import com.qualevel.gamesdk.net.DoRequestUtils;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.view.MaterialDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GooglePlayV3Activity extends Activity {

    private static final String TAG = GooglePlayV3Activity.class.getSimpleName();
    /**
     * Starts as the intent extras and is reused as the body of both server requests, so keys added
     * for the submit call are still present when the goods callback request is built.
     */
    private Bundle purchaseBundle;
    /**
     * Built with String.valueOf, so a missing "productId" extra becomes the text "null" rather
     * than a null reference.
     */
    private String purchaseSku;
    /**
     * Set only for the delivery that finishes the activity, and returned as "productId" in the
     * success map.
     */
    private String callbackSku;

    /**
     * Stays null when no billing key is configured, and turns true only after setup succeeds;
     * onDestroy reads it to decide whether the helper is disposed.
     */
    private AtomicBoolean iabSetupStatus = null;

    /**
     * Most recently built goods request, kept so the network-error dialog can resend it unchanged.
     */
    private HttpRequestEntity sendGoodEntity;
    private IabHelper mIabHelper;

    // Step 1. Set up the in-app billing helper.
    IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {

        @Override
        public void onIabSetupFinished(IabResult result) {
            // Setup failure uses code 10003, the same code onCreate reports for a missing key.
            if (result.isFailure()) {
                Log.d(TAG, "---onIabSetupFinished---" + result.getMessage());
                purchaseException(10003, result.getMessage(), true);
            } else {
                iabSetupStatus.compareAndSet(false, true);
                // Step 2. Query owned purchases and product details.
                ArrayList<String> skuList = new ArrayList<String>();
                // The list holds only the requested SKU, so the details lookup later in the query
                // listener can find it under purchaseSku.
                skuList.add(purchaseSku);
                try {
                    mIabHelper.queryInventoryAsync(true, skuList, null,
                            queryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // When another async operation is running, the activity closes without any
                    // purchase callback being sent.
                    finish();
                    e.printStackTrace();
                }
            }
        }
    };

    IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                                                 Inventory inv) {
            if (result.isFailure()) {
                Log.d(TAG,
                        "---onQueryInventoryFinished---result:"
                                + result.getMessage());
                purchaseException(10004, result.getMessage(), true);
            } else {
                // Holds every owned purchase, not only purchaseSku, so any leftover item diverts
                // this run away from buying.
                List<Purchase> purchasedList = inv.getAllPurchases();
                Log.d(TAG, "-----onQueryInventoryFinished----" + purchasedList.toString());

                int size = purchasedList.size();
                // Example: one unconsumed item from an earlier run gives size 1, so it is consumed
                // and delivered, and no new purchase flow starts.
                if (size > 0) {
                    Log.d(TAG, "-----onQueryInventoryFinished----" + purchasedList.size());
                    // Consume the purchases that are still owned instead of
                    // starting a new purchase.
                    try {
                        mIabHelper.consumeAsync(purchasedList,
                                consumeMultiListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        finish();
                        e.printStackTrace();
                    }
                    // Skips order submission; the consume-multi listener takes over from here.
                    return;
                }

                // Step 3. Submit the order to the server to get an order ID.
                String localCurrency = "";
                String localMoney = "";
                SkuDetails skuDetails = inv.getSkuDetails(purchaseSku);
                Log.d(TAG,"---skuDetails---:"+skuDetails);
                if (null != skuDetails) {
                    localCurrency = skuDetails.getCurrencyCode();
                    // Price in micros as text, for example a price of 0.99 gives "990000".
                    localMoney = skuDetails.getPriceMicros();
                }

                String time = CommonUtils.getSystemTimeMillis();
                String userId = UserInformation.getInstance().getUserId();
                String scretKey = AtlasGameSDK
                        .reflectSDKConfigValue("SECRETKEY");
                String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
                String productId = AtlasGameSDK
                        .reflectSDKConfigValue("PRODUCTID");
                String serverId = purchaseBundle
                        .getString("serverId");
                String cpOrderId = purchaseBundle
                        .getString("cpOrderId");
                String productPlanId = purchaseBundle
                        .getString("productId");

                // Fields are joined without separators in this fixed order, and the server must
                // rebuild the same string from the posted fields to check the hash.
                String sign = scretKey + productId + serverId
                        + loginAccount + productPlanId + cpOrderId
                        + localMoney + localCurrency + time;

                // MD5 of the joined string, posted as "sign" together with the same timeStamp so
                // both sides hash the same time value.
                String encryptionSign = CommonUtils.getMd5EncryptionStr(sign);

                purchaseBundle.putString("loginAccount", loginAccount);
                purchaseBundle.putString("userId", userId);
                purchaseBundle.putString("localMoney", localMoney);
                purchaseBundle.putString("localCurrency", localCurrency);
                purchaseBundle.putString("sign", encryptionSign);
                purchaseBundle.putString("timeStamp", time);
                // gameId carries the configured PRODUCTID, while the bundle's own "productId" key
                // keeps the game's plan ID read above.
                purchaseBundle.putString("gameId", productId);
                purchaseBundle.putString("gameCode", AtlasGameSDK
                        .reflectSDKConfigValue("GAMECODE"));

                HttpRequestEntity bean = new HttpRequestEntity(purchaseBundle);
                Log.d(TAG,"---HttpRequestEntity---:"+ bean);
                // The reply goes to orderCallback, which launches the purchase flow only on a
                // successful result.
                DoRequestUtils
                        .doRequest(GooglePlayV3Activity.this,
                                orderCallback,
                                new RequestModel(Constant.PHP_STORE_URL
                                        + "google_play/submit", GooglePlayV3Activity.this,
                                        bean), true);
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isFailure()) {
                // A cancelled purchase is reported as a user cancel.
                if (result.getResponse() == 1
                        || result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    purchaseException(10000, "User Cancled", true);
                } else {
                    purchaseException(10005, result.getMessage(), true);
                }
                return;
            }

            try {
                // Goods are requested only after consumption succeeds, through
                // consumeFinishedListener.
                mIabHelper.consumeAsync(info, consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                finish();
                e.printStackTrace();
            }
        }

    };

    // Called when a single purchase has been consumed
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isFailure()) {
                // A failed consume ends the activity with code 10006, and no delivery request is
                // sent.
                purchaseException(10006, result.getMessage(), true);
            } else {
                // A single new purchase is always the last one, so its delivery finishes the
                // activity and reports success.
                asyncRequestSendGoods(purchase, true);
            }
        }
    };

    IabHelper.OnConsumeMultiFinishedListener consumeMultiListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases,
                                           List<IabResult> results) {
            // Results and purchases are read by the same index, so entry i of each describes the
            // same item.
            final int size = results.size();
            for (int i = 0; i < size; i++) {
                IabResult result = results.get(i);
                if (result.isFailure()) {
                    // A failed consume is only logged; that item is not delivered in this run.
                    Log.d(TAG, "OnConsumeMultiFinishedListener----"
                            + purchases.get(i).toString());
                } else {
                    Log.d(TAG, "OnConsumeMultiFinishedListener----"
                            + "consume finished:"
                            + purchases.get(i).getSku());
                    Purchase purchase = purchases.get(i);
                    // Only the purchase at the last index of results passes isLastPurchase true,
                    // so only that one finishes the activity and reports success. If that last
                    // consume fails, no entry passes true and the activity stays open with no
                    // success callback.
                    boolean isLastPurchase = (i == size - 1);
                    asyncRequestSendGoods(purchase, isLastPurchase);
                }
            }
        }
    };

    NetUtil.DataCallback<JSONObject> orderCallback=  new NetUtil.DataCallback<JSONObject>() {

        @Override
        public void callbackSuccess(JSONObject paramObject) {

            // optInt returns 0 when "result" is absent, so a reply without it takes the failure
            // branch.
            if (1 == paramObject.optInt("result")) {
                String orderId = paramObject.optJSONObject("data").optString(
                        "orderId");
                // When the helper was disposed or cleared in onDestroy, nothing is launched and no
                // callback is sent.
                if (null != mIabHelper && !mIabHelper.mDisposed) {
                    System.out.println("-----mDisposed:" + mIabHelper.mDisposed);
                    try {

                        // The order ID is passed as developer payload and is
                        // returned with the purchase for dispatching the goods.
                        mIabHelper.launchPurchaseFlow(GooglePlayV3Activity.this,
                                purchaseSku, 188, purchaseFinishedListener,
                                orderId);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        finish();
                        e.printStackTrace();
                    }
                }
            } else {
                // The server's message is shown and reported without the bracketed code prefix.
                CommonUtils.showToast(GooglePlayV3Activity.this, paramObject.optString("msg"));
                Log.d(TAG, "获取order id 失败");
                purchaseException(10002, paramObject.optString("msg"), false);
            }
        }

        @Override
        public void callbackError(String error) {
            CommonUtils.showToast(GooglePlayV3Activity.this, error);
            // Network failures report code 10001 with the prefix.
            purchaseException(10001, error, true);
        }

    };

    NetUtil.DataCallback<JSONObject> sendGoodsCallback = new NetUtil.DataCallback<JSONObject>() {

        @Override
        public void callbackSuccess(JSONObject paramObject) {

            // Delivers goods for an item that is not the last one, so success neither finishes the
            // activity nor calls back.
            int retValue = paramObject.optInt("result");

            if (1 == retValue) {
                Log.d(TAG, "发货成功");
                // Report the first successful purchase to AdWords only once.
                SharedPreferences sp = getSharedPreferences(
                        "InAppBillingCache", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // A missing key reads as true, so the first success on this install reports the
                // conversion and clears the flag.
                boolean firstPurchase = sp.getBoolean("firstPurchase", true);
                if (firstPurchase) {
                    editor.putBoolean("firstPurchase", false);
                    AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                            AtlasGameSDK
                                    .reflectSDKConfigValue("ADWORDS_APP_ID"),
                            AtlasGameSDK
                                    .reflectSDKConfigValue("ADWORDS_PURCHASE_LABEL"),
                            "1.00", true);
                }
                // commit writes synchronously, and also runs when nothing was changed.
                editor.commit();

            } else {

                // Delivery rejected by the server ends the whole activity with code 10002, even if
                // later items are still pending.
                purchaseException(10002, paramObject.optString("msg"), false);
                Log.d(TAG, "发货失败");
            }
        }

        @Override
        public void callbackError(String error) {
            CommonUtils.showToast(GooglePlayV3Activity.this, error);
            purchaseException(10001, error, true);
        }
    };

    NetUtil.DataCallback<JSONObject> sendGoodsCallbackWithFinish = new NetUtil.DataCallback<JSONObject>() {

        @Override
        public void callbackSuccess(JSONObject paramObject) {

            int retValue = paramObject.optInt("result");

            if (1 == retValue) {
                Log.d(TAG, "发货成功");
                // Report the first successful purchase to AdWords only once.
                SharedPreferences sp = getSharedPreferences(
                        "InAppBillingCache", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                boolean firstPurchase = sp.getBoolean("firstPurchase", true);
                if (firstPurchase) {
                    editor.putBoolean("firstPurchase", false);
                    AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                            AtlasGameSDK
                                    .reflectSDKConfigValue("ADWORDS_APP_ID"),
                            AtlasGameSDK
                                    .reflectSDKConfigValue("ADWORDS_PURCHASE_LABEL"),
                            "1.00", true);
                }
                editor.commit();

                // The activity is finished before the success callback runs, so the game receives
                // the result after the close is requested.
                finish();
                // Return the purchased product ID to the callback interface.
                Map<String, String> purhcaseInfo = new HashMap<String, String>();
                purhcaseInfo.put("productId", callbackSku);
                // Result 1 signals success, and the map carries the SKU of the delivered purchase.
                SDKCallbackInstance
                        .getInstance()
                        .getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE)
                        .onResult(1,
                                purhcaseInfo);
            } else {
                purchaseException(10002, paramObject.optString("msg"), false);
                Log.d(TAG, "发货失败");
            }
        }

        @Override
        public void callbackError(String error) {
            CommonUtils.showToast(GooglePlayV3Activity.this, error);

            // The retry dialog is offered only when a goods request was built; it reuses the
            // stored entity with its original timeStamp and sign.
            if(null != sendGoodEntity) {
                // Touching outside cancels the dialog, and then the activity stays open with no
                // callback sent.
                final MaterialDialog mMaterialDialog = new MaterialDialog(GooglePlayV3Activity.this);
                mMaterialDialog.setTitle(ResourceMan.getStringId("sdk_network_error_text"))
                        .setCanceledOnTouchOutside(true)
                        .setMessage(ResourceMan.getStringId("sdk_network_error_content"))
                        .setPositiveButton(ResourceMan.getStringId("network_retry_text"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The retry uses this same callback, so a second network error
                                // shows the dialog again and a success finishes as usual.
                                DoRequestUtils
                                        .doRequest(GooglePlayV3Activity.this,
                                                sendGoodsCallbackWithFinish,
                                                new RequestModel(Constant.PHP_STORE_URL
                                                        + "google_play/callback", GooglePlayV3Activity.this,
                                                        sendGoodEntity), true);
                                mMaterialDialog.dismiss();
                            }
                        });

                mMaterialDialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any content is added, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // This bundle is the one mutated and posted throughout the flow.
        purchaseBundle = intent.getExtras();
        purchaseSku = String.valueOf(purchaseBundle.get("productId"));

        String googleKey = AtlasGameSDK
                .reflectSDKConfigValue("GOOGLE_API_KEY");

        // Without a key, the helper is never created, so onDestroy and orderCallback both skip it
        // through their null checks.
        if (TextUtils.isEmpty(googleKey)) {
            Log.d(TAG, "------onCreate--------reflectValueSDKConfigValue:"
                    + "GOOGLE_API_KEY" + " is null");
            purchaseException(10003, "GOOGLE_API_KEY" + " is null", true);
        } else {
            iabSetupStatus = new AtomicBoolean(false);
            // Setup is asynchronous, so every later step starts from setupListener.
            mIabHelper = new IabHelper(this, googleKey);
            mIabHelper.enableDebugLogging(true);
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mIabHelper.startSetup(setupListener);
        }
    }

    /**
     * Signs one purchase and posts it to the callback endpoint; isLastPurchase chooses between the
     * callback that finishes and reports success and the one that only records the conversion.
     */
    private void asyncRequestSendGoods(Purchase purchasedItem, boolean isLastPurchase) {
        String time = CommonUtils.getSystemTimeMillis();
        String secrectKey = AtlasGameSDK
                .reflectSDKConfigValue("SECRETKEY");
        String purchaseData = purchasedItem.getOriginalJson();
        String dataSignature = purchasedItem.getSignature();
        // The payload is the server order ID set when the flow was launched; leftover purchases
        // carry whatever payload they were bought with.
        String orderId = purchasedItem.getDeveloperPayload();
        // Joined in this order without separators: secret, purchase JSON, signature, order ID,
        // time.
        String encrytionSign = CommonUtils
                .getMd5EncryptionStr(secrectKey
                        + purchaseData + dataSignature + orderId
                        + time);
        // Overwrites the gameId, timeStamp and sign keys left by the submit step, while the
        // submit-only keys stay in the body.
        purchaseBundle.putString("gameId", AtlasGameSDK
                .reflectSDKConfigValue("PRODUCTID"));
        purchaseBundle.putString("timeStamp", time);
        purchaseBundle.putString("sign", encrytionSign);
        purchaseBundle.putString("purchaseData", purchaseData);
        purchaseBundle.putString("dataSignature", dataSignature);
        purchaseBundle.putString("orderId", orderId);
        purchaseBundle.putString("gameCode", AtlasGameSDK
                .reflectSDKConfigValue("GAMECODE"));
        HttpRequestEntity bean = new HttpRequestEntity(purchaseBundle);

        // Overwritten on each call, so after several consumes a retry resends the latest one
        // built.
        this.sendGoodEntity = bean;

        // Only the last purchase finishes the activity and reports success.
        if(isLastPurchase)
        {
            // Set just before the request, so the success callback reads this purchase's SKU.
            callbackSku = purchasedItem.getSku();
            DoRequestUtils
                    .doRequest(GooglePlayV3Activity.this,
                            sendGoodsCallbackWithFinish,
                            new RequestModel(Constant.PHP_STORE_URL
                                    + "google_play/callback", this,
                                    bean), true);
        }
        else {
            DoRequestUtils
                    .doRequest(GooglePlayV3Activity.this,
                            sendGoodsCallback,
                            new RequestModel(Constant.PHP_STORE_URL
                                    + "google_play/callback", this,
                                    bean), true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes only after setup succeeded; clearing the field makes orderCallback's null check
        // skip any late launch.
        if (null != mIabHelper && iabSetupStatus.get()) {
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes the activity, then reports result 0 with the message; when append_code is true the
     * code is prefixed, for example code 10001 and "timeout" give "[10001]timeout".
     */
    private void purchaseException(int code, String msg, boolean append_code) {
        finish();
        // Report the failure to the purchase callback
        Map<String, String> purhcaseInfo = new HashMap<String, String>();
        if (append_code) {
            purhcaseInfo.put("msg", "[" + code + "]" + msg);
        } else {
            purhcaseInfo.put("msg", msg);
        }

        SDKCallbackInstance
                .getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE)
                .onResult(0, purhcaseInfo);
    }

}
