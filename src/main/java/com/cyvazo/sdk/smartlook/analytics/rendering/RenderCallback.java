package com.cyvazo.sdk.smartlook.analytics.rendering;

import android.support.annotation.NonNull;

/**
 * Receives the outcome of one rendered record; RenderQueue implements it.
 */
public interface RenderCallback {

    /**
     * Both methods receive the same three values the RenderTask was built with.
     */
    void onRenderSucceeded(@NonNull String sessionKey,
                           boolean handlingCachedSession,
                           int recordingOrder);

    void onRenderFailed(@NonNull String sessionKey,
                        boolean handlingCachedSession,
                        int recordingOrder);
}
