/*
 * Checks Utils' density conversion and view-offset helpers on a real activity layout, and checks
 * PackageUtil's key hash against a signature planted in Robolectric's package manager.
 */
package com.qualevel.gamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's small helpers: dp to pixels, positions relative to the content view, the key hash. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxScalesByDensityAndPositionsAddUpToTheContentView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // xhdpi means density 2, so 10 dp is 20 px; 1.75 dp gives 3.5 and comes back as 3, so the
        // fraction is dropped rather than rounded half up.
        assertEquals(20, Utils.dpToPx(10, activity.getResources()));
        assertEquals(3, Utils.dpToPx(1.75f, activity.getResources()));

        FrameLayout panel = new FrameLayout(activity);
        FrameLayout row = new FrameLayout(activity);
        View button = new View(activity);
        row.addView(button);
        panel.addView(row);
        activity.setContentView(panel);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Each level is laid out by hand so the offsets are known; the content view itself sits 50
        // px down.
        content.layout(0, 50, 400, 800);
        panel.layout(10, 20, 300, 300);
        row.layout(3, 4, 200, 200);
        button.layout(7, 8, 50, 50);
        // Top sums every top from the button up through the content view: 8 + 4 + 20 + 50 = 82;
        // left likewise gives 7 + 3 + 10 = 20, with the content view at 0.
        assertEquals(50 + 20 + 4 + 8, Utils.getRelativeTop(button));
        assertEquals(10 + 3 + 7, Utils.getRelativeLeft(button));
    }

    @Test
    public void keyHashIsBase64OfTheSignaturesSha1() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Replaces the app's signatures with one known signature, so the expected hash is fixed.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = new Signature[] {new Signature("cafe0102")};
        assertEquals("YH0eDRaPsm2KdXW+klocztI2qzg=\n", PackageUtil.getKeyHash(RuntimeEnvironment.getApplication()));
    }
}
