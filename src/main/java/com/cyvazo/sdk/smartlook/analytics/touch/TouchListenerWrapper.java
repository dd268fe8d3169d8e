/*
 * Intercepts touches on a view. Each MotionEvent goes first to the inherited gesture detector
 * through dispatchEvent, whose tap, swipe and pointer hooks are relayed to a GestureEvents
 * callback. The event then goes to the view's prior OnTouchListener, if one was given, and that
 * listener's answer becomes the result.
 */
package com.cyvazo.sdk.smartlook.analytics.touch;

import android.view.MotionEvent;
import android.view.View;

import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.window.GestureListener;
import com.cyvazo.sdk.smartlook.analytics.interaction.window.TouchGestureDetector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TouchListenerWrapper extends TouchGestureDetector
        implements View.OnTouchListener {

    public static final Companion Companion = new Companion();
    private final View.OnTouchListener wrappedListener;
    private final GestureListener.GestureEvents callback;

    /**
     * Feeding the detector before the wrapped listener means gestures are recorded even when that
     * listener consumes the event. With no wrapped listener the method returns false, so the
     * view's own touch handling still runs.
     */
    @Override
    public final boolean onTouch(@NotNull View v, @NotNull MotionEvent event) {
        dispatchEvent(event);
        View.OnTouchListener onTouchListener = wrappedListener;
        if (onTouchListener != null) {
            return onTouchListener.onTouch(v, event);
        }
        return false;
    }

    /**
     * Each gesture hook hands the detector's MultiTouchEvent straight to the callback without
     * filtering it.
     */
    @Override
    protected final void onTap(@NotNull MultiTouchEvent multitouch) {
        callback.onTap(multitouch);
    }

    @Override
    protected final void onSwipe(@NotNull MultiTouchEvent multitouch) {
        callback.onSwipe(multitouch);
    }

    @Override
    protected final void onPointerDown(@NotNull MultiTouchEvent multitouch) {
        callback.onPointerDown(multitouch);
    }

    @Override protected final void onPointerUp(@NotNull MultiTouchEvent multitouch) {
        callback.onPointerUp(multitouch);
    }

    /**
     * Constructor
     *
     * @param wrappedListener received wrappedListener
     */
    public TouchListenerWrapper(@Nullable View.OnTouchListener wrappedListener,
            @NotNull GestureListener.GestureEvents touchCallback) {
        this.wrappedListener = wrappedListener;
        callback = touchCallback;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
