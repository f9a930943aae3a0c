/*
 * Checks the web pages the SDK opens (account, bind, store, password, terms, chat and FAQ) under
 * Robolectric by reading the URL each WebView loads or each browser intent carries. Most addresses
 * are wrapped in a passport dirLogin session. session() checks its loginName and MD5 token and
 * unwraps the forward address, so a test can then check the final page and its parameters. Logins
 * use the channel's auto-login from saved preferences, and the JavaScript bridge is called by
 * reflection on the sdkCtrl interface. Launches queued at startup are drained so that
 * nextStarted() sees only this test's launches.
 */
package com.qualevel.gamesdk.crop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.fennolor.sdk.CInterface.CInterface;
import com.mimetra.renlania.RenlaNiaGameApi;
import com.mimetra.renlania.view.RenlaNiaThirdPaymentDialog;
import com.mimetra.renlania.view.RenlaNiaUpdateDialog;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gamesdk.data.IntentType;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.WebViewUtil;
import com.qualevel.gamesdk.view.PBDWebView;
import com.qualevel.gamesdk.view.ProgressWebView;
import com.renlania.fox.GameHarness;
import com.renlania.fox.ZLPlayerActivity;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Base of the passport addresses; every session check and passport page check is built from
     * it.
     */
    private static final String PASSPORT = "https://mpassport.platform-two.example/";
    private ZLPlayerActivity game;

    @Before
    public void start() {
        game = GameHarness.startGame();
        // Empties the harness launch queue so each nextStarted() below returns a launch made by
        // this test.
        while (GameHarness.nextStarted() != null) {
        }
    }

    private static int id(String name) {
        // Looks view ids up by name through ResourceMan rather than through generated R fields.
        return ResourceMan.getResourceId(name);
    }

    private static WebView webView(Activity page) {
        // The page's WebView, found by the pwv id. It is null when the page built none.
        return page.findViewById(id("pwv"));
    }

    private static String loaded(Activity page) {
        // Last URL passed to loadUrl, as recorded by the shadow.
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** Checks the passport session address and gives its forward address. */
    private static String session(String url) throws Exception {
        assertTrue(url, url.startsWith(PASSPORT + "login/dirLogin?"));
        Uri uri = Uri.parse(url);
        String account = UserInformation.getInstance().getLOGIN_ACCOUNT();
        String time = uri.getQueryParameter("timeStamp");
        // The token is the MD5 of login account, the query's own timeStamp and PASSPORTKEY joined
        // together. Using the URL's timestamp keeps the check independent of when the URL was
        // built.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((account + time + SDKConfig.PASSPORTKEY).getBytes("UTF-8"));
        assertEquals(account, uri.getQueryParameter("loginName"));
        // %032x gives 32 lowercase hex digits and keeps leading zeros, so a digest starting with a
        // zero byte still matches a 32-character token.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), uri.getQueryParameter("token"));
        return uri.getQueryParameter("forward");
    }

    /** Logs in through the channel from the platform's saved-login state. */
    private void login(UserType type, String name) {
        ApplicationPrefUtils.setUserType(game, type.toString());
        ApplicationPrefUtils.setRememberUserData(game, name);
        ApplicationPrefUtils.setRememberPwdData(game, "secret123");
        ApplicationPrefUtils.setAutoLoginFlag(game, true);
        // Saves the type, name and a fixed password as remembered login data with auto-login on,
        // then waits on the login status rather than on an engine message.
        CInterface.currentCInterface.login();
        GameHarness.await(() -> UserInformation.getInstance().getLoginStatus());
    }

    private void loginAsGuest() {
        // Guests log in with an empty remembered name.
        login(UserType.ANYNOMOUS_TYPE, "");
    }

    private SDKLoginActivity loginScreen() {
        // With no saved login, login opens SDKLoginActivity, which is launched and returned here.
        CInterface.currentCInterface.login();
        return GameHarness.launchNext(SDKLoginActivity.class);
    }

    private static void bridge(Activity page, String method, String... args) throws Exception {
        // Calls a method of the page's sdkCtrl JavaScript interface by name, passing every
        // argument as a String the way page script would. setAccessible lets the call reach a
        // non-public interface class.
        Object ctrl = shadowOf(webView(page)).getJavascriptInterface("sdkCtrl");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = ctrl.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(ctrl, (Object[]) args);
        // Gives posted work time to run before the caller checks its effects.
        GameHarness.idle(50);
    }

    @Test
    public void userCenterOpensTheAccountPageOnlyWhenLoggedIn() throws Exception {
        HashMap<String, String> none = new HashMap<String, String>();
        CInterface.currentCInterface.customAction("userCenter", none);
        // Before login, userCenter starts no page.
        assertNull(GameHarness.nextStarted());

        loginAsGuest();
        CInterface.currentCInterface.customAction("userCenter", none);
        // After a guest login it opens WebViewActivity. The channel logs onViewShow when it opens
        // and onViewDismiss on back.
        WebViewActivity page = GameHarness.launchNext(WebViewActivity.class);
        String url = loaded(page);
        assertTrue(ShadowLog.getLogsForTag("com.fennolor.unisdk.UJoy37SDK").toString().contains("userCenter: onViewShow"));
        page.onBackPressed();
        assertTrue(ShadowLog.getLogsForTag("com.fennolor.unisdk.UJoy37SDK").toString().contains("userCenter: onViewDismiss"));
        // The session address carries zone th and forwards to the account page for the logged-in
        // user.
        assertEquals("th", Uri.parse(url).getQueryParameter("zone"));
        String forward = session(url);
        assertTrue(forward, forward.startsWith(PASSPORT + "index/account?"));
        assertEquals(UserInformation.getInstance().getLOGIN_ACCOUNT(), Uri.parse(forward).getQueryParameter("userName"));
    }

    @Test
    public void updateDialogConfirmOpensTheBindPageAndCancelOnlyCloses() throws Exception {
        loginAsGuest();
        CInterface.currentCInterface.pay("r1", "Hero", "12", 3, "gem_1", "ext");
        GameHarness.await(() -> ShadowDialog.getLatestDialog() instanceof RenlaNiaUpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        // A guest's pay shows the update dialog; cancel closes it and starts nothing.
        update.findViewById(id("tvCancel")).performClick();
        assertFalse(update.isShowing());
        assertNull(GameHarness.nextStarted());

        // Shown again to test confirm on the same dialog, which opens the bind page through a
        // session.
        update.show();
        update.findViewById(id("tvConfirm")).performClick();
        String forward = session(loaded(GameHarness.launchNext(WebViewActivity.class)));
        assertTrue(forward, forward.startsWith(PASSPORT + "index/bind?"));

        // The API's upgrade view call starts an intent with the UPGRADE_TYPE window type and the
        // UPDATE page type.
        new RenlaNiaGameApi().sqSDKPresentUserUpgradeView(game);
        Intent upgrade = GameHarness.nextStarted();
        assertEquals(IntentType.UPGRADE_TYPE, upgrade.getSerializableExtra("window_type"));
        assertEquals(WebViewUtil.WebType.UPDATE, upgrade.getSerializableExtra("webview_type"));
    }

    @Test
    public void thirdPaymentWebChoiceOpensTheStorePageWithTheRole() throws Exception {
        GameHarness.server().addAccount("webpayer", "secret123");
        login(UserType.NORMAL_TYPE, "webpayer");
        GameHarness.server().setThirdPaymentOpen(true);
        CInterface.currentCInterface.pay("r7", "Mage", "31", 5, "gem_1", "ext");
        // This first pay stores the open flag and goes to Google Play. Its launch is drained so
        // the second pay's dialog is checked on its own.
        GameHarness.await(() -> ApplicationPrefUtils.getThridPayMentStatus(game, "thirdPartPaymentStatus"));
        while (GameHarness.nextStarted() != null) {
        }
        CInterface.currentCInterface.pay("r7", "Mage", "31", 5, "gem_1", "ext");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof RenlaNiaThirdPaymentDialog);
        choice.findViewById(id("layoutUjoy")).performClick();

        // The store address is wrapped in a session and carries the role id, name, level and
        // server id passed to pay, plus the game code and SDK version.
        String forward = session(loaded(GameHarness.launchNext(WebViewActivity.class)));
        assertTrue(forward, forward.startsWith("https://mstore.platform-two.example/mobile?"));
        Uri store = Uri.parse(forward);
        assertEquals("r7", store.getQueryParameter("roleId"));
        assertEquals("Mage", store.getQueryParameter("roleName"));
        assertEquals("31", store.getQueryParameter("roleLevel"));
        assertEquals("5", store.getQueryParameter("serverId"));
        assertEquals(SDKConfig.GAMECODE, store.getQueryParameter("gameCode"));
        assertEquals("3.0", store.getQueryParameter("sdkVersion"));
    }

    @Test
    public void findPasswordTermsAndPrivacyOpenAtTheirAddresses() {
        SDKLoginActivity screen = loginScreen();
        screen.findViewById(id("ivQuestion")).performClick();
        // The question icon opens the forget-password page directly, not through a session.
        assertEquals(PASSPORT + "index/forgetPwd?zone=th&device=1", loaded(GameHarness.launchNext(WebViewActivity.class)));

        screen.findViewById(id("btnOpenRegister")).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        // The register dialog's links open the terms and privacy pages the same way, each with
        // zone th.
        register.findViewById(id("tvService")).performClick();
        assertEquals("https://mobile.platform-two.example/terms.html?zone=th", loaded(GameHarness.launchNext(WebViewActivity.class)));
        register.findViewById(id("tvPrivacy")).performClick();
        assertEquals("https://mobile.platform-two.example/privacy.html?zone=th", loaded(GameHarness.launchNext(WebViewActivity.class)));
    }

    @Test
    public void onlineChatOpensTheBrowserThroughTheSession() throws Exception {
        loginAsGuest();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("serverId", "7");
        // The server id given through onlineAnnounce shows up in the chat address opened next.
        CInterface.currentCInterface.customAction("onlineAnnounce", params);
        new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.RENLANIA).sqSDKPresentOnlineChatView(game);

        Intent chat = GameHarness.nextStarted();
        // Chat opens in an external browser through ACTION_VIEW. Its data URI is a session that
        // forwards to the chat address with the server id, login account and sdkTokenData.
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        Uri forward = Uri.parse(session(chat.getDataString()));
        assertEquals("https://chat.vendor.example/v2/", forward.getScheme() + "://" + forward.getHost() + forward.getPath());
        assertEquals("7", forward.getQueryParameter("serverId"));
        assertEquals(UserInformation.getInstance().getLOGIN_ACCOUNT(), forward.getQueryParameter("loginAccount"));
        assertEquals("com.renlania.fox/http/www.vendor.example/kfchat", forward.getQueryParameter("sdkTokenData"));
    }

    @Test
    public void customPageAddressGoesThroughTheSessionWithItsOwnParameters() throws Exception {
        loginAsGuest();
        HashMap<String, String> page = new HashMap<String, String>();
        page.put("url", "https://mobile.platform-two.example/event.html");
        page.put("zone", "th");
        // URLWrapperUtils with CUSTOM wraps the given url in a session and passes the map's zone
        // on as a query parameter of the forward address.
        Uri forward = Uri.parse(session(WebViewUtil.URLWrapperUtils(game, WebViewUtil.WebType.CUSTOM, page)));
        assertEquals("https://mobile.platform-two.example/event.html", forward.getScheme() + "://" + forward.getHost() + forward.getPath());
        assertEquals("th", forward.getQueryParameter("zone"));
    }

    @Test
    public void bridgeActsOnlyOnTheFirstSiteAndBackWalksTheHistory() throws Exception {
        loginAsGuest();
        // Opens a passport page, the site on which the bridge acts.
        AtlasGameSDK.startWebViewActivity(game, PASSPORT + "index/account", IntentType.BROWERS_TYPE, WebViewUtil.WebType.CUSTOM);
        WebViewActivity page = GameHarness.launchNext(WebViewActivity.class);
        // Each finished load enters the page history, as on a device.
        shadowOf(webView(page)).pushEntryToHistory(PASSPORT + "index/account");

        bridge(page, "openFaqInBrowser");
        // The FAQ session forwards to a second session, which forwards to the support page.
        Uri inner = Uri.parse(session(session(GameHarness.nextStarted().getDataString())));
        // The innermost address is the support page, with includeName FAQ and the product id as
        // gameId.
        assertEquals("https://msupport.platform-two.example/", inner.getScheme() + "://" + inner.getHost() + inner.getPath());
        assertEquals("FAQ", inner.getQueryParameter("includeName"));
        assertEquals(SDKConfig.PRODUCTID, inner.getQueryParameter("gameId"));
        // openChatInBrowser takes the game id and then the server id.
        bridge(page, "openChatInBrowser", "g1", "9");
        Uri chat = Uri.parse(session(GameHarness.nextStarted().getDataString()));
        assertEquals("9", chat.getQueryParameter("serverId"));
        assertEquals("g1", chat.getQueryParameter("gameId"));

        // After navigating to another host, all three bridge calls do nothing: no launch happens
        // and the page stays open.
        webView(page).loadUrl("http://elsewhere.example/page");
        shadowOf(webView(page)).pushEntryToHistory("http://elsewhere.example/page");
        bridge(page, "openFaqInBrowser");
        bridge(page, "openChatInBrowser", "g1", "9");
        bridge(page, "closeWebview");
        assertNull(GameHarness.nextStarted());
        assertFalse(page.isFinishing());

        // Back returns to the previous history entry instead of closing, and on the passport page
        // closeWebview works again.
        page.onBackPressed();
        assertEquals(PASSPORT + "index/account", webView(page).getUrl());
        bridge(page, "closeWebview");
        assertTrue(page.isFinishing());
    }

    @Test
    public void missingParameterMapShowsTheError() {
        // A null URL shows the missing-parameter toast and builds no WebView; back then just
        // finishes the page.
        AtlasGameSDK.startWebViewActivity(game, null, IntentType.BROWERS_TYPE, WebViewUtil.WebType.CUSTOM);
        WebViewActivity page = GameHarness.launchNext(WebViewActivity.class);
        assertEquals(game.getString(ResourceMan.getStringId("error_param_miss")), ShadowToast.getTextOfLatestToast());
        assertNull(webView(page));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    private static boolean back(WebView view) {
        // Reads the OnKeyListener the view set on itself from View's private listener info by
        // reflection, then sends it a back key-down. Returns whether the listener handled the key.
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(info, "mOnKeyListener");
        return keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void progressWebViewsShowLoadingAndGoBackThroughHistory() {
        // Building a PBDWebView shows a loading dialog. Progress 100 hides it and any lower value
        // shows it again.
        PBDWebView pbd = new PBDWebView(game);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(pbd).getWebChromeClient().onProgressChanged(pbd, 100);
        assertFalse(loading.isShowing());
        shadowOf(pbd).getWebChromeClient().onProgressChanged(pbd, 20);
        assertTrue(loading.isShowing());

        // ProgressWebView shows progress as a single child view, removed at 100 and added back
        // below it.
        ProgressWebView pwv = new ProgressWebView(game);
        assertEquals(1, pwv.getChildCount());
        shadowOf(pwv).getWebChromeClient().onProgressChanged(pwv, 100);
        assertEquals(0, pwv.getChildCount());
        shadowOf(pwv).getWebChromeClient().onProgressChanged(pwv, 20);
        assertEquals(1, pwv.getChildCount());

        // For both views, back steps to the previous entry while there is one, and returns false
        // on the first page so the key is left to the caller.
        for (WebView view : new WebView[] {pbd, pwv}) {
            shadowOf(view).pushEntryToHistory("http://a.example/1");
            shadowOf(view).pushEntryToHistory("http://a.example/2");
            assertTrue(back(view));
            assertEquals("http://a.example/1", view.getUrl());
            assertFalse(back(view));
        }
    }
}
