/*
 * Zero-argument function object whose single shared instance feeds a lazy delegate in
 * RecordingUploader. Each invoke call asks the service locator for the recorder API handler and
 * returns it typed as RestSync.
 */
package com.cyvazo.sdk.smartlook.upload;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import org.jetbrains.annotations.NotNull;

final class RecorderApiHandlerProvider extends Lambda implements Function0 {
    public static final RecorderApiHandlerProvider INSTANCE = new RecorderApiHandlerProvider();

    @Override
    public final Object invoke() {
        return provide();
    }

    @NotNull
    public final RestSync provide() {
        return ServiceLocator.INSTANCE.getRecorderApiHandler();
    }

    RecorderApiHandlerProvider() {
        super(0);
    }
}
