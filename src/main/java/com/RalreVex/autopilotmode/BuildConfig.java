package com.RalreVex.autopilotmode;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
