package com.lorbenix.xmxxx.egame;

public final class BuildConfig {
    public final static boolean DEBUG = true; // 是否本地调试
}
