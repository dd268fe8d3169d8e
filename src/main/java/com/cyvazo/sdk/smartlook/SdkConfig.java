/*
 * Holds fixed SDK timing settings and a list of framework names. The single shared instance only
 * exposes getters over static constants, so every caller reads the same values and nothing here
 * changes at runtime.
 */
package com.cyvazo.sdk.smartlook;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class SdkConfig {

    private SdkConfig() {
    }

    public static final SdkConfig instance = new SdkConfig();

    public final long getStartDelay() {
        return startDelay;
    }

    public final long getSessionTimeout() {
        return sessionTimeout;
    }

    public final long getPauseDelay() {
        return pauseDelay;
    }

    public final long getRetryDelay() {
        return retryDelay;
    }

    @NotNull
    public final List<String> getFrameworks() {
        return frameworks;
    }

    // All delays are in milliseconds.
    private static final long startDelay = TimeUnit.SECONDS.toMillis(5);
    /**
     * Sixty seconds, which is 60000 ms.
     */
    private static final long sessionTimeout = TimeUnit.SECONDS.toMillis(60);
    private static final long pauseDelay = TimeUnit.SECONDS.toMillis(5);
    /**
     * 5 * 3 seconds is 15 seconds, so the retry delay comes out as 15000 ms.
     */
    private static final long retryDelay = TimeUnit.SECONDS.toMillis(5 * 3);

    @NotNull
    private static final List<String> frameworks = CollectionsKt.listOf(new String[]{"nativeapp", "react", "reactLite"});
}
