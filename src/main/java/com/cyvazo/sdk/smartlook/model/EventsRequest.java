package com.cyvazo.sdk.smartlook.model;

import com.cyvazo.sdk.smartlook.analytics.events.model.Event;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * One batch of events for a record; the list itself is sent as the request body.
 */
public final class EventsRequest {
    @NotNull
    private final ArrayList<Event> events;

    /**
     * The list is kept as given, not copied, so later changes by the caller show in this request.
     */
    public EventsRequest(@NotNull ArrayList<Event> events) {
        // A null list throws here, at construction.
        Intrinsics.checkParameterIsNotNull(events, "events");
        this.events = events;
    }

    @NotNull
    public final ArrayList<Event> getEvents() {
        return this.events;
    }
}
