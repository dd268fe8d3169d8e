package com.cyvazo.sdk.smartlook.analytics.rendering;

import android.support.annotation.NonNull;

/**
 * Renders one record of a session into its video and reports the outcome to the callback.
 */
public class RenderTask implements RenderJob {

    private final String sessionKey;
    private final boolean handlingCachedSession;
    private final RenderCallback callback;
    private final int recordingOrder;

    public RenderTask(@NonNull String sessionKey,
                      boolean handlingCachedSession,
                      @NonNull RenderCallback callback,
                      int recordingOrder) {
        this.sessionKey = sessionKey;
        this.handlingCachedSession = handlingCachedSession;
        this.callback = callback;
        this.recordingOrder = recordingOrder;
    }

    @Override
    public void execute() {
        throw new UnsupportedOperationException("Rendering a record into a video is not available yet");
    }
}
