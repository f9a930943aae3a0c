/*
 * Wraps Play's billing service at API version 3, for in-app items only. startSetup must report
 * success before any other call, because the other calls use mService directly. A purchase flow
 * counts as a running operation from launchPurchaseFlow until its result reaches
 * handleActivityResult. Query and consume workers post their answers to a Handler created on the
 * calling thread, so that thread needs a Looper. Once disposeWhenFinished has unbound the service,
 * finished workers drop their answers.
 */
package com.qualevel.gamesdk.function.billing.gp.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (v3) helper: binds Play's billing service, queries owned purchases
 * and product details, runs the purchase flow and consumes purchases. Queries and consumes run
 * on a worker thread and report on the thread that started them; only one async operation runs
 * at a time.
 */
public class IabHelper {

    // Play's response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also reported by startSetup when the bind itself fails.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Codes at or below -1000 belong to this helper. getResponseDesc maps them to message index
     * -1000 - code, so -1002 reads entry 2.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Every query, buy and consume here passes this type, so subscriptions are never touched.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = "IabHelper";

    boolean mDebugLog = false;
    boolean mSetupDone = false;
    /** Set once the helper has let go of the service; it can't be used afterwards. */
    public boolean mDisposed = false;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync then disposes.
     */
    boolean mDisposeAfterAsync = false;
    boolean mAsyncInProgress = false;
    /**
     * Name of the running operation, used in the message of the exception thrown when another
     * operation is asked for.
     */
    String mAsyncOperation = "";

