package com.cyvazo.sdk.smartlook.upload;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.core.AppContextProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Lazy initializer that reads the REST handler from the app context's API handlers when it is
 * first accessed.
 */
final class RestHandlerProvider extends Lambda implements Function0 {
    public static final RestHandlerProvider INSTANCE = new RestHandlerProvider();

    @Override
    public final Object invoke() {
        return provide();
    }

    @NotNull
    public final RestHandler provide() {
        return AppContextProvider.apiHandlers.getRestHandler();
    }

    RestHandlerProvider() {
        super(0);
    }
}
