package com.cyvazo.sdk.smartlook.analytics.internal.model;

import org.jetbrains.annotations.NotNull;

/**
 * The soft keyboard being shown or hidden, stored in the session record.
 */
public final class KeyboardEvent {
    private final long time;
    private final boolean visible;

    /**
     * The time is passed in, unlike MultiTouchEvent's, so the caller chooses the clock.
     */
    public KeyboardEvent(long time, boolean visible) {
        this.time = time;
        this.visible = visible;
    }

    @Override
    @NotNull
    public final String toString() {
        return "KeyboardEvent(time=" + this.time + ", visible=" + this.visible + ")";
    }
}
