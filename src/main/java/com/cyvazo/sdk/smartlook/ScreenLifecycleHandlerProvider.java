/*
 * Supplies the display point provider from the service locator as a no-argument function, letting
 * SmartlookBase defer the lookup through LazyKt.lazy until getScreenLifecycleHandler is first
 * called.
 */
package com.cyvazo.sdk.smartlook;

import com.cyvazo.sdk.smartlook.analytics.capture.DisplayPointProvider;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ScreenLifecycleHandlerProvider extends Lambda implements Function0 {

    public static final ScreenLifecycleHandlerProvider INSTANCE = new ScreenLifecycleHandlerProvider();

    @Override
    public final Object invoke() {
        return create();
    }

    @org.jetbrains.annotations.NotNull
    public final DisplayPointProvider create() {
        return ServiceLocator.INSTANCE.getScreenLifecycleHandler();
    }

    ScreenLifecycleHandlerProvider() {
        // Arity 0 tells the Kotlin runtime that invoke takes no arguments.
        super(0);
    }
}
