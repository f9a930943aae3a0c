package com.facebook;

/** Stand-in for the Facebook SDK (plain, no network): the result callback of login and dialogs. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
