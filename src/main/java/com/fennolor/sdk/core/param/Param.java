package com.fennolor.sdk.core.param;

/**
 * One named channel parameter read from the channel config.
 */
public class Param {
    private final String name;
    private final Object value;
    private final boolean isString;

    public Param(String name, Object value, boolean isString) {
        this.name = name;
        this.value = value;
        this.isString = isString;
    }

    public String getStringValue() {
        // Non-string values go through String.valueOf, so a null value gives "null". A string
        // param holding null returns null.
        return isString ? (String) value : String.valueOf(value);
    }
}
