package com.i800.apps.hablaya;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
