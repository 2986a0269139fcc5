package com.evberix.zigui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
