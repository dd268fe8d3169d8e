/*
 * Gives subclasses one switch between two stores: each lookup takes a cached flag and reads from
 * the cached sessions manager when true or the live session manager when false. Both managers are
 * fetched from ServiceLocator through the provider singletons on first use, then reused by the
 * instance.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.analytics.CachedSessionsManager;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.InitResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SessionAccess {
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionAccess.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionAccess.class), "cacheHandler", "getCacheHandler()Lcom/cyvazo/sdk/smartlook/analytics/CacheHandler;"))};
    @NotNull
    private final Lazy sessionHandler$delegate = LazyKt.lazy(SessionHandlerProvider.INSTANCE);
    @NotNull
    private final Lazy cacheHandler$delegate = LazyKt.lazy(CacheHandlerProvider.INSTANCE);

    @NotNull
    protected final SessionManager getSessionHandler() {
        Lazy lazy = this.sessionHandler$delegate;
        return (SessionManager) lazy.getValue();
    }

    @NotNull
    protected final CachedSessionsManager getCacheHandler() {
        Lazy lazy = this.cacheHandler$delegate;
        return (CachedSessionsManager) lazy.getValue();
    }

    @Nullable
    public final CheckResponse getCheckResponse(boolean cached) {
        if (cached) {
            return getCacheHandler().getCheckResponse();
        }
        return getSessionHandler().getPermissions();
    }

    @Nullable
    public final CheckResponse getCheckResponse(boolean cached, @NotNull String sessionName) {
        Intrinsics.checkParameterIsNotNull(sessionName, "sessionName");
        // With cached true the session name is ignored and the single cached check response is
        // returned.
        if (cached) {
            return getCacheHandler().getCheckResponse();
        }
        SessionInstance sessionInstance = getSessionHandler().findSession(sessionName);
        // If no session matches the name, this check throws instead of returning null.
        Intrinsics.checkExpressionValueIsNotNull(sessionInstance, "sessionHandler.getMemoryCachedSession(sessionName)");
        return sessionInstance.getPermissions();
    }

    @Nullable
    public final InitResponse getRecordingByOrder(boolean cached, @NotNull String order) {
        Intrinsics.checkParameterIsNotNull(order, "recordingOrder");
        if (cached) {
            return getCacheHandler().getInitResponse(order);
        }
        return getSessionHandler().getSessionResponse(order);
    }

    @Nullable
    public final InitResponse getRecordingBySession(boolean cached, @NotNull String order, @NotNull String sessionName) {
        Intrinsics.checkParameterIsNotNull(order, "recordingOrder");
        Intrinsics.checkParameterIsNotNull(sessionName, "sessionName");
        if (cached) {
            return getCacheHandler().getInitResponse(order);
        }
        return getSessionHandler().findSession(sessionName).getSessionResponse(order);
    }
}
