/*
 * Starts the game through GameHarness and checks the call logs kept on the ad-network classes.
 * InMobi and AppsFlyer must start, Chartboost must start and get the game activity's lifecycle,
 * the AdWords install conversion must go out once, and an install-referrer broadcast must reach
 * both referrer receivers. The second test empties two config ids and checks that those networks
 * stay silent. The logs are static and cleared before each test, and the changed SDKConfig fields
 * are put back after it.
 */
package com.ad.sdk;

import static com.renlania.fox.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.InstallReceiver;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver;
import com.mimetra.renlania.PlatformCoreTest;
import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gamesdk.data.UserInformation;
import com.renlania.fox.GameHarness;
import com.renlania.fox.ZLPlayerActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The ad and tracking networks follow the game's lifecycle; the install referrer reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    /**
     * These are read when JUnit creates the test instance, which it does before each test method,
     * so they hold the configured ids before any test blanks them.
     */
    private final String chartboostId = SDKConfig.CHARTBOOST_APP_ID;
    private final String appsFlyerKey = SDKConfig.APPFLYER_KEY;

    @Before
    public void clearStandIns() {
        Chartboost.calls().clear();
        InMobi.calls().clear();
        AppsFlyerLib.calls().clear();
        AdWordsConversionReporter.reported().clear();
        InstallReceiver.referrers().clear();
        IMAdTrackerReceiver.referrers().clear();
    }

    @After
    public void restoreConfig() {
        SDKConfig.CHARTBOOST_APP_ID = chartboostId;
        SDKConfig.APPFLYER_KEY = appsFlyerKey;
    }

    @Test
    public void enabledNetworksFollowTheGameAndGetTheInstallReferrer() {
        ZLPlayerActivity first = GameHarness.startGame();
        assertEquals(Arrays.asList("initialize sample-inmobi-app-id", "setLogLevel DEBUG"), InMobi.calls());
        assertEquals(Collections.singletonList("startTracking sample-appsflyer-key"), AppsFlyerLib.calls());
        // The AppsFlyer UID of the first game activity is what the SDK stores as the user's apps
        // value.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(first), UserInformation.getInstance().getApps());

        // The game activity forwards create, resume, pause, stop and destroy (it has no onStart).
        Chartboost.calls().clear();
        // relaunch() lets the splash show again and runs setup(); pause, stop and destroy then end
        // the activity. The log below therefore holds one entry per forwarded step after the fresh
        // start call.
        ActivityController<ZLPlayerActivity> game = PlatformCoreTest.relaunch(new Intent());
        game.pause().stop().destroy();
        assertEquals(Arrays.asList("startWithAppId sample-chartboost-app-id sample-chartboost-signature", "onCreate ZLPlayerActivity", "onResume ZLPlayerActivity", "onPause ZLPlayerActivity",
                "onStop ZLPlayerActivity", "onDestroy ZLPlayerActivity"), Chartboost.calls());
        // The install conversion goes to AdWords once per install, however often the game starts.
        assertEquals(Collections.singletonList("900000001/sample-install-label 0.00"), AdWordsConversionReporter.reported());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=fox"));
        // Gives the broadcast time to be delivered to its receivers before the logs are read.
        idle(50);
        // A package-added intent with another referrer, handed straight to ADBroadcastReceiver,
        // leaves both receiver logs holding only the install-referrer value.
        new ADBroadcastReceiver().onReceive(first, new Intent(Intent.ACTION_PACKAGE_ADDED).putExtra("referrer", "other"));
        assertEquals(Collections.singletonList("utm_source=fox"), IMAdTrackerReceiver.referrers());
        assertEquals(Collections.singletonList("utm_source=fox"), InstallReceiver.referrers());
    }

    @Test
    public void aNetworkWithoutItsIdStaysOff() {
        SDKConfig.CHARTBOOST_APP_ID = "";
        SDKConfig.APPFLYER_KEY = "";
        GameHarness.startGame();
        assertTrue(Chartboost.calls().isEmpty());
        assertTrue(AppsFlyerLib.calls().isEmpty());
        assertEquals("", UserInformation.getInstance().getApps());
        // InMobi does not depend on these two ids, so its initialize and log-level calls still
        // happen.
        assertEquals(2, InMobi.calls().size());
    }
}
