package com.jalvovia.flowplus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
