/*
 * Listener for the referrer update call. On success it clears the referrer force flag so
 * RestSync.syncSession stops resending; on error it does nothing, which leaves the flag set for a
 * later retry.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.api.RestCallback;
import com.cyvazo.sdk.smartlook.model.EventsResponse;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ClearCallback implements RestCallback.Listener<EventsResponse> {
    @Override // com.cyvazo.sdk.smartlook.api.RestCallback.Listener
    public final void onSuccess(@NotNull EventsResponse responseBody) {
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        SdkPreferences.setReferrerUpdateForce(false);
    }

    @Override // com.cyvazo.sdk.smartlook.api.RestCallback.Listener
    public final void onError() {
    }

    ClearCallback() {
    }
}
