package com.cyvazo.sdk.smartlook.analytics.internal.model;

import com.cyvazo.sdk.smartlook.util.SaltGenerator;

import org.jetbrains.annotations.NotNull;

/**
 * A screen (activity or fragment) entering or leaving, stored in the session record. Its id is
 * generated here and shared with the screen event sent for the same change; a duration of -1
 * means not measured.
 */
public final class ActiveViewEvent {
    @NotNull
    private final String id;
    private final long time;
    @NotNull
    private final String name;
    @NotNull
    private final String type;
    @NotNull
    private final String action;
    /**
     * Final, unlike Selector's duration: a -1 given here stays -1 for the life of the event.
     */
    private final long duration;

    public ActiveViewEvent(long time, @NotNull String name, @NotNull String type, @NotNull String action, long duration) {
        // A token, where Selector uses a salt. The id is set only here, so the paired screen event
        // must take it from getId.
        this.id = SaltGenerator.generateToken();
        this.time = time;
        this.name = name;
        this.type = type;
        this.action = action;
        this.duration = duration;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @Override
    @NotNull
    public final String toString() {
        return "ActiveViewEvent(id=" + this.id + ", time=" + this.time + ", name=" + this.name + ", type=" + this.type
                + ", action=" + this.action + ", duration=" + this.duration + ")";
    }
}
