package com.cyvazo.sdk.smartlook.api.service;

import c.b.o;
import c.b.t;

import com.cyvazo.sdk.smartlook.model.CheckRequest;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.EventsResponse;
import com.cyvazo.sdk.smartlook.model.IdentifyRequest;
import com.cyvazo.sdk.smartlook.model.InitRequest;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.model.UpdateRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RecorderApi {
    /**
     * Paths are relative to the service base URL; note the trailing slash differs between
     * endpoints and is part of the path.
     */
    @o(a = "rec/check/mobile/")
    @NotNull
    c.b_2<CheckResponse> checkRecording(@c.b.a_2 @NotNull CheckRequest checkRequest);

    /**
     * Lookup and sid are sent as query parameters alongside the JSON body and may be null.
     */
    @o(a = "rec/init/mobile")
    @NotNull
    c.b_2<InitResponse> initRecording(@c.b.a_2 @NotNull InitRequest initRequest,
                                  @t(a = "lookup") @Nullable String lookup,
                                  @t(a = "sid") @Nullable String sid);

    @o(a = "rec/identify/")
    @NotNull
    c.b_2<EventsResponse> identify(@c.b.a_2 @NotNull IdentifyRequest identifyRequest);

    @o(a = "rec/update/")
    @NotNull
    c.b_2<EventsResponse> updateSession(@c.b.a_2 @NotNull UpdateRequest updateRequest);
}
