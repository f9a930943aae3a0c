package com.qualevel.gamesdk.function.billing.gp.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * Puts the Play billing stand-in on the Robolectric host: the service IabHelper binds, and the
 * purchase screen its buy intents open.
 */
public final class PlayStore {
    /**
     * Set only by install; setPaying and purchaseScreen read it, so install must run first in each
     * test.
     */
    private static PlayBillingService service;

    private PlayStore() {
    }

    /** A fresh Play billing service (nothing owned, not paying) for IabHelper's bind intent. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        service = new PlayBillingService(app);
        // Action and package must equal those of the intent IabHelper binds with, or the shadow
        // application won't hand out this service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingService.class.getName()),
                service);
    }

    /** Whether the purchase screen pays (default false: the user cancels). */
    public static void setPaying(boolean paying) {
        service.setPaying(paying);
    }

    /**
     * Runs the purchase screen of the buy intent the activity started last and returns its
     * result data, without handing it to the activity (as if the app died meanwhile).
     */
    public static Intent purchaseScreen(Activity activity) {
        // Only the latest request is reachable; earlier buy intents can't be answered from here.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null) {
            throw new AssertionError("no buy intent was started");
        }
        PendingIntent buy = ((RoboIntentSender) request.intentSender).getPendingIntent();
        // If the buy intent also shows up as a started purchase activity, drop it from the queue
        // so later checks of started activities don't see it. Peeking first leaves any other
        // activity in place.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null && PlayBillingService.PURCHASE_ACTION.equals(started.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return service.purchaseScreen(shadowOf(buy).getSavedIntent());
    }

    /** Runs the purchase screen and hands its result to the activity that asked for it. */
    public static void answerPurchase(Activity activity) {
        Intent data = purchaseScreen(activity);
        // Only the OK response code gives RESULT_OK; a missing RESPONSE_CODE reads as 1.
        int resultCode = data.getIntExtra("RESPONSE_CODE", 1) == IabHelper.BILLING_RESPONSE_RESULT_OK
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        shadowOf(activity).callOnActivityResult(
                shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, data);
    }
}
