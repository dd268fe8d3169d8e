package com.cyvazo.sdk.smartlook.analytics.interaction.model;

import android.graphics.Rect;

import org.jetbrains.annotations.NotNull;

/**
 * Position and size of a view on the screen, in pixels.
 */
public final class ViewFrame {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ViewFrame(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns a new Rect on each call, so a caller may change it in place.
     */
    @NotNull
    public final Rect getRectangle() {
        // Right and bottom are exclusive ends, e.g. x 10 and width 5 give left 10 and right 15.
        return new Rect(this.x, this.y, this.x + this.width, this.y + this.height);
    }

    @Override
    @NotNull
    public final String toString() {
        return "ViewFrame(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
