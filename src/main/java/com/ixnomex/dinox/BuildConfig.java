package com.ixnomex.dinox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
