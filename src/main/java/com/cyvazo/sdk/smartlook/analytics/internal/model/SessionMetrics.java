package com.cyvazo.sdk.smartlook.analytics.internal.model;

import com.google.gson.annotations.SerializedName;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.Selector;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Snapshot of one record of a session, written as JSON to the record's session.txt and read back
 * for the upload. The lists are copied, so events added after the snapshot do not change it; the
 * record ends when the snapshot is taken.
 */
public final class SessionMetrics {
    /**
     * Fields without SerializedName are written under their Java names, so renaming them changes
     * the keys in session.txt.
     */
    @SerializedName("multitouches")
    @NotNull
    private final List<MultiTouchEvent> multitouchEvents;
    @NotNull
    private final List<Selector> selectors;
    @NotNull
    private final List<ActiveViewEvent> activeViews;
    @SerializedName("orientation_events")
    @NotNull
    private final List<OrientationEvent> orientationEvents;
    @SerializedName("keyboard_events")
    @NotNull
    private final List<KeyboardEvent> keyboardEvents;
    /**
     * start comes from the caller and end from currentTimeMillis, so start must be on that clock
     * for getDuration to be right.
     */
    private final long start;
    private final long end;
    @NotNull
    private final String sessionName;
    private final int recordIndex;
    private final long videoStart;

    public SessionMetrics(@NotNull List<MultiTouchEvent> multitouchEvents, @NotNull List<Selector> selectors,
            @NotNull List<ActiveViewEvent> activeViews, @NotNull List<OrientationEvent> orientationEvents,
            @NotNull List<KeyboardEvent> keyboardEvents, long start, @NotNull String sessionName, int recordIndex,
            long videoStart) {
        // These are shallow copies. The lists are new but the events are shared, so a later
        // setDuration on a Selector still shows here.
        this.multitouchEvents = new ArrayList<>(multitouchEvents);
        this.selectors = new ArrayList<>(selectors);
        this.activeViews = new ArrayList<>(activeViews);
        this.orientationEvents = new ArrayList<>(orientationEvents);
        this.keyboardEvents = new ArrayList<>(keyboardEvents);
        this.start = start;
        // The end is taken at construction, so build the snapshot at the moment the record should
        // close.
        this.end = System.currentTimeMillis();
        this.sessionName = sessionName;
        this.recordIndex = recordIndex;
        this.videoStart = videoStart;
    }

    /**
     * The record's start; event times of the record are measured from it.
     */
    public final long getStartTimestamp() {
        return this.start;
    }

    /**
     * Milliseconds from the record's start to the snapshot.
     */
    public final long getDuration() {
        return this.end - this.start;
    }
}
