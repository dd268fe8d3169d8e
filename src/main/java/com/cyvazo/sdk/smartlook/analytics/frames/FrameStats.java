/*
 * Holds one snapshot of frame statistics from FrameMetricsCollector: frame and janky counts, the
 * janky percentage and five average durations in milliseconds. The counts and percentage are fixed
 * at construction, while the five averages have setters. equals and hashCode read every field,
 * using float bit patterns so the two agree, and the copy methods build a new instance with chosen
 * fields replaced. toString renders all values as labeled lines with two decimals.
 */
package com.cyvazo.sdk.smartlook.analytics.frames;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameStats {
    /**
     * Frames since the previous snapshot; when zero, buildStats yields NaN for the percentage and
     * every average.
     */
    private final int frames;
    private final int jankyFrames;
    /**
     * Janky frames over all frames times 100, so it ranges from 0 to 100, not 0 to 1.
     */
    private final float jankyPercent;
    /**
     * Averages in milliseconds; they can change through setters, and because equals and hashCode
     * read them, a change alters both results.
     */
    private float averageRenderDuration;
    private float averageLayoutMeasureDuration;
    private float averageDrawDuration;
    private float averageGpuCommandDuration;
    private float averageAnimationDuration;

    /**
     * Each value goes through String.format with %.2f and the default locale, so the decimal
     * separator follows the device locale. Example: 4 frames with 1 janky print "frames rendered:
     * 4", then "janky frames: 1 (25.00% of all frames)", then five "average ... duration: X.XX ms"
     * lines, each ending in a newline.
     */
    @Override
    @NotNull
    public final String toString() {
        StringBuilder sb = (new StringBuilder("frames rendered: ")).append(this.frames).append('\n')
                .append("janky frames: ").append(this.jankyFrames).append(" (");
        String format;
        Object[] args = new Object[]{this.jankyPercent};
        String pattern = "%.2f";
        format = String.format(pattern, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        // The literal percent sign is appended outside the format pattern, so it needs no
        // escaping.
        sb.append(format).append("% of all frames)\n").append("average render duration: ");
        args = new Object[]{this.averageRenderDuration};
        pattern = "%.2f";
        format = String.format(pattern, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        sb.append(format).append(" ms\n").append("average layout measure duration: ");
        args = new Object[]{this.averageLayoutMeasureDuration};
        pattern = "%.2f";
        format = String.format(pattern, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        sb.append(format).append(" ms\n").append("average draw duration: ");
        args = new Object[]{this.averageDrawDuration};
        pattern = "%.2f";
        format = String.format(pattern, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        sb.append(format).append(" ms\n").append("average GPU commands duration: ");
        args = new Object[]{this.averageGpuCommandDuration};
        pattern = "%.2f";
        format = String.format(pattern, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        sb.append(format).append(" ms\n").append("average animation duration: ");
        args = new Object[]{this.averageAnimationDuration};
        pattern = "%.2f";
        format = String.format(pattern, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        sb.append(format).append(" ms\n");
        return sb.toString();
    }

    public final int getFrames() {
        return this.frames;
    }

    public final int getJankyFrames() {
        return this.jankyFrames;
    }

    public final float getJankyPercent() {
        return this.jankyPercent;
    }

    public final float getAverageRenderDuration() {
        return this.averageRenderDuration;
    }

    public final void setAverageRenderDuration(float value) {
        this.averageRenderDuration = value;
    }

    public final float getAverageLayoutMeasureDuration() {
        return this.averageLayoutMeasureDuration;
    }

    public final void setAverageLayoutMeasureDuration(float value) {
        this.averageLayoutMeasureDuration = value;
    }

    public final float getAverageDrawDuration() {
        return this.averageDrawDuration;
    }

    public final void setAverageDrawDuration(float value) {
        this.averageDrawDuration = value;
    }

    public final float getAverageGpuCommandDuration() {
        return this.averageGpuCommandDuration;
    }

    public final void setAverageGpuCommandDuration(float value) {
        this.averageGpuCommandDuration = value;
    }

    public final float getAverageAnimationDuration() {
        return this.averageAnimationDuration;
    }

    public final void setAverageAnimationDuration(float value) {
        this.averageAnimationDuration = value;
    }

    /**
     * Stores the values as given without checking them; NaN values arrive here when no frames were
     * recorded.
     */
    public FrameStats(int frames, int jankyFrames, float jankyPercent, float averageRenderDuration, float averageLayoutMeasureDuration, float averageDrawDuration, float averageGpuCommandDuration, float averageAnimationDuration) {
        this.frames = frames;
        this.jankyFrames = jankyFrames;
        this.jankyPercent = jankyPercent;
        this.averageRenderDuration = averageRenderDuration;
        this.averageLayoutMeasureDuration = averageLayoutMeasureDuration;
        this.averageDrawDuration = averageDrawDuration;
        this.averageGpuCommandDuration = averageGpuCommandDuration;
        this.averageAnimationDuration = averageAnimationDuration;
    }

    /**
     * These eight getters return the same fields as getFrames through getAverageAnimationDuration
     * under other names.
     */
    public final int getFrameTotal() {
        return this.frames;
    }

    public final int getJankyTotal() {
        return this.jankyFrames;
    }

    public final float getJankPercentValue() {
        return this.jankyPercent;
    }

    public final float getRenderDurationValue() {
        return this.averageRenderDuration;
    }

    public final float getLayoutDurationValue() {
        return this.averageLayoutMeasureDuration;
    }

    public final float getDrawDurationValue() {
        return this.averageDrawDuration;
    }

    public final float getGpuDurationValue() {
        return this.averageGpuCommandDuration;
    }

    public final float getAnimationDurationValue() {
        return this.averageAnimationDuration;
    }

    /**
     * Takes every value from the arguments; nothing is read from this instance.
     */
    @NotNull
    public final FrameStats copy(int frames, int jankyFrames, float jankyPercent, float averageRenderDuration, float averageLayoutMeasureDuration, float averageDrawDuration, float averageGpuCommandDuration, float averageAnimationDuration) {
        return new FrameStats(frames, jankyFrames, jankyPercent, averageRenderDuration, averageLayoutMeasureDuration, averageDrawDuration, averageGpuCommandDuration, averageAnimationDuration);
    }

    // each bit in mask selects a value taken over from frameStats
    @NotNull
    public static FrameStats copy(FrameStats frameStats, int frames, int jankyFrames, float jankyPercent, float averageRenderDuration, float averageLayoutMeasureDuration, float averageDrawDuration, float averageGpuCommandDuration, float averageAnimationDuration, int mask, Object marker) {
        // Bits follow parameter order: 1 frames, 2 jankyFrames, 4 jankyPercent, 8 render, 16
        // layout, 32 draw, 64 GPU, 128 animation. Example: mask 9 keeps frames and average render
        // from frameStats and takes the other six from the arguments; mask 255 yields a copy equal
        // to frameStats.
        if ((mask & 1) != 0) {
            frames = frameStats.frames;
        }

        if ((mask & 2) != 0) {
            jankyFrames = frameStats.jankyFrames;
        }

        if ((mask & 4) != 0) {
            jankyPercent = frameStats.jankyPercent;
        }

        if ((mask & 8) != 0) {
            averageRenderDuration = frameStats.averageRenderDuration;
        }

        if ((mask & 16) != 0) {
            averageLayoutMeasureDuration = frameStats.averageLayoutMeasureDuration;
        }

        if ((mask & 32) != 0) {
            averageDrawDuration = frameStats.averageDrawDuration;
        }

        if ((mask & 64) != 0) {
            averageGpuCommandDuration = frameStats.averageGpuCommandDuration;
        }

        if ((mask & 128) != 0) {
            averageAnimationDuration = frameStats.averageAnimationDuration;
        }

        // The result comes from the instance copy, so it is a new object even when every bit is
        // set.
        return frameStats.copy(frames, jankyFrames, jankyPercent, averageRenderDuration, averageLayoutMeasureDuration, averageDrawDuration, averageGpuCommandDuration, averageAnimationDuration);
    }

    /**
     * Folds the fields in declaration order with multiplier 31, wrapping on int overflow. Floats
     * enter as floatToIntBits, which agrees with Float.compare in equals: two NaN values hash
     * alike and compare equal, while 0.0 and -0.0 differ in both.
     */
    @Override
    public final int hashCode() {
        int frameHash = this.frames;
        int jankyHash = this.jankyFrames;
        int percentHash = Float.floatToIntBits(this.jankyPercent);
        int renderHash = Float.floatToIntBits(this.averageRenderDuration);
        int layoutHash = Float.floatToIntBits(this.averageLayoutMeasureDuration);
        int drawHash = Float.floatToIntBits(this.averageDrawDuration);
        int gpuHash = Float.floatToIntBits(this.averageGpuCommandDuration);
        return ((((((frameHash * 31 + jankyHash) * 31 + percentHash) * 31 + renderHash) * 31 + layoutHash) * 31 + drawHash) * 31 + gpuHash) * 31 + Float.floatToIntBits(this.averageAnimationDuration);
    }

    /**
     * The same reference returns true at once; otherwise the other object must be a FrameStats
     * with all eight fields matching, so null or another type gives false.
     */
    @Override
    public final boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof FrameStats) {
                FrameStats stats = (FrameStats) other;
                if (this.frames == stats.frames && this.jankyFrames == stats.jankyFrames && Float.compare(this.jankyPercent, stats.jankyPercent) == 0 && Float.compare(this.averageRenderDuration, stats.averageRenderDuration) == 0 && Float.compare(this.averageLayoutMeasureDuration, stats.averageLayoutMeasureDuration) == 0 && Float.compare(this.averageDrawDuration, stats.averageDrawDuration) == 0 && Float.compare(this.averageGpuCommandDuration, stats.averageGpuCommandDuration) == 0 && Float.compare(this.averageAnimationDuration, stats.averageAnimationDuration) == 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
