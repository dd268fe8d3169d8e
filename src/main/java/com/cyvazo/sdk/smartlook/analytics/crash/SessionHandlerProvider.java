/*
 * Zero-argument function singleton that CrashHandler passes to Kotlin's lazy(); each invoke
 * fetches the session manager from ServiceLocator, and lazy() keeps the first result.
 */
package com.cyvazo.sdk.smartlook.analytics.crash;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SessionHandlerProvider extends Lambda implements Function0 {
    public static final SessionHandlerProvider INSTANCE = new SessionHandlerProvider();

    SessionHandlerProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        // Returns the typed getter's result as Object to satisfy Function0.
        return getSessionHandler();
    }

    @NotNull
    public final SessionManager getSessionHandler() {
        return ServiceLocator.INSTANCE.getSessionHandler();
    }
}
