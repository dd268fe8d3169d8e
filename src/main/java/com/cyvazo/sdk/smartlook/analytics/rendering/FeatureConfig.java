package com.cyvazo.sdk.smartlook.analytics.rendering;

import android.support.annotation.Nullable;

/**
 * Tells which optional features this build can provide. Feature 1 is video rendering, present
 * when the video encoder can be loaded.
 */
public final class FeatureConfig {

    private static final int VIDEO_RENDERING = 1;
    private static final String VIDEO_ENCODER_CLASS = "org.jcodec.api.transcode.SinkImpl";

    private FeatureConfig() {
    }

    /**
     * Returns the class that provides the feature, or null when the feature is unknown or its
     * class cannot be loaded.
     */
    @Nullable
    public static Class<?> getFeature(int feature) {
        if (feature != VIDEO_RENDERING) {
            return null;
        }
        try {
            return Class.forName(VIDEO_ENCODER_CLASS);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
