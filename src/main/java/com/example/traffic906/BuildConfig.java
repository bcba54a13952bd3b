package com.example.traffic906;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
