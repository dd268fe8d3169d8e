package com.cyvazo.sdk.smartlook.analytics.video.timing;

import android.os.SystemClock;

import com.cyvazo.sdk.smartlook.util.Logger;

/**
 * Marks the moment setup starts the SDK. SmartlookBase.setup calls init once the settings are
 * stored, before crash tracking and the screen handlers start.
 */
public final class StartupTimer {

    private static final String TAG = "StartupTimer";

    private StartupTimer() {
    }

    /**
     * Logs the start time on the uptime clock and the frame rate that capture will use.
     *
     * @param fps video capture frame rate
     */
    public static void init(int fps) {
        // elapsedRealtime counts from boot, deep sleep included, so it cannot be compared with
        // currentTimeMillis event times.
        Logger.d(TAG, "SDK started at " + SystemClock.elapsedRealtime() + " ms, capturing at " + fps + " fps");
    }
}
