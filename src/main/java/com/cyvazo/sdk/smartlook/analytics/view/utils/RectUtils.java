package com.cyvazo.sdk.smartlook.analytics.view.utils;

import android.graphics.Rect;

import org.jetbrains.annotations.NotNull;

/**
 * Rectangle helpers.
 */
public final class RectUtils {

    private RectUtils() {
    }

    /**
     * Scales every edge in place, e.g. by 2.0 a left of 10 becomes 20; fractions are dropped.
     */
    public static void scale(@NotNull Rect rect, float factor) {
        // The cast truncates toward zero, e.g. by 0.5 a left of 15 becomes 7 and one of -15
        // becomes -7.
        rect.set((int) (rect.left * factor), (int) (rect.top * factor), (int) (rect.right * factor), (int) (rect.bottom * factor));
    }
}
