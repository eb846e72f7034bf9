package com.selnenia.iktissadevents;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
