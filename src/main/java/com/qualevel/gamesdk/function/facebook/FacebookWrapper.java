/*
 * Wraps the Facebook SDK for login, profile lookup, friend lists, game requests, link sharing and
 * logout, all behind a single shared instance. Each operation registers a handler that turns the
 * SDK's outcome into one of the SUCCESS, CANCEL or FAILED codes plus an optional Bundle, then
 * delivers them to an FBCallback. Login, share and request dialog results flow through the static
 * CallbackManager. That manager is created by initFacebookSDK and fed by onActivityResult, so init
 * must run first and the host activity must forward its results. Graph API lookups run
 * asynchronously, and their callbacks fire when each request completes.
 */
package com.qualevel.gamesdk.function.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {
    private static final String TAG = FacebookWrapper.class.getSimpleName();
    private static FacebookWrapper instance = null;

    /**
     * This manager is shared by every dialog and login registration, and it is null until
     * initFacebookSDK runs.
     */
    private static CallbackManager callbackManager;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static FacebookWrapper getInstance() {
        if (instance == null) {
            synchronized (FacebookWrapper.class) {
                if (instance == null) {
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    private FacebookWrapper() {
    }

    //callback responseCode
    public static final Integer SUCCESS = 1;
    /**
     * These are the first argument of every FBCallback: 1 for success, -1 for cancel, 0 for
     * failure. Because they are boxed Integers, callers should compare them with intValue or
     * equals.
     */
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;

    //callback bundle key
    public static final String KEY_FBID = "fbid";
    public static final String KEY_NAME = "name";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_BUSINESS_TOKEN = "businessToken";
    /**
     * Friends from the invitable list carry their id under this key, while in-game friends use
     * KEY_FBID; the choice is made in getFriendsInfoFromJson.
     */
    public static final String KEY_INVITE_TOKEN = "inviteToken";
    public static final String KEY_POSTID = "postId";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_EXPIRES = "expiration";
    public static final String KEY_REQUESTID = "request";
    public static final String KEY_FRIENDSID = "friendsId";


    /**
     * Generic result callback: K carries the result code and V the payload, which is a Bundle or
     * Bundle array here and is null on cancel or failure.
     */
    public interface FBCallback<K, V> {
        public void onResult(K code, V bundle);
    }

    /**
     * 初始化FacebookSDK
     */
    public void initFacebookSDK(Context context) {
        // SDK initialization is skipped when it has already been done, but a new CallbackManager
        // is created on every call.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * 登录并获取FB账户信息及token_for_business
     */
    public void facebookGetAccountInfo(Activity activity, final FBCallback<Integer, Bundle> callback) {
        // The login handler is registered before login starts so that it is in place when the
        // result comes back through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "facebookGetAccountInfo onSuccess");
                getAccountInfoByFB(callback);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "facebookGetAccountInfo onCancel");
                // A cancelled login that still leaves a current access token is treated like
                // success, and the profile is fetched anyway.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    getAccountInfoByFB(callback);
                } else {
                    callback.onResult(CANCEL, null);
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "facebookGetAccountInfo onError message:" + e.getMessage());
                // On an authorization error the existing session is logged out before FAILED is
                // reported.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                Log.e(TAG, "facebookGetAccountInfo FacebookException:" + e);
                callback.onResult(FAILED, null);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile,user_friends"));
    }

    private void getAccountInfoByFB(final FBCallback<Integer, Bundle> callback) {
        Bundle businessBundle = new Bundle();
        businessBundle.putString("fields", "token_for_business,name,picture.type(large)");
        // The request uses whatever access token is current at this moment, which in every calling
        // path is the one just confirmed by login or cancel.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me", businessBundle, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    // A response code other than HTTP_OK is reported as FAILED. A null connection
                    // throws and is reported as FAILED by the outer catch.
                    if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            String fbid = response.getJSONObject().getString("id");
                            String name = response.getJSONObject().getString("name");
                            String picture = response.getJSONObject().getString("picture");
                            // Picture arrives as a nested object, for example
                            // {"data":{"url":...}}, so it is reparsed to pull out the inner url.
                            String pictureUrl = new JSONObject(picture).optJSONObject("data").optString("url");
                            // getString throws on any missing field, so the whole profile is
                            // reported as FAILED if any one of id, name, picture or
                            // token_for_business is absent.
                            String businessToken = response.getJSONObject().getString("token_for_business");
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_FBID, fbid);
                            bundle.putString(KEY_NAME, name);
                            bundle.putString(KEY_PICTURE, pictureUrl);
                            bundle.putString(KEY_BUSINESS_TOKEN, businessToken);
                            bundle.putString(KEY_ACCESS_TOKEN, AccessToken.getCurrentAccessToken().getToken());
                            bundle.putString(KEY_PERMISSIONS, AccessToken.getCurrentAccessToken().getPermissions().toString());
                            // Token, permission set and expiry are stored as their string forms,
                            // not as structured values.
                            bundle.putString(KEY_EXPIRES, AccessToken.getCurrentAccessToken().getExpires().toString());
                            callback.onResult(SUCCESS, bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(FAILED, null);
                        }
                    } else {
                        callback.onResult(FAILED, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(FAILED, null);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * 获取可邀请的好友列表
     */
    public void facebookGetInvitableFriendsInfo(final FBCallback<Integer, Bundle[]> callback) {
        Log.i(TAG, "facebookGetInvitableFriendsInfo");
        // Invitable friends are reported under KEY_INVITE_TOKEN, and those ids are what
        // facebookInviteFriends expects as recipients.
        doGraphRequestForGetFriends("me/invitable_friends", FriendType.INVITED, callback);
    }

    /**
     * 邀请好友
     */
    public void facebookInviteFriends(Activity activity,
                                      String message, String title, String[] friendsInviteToken,
                                      final FBCallback<Integer, Bundle> callback) {
        // Invites pass an empty object id and the INVITED type, so no send action or object is
        // attached to the request.
        showRequestDialog(activity, title, message, "", friendsInviteToken, FriendType.INVITED, callback);
    }


    /**
     * 获取玩过游戏的好友列表
     */
    public void facebookGetInGameFriendsInfo(final FBCallback<Integer, Bundle[]> callback) {
        Log.i(TAG, "facebookGetInGameFriendsInfo");
        doGraphRequestForGetFriends("me/friends", FriendType.INGAME, callback);
    }

    /**
     * 赠送礼物
     */
    public void facebookSendGift(Activity activity,
                                 String message, String title, String objectId, String[] friendsId,
                                 final FBCallback<Integer, Bundle> callback) {
        // Gifts use the INGAME type, so the request is sent as a SEND action carrying objectId.
        showRequestDialog(activity, title, message, objectId, friendsId, FriendType.INGAME, callback);
    }

    /**
     * 分享
     */
    public void facebookShare(Activity activity,
                              String title, String description, String imageUrl, String contentUrl, final FBCallback<Integer, Bundle> callback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // The handler reports the post id from the share result; the id can be null, which the
        // caller allows for.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(TAG, "facebookShare onSuccess");
                Bundle bundle = new Bundle();
                bundle.putString(KEY_POSTID, result.getPostId());
                callback.onResult(SUCCESS, bundle);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "facebookShare onCancel");
                callback.onResult(CANCEL, null);
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "facebookShare onError error:" + e.getMessage());
                callback.onResult(FAILED, null);
            }
        });
        // The dialog is shown only when the installed SDK can present link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setContentUrl(Uri.parse(contentUrl))
                    .setImageUrl(Uri.parse(imageUrl))
                    .build();
            shareDialog.show(shareContent);
        }
    }

    /**
     * 登出
     */
    public void logoutByFB() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * FB登录等需要跟Facebook交互的页面回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This must be called from the host activity's onActivityResult; it forwards results to
        // the shared manager, which dispatches them to the registered login, share and request
        // handlers.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    enum FriendType {
        INVITED, INGAME
    }

    private void doGraphRequestForGetFriends(String graphPath,
                                             final FriendType type, final FBCallback<Integer, Bundle[]> callback) {
        Log.i(TAG, "getFriendsInfo type:" + type.toString());
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.type(large)");
        // Only the first page of up to 200 friends is requested; the response is not paged any
        // further.
        parameters.putInt("limit", 200);
        new GraphRequest(AccessToken.getCurrentAccessToken(),
                graphPath, parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONObject graphObject = response.getJSONObject();
                        // Any response carrying a JSON body is reported as SUCCESS, and the array
                        // returned from parsing is passed along as it is.
                        if (graphObject != null) {
                            Log.e(TAG, "doGraphRequestForGetFriends graphObject.toString:" + graphObject.toString());
                            callback.onResult(SUCCESS, getFriendsInfoFromJson(graphObject, type));
                        } else {
                            callback.onResult(FAILED, null);
                        }
                    }
                }).executeAsync();
    }

    private Bundle[] getFriendsInfoFromJson(JSONObject object, FriendType type) {
        Bundle[] friends = null;
        try {
            if (object != null) {
                // getJSONArray throws if "data" is missing, and the catch below then leaves the
                // result as null. The array length matches the number of friends in this page.
                JSONArray data = object.getJSONArray("data");
                friends = new Bundle[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    Bundle friend = new Bundle();
                    // The same Graph "id" field goes under a different key depending on the list
                    // it came from.
                    if (FriendType.INVITED == type) friend.putString(KEY_INVITE_TOKEN, item.optString("id"));
                    else friend.putString(KEY_FBID, item.optString("id"));
                    friend.putString(KEY_NAME, item.optString("name"));
                    friend.putString(KEY_PICTURE, item.optJSONObject("picture").optJSONObject("data").optString("url"));
                    friends[i] = friend;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return friends;
    }

    private void showRequestDialog(Activity activity,
                                   String title, String message, String objectId,
                                   String[] recipients,
                                   final FriendType type, final FBCallback<Integer, Bundle> callback) {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            // The request id and recipient list from the dialog are passed back; recipients are
            // stored as a string list under KEY_FRIENDSID.
            public void onSuccess(GameRequestDialog.Result result) {
                Log.i(TAG, "showRequestDialog onSuccess type=" + type.toString());
                Bundle bundle = new Bundle();
                bundle.putString(KEY_REQUESTID, result.getRequestId());
                bundle.putStringArrayList(KEY_FRIENDSID, (ArrayList<String>) result.getRequestRecipients());
                callback.onResult(SUCCESS, bundle);
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "showRequestDialog onError type=" + type.toString() + " error:" + e.getMessage());
                callback.onResult(FAILED, null);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "showRequestDialog onCancel type=" + type.toString());
                callback.onResult(CANCEL, null);
            }
        });
        // 接收者以逗号拼接，去掉末尾的逗号
        String to = "";
        // For example, the recipients ["a","b"] build "a,b," and the trim below turns that into
        // "a,b".
        for (String item : recipients) {
            to += (item + ",");
        }
        // With an empty recipient array, to stays empty and the dialog lets the user pick.
        to = to.isEmpty() ? to : to.substring(0, to.length() - 1);
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder
                .setTitle(title)
                .setMessage(message)
                .setTo(to);
        // Only gift requests set an action type and object id; invites are sent as plain requests.
        if (FriendType.INGAME == type) {
            builder
                    .setActionType(GameRequestContent.ActionType.SEND)
                    .setObjectId(objectId);
        }
        // The dialog's result arrives later through the handler registered above, once
        // onActivityResult is forwarded.
        requestDialog.show(builder.build());
    }


}
