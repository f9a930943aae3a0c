package com.facebook;

/** Stand-in for the Facebook SDK (plain, no network): a login/authorization error. */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
