package com.org.gy.cartooncamera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
