package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDevice;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK (plain, no network): the share dialog. No screen is shown; with an
 * account on the device the link is posted (a new post id of the account), with none the share is
 * cancelled. The answer comes through the registered CallbackManager on the main looper.
 */
public class ShareDialog {
    private static final String EXTRA_POST_ID = "postId";

    private CallbackManagerImpl callbackManager;

    /**
     * The activity is ignored, as no screen opens here, while the SDK shows its dialog over it.
     */
    public ShareDialog(Activity activity) {
    }

    /** Links are the content the stand-in can share. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.SHARE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        String userId = FacebookDevice.accountId();
        Intent data = null;
        if (userId != null) {
            data = new Intent().putExtra(EXTRA_POST_ID, userId + "_" + FacebookDevice.nextSequence());
        }
        if (callbackManager != null) {
            callbackManager.deliverLater(CallbackManagerImpl.SHARE,
                    data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
    }
}
