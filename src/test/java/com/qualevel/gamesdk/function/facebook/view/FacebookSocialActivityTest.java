/*
 * Tests FacebookSocialActivity, the social center: the user header, friend invites, the help
 * dialog and like page, the award progress bar and claims, the share buttons and the reward
 * records, all served by the harness server. setUp starts the game and points nine social URL
 * constants at one base, and tearDown empties them because they are static. open builds the
 * activity with the game's extras and waits until the friends grid, share content and progress
 * dialog have settled. The tests read package-visible fields of the activity (friendsAdapter,
 * shareContent, socialInfo, awardsList, progressDialog) directly, to know when the asynchronous
 * loading is done.
 */
package com.qualevel.gamesdk.function.facebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.crop.activity.WebViewActivity;
import com.qualevel.gamesdk.function.facebook.adapter.FriendsListAdapter;
import com.qualevel.gamesdk.function.facebook.bean.GiftItem;
import com.renlania.fox.GameHarness;
import com.renlania.fox.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookSocialActivityTest {
    /**
     * Replaced on each open, so after a reopen these point at the newest center.
     */
    private ActivityController<FacebookSocialActivity> controller;
    private FacebookSocialActivity center;

    @Before
    public void setUp() {
        GameHarness.startGame();
        // The base ends in a slash because each path is appended without one.
        pointSocialUrls("http://fbapps.platform-two.example/");
    }

    @After
    public void tearDown() {
        // RenlaNia's social URLs are empty; put them back for the tests that follow.
        pointSocialUrls(null);
    }

    private static void pointSocialUrls(String social) {
        Constant.REQUEST_SERVER_TIMESTAMP_URL = social == null ? "" : social + "common/time";
        Constant.REQUEST_SERVER_SOCIALINITIAL_URL = social == null ? "" : social + "social/basic";
        Constant.REQUEST_SERVER_SHARE_CONTENT_URL = social == null ? "" : social + "social/share_content";
        Constant.REQUEST_SERVER_LIKED_URL = social == null ? "" : social + "social/like";
        Constant.REQUEST_SERVER_INVITED_URL = social == null ? "" : social + "social/invite";
        Constant.REQUEST_SERVER_AWARDLIST_URL = social == null ? "" : social + "social/reward_list";
        Constant.REQUEST_SERVER_GET_GIFT_URL = social == null ? "" : social + "social/reward";
        Constant.REQUEST_SERVER_GIFT_RECORD_URL = social == null ? "" : social + "social/reward_record";
        Constant.REQUEST_SERVER_SHARE_URL = social == null ? "" : social + "social/share";
    }

    /** Opens the center with the game's extras and waits for the friends of the invite tab. */
    private void open(int friends) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookSocialActivity.class)
                .putExtra("gameId", "fox").putExtra("serverId", "3").putExtra("roleId", "r9").putExtra("roleName", "Hero");
        // setup takes the activity through create, start and resume, so its loading requests begin
        // here.
        controller = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup();
        center = controller.get();
        // The count must equal friends exactly, and the progress dialog must be closed, so the
        // last load has finished before the test goes on.
        GameHarness.await(() -> center.friendsAdapter != null && center.friendsAdapter.getCount() == friends
                && center.shareContent != null && !center.progressDialog.isShowing());
    }

    private void click(int id) {
        center.findViewById(id).performClick();
    }

    /**
     * Gives the resource id the background drawable was inflated from, which tells a button's
     * share, get and got images apart.
     */
    private int background(int id) {
        return shadowOf(center.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void invite(int friends) {
        FacebookSdk.setDeviceAccount("fb100", "Ann", null, "biz100");
        for (int i = 0; i < friends; i++) {
            FacebookSdk.addDeviceFriend("f" + i, "Friend " + i, null, false);
        }
        // p1 is added with the last flag true, and open does not count it in the grid, so it must
        // not show there.
        FacebookSdk.addDeviceFriend("p1", "Player", null, true);
        open(friends);
        click(R.id.checkbox_select_all);
        click(R.id.btn_social_invite);
        // Waits for both the invite request and the closing of the progress dialog, so the grid
        // has been updated afterwards.
        GameHarness.await(() -> GameHarness.server().last("social/invite") != null && !center.progressDialog.isShowing());
    }

    @Test
    public void centerShowsTheUserAndInvitesAtMostFiftyFriends() {
        invite(60);

        assertEquals("Ann", ((TextView) center.findViewById(R.id.text_username)).getText().toString());
        assertEquals("Total:0 friends joined", ((TextView) center.findViewById(R.id.text_invited_info)).getText().toString());
        assertEquals(R.drawable.i1_facebook_share_btn, background(R.id.btn_facebook_share));
        // Select all took the first 50; the invite sent them and dropped them from the grid.
        String[] invitees = GameHarness.server().last("social/invite").get("invitees").split(",");
        assertEquals(50, invitees.length);
        assertEquals("invite-f0", invitees[0]);
        assertEquals("invite-f49", invitees[49]);
        FriendsListAdapter friends = center.friendsAdapter;
        // 60 - 50 = 10 friends are left, starting at Friend 50, and none of them stays selected.
        assertEquals(10, friends.getCount());
        assertEquals("Friend 50", center.friendsList.get(0).getName());
        assertFalse(friends.getIsSelected(0));

        click(R.id.btn_facebook_social_question);
        TextView help = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
        assertEquals("Social center rules", help.getText().toString());

        click(R.id.btn_facebook_like);
        // The like button opens the fans page in WebViewActivity and also reports the like to the
        // server, which the await below waits for.
        Intent page = GameHarness.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://fbapps.platform-two.example/fans/fox", page.getStringExtra("url"));
        GameHarness.await(() -> GameHarness.server().last("social/like") != null);
    }

    @Test
    public void awardsRecordsAndSharesFollowTheServer() {
        // Closing finishes the center; the reopen loads the header again and now shows the 6
        // invited friends as joined.
        invite(6);
        click(R.id.btn_facebook_social_close);
        assertTrue(center.isFinishing());
        open(6);
        assertEquals("Total:6 friends joined", ((TextView) center.findViewById(R.id.text_invited_info)).getText().toString());
        center.findViewById(R.id.btn_awards_center).performClick();
        // The dot view exists only once the award data has arrived, so its presence marks the end
        // of loading.
        GameHarness.await(() -> center.findViewById(R.id.progressbar_dot) != null && !center.progressDialog.isShowing());
        // The reach text and the dots are checked only after a pre-draw pass, which is dispatched
        // by hand here.
        center.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        assertEquals("6", ((TextView) center.findViewById(R.id.progressbar_reach_text)).getText().toString());
        // Four fixed children plus one for each award level: 5 awards give 9, the same count as 4
        // + 2 for the two levels in the bar made in code.
        assertEquals(4 + 5, ((ViewGroup) center.findViewById(R.id.progressbar_container)).getChildCount());
        AdapterView<?> awards = center.findViewById(R.id.gridview_awards_center);
        assertEquals(5, awards.getCount());
        // Position 1 has state 1 and is the one claimed below; position 2 has state 0.
        assertEquals(1, ((GiftItem) awards.getItemAtPosition(1)).getRewardState());
        assertEquals(0, ((GiftItem) awards.getItemAtPosition(2)).getRewardState());
        awards.performItemClick(null, 1, 1);
        GameHarness.await(() -> "reward claimed".equals(ShadowToast.getTextOfLatestToast()));

        // Each share button: share, then get (claim), then got.
        click(R.id.btn_facebook_share);
        // The first click shares, and the button switches to the get image once the server
        // answers.
        GameHarness.await(() -> background(R.id.btn_facebook_share) == R.drawable.i1_facebook_get_btn);
        click(R.id.btn_facebook_share);
        GameHarness.await(() -> background(R.id.btn_facebook_share) == R.drawable.i1_facebook_got_btn);
        // Once got, the button no longer takes clicks.
        assertFalse(center.findViewById(R.id.btn_facebook_share).isClickable());
        click(R.id.btn_line_share);
        // The LINE text goes URL-encoded into the data URI, so it is decoded before the prefix is
        // compared.
        assertTrue(Uri.decode(GameHarness.nextStarted().getData().toString()).startsWith("line://msg/text/Ann plays fox, join in!"));
        // The LINE button is awaited in its get state only after a pause and resume, which is what
        // happens when the user comes back from the LINE app.
        controller.pause().resume();
        GameHarness.await(() -> background(R.id.btn_line_share) == R.drawable.i1_line_get_btn);
        click(R.id.btn_line_share);
        GameHarness.await(() -> background(R.id.btn_line_share) == R.drawable.i1_line_got_btn);

        center.findViewById(R.id.btn_awards_myself).performClick();
        // The records tab is loaded once its list holds the three records and the dialog has
        // closed.
        GameHarness.await(() -> center.awardsList.size() == 3 && !center.progressDialog.isShowing());
        assertEquals("INVITE FACEBOOK LINE", center.awardsList.get(0).getGotAwardType() + " "
                + center.awardsList.get(1).getGotAwardType() + " " + center.awardsList.get(2).getGotAwardType());
        AdapterView<?> records = center.findViewById(R.id.listview_award_myself);
        // Tapping a record copies its serial, the text it shows, to the clipboard.
        records.performItemClick(null, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        String serial = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(center.awardsList.get(1).getStateDisplay(), serial);
        assertTrue(serial, serial.startsWith("FA"));
    }

    @Test
    public void shareButtonsWaitForTheShareContent() {
        FacebookSdk.setDeviceAccount("fb100", "Ann", null, "biz100");
        // Share content answers with code 0 and no data, so the share buttons have nothing to
        // share.
        GameHarness.server().route("social/share_content", req -> PlatformServer.reply(0, "no share content today", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookSocialActivity.class).putExtra("gameId", "fox");
        center = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup().get();
        GameHarness.await(() -> center.socialInfo != null && !center.progressDialog.isShowing()
                && GameHarness.server().last("social/share_content") != null);
        // Idles a little longer so that late callbacks run before the buttons are tapped.
        GameHarness.idle(100);
        click(R.id.btn_facebook_share);
        click(R.id.btn_line_share);
        // Neither button starts anything or closes the center while share content is missing.
        assertNull(GameHarness.nextStarted());
        assertFalse(center.isFinishing());
    }

    @Test
    public void progressBarMadeInCodeShowsItsAwardsOnceAttached() {
        // A plain activity hosts a bar built in code, with no layout resource behind it.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DotProgressBar bar = new DotProgressBar(page);
        bar.setCurrentInvitedNum(2);
        bar.setAwardNumList(Arrays.asList(1.0, 3.0));
        page.setContentView(bar);
        // The bar fills its reach text and dots only once it is attached and has gone through a
        // pre-draw pass.
        page.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        assertEquals("2", ((TextView) bar.findViewById(R.id.progressbar_reach_text)).getText().toString());
        assertEquals(4 + 2, ((ViewGroup) bar.findViewById(R.id.progressbar_container)).getChildCount());
    }

    @Test
    public void withoutAFacebookAccountTheCenterCloses() {
        // No device account is set in this test, and the center finishes itself once it finds
        // none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookSocialActivity.class).putExtra("gameId", "fox");
        FacebookSocialActivity closing = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup().get();
        GameHarness.await(closing::isFinishing);
    }
}
