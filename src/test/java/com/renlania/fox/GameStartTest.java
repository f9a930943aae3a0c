/*
 * Drives ZLPlayerActivity through GameHarness and checks what the channel layer does: input
 * blocked until InitFinish, the OnInitResult message sent to the engine, a repeated init on a
 * second launch, crash handling that still reaches the default handler, and SDKBase's answers for
 * the back key, unknown actions and role reports.
 */
package com.renlania.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.unisdk.UJoy37ConfigReader;
import com.qualevel.gamesdk.constant.Constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void inputIsRefusedUntilInitFinish() {
        ZLPlayerActivity game = GameHarness.startGame();
        assertNotNull(CInterface.currentCInterface);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        // Before InitFinish both dispatch paths return true, so the event is consumed and never
        // reaches the game; afterwards they return false and pass it on.
        assertTrue(game.dispatchKeyEvent(key));
        assertTrue(game.onTouchEvent(touch));

        game.InitFinish();
        assertFalse(game.dispatchKeyEvent(key));
        assertFalse(game.onTouchEvent(touch));
    }

    @Test
    public void channelInitRunsFromTheActivityToThePlatform() throws Exception {
        GameHarness.startGame();
        // The engine's first message is the channel init result, a JSON payload after the
        // OnInitResult prefix.
        String init = GameHarness.engine().get(0);
        assertTrue(init, init.startsWith("OnInitResult "));
        JSONObject json = new JSONObject(init.substring("OnInitResult ".length()));
        assertEquals(1, json.getInt("code"));
        assertEquals(533, json.getInt("channelId"));
        assertEquals("UJoy37", json.getString("channelName"));
        assertEquals("533001", json.getString("appId"));
        assertEquals("ujoy37-demo-app-key", UJoy37ConfigReader.CHANNEL_APPKEY);
        // RenlaNiaGameApi's init set the platform's server addresses.
        assertEquals("https://mpassport.platform-two.example/", Constant.PHP_PASSPORT_URL);
    }

    @Test
    public void aSecondLaunchInTheSameProcessInitialisesAgain() throws Exception {
        GameHarness.startGame();
        // The splash has finished; the new launch is not to wait for it.
        Robolectric.buildActivity(ZLPlayerActivity.class).setup().pause().resume();
        // Waits instead of reading at once, because the second message may arrive only after
        // further looper runs.
        GameHarness.await(() -> GameHarness.engine().size() == 2);
        String init = GameHarness.engine().get(1);
        assertTrue(init, init.startsWith("OnInitResult "));
        assertEquals(1, new JSONObject(init.substring("OnInitResult ".length())).getInt("code"));
    }

    @Test
    public void anUncaughtExceptionStillReachesTheSystemHandler() throws Exception {
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // Installed before startGame, so any handler the game sets later sees this recorder as the
        // default; the assert requires the worker's crash to reach it exactly once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            GameHarness.startGame();
            RuntimeException boom = new RuntimeException("boom");
            Thread worker = new Thread(() -> {
                throw boom;
            });
            worker.start();
            worker.join();
            assertEquals(Collections.singletonList(boom), crashes);
        } finally {
            // Restores the real default handler so that later tests in the same JVM are
            // unaffected.
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    @Test
    public void backKeyIsLeftToTheGameAndUnknownActionsAnswerEmpty() {
        GameHarness.startGame();
        SDKBase channel = GameHarness.channel();
        // false leaves the back key to the game; an unknown custom action answers an empty string,
        // not null.
        assertFalse(channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), null));
        assertEquals("", CInterface.currentCInterface.customAction("noSuchAction", new HashMap<String, String>()));

        CInterface.currentCInterface.submitUserInfo("ENTER_GAME", "r1", "Hero", "12", 3);
        // submitUserInfo is checked only through its log line under SDKBase's class name, which
        // must name the event and the role id.
        assertTrue(ShadowLog.getLogsForTag(SDKBase.class.getName()).stream()
                .anyMatch(l -> l.msg.contains("ENTER_GAME") && l.msg.contains("roleId=r1")));
    }
}
