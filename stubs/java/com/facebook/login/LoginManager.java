/*
 * Every permission that is asked for is granted at once, with no screen, whereas the SDK lets the
 * user decline some. Logging out only clears the in-memory current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the Facebook SDK (plain, no network): login with the device's Facebook account. No
 * login screen is started; the answer (cancel with no account, else a new token of the account)
 * comes back through the registered CallbackManager's onActivityResult on the main looper.
 */
public class LoginManager {
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_EXPIRES = "expires";

    private static LoginManager instance;

    private CallbackManagerImpl callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.LOGIN, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return true;
                }
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID), data.getStringArrayListExtra(EXTRA_PERMISSIONS),
                        new Date(data.getLongExtra(EXTRA_EXPIRES, 0)));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = FacebookDevice.accountId();
        int resultCode = Activity.RESULT_CANCELED;
        Intent data = null;
        if (userId != null) {
            // The permissions go to Facebook comma-joined, so "a,b" asks for both.
            ArrayList<String> granted = new ArrayList<String>();
            for (String asked : permissions) {
                for (String permission : asked.split(",")) {
                    if (!permission.trim().isEmpty() && !granted.contains(permission.trim())) {
                        granted.add(permission.trim());
                    }
                }
            }
            data = new Intent();
            // The token is built from the account id and a running counter (account "42", first
            // login gives "EAA42x1"); it is not an opaque token issued by Facebook.
            data.putExtra(EXTRA_TOKEN, "EAA" + userId + "x" + FacebookDevice.nextSequence());
            data.putExtra(EXTRA_USER_ID, userId);
            data.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
            data.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
            resultCode = Activity.RESULT_OK;
        }
        if (callbackManager != null) {
            callbackManager.deliverLater(CallbackManagerImpl.LOGIN, resultCode, data);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
