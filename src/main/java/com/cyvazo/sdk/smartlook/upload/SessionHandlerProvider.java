/*
 * Supplies the live session manager from ServiceLocator as a no-argument function; SessionAccess
 * hands the shared INSTANCE to a Kotlin lazy, so the lookup runs once per owner on first access.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SessionHandlerProvider extends Lambda implements Function0 {
    public static final SessionHandlerProvider INSTANCE = new SessionHandlerProvider();

    public final Object invoke() {
        return provide();
    }

    @NotNull
    public final SessionManager provide() {
        return ServiceLocator.INSTANCE.getSessionHandler();
    }

    SessionHandlerProvider() {
        super(0);
    }
}
