package com.facebook;

/** Stand-in for the Facebook SDK (plain, no network): the method of a graph request. */
public enum HttpMethod {
    /**
     * Only GET; the SDK also has POST and DELETE.
     */
    GET
}
