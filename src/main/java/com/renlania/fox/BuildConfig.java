package com.renlania.fox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
