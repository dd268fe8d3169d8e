package com.cyvazo.sdk.smartlook.analytics.interaction.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One gesture step with all its pointers, stored in the session record; the time is taken when
 * the event is built, like the other record entries.
 */
public final class MultiTouchEvent {
    private final long time;
    @NotNull
    private final List<TouchPoint> touches;

    public MultiTouchEvent(@NotNull List<TouchPoint> touches) {
        this.time = System.currentTimeMillis();
        // The list is kept as given, not copied, so later changes the caller makes to it show in
        // this event.
        this.touches = touches;
    }

    @NotNull
    public final List<TouchPoint> getTouches() {
        return this.touches;
    }

    @Override
    @NotNull
    public final String toString() {
        return "MultiTouchEvent(time=" + this.time + ", touches=" + this.touches + ")";
    }
}
