package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDevice;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK (plain, no network): the game request dialog. No screen is shown;
 * with an account on the device the request is sent (a new request id, to the recipients given),
 * with none it is cancelled. The answer comes through the registered CallbackManager on the main
 * looper.
 */
public class GameRequestDialog {
    private static final String EXTRA_REQUEST_ID = "request";
    private static final String EXTRA_TO = "to";

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private CallbackManagerImpl callbackManager;

    /**
     * The activity is ignored here, while the SDK's dialog launches its request screen from it.
     */
    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.GAME_REQUEST, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new Result(data.getStringExtra(EXTRA_REQUEST_ID),
                            data.getStringArrayListExtra(EXTRA_TO)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent data = null;
        if (FacebookDevice.accountId() != null) {
            // Recipients come only from splitting getTo() on commas and the request id from a
            // local counter, while the SDK gets both back from Facebook after the user sends.
            data = new Intent()
                    .putExtra(EXTRA_REQUEST_ID, String.valueOf(FacebookDevice.nextSequence()))
                    .putStringArrayListExtra(EXTRA_TO, new ArrayList<String>(Arrays.asList(content.getTo().split(","))));
        }
        if (callbackManager != null) {
            callbackManager.deliverLater(CallbackManagerImpl.GAME_REQUEST,
                    data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
    }
}
