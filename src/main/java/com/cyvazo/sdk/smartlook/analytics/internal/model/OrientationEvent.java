package com.cyvazo.sdk.smartlook.analytics.internal.model;

import com.cyvazo.sdk.smartlook.analytics.orientation.ScreenOrientation;

import org.jetbrains.annotations.NotNull;

/**
 * A change of the screen orientation, stored in the session record as a ScreenOrientation code.
 * The time is settable so the last orientation can be carried into the next record.
 */
public final class OrientationEvent {
    /**
     * Not final, unlike the other record entries, so setTime can restamp the event when it is
     * carried over.
     */
    private long time;
    /**
     * Carrying the event over changes only its time; the orientation stays final.
     */
    @ScreenOrientation
    private final int orientation;

    public OrientationEvent(long time, @ScreenOrientation int orientation) {
        this.time = time;
        this.orientation = orientation;
    }

    @ScreenOrientation
    public final int getOrientation() {
        return this.orientation;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    @Override
    @NotNull
    public final String toString() {
        return "OrientationEvent(time=" + this.time + ", orientation=" + this.orientation + ")";
    }
}
