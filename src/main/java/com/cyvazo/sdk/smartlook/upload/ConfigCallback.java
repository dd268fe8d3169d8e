package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.api.RestCallback;
import com.cyvazo.sdk.smartlook.model.EventsResponse;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Marks identify as done and sent once the server accepts it, which stops requestIdentify
 * from sending it again.
 */
public final class ConfigCallback implements RestCallback.Listener<EventsResponse> {
    @Override // com.cyvazo.sdk.smartlook.api.RestCallback.Listener
    public final void onSuccess(@NotNull EventsResponse responseBody) {
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        SdkPreferences.setIdentifyAlreadyDone(true);
        SdkPreferences.setIdentifySent(true);
    }

    @Override // com.cyvazo.sdk.smartlook.api.RestCallback.Listener
    public final void onError() {
    }

    ConfigCallback() {
    }
}
