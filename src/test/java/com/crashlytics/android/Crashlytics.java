package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test stand-in for the crash reporter that an app may bundle: the SDK finds it by name and hands
 * it the session URL. Keeps the values it is given.
 */
public final class Crashlytics {

    /**
     * A ConcurrentHashMap throws NullPointerException for a null key or value, so setString with a
     * null fails.
     */
    public static final Map<String, String> values = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        values.put(key, value);
    }
}
