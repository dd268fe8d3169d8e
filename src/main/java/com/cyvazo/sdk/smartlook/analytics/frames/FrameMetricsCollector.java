/*
 * Collects frame timing from Android frame metrics callbacks on API 24 and newer and turns it into
 * averages. startTracking and attachListener register one shared FrameMetricsListener on each
 * window and record it in windowListeners, so stopTracking and detachListener can find and remove
 * it later. Callbacks from every tracked window feed recordFrame, which adds to one set of static
 * counters and sums, and recordStartTime, which stamps that window's time. takeSnapshot turns
 * those totals into a FrameStats and zeroes them, so each snapshot covers only the frames since
 * the previous one. Both maps hold Window keys weakly, so a collected window drops out of them.
 */
package com.cyvazo.sdk.smartlook.analytics.frames;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.Window;

import com.cyvazo.sdk.smartlook.SdkConfig;
import com.cyvazo.sdk.smartlook.util.FlavorChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameMetricsCollector {

    /**
     * Frames recorded since the last reset; buildStats divides every sum and the janky count by
     * it.
     */
    private static int frameCount;
    private static int jankyFrameCount;
    /**
     * Running sums in milliseconds, one per metric, added in recordFrame and cleared by reset.
     */
    private static float totalRenderDuration;
    private static float totalLayoutMeasureDuration;
    private static float totalDrawDuration;
    private static float totalGpuCommandDuration;
    private static float totalAnimationDuration;

    /**
     * Null until tracking starts; every reader checks for null, so calls made before do nothing.
     */
    private static WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> windowListeners;

    /**
     * Wall-clock milliseconds per window, set on attach and overwritten on every frame callback,
     * so once frames arrive it holds the time of the latest delivered frame.
     */
    private static WeakHashMap<Window, Long> windowStartTimes;

    public static final FrameMetricsCollector INSTANCE = new FrameMetricsCollector();

    /**
     * Returns null for a null window, before the maps exist, or for a window never stamped or
     * already removed by stopTracking.
     */
    @Nullable
    public final Long getWindowStartTime(@Nullable Window window) {
        WeakHashMap<Window, Long> weakHashMap;
        if (window == null) {
            return null;
        }
        weakHashMap = windowStartTimes;
        if (weakHashMap != null) {
            return weakHashMap.get(window);
        }
        return null;
    }

    /**
     * Makes both maps on the first call; windows tracked earlier stay in them, so their listeners
     * can still be removed through detachListener. Requires API 24, because frame metrics
     * listeners do not exist before it, and a matching framework flavor.
     */
    public final void startTracking(@NotNull Activity activity) {
        Window.OnFrameMetricsAvailableListener frameListener;

        Intrinsics.checkParameterIsNotNull(activity, "activity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && FlavorChecker.INSTANCE.hasFlavor(SdkConfig.instance.getFrameworks())) {
            if (windowListeners == null) {
                windowListeners = new WeakHashMap<>();
                INSTANCE.windowStartTimes = new WeakHashMap<>();
            }
            // Always the same singleton, so every window shares one listener and all their frames
            // pool into one set of totals.
            frameListener = INSTANCE.getFrameListener();
            Window window = activity.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "activity.window");
            // Stamped before registering, so the time stays recorded even if adding the listener
            // throws below.
            INSTANCE.recordStartTime(window);

            try {
                // Handler() binds to the calling thread's looper, so callbacks arrive on that
                // thread; on a thread without a looper it throws, the catch swallows it, and the
                // window stays unregistered.
                activity.getWindow().addOnFrameMetricsAvailableListener(frameListener, new Handler());
                WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> weakHashMap = windowListeners;
                if (weakHashMap != null) {
                    // Stored only after the add succeeds, so the map holds only listeners that
                    // were actually added.
                    weakHashMap.put(activity.getWindow(), frameListener);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Ends tracking for this activity's window only; other tracked windows keep their listeners.
     */
    public final void stopTracking(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && FlavorChecker.INSTANCE.hasFlavor(SdkConfig.instance.getFrameworks())) {
            WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> weakHashMap = windowListeners;
            if (weakHashMap != null) {
                // Removing the entry first means a second call for the same window finds nothing
                // and makes no framework call.
                Window.OnFrameMetricsAvailableListener listener = weakHashMap.remove(activity.getWindow());
                if (listener != null) {
                    try {
                        activity.getWindow().removeOnFrameMetricsAvailableListener(listener);
                    } catch (Exception unused) {
                    }
                }
            }
            // Dropped even when no listener was stored, so getWindowStartTime returns null
            // afterwards.
            if (windowStartTimes != null) {
                windowStartTimes.remove(activity.getWindow());
            }
        }
    }

    /**
     * Non-Window objects are skipped. Windows already in the map are skipped, so calling this
     * again with the same list never registers a listener twice. Does nothing before
     * startTracking, because attachListener attaches and stores only with an existing map.
     */
    public final void startTrackingWindows(@NotNull List<Object> windows) {
        Intrinsics.checkParameterIsNotNull(windows, "windows");
        // Only the API level is checked here, not the flavor that startTracking also requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<Window> arrayList = new ArrayList<>();
            for (Object item : windows) {
                if (item instanceof Window) {
                    arrayList.add((Window) item);
                }
            }
            // only windows that have no listener attached yet
            List<Window> filter = new ArrayList<>();
            for (Window window : arrayList) {
                WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> weakHashMap = windowListeners;
                if ((weakHashMap != null ? weakHashMap.get(window) : null) == null) {
                    filter.add(window);
                }
            }
            for (Window window : filter) {
                INSTANCE.attachListener(window);
            }
        }
    }

    @TargetApi(24)
    private final void attachListener(Window window) {
        Window.OnFrameMetricsAvailableListener frameListener = getFrameListener();
        recordStartTime(window);

        try {
            WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> weakHashMap = windowListeners;
            if (weakHashMap != null) {
                // The main looper is used here, so these callbacks reach the main thread whichever
                // thread called startTrackingWindows.
                window.addOnFrameMetricsAvailableListener(frameListener, new Handler(Looper.getMainLooper()));
                weakHashMap.put(window, frameListener);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Like stopTracking, but guarded only by the API level, and it leaves the window's start time
     * in the map.
     */
    public final void detachListener(@NotNull Window window) {
        Intrinsics.checkParameterIsNotNull(window, "window");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> weakHashMap = windowListeners;
            if (weakHashMap != null) {
                Window.OnFrameMetricsAvailableListener remove = weakHashMap.remove(window);
                if (remove != null) {
                    try {
                        window.removeOnFrameMetricsAvailableListener(remove);
                    } catch (Exception unused) {
                    }
                }
            }
        }
    }

    @TargetApi(24)
    private final Window.OnFrameMetricsAvailableListener getFrameListener() {
        return FrameMetricsListener.INSTANCE;
    }

    /**
     * Builds before resetting; in the other order the snapshot would read zeroed totals.
     */
    @NotNull
    public static final FrameStats takeSnapshot() {
        FrameStats buildStats = INSTANCE.buildStats();
        INSTANCE.reset();
        return buildStats;
    }

    /**
     * Each average is its sum over frameCount, and the percentage is janky over total times 100.
     * Example: 4 frames, 1 janky, 80 ms of total render give 25% and a 20 ms average render. With
     * no frames every division is 0 by 0 in float, so all six derived values are NaN, not an
     * exception.
     */
    @NotNull
    public final FrameStats buildStats() {
        int frames = frameCount;
        int jankyFrames = jankyFrameCount;
        return new FrameStats(frames, jankyFrames, (jankyFrames / ((float) frames)) * 100.0f, totalRenderDuration / ((float) frames), totalLayoutMeasureDuration / ((float) frames), totalDrawDuration / ((float) frames), totalGpuCommandDuration / ((float) frames), totalAnimationDuration / ((float) frames));
    }

    /**
     * Clears the counts and sums but not the window maps, so tracked windows keep reporting into
     * the new totals.
     */
    public final void reset() {
        frameCount = 0;
        jankyFrameCount = 0;
        totalRenderDuration = 0.0f;
        totalLayoutMeasureDuration = 0.0f;
        totalDrawDuration = 0.0f;
        totalGpuCommandDuration = 0.0f;
        totalAnimationDuration = 0.0f;
    }

    @TargetApi(24)
    private final void recordFrame(FrameMetrics frameMetrics) {
        frameCount++;
        // The total frame duration is the only value tested against the jank threshold.
        // Example: a 20 ms frame is janky, and a 16 ms frame is not.
        float metricMillis = getMetricMillis(frameMetrics, FrameMetrics.TOTAL_DURATION);
        // frames taking longer than 17 ms count as janky
        if (metricMillis > 17.0f) {
            jankyFrameCount++;
        }
        // The same total duration feeds the render sum, so the average render duration is the mean
        // total frame time.
        totalRenderDuration += metricMillis;
        // Each of these durations is summed in milliseconds.
        totalLayoutMeasureDuration += getMetricMillis(frameMetrics, FrameMetrics.LAYOUT_MEASURE_DURATION);
        totalDrawDuration += getMetricMillis(frameMetrics, FrameMetrics.DRAW_DURATION);
        totalGpuCommandDuration += getMetricMillis(frameMetrics, FrameMetrics.COMMAND_ISSUE_DURATION);
        totalAnimationDuration += getMetricMillis(frameMetrics, FrameMetrics.ANIMATION_DURATION);
    }

    // converts the metric from nanoseconds to milliseconds
    @TargetApi(24)
    private final float getMetricMillis(FrameMetrics frameMetrics, int metric) {
        // Example: 16,500,000 ns gives 16.5 ms; the double product is narrowed to float.
        return (float) (1e-06 * frameMetrics.getMetric(metric));
    }

    /**
     * Writes only once the map exists; a later call for the same window replaces the earlier time.
     */
    private final void recordStartTime(Window window) {
        WeakHashMap<Window, Long> weakHashMap = windowStartTimes;
        if (weakHashMap != null) {
            weakHashMap.put(window, Long.valueOf(System.currentTimeMillis()));
        }
    }

    private FrameMetricsCollector() {
    }

    /**
     * Static entry points through which FrameMetricsListener reaches the private recordFrame and
     * recordStartTime, passing INSTANCE.
     */
    public static final void recordFrameOf(FrameMetricsCollector frameMetricsCollector, @NotNull FrameMetrics frameMetrics) {
        frameMetricsCollector.recordFrame(frameMetrics);
    }

    public static final void recordStartTimeOf(FrameMetricsCollector frameMetricsCollector, @NotNull Window window) {
        frameMetricsCollector.recordStartTime(window);
    }
}
