/*
 * Abstract base for something that attach connects to a GestureEvents sink and a WindowCallbacks
 * sink, returning an int. WindowCallbacks supplies default start and stop hooks that only check
 * the window is not null, so subclasses override just the ones they need.
 */
package com.cyvazo.sdk.smartlook.analytics.interaction.window;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.view.Window;

import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;

import org.jetbrains.annotations.NotNull;

public abstract class GestureListener {

    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Each implementation decides what the returned int means; the shown code defines no meaning
     * for it.
     */
    public abstract int attach(@NotNull GestureEvents events, @NotNull WindowCallbacks callbacks);

    public static abstract class WindowCallbacks {
        /**
         * The default does nothing beyond the null check; override it to react when a window stops
         * or starts.
         */
        public void onWindowStop(@NotNull Window window) {
            Intrinsics.checkParameterIsNotNull(window, "window");
        }

        public void onWindowStart(@NotNull Window window) {
            Intrinsics.checkParameterIsNotNull(window, "window");
        }
    }

    public interface GestureEvents {
        void onTap(@NotNull MultiTouchEvent event);

        void onSwipe(@NotNull MultiTouchEvent event);

        void onPointerDown(@NotNull MultiTouchEvent event);

        void onPointerUp(@NotNull MultiTouchEvent event);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
