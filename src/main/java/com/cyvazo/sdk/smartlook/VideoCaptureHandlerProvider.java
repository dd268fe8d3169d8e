/*
 * Supplies the video recorder as a no-argument function; SmartlookBase passes INSTANCE to
 * LazyKt.lazy, so the lookup runs on the first getVideoCaptureHandler call, as from setColor.
 */
package com.cyvazo.sdk.smartlook;

import com.cyvazo.sdk.smartlook.analytics.capture.VideoRecorder;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class VideoCaptureHandlerProvider extends Lambda implements Function0 {

    public static final VideoCaptureHandlerProvider INSTANCE = new VideoCaptureHandlerProvider();

    @Override
    public final Object invoke() {
        // Function0 callers see this untyped invoke; create returns the typed recorder.
        return create();
    }

    @org.jetbrains.annotations.NotNull
    public final VideoRecorder create() {
        return ServiceLocator.INSTANCE.getVideoCaptureHandler();
    }

    VideoCaptureHandlerProvider() {
        super(0);
    }
}
