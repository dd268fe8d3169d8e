package com.cyvazo.sdk.smartlook.analytics.crash;

import a.d.a.a_2;
import a.d.b.h;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the session manager to CrashHandler's lazy property, so ServiceLocator is queried on
 * the first access and not when the handler is built.
 */
final class SessionHandlerProvider extends h implements a_2 {
    public static final SessionHandlerProvider INSTANCE = new SessionHandlerProvider();

    SessionHandlerProvider() {
        super(0);
    }

    @Override
    public final Object a() {
        return getSessionHandler();
    }

    @NotNull
    public final SessionManager getSessionHandler() {
        return ServiceLocator.INSTANCE.getSessionHandler();
    }
}
