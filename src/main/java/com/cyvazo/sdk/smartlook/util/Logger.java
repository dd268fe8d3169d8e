/*
 * Every public method picks an Android priority and a tag, using DEFAULT_TAG when none is given,
 * and ends in write, which compares that priority with minPriority before calling Log.println. The
 * two static priorities are shared by all callers and change only through setup, so a later setup
 * changes what already running code logs. With Android's numbering from VERBOSE 2 up to ERROR 6,
 * setup(Log.WARN, Log.INFO) makes log() write at 4, which is below 5 and so dropped.
 */
package com.cyvazo.sdk.smartlook.util;

import android.util.Log;

import org.jetbrains.annotations.NotNull;

/**
 * The SDK's log, written through android.util.Log. Messages below the minimum priority are
 * dropped; format arguments, when given, are applied with String.format.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "SDK";

    /**
     * Android priorities: messages below minPriority are dropped, and log() writes at
     * defaultPriority.
     */
    private static int minPriority = Log.VERBOSE;
    /**
     * Before setup runs, minPriority VERBOSE lets every message through.
     */
    private static int defaultPriority = Log.INFO;

    private Logger() {
    }

    /**
     * Takes the ints as given, with no range or order check.
     */
    public static void setup(int minPriority, int defaultPriority) {
        Logger.minPriority = minPriority;
        Logger.defaultPriority = defaultPriority;
    }

    public static void v(@NotNull String message) {
        write(Log.VERBOSE, DEFAULT_TAG, message);
    }

    public static void v(@NotNull String tag, @NotNull String message) {
        write(Log.VERBOSE, tag, message);
    }

    public static void d(@NotNull String tag, @NotNull String message, Object... args) {
        write(Log.DEBUG, tag, format(message, args));
    }

    /**
     * Same as d.
     */
    public static void debug(@NotNull String tag, @NotNull String message, Object... args) {
        d(tag, message, args);
    }

    public static void i(@NotNull String tag, @NotNull String message) {
        write(Log.INFO, tag, message);
    }

    public static void warn(@NotNull String tag, @NotNull String message, Object... args) {
        write(Log.WARN, tag, format(message, args));
    }

    public static void e(@NotNull String message) {
        write(Log.ERROR, DEFAULT_TAG, message);
    }

    public static void e(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
        write(Log.ERROR, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    public static void log(@NotNull String message) {
        write(defaultPriority, DEFAULT_TAG, message);
    }

    public static void log(@NotNull String tag, @NotNull String message) {
        write(defaultPriority, tag, message);
    }

    /**
     * An empty or null args array returns the message untouched, so a lone '%' in it is never
     * parsed; too few args make String.format throw.
     */
    private static String format(String message, Object[] args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    private static void write(int priority, String tag, String message) {
        if (priority >= minPriority) {
            Log.println(priority, tag, message);
        }
    }
}
