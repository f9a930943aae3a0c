package com.facebook.internal;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK (plain, no network): the CallbackManager the Factory makes. Login
 * and the dialogs register their result handler here under their request code; their result
 * comes back through onActivityResult, posted on the main looper (no Facebook screen is started).
 */
public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN = 0xface;
    public static final int SHARE = LOGIN + 1;
    public static final int GAME_REQUEST = LOGIN + 4;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** Hands a result back the way the Facebook screen would: later, on the main thread. */
    public void deliverLater(final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResult(requestCode, resultCode, data);
            }
        });
    }
}
