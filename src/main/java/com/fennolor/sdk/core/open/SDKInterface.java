package com.fennolor.sdk.core.open;

/**
 * Callbacks through which the channel SDK answers whoever asked.
 */
public interface SDKInterface {

    interface CompleteCallBack {
        /** code 1 is success, 0 failure. */
        void onComplete(int code, String msg);
    }

    /**
     * SDKBase's default customAction returns "" and never calls this.
     */
    interface CustomActionCallBack {
        void onComplete(String result);
    }
}
