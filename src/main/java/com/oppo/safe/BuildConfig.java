package com.oppo.safe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
