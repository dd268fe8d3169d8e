/*
 * Holds one view interaction for the session record. All fields are fixed at construction except
 * duration, which setDuration may overwrite afterwards. toString prints every field, including
 * time and type, which have no getters.
 */
package com.cyvazo.sdk.smartlook.analytics.interaction.model;

import com.cyvazo.sdk.smartlook.util.SaltGenerator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A touched or focused view: its frame, element name, activity and view class names, the
 * interaction type and time. Each instance gets a new random id when it is built; a duration of
 * -1 means not measured.
 */
public final class Selector {
    @NotNull
    private final String id;
    @NotNull
    private final ViewFrame viewFrame;
    @NotNull
    private final String selectorName;
    @Nullable
    private final String activityName;
    @Nullable
    private final String viewName;
    @NotNull
    private final String type;
    private final long time;
    /**
     * The only non-final field; setDuration replaces it and does not check the value.
     */
    private long duration;

    public Selector(@NotNull ViewFrame viewFrame, @NotNull String selectorName, @Nullable String activityName,
            @Nullable String viewName, @NotNull String type, long time, long duration) {
        // The id is not taken from any argument; SaltGenerator supplies it at construction.
        this.id = SaltGenerator.generateSalt();
        this.viewFrame = viewFrame;
        this.selectorName = selectorName;
        this.activityName = activityName;
        this.viewName = viewName;
        this.type = type;
        this.time = time;
        this.duration = duration;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @NotNull
    public final ViewFrame getViewFrame() {
        return this.viewFrame;
    }

    @NotNull
    public final String getSelectorName() {
        return this.selectorName;
    }

    @Nullable
    public final String getActivityName() {
        return this.activityName;
    }

    @Nullable
    public final String getViewName() {
        return this.viewName;
    }

    public final long getDuration() {
        return this.duration;
    }

    /**
     * Any value is accepted, negatives included, so passing -1 marks the duration as unmeasured
     * again.
     */
    public final void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    @NotNull
    public final String toString() {
        return "Selector(id=" + this.id + ", type=" + this.type + ", selectorName=" + this.selectorName
                + ", activityName=" + this.activityName + ", viewName=" + this.viewName + ", viewFrame="
                + this.viewFrame + ", time=" + this.time + ", duration=" + this.duration + ")";
    }
}
