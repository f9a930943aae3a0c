/*
 * Runs an in-game Facebook share as a chain of asynchronous steps, each started from the success
 * callback of the one before. The chain fetches the server clock, uploads the image file together
 * with a clock-corrected timestamp, and shares the link the server returns through
 * FacebookWrapper's share dialog. It then reports the resulting post id to the server and hands
 * the outcome to the SDK's SHARE callback. Any network, server or dialog failure ends the chain
 * with FAILED. State moves between steps through the shared requestBundle, which is why the steps
 * must run in this order.
 */
package com.qualevel.gamesdk.function.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qualevel.gamesdk.callback.SDKCallbackInstance;
import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.HttpRequestEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookShareImpl {
    private Activity activity;
    /**
     * Each step builds its HttpRequestEntity from this bundle. The chain also writes "difference"
     * and "token" into it, so these values persist for the life of this instance.
     */
    private Bundle requestBundle;
    private String imagePath;

    public FacebookShareImpl(Activity activity, Bundle bundle, String imagePath) {
        this.requestBundle = bundle;
        this.activity = activity;
        this.imagePath = imagePath;
    }

    /**
     * Step one of the chain. It posts the bundle to the timestamp URL and records how far the
     * server clock is from the device clock before moving on to the upload.
     */
    private void requestServerTimestamp() {
        HttpRequestEntity requestEntity = new HttpRequestEntity(requestBundle);
        SocialApi socialApi = new SocialApi(new SocialApi.SocialCallback() {

            @Override
            public void onServerError(String error) {
                shareCallbackResult(FacebookWrapper.FAILED, error);
            }

            @Override
            public void onNetworkError() {
                shareCallbackResult(FacebookWrapper.FAILED, "network connection error!");
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObjectData) {
                JSONObject data = paraseJsonData(jsonObjectData);
                if (data != null) {
                    long sTimestamp = data.optLong("timestamp");
                    long mTimestamp = System.currentTimeMillis() / 1000;
                    // Both clocks are in seconds. For example, a server timestamp of 1000 and a
                    // device time of 990 give a difference of 10.
                    long difference = sTimestamp - mTimestamp;
                    System.out.println("--------------------mTimestamp:" + mTimestamp + " ----difference:" + difference);
                    // Saved in the bundle because the later requests rebuild their timestamps from
                    // it rather than asking the server again.
                    requestBundle.putLong("difference", difference);
                    requestServerUploadFile();
                }
            }
        });
        socialApi.compatiblePost(Constant.REQUEST_SERVER_TIMESTAMP_URL, requestEntity);
    }

    /**
     * Step two. It uploads the image bytes and, when the server returns share content, opens the
     * Facebook share dialog; a successful share then starts step three.
     */
    private void requestServerUploadFile() {
        HttpRequestEntity requestEntity = new HttpRequestEntity(requestBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = requestBundle.getLong("difference");
        // This approximates server time. With a stored difference of 10 and a current device time
        // of 995, it sends 1005. If "difference" was never stored, Bundle.getLong returns 0 and
        // the raw device time is sent.
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));
        SocialApi socialApi = new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onServerError(String error) {
                shareCallbackResult(FacebookWrapper.FAILED, error);
            }

            @Override
            public void onNetworkError() {
                shareCallbackResult(FacebookWrapper.FAILED, "network connection error!");
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObjectData) {
                JSONObject data = paraseJsonData(jsonObjectData);
                if (data != null) {
                    String title = data.optString("TITLE");
                    String link = data.optString("LINK");
                    String thumb = data.optString("THUMB");
                    String desc = data.optString("DESCRIPTION");
                    String token = data.optString("TOKEN");
                    // The token is kept in the shared bundle, so the HttpRequestEntity built in
                    // requestServerShared is created from a bundle that now holds it.
                    requestBundle.putString("token", token);
                    FacebookWrapper.getInstance().facebookShare(activity, title,
                            desc, thumb, link, new FacebookWrapper.FBCallback<Integer, Bundle>() {

                                @Override
                                public void onResult(Integer code, Bundle result) {
                                    // SUCCESS is a boxed Integer, so the comparison unboxes both
                                    // sides instead of comparing references.
                                    if (code.intValue() == FacebookWrapper.SUCCESS) {
                                        String postId = result.getString(FacebookWrapper.KEY_POSTID);
                                        // The post id may be null or empty; in that case
                                        // requestServerShared leaves the "postId" field out of its
                                        // request.
                                        requestServerShared(postId);
                                    } else {
                                        shareCallbackResult(FacebookWrapper.FAILED, "network connection error!");
                                    }
                                }
                            });
                }
            }
        });
        // A file that could not be read yields null and ends the chain here. An empty file yields
        // a zero-length array and is still uploaded.
        byte[] content = File2byte(imagePath);
        if (content != null)
            socialApi.compatiblePostWithBytes(Constant.REQUEST_INGAME_SHARE_CONTENT_URL, requestEntity, content);
        else
            shareCallbackResult(FacebookWrapper.FAILED, "file parse to byte[] error!");
    }

    /**
     * Final step. It reports the share to the reward URL with a corrected timestamp and passes the
     * server's top-level "msg" to the SDK callback.
     */
    private void requestServerShared(String postId) {
        HttpRequestEntity requestEntity = new HttpRequestEntity(requestBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = requestBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));
        if (!TextUtils.isEmpty(postId))
            requestEntity.put("postId", postId);
        SocialApi socialApi = new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                shareCallbackResult(FacebookWrapper.FAILED, "network connection error!");
            }

            @Override
            public void onServerError(String error) {
                shareCallbackResult(FacebookWrapper.FAILED, error);
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObjectData) {
                // This reads "msg" straight from the response without going through
                // paraseJsonData, so the "result" field is not checked at this step.
                shareCallbackResult(FacebookWrapper.SUCCESS, jsonObjectData.optString("msg"));
            }
        });
        socialApi.compatiblePost(Constant.REQUEST_INGAME_SHARE_REWARD_URL, requestEntity);
    }

    /**
     * 分享
     */
    public void facebookShareWithImage() {
        // Only step one is started here; every later step is triggered from inside callbacks, so
        // this returns before any network work finishes.
        requestServerTimestamp();
    }

    /**
     * 将File文件变为byte[]，失败时返回null
     */
    public static byte[] File2byte(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The file is copied in 1024-byte chunks until read returns -1, which signals end of
            // file.
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            // The buffer is assigned only after the whole file has been read. Any exception along
            // the way therefore leaves the return value as null.
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * This returns the "data" object only when "result" equals 1. In every other case it returns
     * null.
     */
    private JSONObject paraseJsonData(JSONObject paramObject) {
        JSONObject data = null;
        int result = paramObject.optInt("result");
        if (1 == result) {
            data = paramObject.optJSONObject("data");
        }
        return data;
    }

    /**
     * Wraps the message in a map under "msg" and passes it, with the FacebookWrapper result code
     * unboxed to an int, to the SDK's SHARE callback.
     */
    private void shareCallbackResult(int result, String msg) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("msg", msg);
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SHARE).onResult(result, data);
    }

}