    final Context mContext;
    /** The app's public key as given; purchases are not checked against it here, the
     *  signature goes to the game server with the purchase. */
    final String mSignatureBase64;
    /**
     * Null until the service connects, and null again after a disconnect or a dispose.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    /**
     * Request code of the last purchase flow; handleActivityResult ignores results carrying any
     * other code.
     */
    int mRequestCode;
    /**
     * Held between launching the buy intent and receiving its result, and cleared on first
     * delivery so a result is reported only once.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives any activity, so the bound service isn't tied to the
        // activity that created the helper.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** Thrown when an async operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Binds Play's billing service and checks it supports in-app items (v3). */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder is dropped; mSetupDone stays true, and the connection stays
                // registered for dispose to unbind.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // If dispose ran before the connection arrived, the listener is never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // 3 is the billing API version asked for. Any code other than OK, such as 3
                    // (Billing Unavailable), ends setup with that code.
                    int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    // Set only here, so a failed check leaves the helper not set up.
                    mSetupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Without a package the intent is implicit, and newer Android releases refuse implicit
        // intents for service binds; pinning it makes the bind resolve only to Play's own service.
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // No connection was made, so nothing is left for dispose to unbind.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds now, or when the running async operation ends. */
    public synchronized void disposeWhenFinished() {
        // Synchronized with flagStartAsync and flagEndAsync, so the flag cannot change between
        // this check and the choice that follows.
        if (mAsyncInProgress) {
            logDebug("Will dispose after async operation finishes.");
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        // Worker threads that finish later read this and post no answer to their listener.
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        // Dropping the listener means a later handleActivityResult with the same request code
        // reports nothing.
        mPurchaseListener = null;
    }

    /**
     * Asks Play for a buy intent for the SKU and starts it for result; the result comes back
     * through handleActivityResult. The extra data comes back as the purchase's developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Throws before anything else if an operation is running. From here on every early exit
        // must call flagEndAsync, as the error paths below do.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, Error response: " + getResponseDesc(response));
                // Ended before the listener runs, so the listener may start another operation.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // The flow stays marked as running after the return below; only handleActivityResult
            // ends it.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // Play fills the result Intent; the empty Intent and the zero flags add nothing of
            // their own.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
            return;
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow");
        }
        // Reached only from the two catches: the flow is ended and the listener is told, with no
        // purchase.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Hands an activity result to the purchase flow. Returns false if the request code is not
     * the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before anything else, so results meant for other requests leave the running flow
        // untouched.
        if (requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Ended even when no listener is waiting, for example after a dispose, so the flag cannot
        // stay set.
        flagEndAsync();
        if (listener == null) return true;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Both codes must show success. A RESULT_OK carrying a Play error, such as 7 (Item Already
        // Owned), goes to the next branch with that code.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Malformed purchase JSON is reported as -1002, with no purchase.
                purchase = new Purchase(purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode,
                    "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Leaving the buy screen without buying gives RESULT_CANCELED, which is reported as
            // -1005.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
                    "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        // Returns true whenever the request code matched, even if no listener was waiting.
        return true;
    }

    /**
     * Queries the owned in-app purchases and, if asked, the details of the owned SKUs and of
     * moreItemSkus. Subscriptions are not queried (moreSubsSkus is not used).
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The Handler is bound to the caller's thread, so answers are delivered there.
        final Handler handler = new Handler();
        // Flagged after the Handler exists, so a failure to create the Handler leaves no operation
        // stuck open.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    // Purchases are queried first because querySkuDetails asks for details of the
                    // SKUs they add.
                    int r = queryPurchases(inv);
                    if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        r = querySkuDetails(inv, moreItemSkus);
                    }
                    if (r != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(r, "Error refreshing inventory.");
                        // On each failure path here the listener gets a null inventory, never a
                        // partial one.
                        inv = null;
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while refreshing inventory.");
                    inv = null;
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE,
                            "Error parsing JSON response while refreshing inventory.");
                    inv = null;
                }
                // Ended on the worker before posting, so the listener can start a new operation. A
                // pending disposeWhenFinished unbinds here, and the mDisposed check below then
                // drops the answer.
                flagEndAsync();
                final IabResult result_f = result;
                final Inventory inv_f = inv;
                if (!mDisposed && listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(result_f, inv_f);
                        }
                    });
                }
            }
        }).start();
    }

    /** Consumes one purchase so it can be bought again. */
    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Wrapped in a one-item list so both forms share the worker; the single listener then
        // reads item 0 of the purchases and of the results.
        List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, listener, null);
    }

    /** Consumes the purchases one after another and reports them all together. */
    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        consumeAsyncInternal(purchases, null, listener);
    }

    private void consumeAsyncInternal(final List<Purchase> purchases,
            final OnConsumeFinishedListener singleListener,
            final OnConsumeMultiFinishedListener multiListener)
            throws IabAsyncInProgressException {
        final Handler handler = new Handler();
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Consumed in list order, so results.get(i) belongs to purchases.get(i); one
                // failure does not stop the rest.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                flagEndAsync();
                // The public overloads each set only one of the two listeners.
                if (!mDisposed && singleListener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            singleListener.onConsumeFinished(purchases.get(0), results.get(0));
                        }
                    });
                }
                if (!mDisposed && multiListener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            multiListener.onConsumeMultiFinished(purchases, results);
                        }
                    });
                }
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        String token = purchase.getToken();
        String sku = purchase.getSku();
        // A purchase without a token is refused locally as -1002, without calling Play.
        if (token == null || token.equals("")) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "PurchaseInfo is missing token for sku: "
                    + sku + " " + purchase);
        }
        try {
            logDebug("Consuming sku: " + sku + ", token: " + token);
            // After a successful consume, the purchase no longer shows up in queryPurchases.
            int response = mService.consumePurchase(3, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error consuming sku " + sku);
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + sku);
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /** Adds the owned in-app purchases (all pages) to the inventory; returns Play's code. */
    int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        // Null asks for the first page, and each page's INAPP_CONTINUATION_TOKEN asks for the
        // next; a null or empty token ends the loop.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(),
                    ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getPurchases() failed: " + getResponseDesc(response));
                // A failing page returns at once. Purchases from earlier pages stay in inv, but
                // queryInventoryAsync then drops the whole inventory.
                return response;
            }
            ArrayList<String> purchaseDataList =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList =
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseDataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            // The two lists are paired by index: data entry i belongs to signature i.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Adds the details of the owned SKUs and of moreSkus to the inventory; returns Play's code. */
    int querySkuDetails(Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned SKUs come first, then any extra SKUs not yet listed: owned [a, b] and moreSkus [b,
        // c] give [a, b, c].
        ArrayList<String> skuList = new ArrayList<String>();
        for (Purchase p : inv.getAllPurchases()) {
            skuList.add(p.getSku());
        }
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // With nothing to ask for, Play is not called and OK is returned.
        if (skuList.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(),
                ITEM_TYPE_INAPP, querySkus);
        int response = getResponseCodeFromBundle(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("getSkuDetails() failed: " + getResponseDesc(response));
            return response;
        }
        ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
        // A successful bundle without DETAILS_LIST is treated as a bad response, -1002.
        if (detailsList == null) return IABHELPER_BAD_RESPONSE;
        for (String json : detailsList) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Checked and set under the same lock, so two threads cannot both start an operation.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation
                    + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    synchronized void flagEndAsync() {
        // Called both at the normal end and on early error exits; calling it with nothing running
        // only clears the name again.
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
        // The dispose that disposeWhenFinished left waiting runs here, still under the lock.
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    /** Play's response code in a bundle (an Integer, or a Long on some versions; absent is OK). */
    int getResponseCodeFromBundle(Bundle b) {
        Object o = b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        // Any other type, such as a String, counts as -1008.
        return IABHELPER_UNKNOWN_ERROR;
    }

    int getResponseCodeFromIntent(Intent i) {
        Bundle extras = i.getExtras();
        // An Intent without extras counts as OK, which leaves the outcome to resultCode.
        return extras == null ? BILLING_RESPONSE_RESULT_OK : getResponseCodeFromBundle(extras);
    }

    /** Text for a response code, e.g. "1:User Canceled" or "-1005:User cancelled". */
    public static String getResponseDesc(int code) {
        // Split on '/' into entries whose index equals the Play code, so iabMsgs[4] is "4:Item
        // unavailable".
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
                + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/"
                + "8:Item not owned").split("/");
        // Entry i describes helper code -(1000 + i).
        String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/"
                + "-1002:Bad response received/-1003:Purchase signature verification failed/"
                + "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
                + "-1007:Missing token/-1008:Unknown error").split("/");
        // -1003 gives index 3, "-1003:Purchase signature verification failed". -1012 gives index
        // 12, past the nine entries, so it reads "-1012:Unknown IAB Helper Error". Codes from -999
        // to -1, and from 9 up, fall to the plain form, such as "9:Unknown".
        if (code <= -1000) {
            int index = -1000 - code;
            if (index < iabHelperMsgs.length) return iabHelperMsgs[index];
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    void logDebug(String msg) {
        // Written only after enableDebugLogging(true); errors go through logError regardless.
        if (mDebugLog) Log.d(TAG, msg);
    }

    void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }
}
