/*
 * Graph requests never reach the network. executeAsync always posts the answer straight to the
 * main looper, whereas the SDK runs the call on a background executor and then calls back on the
 * main thread. GET is the only method.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.FacebookDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK (plain, no network): a graph request, answered on the main looper
 * from the device's account and friends. "me" gives the account, "me/friends" the friends who
 * already play, "me/invitable_friends" the others (their id is an invite token). A request without
 * a token of the device's account, or for another path, is refused (status 400).
 */
public class GraphRequest {
    private static final int DEFAULT_LIMIT = 25;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        String userId = FacebookDevice.accountId();
        if (httpMethod != HttpMethod.GET || accessToken == null || userId == null
                || !userId.equals(accessToken.getUserId())) {
            return new GraphResponse(path, 400, null);
        }
        try {
            List<String> fields = fields();
            if ("me".equals(path)) {
                return new GraphResponse(path, 200, node(fields, userId, FacebookDevice.accountName(),
                        FacebookDevice.accountPicture(), FacebookDevice.businessToken()));
            }
            boolean playing = "me/friends".equals(path);
            if (playing || "me/invitable_friends".equals(path)) {
                Object limitValue = parameters.get("limit");
                // There is no paging: at most limit items come back, and the answer has no paging
                // object, whereas the Graph API adds paging links to reach later pages.
                int limit = limitValue == null ? DEFAULT_LIMIT : Integer.parseInt(limitValue.toString());
                JSONArray data = new JSONArray();
                for (FacebookDevice.Friend friend : FacebookDevice.friends()) {
                    if (friend.alreadyPlays == playing && data.length() < limit) {
                        String id = playing ? friend.id : friend.inviteToken();
                        data.put(node(fields, id, friend.name, friend.pictureUrl, null));
                    }
                }
                return new GraphResponse(path, 200, new JSONObject().put("data", data));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return new GraphResponse(path, 400, null);
    }

    /** The field names asked for ("picture.type(large)" asks for picture); id and name when none. */
    private List<String> fields() {
        List<String> fields = new ArrayList<String>();
        String asked = parameters.getString("fields");
        for (String field : (asked == null ? "id,name" : asked).split(",")) {
            int dot = field.indexOf('.');
            fields.add((dot < 0 ? field : field.substring(0, dot)).trim());
        }
        return fields;
    }

    private static JSONObject node(List<String> fields, String id, String name, String pictureUrl,
                                   String businessToken) throws JSONException {
        JSONObject node = new JSONObject().put("id", id);
        if (fields.contains("name")) {
            node.putOpt("name", name);
        }
        if (fields.contains("picture")) {
            JSONObject picture = new JSONObject().put("is_silhouette", pictureUrl == null);
            picture.putOpt("url", pictureUrl);
            node.put("picture", new JSONObject().put("data", picture));
        }
        if (fields.contains("token_for_business")) {
            node.putOpt("token_for_business", businessToken);
        }
        return node;
    }
}
