/*
 * Supplies the event tracker as a no-argument function for LazyKt.lazy in SmartlookBase, so the
 * service locator lookup waits until the first event or property call.
 */
package com.cyvazo.sdk.smartlook;

import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TrackerProvider extends Lambda implements Function0 {

    public static final TrackerProvider INSTANCE = new TrackerProvider();

    @Override
    public final Object invoke() {
        return create();
    }

    @org.jetbrains.annotations.NotNull
    public final EventTracker create() {
        return ServiceLocator.INSTANCE.getTracker();
    }

    TrackerProvider() {
        super(0);
    }
}
