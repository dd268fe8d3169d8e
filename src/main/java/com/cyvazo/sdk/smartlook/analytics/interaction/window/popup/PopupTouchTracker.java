package com.cyvazo.sdk.smartlook.analytics.interaction.window.popup;

import android.view.View;
import android.widget.PopupWindow;

import com.cyvazo.sdk.smartlook.analytics.interaction.window.GestureListener;
import com.cyvazo.sdk.smartlook.analytics.touch.TouchListenerWrapper;
import com.cyvazo.sdk.smartlook.util.ReflectionHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks the gestures of a PopupWindow through a TouchListenerWrapper in front of its touch
 * interceptor.
 */
public final class PopupTouchTracker extends GestureListener {

    private final PopupWindow popupWindow;

    /**
     * Returns 0 when the wrapper was installed, 1 when the popup already had one. A popup has no
     * window of its own, so attachmentCallback is not called.
     */
    @Override
    public final int attach(@NotNull GestureEvents touchCallback, @NotNull WindowCallbacks attachmentCallback) {
        // Stays null when the field cannot be read, and the wrapper is then built with null.
        View.OnTouchListener interceptor = null;
        try {
            // PopupWindow has no getter for its interceptor
            interceptor = (View.OnTouchListener) ReflectionHelper.getFieldValue("mTouchInterceptor", popupWindow);
        } catch (Exception e) {
            // No interceptor can be read, so the wrapper stands alone
        }
        // An existing wrapper means the popup is already tracked. Wrapping again would report each
        // touch twice.
        if (interceptor instanceof TouchListenerWrapper) {
            return 1;
        }
        // The previous interceptor is passed into the wrapper that takes its place.
        popupWindow.setTouchInterceptor(new TouchListenerWrapper(interceptor, touchCallback));
        return 0;
    }

    public PopupTouchTracker(@NotNull PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }
}
