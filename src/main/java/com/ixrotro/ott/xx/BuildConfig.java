package com.ixrotro.ott.xx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
