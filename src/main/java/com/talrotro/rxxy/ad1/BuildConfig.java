package com.talrotro.rxxy.ad1;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
