/*
 * Supplies the recording uploader from ServiceLocator as a zero-argument function, so
 * VideoRecorder's lazy field fetches it on first use. The single shared INSTANCE holds no state,
 * and each invoke delegates to create.
 */
package com.cyvazo.sdk.smartlook.analytics.capture;

import com.cyvazo.sdk.smartlook.upload.RecordingUploader;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class UploadApiProvider extends Lambda implements Function0 {
    public static final UploadApiProvider INSTANCE;

    private UploadApiProvider() {
        super(0);
    }


    static {
        INSTANCE = new UploadApiProvider();
    }

    @Override
    public final Object invoke() {
        return create();
    }

    public final @NotNull
    RecordingUploader create() {
        return ServiceLocator.INSTANCE.getUploadApiHandler();
    }
}
