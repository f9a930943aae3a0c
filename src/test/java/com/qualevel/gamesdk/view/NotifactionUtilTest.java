/*
 * Posts two messages through NotifactionUtil and checks through Robolectric's notification manager
 * shadow that only the latter is shown, with the app name, the launcher icon and a tap intent for
 * the game activity.
 */
package com.qualevel.gamesdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlania.fox.GameHarness;
import com.renlania.fox.R;
import com.renlania.fox.ZLPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifactionUtilTest {
    @Test
    public void eachMessageReplacesTheShownNotification() {
        ZLPlayerActivity game = GameHarness.startGame();
        NotifactionUtil.generateNotification(game, "first message");
        NotifactionUtil.generateNotification(game, "gift arrived");

        ShadowNotificationManager shown = shadowOf(
                (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only one notification remains after two posts, so the second replaces the first instead
        // of adding another.
        assertEquals(1, shown.size());
        Notification n = shown.getAllNotifications().get(0);
        // The message is used as both ticker and body text, while the title is the app name, not
        // the message.
        assertEquals("gift arrived", n.tickerText.toString());
        assertEquals("gift arrived", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(game.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_launcher, n.icon);
        // Tapping brings the game back.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ZLPlayerActivity.class.getName(), tap.getComponent().getClassName());
    }
}
