/*
 * Supplies the crash handler as a no-argument Kotlin function; SmartlookBase hands INSTANCE to
 * LazyKt.lazy, which calls invoke on first access.
 */
package com.cyvazo.sdk.smartlook;

import com.cyvazo.sdk.smartlook.analytics.crash.CrashHandler;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CrashTrackingHandlerProvider extends Lambda implements Function0 {

    public static final CrashTrackingHandlerProvider INSTANCE = new CrashTrackingHandlerProvider();

    @Override
    public final Object invoke() {
        // Delegates to create so the lookup stays in one typed method.
        return create();
    }

    @org.jetbrains.annotations.NotNull
    public final CrashHandler create() {
        return ServiceLocator.INSTANCE.getCrashTrackingHandler();
    }

    CrashTrackingHandlerProvider() {
        super(0);
    }
}
