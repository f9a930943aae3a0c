package com.renlania.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.core.util.SplashLogo;
import com.fennolor.unisdk.UJoy37SDK;
import com.qualevel.gamesdk.callback.SDKCallbackInstance;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.function.BussinessCallsUtils;
import com.qualevel.gamesdk.function.billing.gp.lib.PlayStore;
import com.qualevel.gamesdk.function.facebook.FacebookWrapper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.PlatformServer;

/** Starts the game as the device would, on the stand-ins, and lets tests wait for its async work. */
public final class GameHarness {

    /** The game's AsyncTasks (its NetAsyncTask requests) run here, so a test's end can wait for them. */
    private static final ExecutorService TASKS = Executors.newCachedThreadPool();
    /**
     * A copy-on-write list, because the executor hook adds from the AsyncTask caller's thread
     * while finishRequests removes on the test thread.
     */
    private static final List<Future<?>> IN_FLIGHT = new CopyOnWriteArrayList<>();

    private GameHarness() {
    }

    /**
     * The tests' application (robolectric.properties): Robolectric terminates it at each test's
     * end, before it resets the main looper, so no request answer lands in the next test.
     */
    public static final class TestApplication extends Application {
        @Override
        public void onTerminate() {
            super.onTerminate();
            finishRequests();
        }
    }

    public static ZLPlayerActivity startGame() {
        // Static singletons are cleared so each test starts as a fresh process would, without
        // state from the last test.
        reset(SDKCallbackInstance.class, "sdkCallback");
        reset(SplashLogo.class, "instance");
        reset(UserInformation.class, "instance");
        reset(FacebookWrapper.class, "instance");
        reset(FacebookWrapper.class, "callbackManager");
        reset(BussinessCallsUtils.class, "instance");
        UnityPlayer.clearMessages();
        FacebookSdk.resetDevice();
        server().reset();
        PlayStore.install();
        // Set before the activity is built, so requests made during startup are tracked too.
        ShadowPausedAsyncTask.overrideExecutor(task -> IN_FLIGHT.add(TASKS.submit(task)));
        ZLPlayerActivity activity = Robolectric.buildActivity(ZLPlayerActivity.class).setup().get();
        // Runs the work the launch posted, so the caller sees the game after its startup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static UJoy37SDK channel() {
        return (UJoy37SDK) CInterface.currentCInterface.getSDK();
    }

    public static PlatformServer server() {
        return PlatformServer.start();
    }

    public static List<String> engine() {
        return UnityPlayer.messages();
    }

    /** Runs the main looper until cond holds; fails after 30 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper runs before each check, so answers posted by worker threads are delivered
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            // fail throws, which is the only way out of the loop besides the condition.
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 30 s");
            }
            sleep();
        }
    }

    /** Runs the main looper for that long, so background requests can finish. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so even a zero wait runs the looper once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
        // Delivers whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T launchNext(Class<T> type) {
        Intent intent = nextStarted();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric records the start but doesn't launch it, so the activity is built from the
        // recorded intent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for each request in flight and delivers its answer on the main looper. */
    private static void finishRequests() {
        // Loops until empty rather than over a snapshot, since an answer delivered on the looper
        // can start further requests.
        while (!IN_FLIGHT.isEmpty()) {
            try {
                // Oldest first, at most 30 s for each request.
                IN_FLIGHT.remove(0).get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError("a request did not finish", e);
            }
            // Delivers this request's answer before waiting for the next.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Sets a static field to null, as the process had not yet set it. */
    public static void reset(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null target means only static fields can be reset this way.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
