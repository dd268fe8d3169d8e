/*
 * Installs touch tracking on one Window by wrapping its existing callback in a
 * TrackingWindowCallback. That callback receives the prior callback, the gesture and attachment
 * callbacks, and a weak reference to the window.
 */
package com.cyvazo.sdk.smartlook.analytics.window;

import android.view.Window;
import android.view.Window.Callback;

import com.cyvazo.sdk.smartlook.analytics.interaction.window.GestureListener;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public final class WindowTouchTracker extends GestureListener {

    private final Window window;

    // Returns 0 when the tracking callback was installed, 1 when the window already had one.
    @Override
    public final int attach(@NotNull GestureEvents touchCallback,
            @NotNull WindowCallbacks attachmentCallback) {
        Callback localCallback = window.getCallback();
        // The instanceof check stops repeated attach calls from nesting one tracking callback
        // inside another on the same window.
        if (!(localCallback instanceof TrackingWindowCallback)) {
            window.setCallback(
                    new TrackingWindowCallback(localCallback, touchCallback, attachmentCallback,
                            new WeakReference<>(this.window)));
            return 0;
        }
        return 1;
    }

    public WindowTouchTracker(@NotNull Window window) {
        this.window = window;
    }
}
