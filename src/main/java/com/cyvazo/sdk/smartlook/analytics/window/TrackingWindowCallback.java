/*
 * Sits in front of a window's own callback. dispatchTouchEvent feeds each touch to the inherited
 * dispatchEvent. The four gesture hooks pass their MultiTouchEvent to touchCallback unchanged.
 * Attach and detach go first to the wrapped callback, then to attachmentCallback while the window
 * can still be reached.
 */
package com.cyvazo.sdk.smartlook.analytics.window;

import android.view.MotionEvent;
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
    /**
     * Held weakly so this callback does not keep the window alive. Once the reference is cleared,
     * attach and detach still reach the wrapped callback but not attachmentCallback.
     */
    private final WeakReference<Window> weakWindow;

    /**
     * The touch goes to the gesture detector first, then on to the wrapped callback.
     */
    @Override
    public boolean dispatchTouchEvent(@NotNull MotionEvent event) {
        // Runs before super, so gesture tracking sees the event even when the wrapped callback
        // consumes it. The result returned is only the wrapped callback's.
        dispatchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        // The wrapped callback is told first; onWindowStart follows only if the window has not
        // been collected.
        super.onAttachedToWindow();
        Window window = weakWindow.get();
        if (window != null) {
            attachmentCallback.onWindowStart(window);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Same order on detach: the wrapped callback first, then onWindowStop.
        super.onDetachedFromWindow();
        Window window = weakWindow.get();
        if (window != null) {
            attachmentCallback.onWindowStop(window);
        }
    }

    @Override
    protected final void onTap(@NotNull MultiTouchEvent event) {
        touchCallback.onTap(event);
    }

    @Override
    protected final void onSwipe(@NotNull MultiTouchEvent event) {
        touchCallback.onSwipe(event);
    }

    @Override
    protected final void onPointerDown(@NotNull MultiTouchEvent event) {
        touchCallback.onPointerDown(event);
    }

    @Override
    protected final void onPointerUp(@NotNull MultiTouchEvent event) {
        touchCallback.onPointerUp(event);
    }

    public TrackingWindowCallback(@Nullable Window.Callback wrappedCallback,
            @NotNull GestureListener.GestureEvents touchCallback,
            @NotNull GestureListener.WindowCallbacks attachmentCallback,
            @NotNull WeakReference<Window> weakWindow) {
        // A null wrappedCallback is passed to the superclass as it is.
        super(wrappedCallback);
        this.touchCallback = touchCallback;
        this.attachmentCallback = attachmentCallback;
        this.weakWindow = weakWindow;
    }
}
