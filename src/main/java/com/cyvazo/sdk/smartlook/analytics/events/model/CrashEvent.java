package com.cyvazo.sdk.smartlook.analytics.events.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * An uncaught crash. Its value is the stack trace of the throwable, so the event carries the
 * whole report.
 */
public final class CrashEvent extends Event {

    public CrashEvent(@NotNull String stackTrace, @Nullable JSONObject properties) {
        super("Crash", properties);
        // Runs after super, which Java requires first. A null stack trace throws here, before the
        // type and value are set.
        Intrinsics.checkParameterIsNotNull(stackTrace, "stackTrace");
        super.setType("crash");
        super.setValue(stackTrace);
    }
}
