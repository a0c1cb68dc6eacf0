package com.soldatra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
