package com.galnorex.stopmotion;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
