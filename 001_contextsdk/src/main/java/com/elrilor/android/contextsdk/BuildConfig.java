package com.elrilor.android.contextsdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
