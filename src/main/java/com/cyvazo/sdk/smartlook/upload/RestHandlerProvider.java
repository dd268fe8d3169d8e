/*
 * Zero-argument function object whose shared instance backs the lazy REST client in
 * RecordingUploader. invoke returns the ApiClient from
 * AppContextProvider.JsonSerializer.getRestHandler().
 */
package com.cyvazo.sdk.smartlook.upload;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.core.AppContextProvider;

import org.jetbrains.annotations.NotNull;

final class RestHandlerProvider extends Lambda implements Function0 {
    public static final RestHandlerProvider INSTANCE = new RestHandlerProvider();

    @Override
    public final Object invoke() {
        return provide();
    }

    @NotNull
    public final ApiClient provide() {
        return AppContextProvider.JsonSerializer.getRestHandler();
    }

    RestHandlerProvider() {
        super(0);
    }
}
