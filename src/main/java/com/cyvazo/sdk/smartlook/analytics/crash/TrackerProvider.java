/*
 * Zero-argument function singleton that CrashHandler passes to Kotlin's lazy(); each invoke
 * fetches the event tracker from ServiceLocator, and lazy() keeps the first result.
 */
package com.cyvazo.sdk.smartlook.analytics.crash;

import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class TrackerProvider extends Lambda implements Function0 {
    public static final TrackerProvider INSTANCE = new TrackerProvider();

    TrackerProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        // Returns the typed getter's result as Object to satisfy Function0.
        return getTracker();
    }

    @NotNull
    public final EventTracker getTracker() {
        return ServiceLocator.INSTANCE.getTracker();
    }
}
