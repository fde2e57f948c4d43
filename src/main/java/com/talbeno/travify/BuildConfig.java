package com.talbeno.travify;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
