package com.lanveria.engineddz.main;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
