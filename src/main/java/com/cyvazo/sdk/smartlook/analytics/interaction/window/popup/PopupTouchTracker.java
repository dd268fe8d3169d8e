package com.cyvazo.sdk.smartlook.analytics.interaction.window.popup;

import android.widget.PopupWindow;

import com.cyvazo.sdk.smartlook.analytics.interaction.window.GestureListener;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks the gestures of a PopupWindow through a TouchListenerWrapper in front of its touch
 * interceptor.
 */
public final class PopupTouchTracker extends GestureListener {

    private final PopupWindow popupWindow;

    @Override
    public final int attach(@NotNull GestureEvents touchCallback, @NotNull WindowCallbacks attachmentCallback) {
        throw new UnsupportedOperationException("PopupTouchTracker.attach is not implemented yet");
    }

    public PopupTouchTracker(@NotNull PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }
}
