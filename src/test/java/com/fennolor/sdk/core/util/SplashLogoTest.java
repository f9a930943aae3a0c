/*
 * Checks the splash logo's timing. With a readable asset the dialog stays up for the given time
 * and then runs the callback; without an image the callback runs at once. In both cases a second
 * show() on the same instance never runs its callback again.
 */
package com.fennolor.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;

import com.renlania.fox.GameHarness;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashLogoTest {
    private final AtomicInteger finished = new AtomicInteger();
    private SplashLogo splash;
    private Activity activity;

    @Before
    public void freshSplash() {
        // Clears the singleton's static instance by reflection, so each test starts from a fresh
        // SplashLogo that has not yet shown.
        GameHarness.reset(SplashLogo.class, "instance");
        splash = SplashLogo.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        splash.setActivity(activity);
    }

    @Test
    public void logoShowsForItsTimeThenRunsTheCallbackOnce() {
        // Any asset opens; an undecodable one still shows the dialog with its background colour.
        splash.setLogo("channel_config.json", "channel_config.json", 2000, Color.WHITE);
        splash.show(finished::incrementAndGet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, finished.get());

        // Advancing the main looper by exactly the 2000 ms given to setLogo is enough to close the
        // dialog and run the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dialog.isShowing());
        assertEquals(1, finished.get());

        splash.show(finished::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, finished.get());
    }

    @Test
    public void withoutAnImageTheCallbackRunsAtOnce() {
        // A missing asset means no image, so show() calls back before it returns and needs no
        // looper time.
        splash.setLogo("no_such_logo.png", null, 2000, Color.WHITE);
        splash.show(finished::incrementAndGet);
        assertEquals(1, finished.get());
        splash.show(finished::incrementAndGet);
        assertEquals(1, finished.get());
    }
}
