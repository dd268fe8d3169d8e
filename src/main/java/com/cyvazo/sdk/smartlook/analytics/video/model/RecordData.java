package com.cyvazo.sdk.smartlook.analytics.video.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * The record_data part of a record upload: which record of the session it is, when it started and
 * how long it lasted, in ms.
 */
public final class RecordData {
    @NotNull
    private final String order;
    private final long startTimestamp;
    private final long duration;

    public RecordData(@NotNull String order, long startTimestamp, long duration) {
        // order is a String, so the caller must turn a numeric record index into text.
        Intrinsics.checkParameterIsNotNull(order, "order");
        this.order = order;
        this.startTimestamp = startTimestamp;
        this.duration = duration;
    }
}
