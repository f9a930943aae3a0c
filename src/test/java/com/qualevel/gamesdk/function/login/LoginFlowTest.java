/*
 * Drives the RenlaNia login flow the way the game does: through login and logout on
 * CInterface.currentCInterface, the SDKLoginActivity screen and its register dialog, and the SDK
 * API's Facebook calls. Results reach the game as engine messages made of a method name, a space
 * and a JSON body; lastEngine reads them newest first and awaitEngine waits for one. The harness
 * server records each request, so the tests check the parameters and signatures sent as well as
 * what ApplicationPrefUtils saved, such as the flat list of name and password pairs and the
 * auto-login flag. setUp starts a fresh game for each test, and openScreen asks for login and
 * returns the next SDKLoginActivity started.
 */
package com.qualevel.gamesdk.function.login;

import static com.renlania.fox.GameHarness.await;
import static com.renlania.fox.GameHarness.engine;
import static com.renlania.fox.GameHarness.idle;
import static com.renlania.fox.GameHarness.launchNext;
import static com.renlania.fox.GameHarness.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.fennolor.sdk.CInterface.CInterface;
import com.mimetra.renlania.view.RenlaNiaRegisterDialog;
import com.mimetra.renlania.view.RenlaNiaWelcomeToast;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.crop.activity.SDKLoginActivity;
import com.qualevel.gamesdk.crop.activity.WebViewActivity;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.renlania.fox.GameHarness;
import com.renlania.fox.R;
import com.renlania.fox.ZLPlayerActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Login, register, guest and Facebook login, saved accounts and logout, from the channel. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * The game started for this test; ApplicationPrefUtils uses it as its context.
     */
    private ZLPlayerActivity game;

    @Before
    public void setUp() {
        game = GameHarness.startGame();
    }

    @Test
    public void autoLoginNeedsTheFlagAndThenSkipsTheScreen() throws Exception {
        // Without the auto-login flag a login request only opens the screen, and closing the
        // screen sends no login.
        CInterface.currentCInterface.login();
        launchNext(SDKLoginActivity.class).finish();
        assertNull(server().last("login"));

        // The register helper turns the flag on, so the next login goes straight to the server
        // with the saved name and password.
        Map<String, String> registered = register("alice001", "pass0001");
        CInterface.currentCInterface.login();
        JSONObject result = awaitEngine("OnLoginResult");
        assertEquals(1, result.getInt("code"));
        assertEquals(registered.get("userId"), result.getString("userId"));
        JSONObject ext = new JSONObject(result.getString("ext"));
        // The token is the sign and timestamp from ext joined with "$".
        assertEquals(ext.getString("sign") + "$" + ext.getString("timestamp"), result.getString("token"));
        PlatformServer.Request login = server().last("login");
        assertEquals("alice001", login.params.get("loginName"));
        assertEquals("pass0001", login.params.get("loginPwd"));
        // No activity is started, which shows the screen was skipped.
        assertNull(GameHarness.nextStarted());
    }

    @Test
    public void accountLoginOnTheScreen() throws Exception {
        server().addAccount("bob00001", "pass0001");
        SDKLoginActivity screen = openScreen();
        EditText account = screen.findViewById(R.id.etAccount);
        EditText password = screen.findViewById(R.id.etPassword);
        View login = screen.findViewById(R.id.btnLogin);

        // With both fields empty the button is dimmed to 0.3 alpha and a click sends nothing; idle
        // gives a stray request time to show.
        account.setText("");
        password.setText("");
        assertEquals(0.3f, login.getAlpha(), 0.01f);
        login.performClick();
        idle(300);
        assertNull(server().last("login"));

        account.setText("bob00001");
        password.setText("wrong001");
        // Full alpha comes back once both fields are filled.
        assertEquals(1f, login.getAlpha(), 0.01f);
        login.performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("wrong001", server().last("login").params.get("loginPwd"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The game hears of the failed try; the screen stays for the next.
        assertEquals("{\"code\":0,\"msg\":\"wrong password\"}", lastEngine("OnLoginResult").toString());

        password.setText("pass0001");
        login.performClick();
        await(screen::isFinishing);
        assertEquals(1, lastEngine("OnLoginResult").getInt("code"));
        // After a successful login the name is added to the saved accounts.
        assertTrue(Arrays.asList(ApplicationPrefUtils.getAccountInfo(game)).contains("bob00001"));
        assertTrue(ShadowToast.getLatestToast() instanceof RenlaNiaWelcomeToast);
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(R.id.tvAccount);
        assertEquals("bob00001", welcome.getText().toString());
    }

    @Test
    public void registerDialogChecksItsFieldsThenRegistersAndLogsIn() throws Exception {
        SDKLoginActivity screen = openScreen();
        screen.findViewById(R.id.btnOpenRegister).performClick();
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RenlaNiaRegisterDialog);
        EditText account = dialog.findViewById(R.id.etRegisterAccount);
        EditText password = dialog.findViewById(R.id.etRegisterPassword);
        EditText confirm = dialog.findViewById(R.id.etConfirmPassword);
        View register = dialog.findViewById(R.id.btnRegister);

        // Register is enabled only when all three fields are filled; the confirmation doesn't have
        // to match yet.
        assertFalse(register.isEnabled());
        account.setText("carol001");
        password.setText("pass0001");
        assertFalse(register.isEnabled());
        confirm.setText("pass0002");
        assertTrue(register.isEnabled());

        register.performClick();
        // A mismatched confirmation is caught on the device with a toast, before any request.
        assertEquals(screen.getString(R.string.error_cpasswd), ShadowToast.getTextOfLatestToast());

        confirm.setText("pass0001");
        // The agreement box starts checked, so this click unchecks it and register is refused with
        // the agreement text.
        dialog.findViewById(R.id.ivAgree).performClick();
        register.performClick();
        assertEquals(screen.getString(R.string.dialog_agreement_text), ShadowToast.getTextOfLatestToast());
        assertNull(server().last("register"));

        dialog.findViewById(R.id.ivAgree).performClick();
        // The server already holds carol001, so the next register fails on the server side.
        server().addAccount("carol001", "pass0009");
        register.performClick();
        await(() -> "account carol001 already exists".equals(ShadowToast.getTextOfLatestToast()));
        // On the server's refusal the dialog hides while the toast shows, and it is back within 5
        // seconds of looper time.
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isShowing());

        account.setText("carol002");
        register.performClick();
        await(screen::isFinishing);
        assertEquals("carol002", server().last("register").params.get("loginName"));
        assertEquals(1, lastEngine("OnLoginResult").getInt("code"));
        // A successful register also turns auto login on.
        assertTrue(ApplicationPrefUtils.getAutoLoginFlag(game, ""));
    }

    @Test
    public void guestLoginSignsItsRequestAndFacebookWithoutAccountDoesNothing() throws Exception {
        SDKLoginActivity screen = openScreen();
        // With no device account, the Facebook button neither calls the server nor closes the
        // screen.
        screen.findViewById(R.id.ivFB).performClick();
        idle(300);
        assertNull(server().last("facebook"));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ivDirect).performClick();
        await(screen::isFinishing);
        Map<String, String> p = server().last("directLogin").params;
        // The guest sign is the MD5 of gpid, GAMECODE, timeStamp and SECRETKEY joined in that
        // order, as lower-case hex.
        assertEquals(md5(p.get("gpid") + config("GAMECODE") + p.get("timeStamp") + config("SECRETKEY")),
                p.get("sign"));
        JSONObject result = lastEngine("OnLoginResult");
        assertEquals(1, result.getInt("code"));
        assertFalse(result.getString("userId").isEmpty());
    }

    @Test
    public void facebookLoginThenLogoutFromTheChannel() throws Exception {
        AtlasGameSDKApi api = new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.RENLANIA);
        FacebookSdk.setDeviceAccount("1001", "Fay", "http://pic.example/fay.png", "bt-1001");
        SDKLoginActivity screen = openScreen();
        screen.findViewById(R.id.ivFB).performClick();
        await(screen::isFinishing);
        Map<String, String> p = server().last("facebook").params;
        assertEquals("bt-1001", p.get("businessToken"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), p.get("accessToken"));
        // The Facebook sign is the MD5 of app id, access token, business token, timeStamp and
        // SECRETKEY joined in that order.
        assertEquals(md5(config("FACEBOOK_APP_ID") + p.get("accessToken") + "bt-1001" + p.get("timeStamp")
                + config("SECRETKEY")), p.get("sign"));
        assertEquals(1, lastEngine("OnLoginResult").getInt("code"));
        assertTrue(api.sqSDKhasLogin());

        CInterface.currentCInterface.logout();
        // Logout clears the Facebook token and the auto-login flag, so hasLogin turns false.
        assertEquals(1, awaitEngine("OnLogoutResult").getInt("code"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(ApplicationPrefUtils.getAutoLoginFlag(game, ""));
        assertFalse(api.sqSDKhasLogin());
    }

    @Test
    public void facebookLoginThatFacebookRefusesIsReportedToTheGame() {
        FacebookSdk.setDeviceAccount("1001", "Fay", null, "bt-1001");
        // Holds the code and the message, written by the callback and polled by the await.
        final Object[] heard = new Object[2];
        new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.RENLANIA).sqSDKFacebookLogin(game, new LoginCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                heard[0] = code;
                heard[1] = params.get("msg");
            }
        });
        // Another account takes the device before the Graph answers: the login's token is refused.
        FacebookSdk.setDeviceAccount("1002", "Gus", null, "bt-1002");
        await(() -> heard[0] != null);
        // The refusal reaches the game as code 0 with a message, and no Facebook login is sent to
        // the server.
        assertEquals(0, heard[0]);
        assertEquals("登录失败", heard[1]);
        assertNull(server().last("facebook"));
    }

    @Test
    public void aRelaunchedGameGetsTheLoginOfItsOwnScreen() {
        // The first screen closes without a login, then a new game activity is built; two engine
        // messages show its setup has run.
        openScreen().finish();
        Robolectric.buildActivity(ZLPlayerActivity.class).setup();
        await(() -> engine().size() == 2);
        String id = server().addAccount("dan00001", "pass0001");
        SDKLoginActivity screen = openScreen();
        ((EditText) screen.findViewById(R.id.etAccount)).setText("dan00001");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("pass0001");
        screen.findViewById(R.id.btnLogin).performClick();
        await(screen::isFinishing);
        // The channel holds the account of the screen opened after the relaunch.
        assertEquals(id, GameHarness.channel().getAccount().getUserId());
    }

    @Test
    public void anAccountThatLogsInAgainMovesUpWithItsNewPassword() {
        server().addAccount("amy00001", "newpass1");
        ApplicationPrefUtils.addAccountInfo(game, "amy00001", "oldpass1");
        ApplicationPrefUtils.addAccountInfo(game, "ben00001", "pwdben01");
        SDKLoginActivity screen = openScreen();
        ((EditText) screen.findViewById(R.id.etAccount)).setText("amy00001");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("newpass1");
        screen.findViewById(R.id.btnLogin).performClick();
        await(screen::isFinishing);
        // The pairs are stored flat as name, password; amy's pair moves to the front and takes the
        // new password.
        assertEquals(Arrays.asList("amy00001", "newpass1", "ben00001", "pwdben01"),
                Arrays.asList(ApplicationPrefUtils.getAccountInfo(game)));
    }

    @Test
    public void savedAccountsListFillsAndDeletes() {
        // With no saved accounts the list button is hidden.
        assertEquals(View.GONE, openScreen().findViewById(R.id.ivAccountList).getVisibility());

        ApplicationPrefUtils.addAccountInfo(game, "amy00001", "pwdamy01");
        ApplicationPrefUtils.addAccountInfo(game, "ben00001", "pwdben01");
        SDKLoginActivity screen = openScreen();
        EditText account = screen.findViewById(R.id.etAccount);
        EditText password = screen.findViewById(R.id.etPassword);
        screen.findViewById(R.id.ivAccountList).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lvAccountList);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        TextView first = adapter.getView(0, null, list).findViewById(R.id.tvAccount);
        // The newest pair comes first: ben was added last, so it shows at position 0.
        assertEquals("ben00001", first.getText().toString());

        // Picking amy at position 1 closes the popup and fills both fields.
        list.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("amy00001", account.getText().toString());
        assertEquals("pwdamy01", password.getText().toString());

        // Deleting ben leaves only amy's pair, and the fields keep amy because she wasn't deleted.
        adapter.getView(0, null, list).findViewById(R.id.ivDelete).performClick();
        assertEquals(Arrays.asList("amy00001", "pwdamy01"), Arrays.asList(ApplicationPrefUtils.getAccountInfo(game)));
        assertEquals("amy00001", account.getText().toString());
        // Deleting the last pair also clears both fields and the remembered user.
        adapter.getView(0, null, list).findViewById(R.id.ivDelete).performClick();
        assertEquals(0, adapter.getCount());
        assertEquals("", account.getText().toString());
        assertEquals("", password.getText().toString());
        assertEquals("", ApplicationPrefUtils.getRememberUserData(game, ""));

        // A password with a comma leaves an unpaired item, which neither pair loop reads past.
        ApplicationPrefUtils.addAccountInfo(game, "heron303", "ab,cd9");
        openScreen().findViewById(R.id.ivAccountList).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = popup.getContentView().findViewById(R.id.lvAccountList);
        // The comma splits that password into two items, so only one full pair is shown.
        assertEquals(1, list.getAdapter().getCount());
        ApplicationPrefUtils.addAccountInfo(game, "kestrel77", "riverFj38");
        openScreen().findViewById(R.id.ivAccountList).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = popup.getContentView().findViewById(R.id.lvAccountList);
        assertEquals(2, list.getAdapter().getCount());
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.tvAccount);
        // kestrel77 is newest and comes first, and heron303 is still read as the second pair.
        assertEquals("heron303", second.getText().toString());
    }

    @Test
    public void findPasswordOpensItsPageAndCloseFinishesUnlessHidden() {
        SDKLoginActivity screen = openScreen();
        screen.findViewById(R.id.ivQuestion).performClick();
        Intent page = GameHarness.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("index/forgetPwd?zone="));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivClose).getVisibility());
        screen.findViewById(R.id.ivClose).performClick();
        assertTrue(screen.isFinishing());

        // The metadata is shared by all tests, so the old value is put back in finally even if the
        // check fails.
        Object status = AtlasGameSDK.metaData.get("Atlas.LoginCloseStatus");
        AtlasGameSDK.metaData.putString("Atlas.LoginCloseStatus", "true");
        try {
            // With the close status set to true, the close button is invisible.
            assertEquals(View.INVISIBLE, openScreen().findViewById(R.id.ivClose).getVisibility());
        } finally {
            AtlasGameSDK.metaData.putString("Atlas.LoginCloseStatus", String.valueOf(status));
        }
    }

    private SDKLoginActivity openScreen() {
        // Asking for login without the auto-login flag starts the screen, which launchNext then
        // launches and returns.
        CInterface.currentCInterface.login();
        return launchNext(SDKLoginActivity.class);
    }

    /** Registers through the SDK's own register flow, which also turns on auto login. */
    private Map<String, String> register(String name, String password) {
        // Holds either the params Map or the error text; the instanceof check below tells them
        // apart.
        final Object[] out = new Object[1];
        LoginManager.doRegisterAction(game, name, password, new ResultCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {
                out[0] = params;
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                out[0] = errorMsg;
            }
        });
        await(() -> out[0] != null);
        assertTrue("register failed: " + out[0], out[0] instanceof Map);
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) out[0];
        return params;
    }

    private static JSONObject awaitEngine(String method) throws Exception {
        await(() -> lastEngine(method) != null);
        return lastEngine(method);
    }

    private static JSONObject lastEngine(String method) {
        // Reads backwards, so a method sent more than once yields its latest message.
        for (int i = engine().size() - 1; i >= 0; i--) {
            String message = engine().get(i);
            // The trailing space keeps a longer method name with the same start from matching.
            if (message.startsWith(method + " ")) {
                try {
                    return new JSONObject(message.substring(method.length() + 1));
                } catch (Exception e) {
                    // A body that isn't JSON fails the test and shows the whole message.
                    throw new AssertionError(message, e);
                }
            }
        }
        // null means the method was never sent; awaitEngine polls on this.
        return null;
    }

    private static String config(String key) {
        return AtlasGameSDK.reflectSDKConfigValue(key);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits; a digest
        // starting 0x0a gives "0a…" rather than "a…".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
