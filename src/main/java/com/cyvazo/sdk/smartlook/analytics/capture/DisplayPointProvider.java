package com.cyvazo.sdk.smartlook.analytics.capture;

import android.app.Activity;
import android.graphics.Point;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The screen lifecycle handler that ServiceLocator hands out: it follows the app's activities,
 * holds the recording flag and the fullscreen sensitive mode state, and knows the display size.
 * Members that still need the lifecycle handling throw UnsupportedOperationException.
 */
public final class DisplayPointProvider {

    /**
     * Set while recording is wanted; SmartlookBase.isRecording reads it together with the session.
     */
    private final AtomicBoolean recordingFlag = new AtomicBoolean(false);

    /**
     * Fullscreen sensitive mode. Read both as the enabled flag and as the locked flag, while it is
     * set VideoRecorder stores the filled frame instead of reading any view.
     */
    private final AtomicBoolean locked = new AtomicBoolean(false);

    /**
     * The app's resumed activity. Callers catch a failure and go on without an activity.
     */
    @Nullable
    public final Activity findResumedActivity() {
        throw new UnsupportedOperationException("findResumedActivity is not implemented yet");
    }

    public final void startWithActivity(@NotNull Activity activity) {
        throw new UnsupportedOperationException("startWithActivity is not implemented yet");
    }

    public final void startWithoutActivity() {
        throw new UnsupportedOperationException("startWithoutActivity is not implemented yet");
    }

    public final void startRecording() {
        throw new UnsupportedOperationException("startRecording is not implemented yet");
    }

    public final void stopRecording() {
        throw new UnsupportedOperationException("stopRecording is not implemented yet");
    }

    @NotNull
    public final AtomicBoolean getRecordingFlag() {
        return recordingFlag;
    }

    @NotNull
    public final AtomicBoolean getEnabledFlag() {
        return locked;
    }

    @NotNull
    public final AtomicBoolean getLocked() {
        return locked;
    }

    /**
     * Turns fullscreen sensitive mode on, after SmartlookBase.setColor has stored the filled frame.
     */
    public final void redraw() {
        locked.set(true);
    }

    /**
     * Ends fullscreen sensitive mode, so frames show the screen again.
     */
    public final void clearSession() {
        locked.set(false);
    }

    /**
     * The display size that FrameMasker.computeMaxVideoSize scales the video to.
     */
    @Nullable
    public final Point getPoint() {
        throw new UnsupportedOperationException("getPoint is not implemented yet");
    }
}
