package com.cyvazo.sdk.smartlook.util;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;

import org.jetbrains.annotations.NotNull;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {

    public static final BitmapUtils INSTANCE = new BitmapUtils();

    private BitmapUtils() {
    }

    /**
     * A new bitmap of the given size with every pixel set to the colour.
     */
    @NotNull
    public final Bitmap createFilledBitmap(int width, int height, @ColorInt int color) {
        // ARGB_8888 takes 4 bytes a pixel, e.g. 1080 x 1920 takes 8,294,400 bytes. A width or
        // height of 0 throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The alpha is filled too, so a transparent colour gives a transparent bitmap.
        bitmap.eraseColor(color);
        return bitmap;
    }
}
