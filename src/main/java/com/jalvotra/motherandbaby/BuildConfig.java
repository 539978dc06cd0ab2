package com.jalvotra.motherandbaby;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
