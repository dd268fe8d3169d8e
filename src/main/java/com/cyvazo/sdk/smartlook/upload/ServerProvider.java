/*
 * Zero-argument function object whose shared instance backs the lazy server in RecordingUploader.
 * invoke returns AppContextProvider.server as it stands when the lazy value is first requested.
 */
package com.cyvazo.sdk.smartlook.upload;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.api.Server;
import com.cyvazo.sdk.smartlook.core.AppContextProvider;

import org.jetbrains.annotations.NotNull;

final class ServerProvider extends Lambda implements Function0 {
    public static final ServerProvider INSTANCE = new ServerProvider();

    @Override
    public final Object invoke() {
        return provide();
    }

    @NotNull
    public final Server provide() {
        return AppContextProvider.server;
    }

    ServerProvider() {
        super(0);
    }
}
