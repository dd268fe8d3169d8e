package com.cyvazo.sdk.smartlook.analytics.interaction.model;

import org.jetbrains.annotations.NotNull;

/**
 * One pointer of a gesture, in raw screen coordinates, with the pointer id of its MotionEvent.
 */
public final class TouchPoint {
    private final int x;
    private final int y;
    /**
     * pointerId has no getter. Outside this class it is seen only in toString or in field-based
     * serialization.
     */
    private final int pointerId;

    public TouchPoint(int x, int y, int pointerId) {
        this.x = x;
        this.y = y;
        this.pointerId = pointerId;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    @Override
    @NotNull
    public final String toString() {
        return "TouchPoint(x=" + this.x + ", y=" + this.y + ", pointerId=" + this.pointerId + ")";
    }
}
