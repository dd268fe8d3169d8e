package com.cyvazo.sdk.smartlook.analytics.crash;

import a.d.a.a_2;
import a.d.b.h;

import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the event tracker to CrashHandler's lazy property; ServiceLocator is queried on the
 * first access only.
 */
final class TrackerProvider extends h implements a_2 {
    public static final TrackerProvider INSTANCE = new TrackerProvider();

    TrackerProvider() {
        super(0);
    }

    @Override
    public final Object a() {
        return getTracker();
    }

    @NotNull
    public final EventTracker getTracker() {
        return ServiceLocator.INSTANCE.getTracker();
    }
}
