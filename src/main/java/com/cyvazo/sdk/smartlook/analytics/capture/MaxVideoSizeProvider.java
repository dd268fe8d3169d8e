/*
 * Computes the largest video frame size through FrameMasker as a zero-argument function, so
 * VideoRecorder's lazy field works it out once, on first use, and keeps that result. The shared
 * INSTANCE holds no state.
 */
package com.cyvazo.sdk.smartlook.analytics.capture;

import com.cyvazo.sdk.smartlook.analytics.activity.FrameMasker;
import com.cyvazo.sdk.smartlook.analytics.activity.IntPoint;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class MaxVideoSizeProvider extends Lambda implements Function0 {
    public static final MaxVideoSizeProvider INSTANCE;

    private MaxVideoSizeProvider() {
        super(0);
    }


    static {
        INSTANCE = new MaxVideoSizeProvider();
    }

    @Override
    public final Object invoke() {
        return create();
    }

    public final @NotNull
    IntPoint create() {
        return FrameMasker.INSTANCE.computeMaxVideoSize();
    }
}
