/*
 * Supplies the session manager as a no-argument function; SmartlookBase wraps INSTANCE in
 * LazyKt.lazy, so the service locator is queried only when the session handler is first needed.
 */
package com.cyvazo.sdk.smartlook;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SessionHandlerProvider extends Lambda implements Function0 {

    public static final SessionHandlerProvider INSTANCE = new SessionHandlerProvider();

    @Override
    public final Object invoke() {
        return create();
    }

    @org.jetbrains.annotations.NotNull
    public final SessionManager create() {
        return ServiceLocator.INSTANCE.getSessionHandler();
    }

    SessionHandlerProvider() {
        super(0);
    }
}
