package com.cyvazo.sdk.smartlook.analytics.view.utils;

import android.graphics.Point;
import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Position helpers for views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The view's top-left corner in screen coordinates.
     */
    @NotNull
    public static Point getLocation(@NotNull View view) {
        int[] location = new int[2];
        // Screen coordinates, the same space as the raw touch positions in TouchPoint.
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }
}
