package com.cyvazo.sdk.smartlook.analytics.window;

import android.view.Window;

import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.window.GestureListener;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window callback that WindowTouchTracker installs: every call still reaches the wrapped
 * callback; touches go to the gesture detector, gestures to the GestureEvents, and the window's
 * attach and detach to the WindowCallbacks.
 */
public final class TrackingWindowCallback extends WindowCallbackWrapper {

    private final GestureListener.GestureEvents touchCallback;
    private final GestureListener.WindowCallbacks attachmentCallback;
    private final WeakReference<Window> weakWindow;

    @Override
    protected final void onTap(@NotNull MultiTouchEvent event) {
        throw new UnsupportedOperationException("TrackingWindowCallback.onTap is not implemented yet");
    }

    @Override
    protected final void onSwipe(@NotNull MultiTouchEvent event) {
        throw new UnsupportedOperationException("TrackingWindowCallback.onSwipe is not implemented yet");
    }

    @Override
    protected final void onPointerDown(@NotNull MultiTouchEvent event) {
        throw new UnsupportedOperationException("TrackingWindowCallback.onPointerDown is not implemented yet");
    }

    @Override
    protected final void onPointerUp(@NotNull MultiTouchEvent event) {
        throw new UnsupportedOperationException("TrackingWindowCallback.onPointerUp is not implemented yet");
    }

    public TrackingWindowCallback(@Nullable Window.Callback wrappedCallback,
            @NotNull GestureListener.GestureEvents touchCallback,
            @NotNull GestureListener.WindowCallbacks attachmentCallback,
            @NotNull WeakReference<Window> weakWindow) {
        super(wrappedCallback);
        this.touchCallback = touchCallback;
        this.attachmentCallback = attachmentCallback;
        this.weakWindow = weakWindow;
    }
}
