/*
 * Supplies the session manager from ServiceLocator as a zero-argument function, so VideoRecorder's
 * lazy field fetches it on first use. The single shared INSTANCE holds no state, and each invoke
 * delegates to create.
 */
package com.cyvazo.sdk.smartlook.analytics.capture;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SessionProvider extends Lambda implements Function0 {
    public static final SessionProvider INSTANCE;

    private SessionProvider() {
        super(0);
    }


    static {
        INSTANCE = new SessionProvider();
    }

    @Override
    public final Object invoke() {
        return create();
    }

    public final @NotNull
    SessionManager create() {
        return ServiceLocator.INSTANCE.getSessionHandler();
    }
}
