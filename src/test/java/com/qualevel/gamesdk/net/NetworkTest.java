/*
 * Exercises the SDK's two request routes against the test platform server:
 * SDKNetworkApi.compatiblePost, whose answer lands in the shared callback, and
 * DoRequestUtils.doRequest, whose answer or error message lands in an array local to each call.
 * Each test starts the game, which resets the server, then adds or replaces server routes and
 * checks what was recorded. The helpers post and request block by running the main looper through
 * GameHarness.await until a result is set, so answers delivered on the main thread are seen.
 */
package com.qualevel.gamesdk.net;

import static com.renlania.fox.GameHarness.await;
import static com.renlania.fox.GameHarness.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.BaseData;
import com.qualevel.gamesdk.data.HttpRequestEntity;
import com.qualevel.gamesdk.data.RequestModel;
import com.renlania.fox.GameHarness;
import com.renlania.fox.R;
import com.renlania.fox.ZLPlayerActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The two request paths (BaseApi over NetworkUtils, NetAsyncTask) and their failures. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * One-slot holder that the anonymous callback can write from any thread; post clears it to
     * null before each call because await treats any non-null value as the answer.
     */
    private final String[] got = new String[1];

    private final SDKNetworkApi.SDKNetworkCallback callback = new SDKNetworkApi.SDKNetworkCallback() {
        public void onSDKSuccess(JSONObject response) {
            // Prefixes the thread that delivered the answer, so a test can see whether success
            // reached the main looper, then appends the reply's data object.
            got[0] = (Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ") + response.optJSONObject("data");
        }

        public void onNetworkError() {
            got[0] = "network error";
        }

        public void onServerError(String errorMsg) {
            got[0] = "server error " + errorMsg;
        }
    };

    @Test
    public void requestDataFromAnEmptyJsonObjectKeepsItsDefaults() {
        GameHarness.startGame();
        // An empty JSON string leaves each field at its default, here the platform value and a
        // role level of 100.
        assertEquals("android", new HttpRequestEntity("{}").get(HttpRequestEntity.DEVICEPLATE));
        assertEquals("100", new BaseData("{}") {
        }.get(BaseData.ROLELEVEL));
    }

    @Test
    public void apiAnswersComeBackOnTheMainThreadAndFailuresAreTold() throws Exception {
        GameHarness.startGame();
        // Replies code 1 with n echoed back when the request carries n, otherwise code 0 with the
        // message that onServerError receives.
        server().route("echo", req -> PlatformServer.reply(req.params.containsKey("n") ? 1 : 0, "n is missing",
                new JSONObject().put("n", req.get("n"))));
        // The space, ampersand and equals sign in the value must survive encoding and come back
        // unchanged, on the main thread.
        assertEquals("main {\"n\":\"a b&c=d\"}", post(Collections.<String, Object>singletonMap("n", "a b&c=d")));
        assertEquals("server error n is missing", post(Collections.<String, Object>emptyMap()));
        server().route("echo", req -> {
            throw new IllegalStateException("echo down");
        });
        // A route that throws gives the client no usable reply, which it reports as a network
        // error rather than a server error.
        assertEquals("network error", post(Collections.<String, Object>emptyMap()));

    }

    @Test
    public void requestsWithoutNetworkOrAnswerFailWithTheNetworkNotice() {
        ZLPlayerActivity game = GameHarness.startGame();
        String notice = game.getString(R.string.network_error_notice);
        assertEquals(notice, request(game, "no/such/path"));
        // An unknown path is still sent, so the notice here follows a failed answer, not a missing
        // network.
        assertEquals("/no/such/path", server().last("path").path);

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next request must fail without being sent, so the server's
        // request count before and after has to match.
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = server().requests().size();
        assertEquals(notice, request(game, "installInfo"));
        assertEquals(sent, server().requests().size());
    }

    private String post(Map<String, Object> params) {
        got[0] = null;
        // Passes a HashMap copy, so the callee gets a mutable map instead of the immutable
        // singleton or empty map.
        new SDKNetworkApi(callback).compatiblePost(Constant.PHP_SERVER_URL + "echo", new HashMap<String, Object>(params));
        await(() -> got[0] != null);
        return got[0];
    }

    private static String request(ZLPlayerActivity game, String path) {
        // The array slot lets the anonymous callback, which can only capture effectively final
        // locals, hand back its outcome; success is prefixed so it can't be mistaken for an error
        // message.
        final String[] outcome = new String[1];
        DoRequestUtils.doRequest(game, new NetUtil.DataCallback<JSONObject>() {
            public void callbackSuccess(JSONObject response) {
                outcome[0] = "success " + response;
            }

            public void callbackError(String message) {
                outcome[0] = message;
            }
        }, new RequestModel(Constant.PHP_SERVER_URL + path, game, new HttpRequestEntity(new Bundle())), false);
        await(() -> outcome[0] != null);
        return outcome[0];
    }
}
