/*
 * Supplies the cached sessions manager from ServiceLocator as a no-argument function;
 * SessionAccess passes the shared INSTANCE to a Kotlin lazy, so the lookup runs only on first
 * access.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.analytics.CachedSessionsManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CacheHandlerProvider extends Lambda implements Function0 {
    public static final CacheHandlerProvider INSTANCE = new CacheHandlerProvider();

    public final Object invoke() {
        return provide();
    }

    @NotNull
    public final CachedSessionsManager provide() {
        return ServiceLocator.INSTANCE.getCacheHandler();
    }

    CacheHandlerProvider() {
        super(0);
    }
}
