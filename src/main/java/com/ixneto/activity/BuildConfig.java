package com.ixneto.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
