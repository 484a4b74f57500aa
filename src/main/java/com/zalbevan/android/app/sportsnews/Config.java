/*
 * Static flags switch log levels on or off; DEBUG follows the build type, while VERBOSE and INFO
 * start off.
 */
package com.zalbevan.android.app.sportsnews;

/**
 * Log level switches.
 */
public final class Config {
    public static boolean VERBOSE = false;
    public static boolean DEBUG = BuildConfig.DEBUG;
    public static boolean INFO = false;
    public static boolean WARN = true;
    public static boolean ERROR = true;
    public static final int LEVEL = 5;
    public static final int NONE = 7;
}
