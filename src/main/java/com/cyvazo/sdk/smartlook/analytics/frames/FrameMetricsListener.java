/*
 * Receives every frame metrics callback from each window it is registered on, copies the metrics
 * and hands them to the collector's frame recording, then stamps that window's time. One shared
 * instance serves all windows.
 */
package com.cyvazo.sdk.smartlook.analytics.frames;

import android.view.FrameMetrics;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;

final class FrameMetricsListener implements Window.OnFrameMetricsAvailableListener {

    public static final FrameMetricsListener INSTANCE = new FrameMetricsListener();

    public final void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
        FrameMetricsCollector.recordFrameOf(FrameMetricsCollector.INSTANCE, new FrameMetrics(frameMetrics));
        FrameMetricsCollector frameMetricsCollector = FrameMetricsCollector.INSTANCE;
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        FrameMetricsCollector.recordStartTimeOf(frameMetricsCollector, window);
    }
}
