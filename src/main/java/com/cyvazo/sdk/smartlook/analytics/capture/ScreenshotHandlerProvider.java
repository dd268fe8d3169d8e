/*
 * Supplies the screenshot handler from ServiceLocator as a zero-argument function, so
 * VideoRecorder's lazy field fetches it on first use. The single shared INSTANCE holds no state,
 * and each invoke just delegates to create.
 */
package com.cyvazo.sdk.smartlook.analytics.capture;

import com.cyvazo.sdk.smartlook.analytics.activity.SSHandler;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ScreenshotHandlerProvider extends Lambda implements Function0 {
    public static final ScreenshotHandlerProvider INSTANCE;

    private ScreenshotHandlerProvider() {
        super(0);
    }


    static {
        INSTANCE = new ScreenshotHandlerProvider();
    }

    @Override
    public final Object invoke() {
        return create();
    }

    public final @NotNull
    SSHandler create() {
        return ServiceLocator.INSTANCE.getSsHandler();
    }
}
