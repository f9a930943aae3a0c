/*
 * Runs the channel's pay entry point end to end under Robolectric against the harness game and its
 * server, and checks the OnPayResult messages the game engine receives. Each test starts the game
 * fresh, and most log in through saved preferences before calling pay with a SKU. The launched
 * GooglePlayV3Activity is then stepped through PlayStore answers, while the test asserts the
 * server() request log, dialogs, toasts and started intents. The helpers keep no state of their
 * own: they read the engine message list, the server request log and Robolectric's shadow logs, so
 * pay results pile up within a test and are picked out by position.
 */
package com.qualevel.gamesdk.billing;

import static com.renlania.fox.GameHarness.await;
import static com.renlania.fox.GameHarness.engine;
import static com.renlania.fox.GameHarness.idle;
import static com.renlania.fox.GameHarness.launchNext;
import static com.renlania.fox.GameHarness.nextStarted;
import static com.renlania.fox.GameHarness.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.unisdk.UJoy37SDK;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.mimetra.renlania.view.RenlaNiaThirdPaymentDialog;
import com.mimetra.renlania.view.RenlaNiaUpdateDialog;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.SDKCallback;
import com.qualevel.gamesdk.crop.activity.WebViewActivity;
import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.billing.gp.lib.PlayStore;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.WebViewUtil;
import com.renlania.fox.GameHarness;
import com.renlania.fox.R;
import com.renlania.fox.ZLPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The channel's pay through Google Play billing, guest binding, third payment, SKU details. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    /**
     * Activity returned by the harness for this test, used for preferences, string resources and
     * system services.
     */
    private ZLPlayerActivity game;

    @Before
    public void setUp() {
        game = GameHarness.startGame();
        // Cleared before each test so the checks on reported conversions count only this test's
        // reports.
        AdWordsConversionReporter.reported().clear();
    }

    @Test
    public void payBeforeLoginOnlyAsksToLogIn() {
        pay("fox_gems_60");
        // Gives any posted work time to run, so the negative checks below do not pass just because
        // nothing had happened yet.
        idle(300);
        // With no login, pay stops at the login toast: no activity starts, no ismobileopen check
        // reaches the server and the engine gets no pay result.
        assertEquals(game.getString(R.string.toast_login_info), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertNull(server().last("ismobileopen"));
        assertTrue(payResults().isEmpty());
    }

    @Test
    public void unboundGuestIsAskedToBindAndBoundGuestGoesOnToBilling() throws Exception {
        // Guest account with auto-login on, so login() signs in as a guest without credentials.
        ApplicationPrefUtils.setUserType(game, UserType.ANYNOMOUS_TYPE.toString());
        ApplicationPrefUtils.setAutoLoginFlag(game, true);
        login();
        String guest = UserInformation.getInstance().getLOGIN_ACCOUNT();

        pay("fox_gems_60");
        // An unbound guest gets the update dialog instead of billing, after a check_bind request
        // that carries the guest's login name.
        await(() -> ShadowDialog.getLatestDialog() instanceof RenlaNiaUpdateDialog);
        assertEquals(guest, server().last("check_bind").params.get("loginName"));
        // While the dialog is up, the pending SKU is saved in the UpgradeAppBillingCache
        // preferences with upgradeBill set to true.
        SharedPreferences cache = ApplicationPrefUtils.getSharedPreferences(game, "UpgradeAppBillingCache");
        assertEquals("fox_gems_60", cache.getString("productId", null));
        assertTrue(cache.getBoolean("upgradeBill", false));
        assertNull(nextStarted());

        // Once the server marks the guest as bound, the next pay passes check_bind and launches
        // billing. Each pay sends its own check_bind, so two are counted.
        server().bindAccount(guest, true);
        pay("fox_gems_330");
        // Single-element array lets the polling lambda hand out the intent it took from
        // nextStarted().
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        assertEquals(GooglePlayV3Activity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("fox_gems_330", started[0].getStringExtra("productId"));
        assertEquals(2, countRequests("check_bind"));
    }

    @Test
    public void googlePlayPurchaseCancelledThenPaidIsConsumedAndDelivered() throws Exception {
        loginAccount();
        GooglePlayV3Activity gp = buyStep("fox_gems_60");
        // The order submitted before the buy carries the SKU with the same price and currency that
        // the SKU details test reads for fox_gems_60.
        PlatformServer.Request submit = server().last("google_play/submit");
        assertEquals("fox_gems_60", submit.params.get("productId"));
        assertEquals("35000000", submit.params.get("localMoney"));
        assertEquals("THB", submit.params.get("localCurrency"));
        // PlayStore is not set to paying yet, so this answer is a cancel: result code 0 with the
        // cancel message, the activity finishes and nothing is delivered to google_play/callback.
        PlayStore.answerPurchase(gp);
        JSONObject cancelled = awaitPay(1);
        assertEquals(0, cancelled.getInt("code"));
        assertEquals("message: [10000]User Cancled", cancelled.getString("msg"));
        assertTrue(gp.isFinishing());
        assertNull(server().last("google_play/callback"));

        // From here on, Play answers with a paid purchase.
        PlayStore.setPaying(true);
        for (int paid = 1; paid <= 2; paid++) {
            // The same SKU again: Play refuses an owned item, so this needs the last one consumed.
            gp = buyStep("fox_gems_60");
            PlayStore.answerPurchase(gp);
            // Code 1 means success. awaitPay counts every result so far, so the first paid
            // purchase is result 2 (after the cancel) and the second is result 3.
            assertEquals(1, awaitPay(1 + paid).getInt("code"));
            assertTrue(gp.isFinishing());
            // The delivered orderId must equal the developerPayload inside the purchase JSON that
            // is sent with it.
            PlatformServer.Request delivery = server().last("google_play/callback");
            assertEquals(new JSONObject(delivery.params.get("purchaseData")).getString("developerPayload"),
                    delivery.params.get("orderId"));
        }
        assertEquals(2, countRequests("google_play/callback"));
        // Two paid purchases report exactly one conversion, and this single entry is the whole
        // list.
        assertEquals(Arrays.asList("900000001/sample-purchase-label 1.00"), AdWordsConversionReporter.reported());
        // channelLogged matches whole messages logged under the UJoy37SDK class-name tag.
        assertTrue(channelLogged("productId: fox_gems_60"));
    }

    @Test
    public void purchasesLeftOwnedAreDeliveredInsteadOfANewOne() throws Exception {
        loginAccount();
        PlayStore.setPaying(true);
        GooglePlayV3Activity first = buyStep("fox_gems_60");
        GooglePlayV3Activity second = buyStep("fox_gems_330");
        // Both are paid on Play, but the results never reach the game (it was closed meanwhile).
        PlayStore.purchaseScreen(first);
        PlayStore.purchaseScreen(second);

        // A third pay finds the two purchases still owned and handles them instead of buying
        // fox_gems_680.
        pay("fox_gems_680");
        GooglePlayV3Activity third = launchNext(GooglePlayV3Activity.class);
        // Only one OnPayResult arrives, because the first two pays never got a result back.
        assertEquals(1, awaitPay(1).getInt("code"));
        assertTrue(third.isFinishing());
        // The success logs fox_gems_330, not the SKU that was asked for.
        assertTrue(channelLogged("productId: fox_gems_330"));
        // No buy intent was requested for the new SKU.
        assertNull(shadowOf(third).getLastIntentSenderRequest());
        // Only the two earlier pays submitted an order; the third created none.
        assertEquals(2, countRequests("google_play/submit"));
        List<String> delivered = new ArrayList<String>();
        for (PlatformServer.Request r : server().requests()) {
            if (r.path.endsWith("google_play/callback")) {
                delivered.add(new JSONObject(r.params.get("purchaseData")).getString("productId"));
            }
        }
        // Compared as sets, so the order in which the owned purchases were delivered does not
        // matter.
        assertEquals(new HashSet<String>(Arrays.asList("fox_gems_60", "fox_gems_330")), new HashSet<String>(delivered));
        // The two owned deliveries together report one conversion.
        assertEquals(1, AdWordsConversionReporter.reported().size());
    }

    @Test
    public void missingKeyAndRefusedOrderEndThePayBeforeTheBuy() throws Exception {
        loginAccount();
        // GOOGLE_API_KEY is a static field seen by every test, so it is restored in finally even
        // if an assert fails.
        String key = SDKConfig.GOOGLE_API_KEY;
        SDKConfig.GOOGLE_API_KEY = "";
        try {
            pay("fox_gems_60");
            GooglePlayV3Activity gp = launchNext(GooglePlayV3Activity.class);
            // An empty key ends the pay with the 10003 message and finishes the activity.
            assertEquals("message: [10003]GOOGLE_API_KEY is null", awaitPay(1).getString("msg"));
            assertTrue(gp.isFinishing());
        } finally {
            SDKConfig.GOOGLE_API_KEY = key;
        }

        // The server has lost the account (its state is reset), so it refuses the order.
        server().reset();
        pay("fox_gems_60");
        GooglePlayV3Activity gp = launchNext(GooglePlayV3Activity.class);
        // This is result 2 because the key failure produced result 1. The server's refusal text
        // appears both in the result message and as a toast, and no buy intent is requested.
        JSONObject refused = awaitPay(2);
        assertEquals(0, refused.getInt("code"));
        assertEquals("message: account payer001 does not exist", refused.getString("msg"));
        assertEquals("account payer001 does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(gp.isFinishing());
        assertNull(shadowOf(gp).getLastIntentSenderRequest());
    }

    @Test
    public void networkErrorWhileDeliveringOffersARetryThatResendsTheDelivery() throws Exception {
        loginAccount();
        PlayStore.setPaying(true);
        GooglePlayV3Activity gp = buyStep("fox_gems_60");
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be put back, then removes it so the delivery after
        // the paid answer finds no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PlayStore.answerPurchase(gp);
        // Instead of a result, a retry dialog appears with the network error toast. The activity
        // stays open and the engine gets nothing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(game.getString(R.string.network_error_notice), ShadowToast.getTextOfLatestToast());
        assertFalse(gp.isFinishing());
        assertTrue(payResults().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Taken just before the retry click, as the upper bound for the resent request's
        // timeStamp.
        long clicked = System.currentTimeMillis();
        // With the network restored, retry completes the delivery: one callback request, a success
        // result, the dialog closed and the activity finishing.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, awaitPay(1).getInt("code"));
        assertFalse(retry.isShowing());
        assertTrue(gp.isFinishing());
        assertEquals(1, countRequests("google_play/callback"));
        // The request built before the error is sent again, not a newly signed one.
        assertTrue(Long.parseLong(server().last("google_play/callback").params.get("timeStamp")) < clicked);
    }

    @Test
    public void openThirdPaymentOffersTheChoiceOfPayment() throws Exception {
        loginAccount();
        // Turns third payment on at the server. The client picks up this flag only through a pay's
        // server check.
        server().setThirdPaymentOpen(true);
        pay("fox_gems_60");
        // This pay reads the cached flag (closed) and goes straight to Google Play.
        assertEquals(GooglePlayV3Activity.class.getName(), nextStarted().getComponent().getClassName());
        // Waits until that check stores the open flag in preferences; later pays read it and show
        // the choice dialog.
        await(() -> ApplicationPrefUtils.getThridPayMentStatus(game, "thirdPartPaymentStatus"));

        Dialog choice = choiceAfterPay("fox_gems_330");
        // Picking Google Play closes the dialog and continues into GooglePlayV3Activity with the
        // chosen SKU.
        choice.findViewById(R.id.layoutGp).performClick();
        assertFalse(choice.isShowing());
        GooglePlayV3Activity gp = launchNext(GooglePlayV3Activity.class);
        assertEquals("fox_gems_330", gp.getIntent().getStringExtra("productId"));
        await(() -> shadowOf(gp).getLastIntentSenderRequest() != null);
        PlayStore.answerPurchase(gp);
        // The earlier Google Play launch was only a queued intent and never ran, so this cancel is
        // result 1.
        assertEquals("message: [10000]User Cancled", awaitPay(1).getString("msg"));

        choice = choiceAfterPay("fox_gems_680");
        // The other choice opens WebViewActivity as a RECHARGE page instead of Play.
        choice.findViewById(R.id.layoutUjoy).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(WebViewUtil.WebType.RECHARGE, web.getSerializableExtra("webview_type"));

        choice = choiceAfterPay("fox_month_card");
        // Closing the dialog starts nothing.
        choice.findViewById(R.id.ivClose).performClick();
        assertFalse(choice.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void skuDetailsMapEachRequestedSkuToItsJson() throws Exception {
        // Built directly for the RENLANIA platform rather than reached through the channel.
        AtlasGameSDKApi api = new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.RENLANIA);
        List<Object[]> results = new ArrayList<Object[]>();
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int result, Map<String, String> params) {
                results.add(new Object[] {result, params});
            }
        };
        // One callback answers the whole list with code 1 and a map from each SKU to the JSON of
        // its details, with an empty string for a SKU Play does not know.
        api.sqSDKRequestGoogleSkuDetail(game, Arrays.asList("fox_gems_60", "no_such_sku"), callback);
        await(() -> results.size() == 1);
        assertEquals(1, results.get(0)[0]);
        @SuppressWarnings("unchecked")
        Map<String, String> details = (Map<String, String>) results.get(0)[1];
        JSONObject gems = new JSONObject(details.get("fox_gems_60"));
        assertEquals(35000000L, gems.getLong("price_amount_micros"));
        assertEquals("THB", gems.getString("price_currency_code"));
        assertEquals("", details.get("no_such_sku"));

        String key = SDKConfig.GOOGLE_API_KEY;
        SDKConfig.GOOGLE_API_KEY = "";
        try {
            // With an empty key the callback gives 10003 and null params. The checks after finally
            // run with no await, so the callback must fire before this call returns.
            api.sqSDKRequestGoogleSkuDetail(game, Arrays.asList("fox_gems_60"), callback);
        } finally {
            SDKConfig.GOOGLE_API_KEY = key;
        }
        assertEquals(10003, results.get(1)[0]);
        assertNull(results.get(1)[1]);
    }

    private void loginAccount() throws Exception {
        // Registers payer001 on the server and saves it as a remembered normal account with
        // auto-login, so login() signs in without showing any screen.
        server().addAccount("payer001", "pass0001");
        ApplicationPrefUtils.setUserType(game, UserType.NORMAL_TYPE.toString());
        ApplicationPrefUtils.setRememberUserData(game, "payer001");
        ApplicationPrefUtils.setRememberPwdData(game, "pass0001");
        ApplicationPrefUtils.setAutoLoginFlag(game, true);
        login();
    }

    /** Auto-login with the account saved on the device. */
    private static void login() {
        // Waits for the engine's first OnLoginResult message and fails, showing that message,
        // unless it holds code 1.
        CInterface.currentCInterface.login();
        await(() -> engine().stream().anyMatch(m -> m.startsWith("OnLoginResult ")));
        String result = engine().stream().filter(m -> m.startsWith("OnLoginResult ")).findFirst().get();
        assertTrue(result, result.contains("\"code\":1"));
    }

    private static void pay(String sku) {
        // Role, server and extra values are fixed, so only the SKU differs between calls.
        CInterface.currentCInterface.pay("r1", "Hero", "12", 3, sku, "ext1");
    }

    /** Pays for the SKU and runs the billing activity up to the buy intent. */
    private static GooglePlayV3Activity buyStep(String sku) {
        // Returns once the activity has requested the buy intent sender, so a PlayStore answer can
        // follow.
        pay(sku);
        GooglePlayV3Activity gp = launchNext(GooglePlayV3Activity.class);
        await(() -> shadowOf(gp).getLastIntentSenderRequest() != null);
        return gp;
    }

    private static Dialog choiceAfterPay(String sku) {
        // Expects pay to show the third-payment choice dialog at once, without waiting, so the
        // open flag must already be stored.
        pay(sku);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(choice), choice instanceof RenlaNiaThirdPaymentDialog);
        assertTrue(choice.isShowing());
        return choice;
    }

    private static List<JSONObject> payResults() {
        // Parses every OnPayResult engine message, in order, into JSON. A malformed one fails the
        // test with the raw message.
        List<JSONObject> results = new ArrayList<JSONObject>();
        for (String m : engine()) {
            if (m.startsWith("OnPayResult ")) {
                try {
                    results.add(new JSONObject(m.substring("OnPayResult ".length())));
                } catch (Exception e) {
                    throw new AssertionError(m, e);
                }
            }
        }
        return results;
    }

    private static JSONObject awaitPay(int count) {
        // Waits for at least count results, then requires exactly count, so an extra result fails
        // the test. Returns the newest: awaitPay(2) gives the second result.
        await(() -> payResults().size() >= count);
        assertEquals(count, payResults().size());
        return payResults().get(count - 1);
    }

    private static int countRequests(String suffix) {
        // Counts recorded server requests whose path ends with the suffix, for example every
        // google_play/callback request.
        return (int) server().requests().stream().filter(r -> r.path.endsWith(suffix)).count();
    }

    private static boolean channelLogged(String text) {
        // Exact match against the messages logged under the UJoy37SDK class-name tag.
        return ShadowLog.getLogsForTag(UJoy37SDK.class.getName()).stream().anyMatch(l -> l.msg.equals(text));
    }
}
