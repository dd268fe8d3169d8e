package com.cyvazo.sdk.smartlook.analytics.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the screenshots that become video frames: finds the app's window roots and draws them
 * into one bitmap.
 */
public final class SSHandler {

    /**
     * Set while a frame is being drawn, so a capture tick that comes meanwhile is skipped.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);

    public final boolean isBusy() {
        return busy.get();
    }

    /**
     * Clears the busy state, e.g. after a capture failed.
     */
    public final void release() {
        busy.set(false);
    }

    @NotNull
    public final List<RootView> getViewRoots(@Nullable Activity activity) {
        throw new UnsupportedOperationException("Finding the window roots is not available yet");
    }

    @NotNull
    public final Bitmap getSensitiveVideoFrame(@NotNull List<? extends RootView> roots, @NotNull boolean[] visibility) {
        throw new UnsupportedOperationException("Drawing the window roots is not available yet");
    }

    /**
     * One window root of the app.
     */
    public static final class RootView {

        @NotNull
        public final View view;

        public RootView(@NotNull View view) {
            this.view = view;
        }
    }
}
