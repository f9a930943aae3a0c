/*
 * Runs the SDK's Facebook share and invite calls inside Robolectric. Each test starts the game
 * through GameHarness and sets a device account in FacebookSdk. Share results arrive through an
 * SDKCallback and are kept as "code msg" strings in one list, which the tests wait on before
 * reading what the harness server recorded. The social URL constants are static and outlive a
 * test, so each test points them at a host and tearDown empties them again.
 */
package com.qualevel.gamesdk.function.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.SDKCallback;
import com.qualevel.gamesdk.constant.Constant;
import com.renlania.fox.GameHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
    /**
     * Each callback adds one entry, so a test that shares three times waits for sizes 1, 2 and 3
     * in turn.
     */
    private final List<String> results = new ArrayList<String>();

    /**
     * Shares achievement ach7 on server 3 as role r9 named Hero. The callback only records its
     * result, so the caller's await is what waits for the chain to end.
     */
    private void share(Activity game, String path) {
        new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.RENLANIA).sqSDKFacebookShare(game, "ach7", "3", "r9", "Hero", path,
                new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> data) {
                        results.add(code + " " + data.get("msg"));
                    }
                });
    }

    private static void pointSocialUrls(String host) {
        Constant.REQUEST_SERVER_TIMESTAMP_URL = host.isEmpty() ? "" : "http://fbapps." + host + "/common/time";
        Constant.REQUEST_INGAME_SHARE_CONTENT_URL = host.isEmpty() ? "" : "http://mfbapps." + host + "/ingame/get_share_content";
        Constant.REQUEST_INGAME_SHARE_REWARD_URL = host.isEmpty() ? "" : "http://mfbapps." + host + "/ingame/get_share_reward";
    }

    @After
    public void tearDown() {
        // The constants are static, so they are emptied here or later tests would still reach the
        // social host.
        pointSocialUrls("");
    }

    @Test
    public void shareWithImageUploadsPostsAndReports() throws Exception {
        Activity game = GameHarness.startGame();
        // With account fb100, the post id the share dialog reports starts with fb100_, which the
        // reward report is checked for below.
        FacebookSdk.setDeviceAccount("fb100", "Ann", null, "biz100");
        pointSocialUrls("platform-two.example");
        File image = new File(game.getCacheDir(), "shot.png");
        // Only exactness matters here: the upload must carry these seven bytes unchanged.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bytes);
        }

        share(game, image.getPath());
        GameHarness.await(() -> !results.isEmpty());

        assertEquals("[1 share reward for ach7 sent to Hero]", results.toString());
        List<String> paths = new ArrayList<String>();
        // Only the two social hosts are kept, so requests to other hosts don't enter the order
        // check.
        for (PlatformServer.Request r : GameHarness.server().requests()) {
            if (r.host.startsWith("fbapps") || r.host.startsWith("mfbapps")) {
                paths.add(r.path);
            }
        }
        // The chain runs server time, then content upload, then reward report, each only after the
        // one before.
        assertEquals("[/common/time, /ingame/get_share_content, /ingame/get_share_reward]", paths.toString());
        PlatformServer.Request upload = GameHarness.server().last("get_share_content");
        // The image travels as the raw request body, byte for byte.
        assertArrayEquals(bytes, upload.body);
        assertEquals("r9", upload.get("roleId"));
        // The report goes out with the post the share dialog made, on the server's clock.
        PlatformServer.Request report = GameHarness.server().last("get_share_reward");
        assertTrue(report.get("postId").startsWith("fb100_"));
        // The timestamp is in seconds, so the clock in milliseconds is divided by 1000; the 5
        // second window allows for rounding and test delay.
        assertTrue(Math.abs(Long.parseLong(report.get("timestamp")) - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void failuresEndTheChainWithTheirMessage() throws Exception {
        Activity game = GameHarness.startGame();
        FacebookSdk.setDeviceAccount("fb100", "Ann", null, "biz100");
        File image = new File(game.getCacheDir(), "shot.png");
        // Leaves a zero-length file, used later as the empty image the server refuses.
        new FileOutputStream(image).close();

        // RenlaNia's own social URLs are empty.
        pointSocialUrls("");
        // With empty URLs the first call cannot connect, so the chain stops there with the network
        // error.
        share(game, image.getPath());
        GameHarness.await(() -> results.size() == 1);
        assertEquals("0 network connection error!", results.get(0));

        pointSocialUrls("platform-two.example");
        // A file that doesn't exist fails while it is read into bytes, before any upload; the null
        // check below proves nothing was sent.
        share(game, new File(game.getCacheDir(), "missing.png").getPath());
        GameHarness.await(() -> results.size() == 2);
        assertEquals("0 file parse to byte[] error!", results.get(1));
        assertNull(GameHarness.server().last("get_share_content"));

        // An empty image is refused by the server, whose message ends the chain.
        share(game, image.getPath());
        GameHarness.await(() -> results.size() == 3);
        assertEquals("0 image is missing", results.get(2));
        // The refusal ends the chain before the reward report.
        assertNull(GameHarness.server().last("get_share_reward"));
    }

    @Test
    public void inviteWithoutRecipientsLeavesThemToTheDialog() {
        Activity game = GameHarness.startGame();
        FacebookSdk.setDeviceAccount("fb100", "Ann", null, "biz100");
        // An empty recipient array leaves the choice to the dialog; the callback is expected to
        // give code 1 and a numeric request id.
        FacebookWrapper.getInstance().facebookInviteFriends(game, "Join me", "Fox", new String[0],
                (code, result) -> results.add(code + " " + result.getString(FacebookWrapper.KEY_REQUESTID)));
        GameHarness.await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).matches("1 \\d+"));
    }
}
