/*
 * Starts the game through GameHarness and checks the platform SDK end to end against the requests
 * recorded by GameHarness.server(). It covers init and its config check, the signed version check,
 * the install report and its retries, deep-link flags, the server-code report, Facebook events and
 * the fields every request carries. Helpers at the end relaunch the activity, build parameter maps
 * and compute the MD5 that request signs are compared with.
 */
package com.mimetra.renlania;

import static com.renlania.fox.GameHarness.await;
import static com.renlania.fox.GameHarness.idle;
import static com.renlania.fox.GameHarness.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.core.util.SplashLogo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.SDKCallback;
import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.BussinessCallsUtils;
import com.qualevel.gamesdk.function.login.LoginManager;
import com.qualevel.gamesdk.function.login.ResultCallback;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.renlania.fox.GameHarness;
import com.renlania.fox.ZLPlayerActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;

/** The platform's init, install report, deep links, server code, Facebook events and request fields. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCoreTest {

    @Test
    public void initChecksTheConfigSetsRenlaniaServersAndThaiAndFillsTheDevice() throws Exception {
        ZLPlayerActivity game = GameHarness.startGame();
        assertEquals("https://mabpassportsdk.platform-two.example/", Constant.PHP_SERVER_URL);
        // Besides the stored SDK locale value, the start alone switches the activity's
        // configuration and the user's app language to Thai.
        assertEquals(5, ApplicationPrefUtils.getSDKLocale(game));
        assertEquals(new Locale("th", "TH"), game.getResources().getConfiguration().locale);
        UserInformation user = UserInformation.getInstance();
        assertEquals("th", user.getAppLanguage());
        // The device id sent to the server is the MD5 of the raw device id, computed the same way
        // as md5() below.
        assertEquals(md5(user.getUeDeviceID()), user.getDeviceID());
        assertEquals("googlePlay", user.getPublishPlatform());

        Map<String, String> init = new HashMap<String, String>();
        new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.RENLANIA).sqSDKInit(game, new SDKCallback() {
            public void onResult(int result, Map<String, String> data) {
                init.putAll(data);
                init.put("result", String.valueOf(result));
            }
        });
        // Copying into a TreeMap sorts the keys, so the text comparison does not depend on HashMap
        // order. The assertion directly after the call also needs the callback to have run before
        // sqSDKInit returned.
        assertEquals("{bundle=com.renlania.fox, device=android, gid=1001, pid=1, ptCode=renlania, result=1}",
                new TreeMap<String, String>(init).toString());

        // A required config key left empty must make init throw with a message naming the config
        // source file. The saved value is restored in finally so later tests see the real label.
        String saved = SDKConfig.ADWORDS_PURCHASE_LABEL;
        SDKConfig.ADWORDS_PURCHASE_LABEL = "";
        try {
            new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.RENLANIA).sqSDKInit(game);
            fail("an empty required key must stop the init");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("com.qualevel.gamesdk.crop.config/SDKConfig.java"));
        } finally {
            SDKConfig.ADWORDS_PURCHASE_LABEL = saved;
        }
    }

    @Test
    public void versionCheckIsSignedWithTheConfigEvenAsTheFirstCall() throws Exception {
        ZLPlayerActivity game = GameHarness.startGame();
        // Clearing these cached statics makes the version check the first call, so it must take
        // the game id, secret and package name from the config itself.
        for (String name : new String[] {"instance", "secretKey", "gameId", "packageName"}) {
            GameHarness.reset(BussinessCallsUtils.class, name);
        }
        // The check URL points at the server only for this call and is set back to empty in
        // finally.
        Constant.CHECK_VERSION = Constant.PHP_SERVER_URL + "check_version";
        try {
            BussinessCallsUtils.getGameVersionUpdateStatus(game, new NetUtil.DataCallback<JSONObject>() {
                public void callbackSuccess(JSONObject answer) {
                }

                public void callbackError(String error) {
                }
            });
            await(() -> server().last("check_version") != null);
        } finally {
            Constant.CHECK_VERSION = "";
        }
        PlatformServer.Request check = server().last("check_version");
        assertEquals(SDKConfig.PRODUCTID, check.get("gameId"));
        assertEquals(game.getPackageName(), check.get("packageName"));
        // The sign is the MD5 of package name, "android", product id, timestamp, package version
        // and secret key, joined in that order. The timestamp and version come from the request
        // itself, so the test checks the order and the config values.
        assertEquals(md5(game.getPackageName() + "android" + SDKConfig.PRODUCTID + check.get("timeStamp")
                + check.get("packageVersion") + SDKConfig.SECRETKEY), check.get("sign"));
    }

    @Test
    public void deviceInfoOfAnAppWithoutMetaDataHasNoPublishPlatform() {
        ZLPlayerActivity game = GameHarness.startGame();
        ApplicationPrefUtils.setPublishPlatform(game, null);
        // Removes the app's manifest meta-data through Robolectric's shadow package manager. With
        // neither preferences nor meta-data giving a publish platform, the result is null rather
        // than empty.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        UserInformation.getInstance().initCellPhoneInfo(game);
        assertNull(UserInformation.getInstance().getPublishPlatform());
    }

    @Test
    public void installReportIsSignedAndRetriedAtMostThreeTimes() throws Exception {
        ZLPlayerActivity game = GameHarness.startGame();
        // Waits until the SDK has set the first-start flag before reading the install report.
        await(() -> ApplicationPrefUtils.getFirstStartFlag(game));
        PlatformServer.Request first = server().last("installInfo");
        assertEquals("1", first.params.get("isFirst"));
        // The install sign is the MD5 of game id, game code, timestamp and secret key, here "1001"
        // and "fox" from the config.
        assertEquals(md5("1001" + "fox" + first.params.get("timeStamp") + SDKConfig.SECRETKEY), first.params.get("sign"));
        Map<String, String> hit = GoogleAnalytics.hits().get(GoogleAnalytics.hits().size() - 1);
        // The latest Google Analytics hit must be a screen view of the game code under the
        // tracking id.
        assertEquals("UA-00000000-1 fox screenview", hit.get("&tid") + " " + hit.get("&cd") + " " + hit.get("&t"));

        // The next start reports isFirst 0; while the server fails, it tries three times in all.
        int[] tries = {0};
        // From here on every installInfo request fails on the server, and each attempt is counted.
        server().route("installInfo", req -> {
            tries[0]++;
            throw new IllegalStateException("install service down");
        });
        relaunch(new Intent());
        await(() -> tries[0] == 3);
        // Extra idle time after the third try shows that no fourth attempt follows.
        idle(500);
        assertEquals(3, tries[0]);
        assertEquals("0", server().last("installInfo").params.get("isFirst"));
        // Failed reports on later starts leave the first-start flag set.
        assertTrue(ApplicationPrefUtils.getFirstStartFlag(game));
    }

    @Test
    public void deepLinksSetTheirFlagAndEveryRequestCarriesIt() throws Exception {
        GameHarness.startGame();
        // "google" is tested before "line", so a URI holding both counts as Google.
        assertDeepLink("fox://play.google.example/online", null, "2");
        assertDeepLink("fox://line.example/invite", null, "3");
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://fb.example/fox");
        // This URI also contains "line", yet the app-link bundle makes the flag "1", so app-link
        // data takes precedence over the URI test.
        assertDeepLink("fox://line.example/fb", appLink, "1");

        CInterface.currentCInterface.customAction("onlineAnnounce", params("serverId", "7"));
        await(() -> server().last("addServer") != null);
        // The flag of the last deep link is still sent on a later, unrelated request.
        assertEquals("1", server().last("addServer").params.get("Isdblink"));
    }

    @Test
    public void reportServerCodeStoresItAndPostsSignedAddServer() throws Exception {
        ZLPlayerActivity game = GameHarness.startGame();
        String[] account = {null};
        LoginManager.login(game, UserType.ANYNOMOUS_TYPE, "", "", new ResultCallback() {
            public void onSuccess(int status, Map<String, String> args) {
                account[0] = UserInformation.getInstance().getLOGIN_ACCOUNT();
            }

            public void onError(int status, String msg) {
                fail(msg);
            }
        });
        // Anonymous login finishes asynchronously; the account name it stores is the login name
        // the server report must carry.
        await(() -> account[0] != null);

        CInterface.currentCInterface.customAction("onlineAnnounce", params("serverId", "12"));
        await(() -> !server().serversOf(account[0]).isEmpty());
        assertEquals("12", server().serversOf(account[0]).get(0));
        assertEquals("12", ApplicationPrefUtils.getServerCode(game));
        PlatformServer.Request req = server().last("addServer");
        assertEquals(account[0], req.params.get("loginName"));
        // Unlike the install sign, this one has no secret key: it is the MD5 of login name, game
        // code and timestamp.
        assertEquals(md5(account[0] + "fox" + req.params.get("timeStamp")), req.params.get("sign"));

        try {
            CInterface.currentCInterface.customAction("onlineAnnounce", params("serverId", "s13"));
            fail("a server code that is not a number throws");
        } catch (NumberFormatException expected) {
        }
        // The stored code is still "12", so the number is parsed before anything is saved.
        assertEquals("12", ApplicationPrefUtils.getServerCode(game));
    }

    @Test
    public void facebookEventReachesAppEventsAndNeedsANumericValue() {
        GameHarness.startGame();
        CInterface.currentCInterface.customAction("reportFacebookEvent",
                params("param1", "fb_mobile_purchase", "param2", "4.99", "param3", "THB"));
        List<Bundle> events = AppEventsLogger.loggedEvents();
        Bundle event = events.get(events.size() - 1);
        assertEquals("fb_mobile_purchase", event.getString("name"));
        // param2 is parsed as a double, and param3 goes in as the fb_currency parameter.
        assertEquals(4.99, event.getDouble("value"), 0.0001);
        assertEquals("THB", event.getString("fb_currency"));

        try {
            CInterface.currentCInterface.customAction("reportFacebookEvent",
                    params("param1", "fb_mobile_purchase", "param2", "many", "param3", "THB"));
            fail("a value that is not a number throws");
        } catch (NumberFormatException expected) {
        }
        assertEquals(events.size(), AppEventsLogger.loggedEvents().size());
    }

    @Test
    public void everyRequestCarriesTheDeviceAndGameFields() throws Exception {
        ZLPlayerActivity game = GameHarness.startGame();
        await(() -> server().last("installInfo") != null);
        Map<String, String> sent = server().last("installInfo").params;
        UserInformation user = UserInformation.getInstance();
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(), sent.get("gpid"));
        assertEquals(user.getApps(), sent.get("apps"));
        assertEquals(md5(user.getUeDeviceID()), sent.get("androidid"));
        assertEquals(Locale.getDefault().getLanguage(), sent.get("language"));
        // Keys and values alternate; the loop steps by two and passes the key as the assertion
        // message, so a failure names its field.
        String[] expected = {"ptCode", "renlania", "advertiser", "renlania", "gameId", "1001", "gameCode", "fox",
                "packageName", "com.renlania.fox", "packageVersion", "1", "publishPlatForm", "googlePlay",
                "channelId", "googlePlay", "devicePlate", "android", "sdkVersion", "3.0", "appLanguage", "th",
                "Isdblink", "0", "phoneModel", Build.MODEL, "osVersion", Build.VERSION.RELEASE};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], sent.get(expected[i]));
        }
        // These three vary with the device, so the test checks only that they are present.
        assertTrue(sent.containsKey("mac") && sent.containsKey("imei") && sent.containsKey("netType"));
    }

    private static void assertDeepLink(String url, Bundle appLink, String flag) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        relaunch(appLink == null ? intent : intent.putExtra("al_applink_data", appLink));
        // Waits for an install report carrying this exact URL, because reports from earlier
        // launches are also in the server log.
        await(() -> server().last("installInfo") != null && url.equals(server().last("installInfo").params.get("deepLinkURL")));
        assertEquals(flag, server().last("installInfo").params.get("Isdblink"));
    }

    /** Opens the game again (the splash shows once per process, so it is let show again). */
    public static ActivityController<ZLPlayerActivity> relaunch(Intent intent) {
        GameHarness.reset(SplashLogo.class, "instance");
        // setup() takes the new activity through create, start and resume with the given intent.
        return Robolectric.buildActivity(ZLPlayerActivity.class, intent).setup();
    }

    private static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Arguments alternate key and value; an odd count runs past the end of the array.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String md5(String text) throws Exception {
        // BigInteger drops leading zero digits, so %032x pads back to the 32 lower-case hex digits
        // that MD5Util builds byte by byte. A digest starting with 0x0a still yields a leading
        // "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
