package com.cyvazo.sdk.smartlook.api.service;

import c.b.l;
import c.b.o;
import c.b.q;
import c.b.t;
import c.b.x;

import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.model.EventsResponse;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

public interface UploadApi {
    /**
     * Multipart upload to a full URL supplied per call, so the writer host can vary per recording.
     */
    @l
    @o
    @NotNull
    c.b_2<Void> uploadRecording(
            @q @NotNull MultipartBody.Part videoPart,
            @q(a = "event_data") @NotNull RequestBody dataPart,
            @q(a = "record_data") @NotNull RequestBody recordPart,
            @x @NotNull String url,
            @t(a = "group") @NotNull String group,
            @t(a = "rid") @NotNull String rid,
            @t(a = "vid") @NotNull String vid,
            @t(a = "serverHost") @NotNull String serverHost,
            @t(a = "duration") long duration
    );

    /**
     * Posts the event list as the body to a per-call URL; identifiers and the key travel as query
     * parameters.
     */
    @o
    @NotNull
    c.b_2<EventsResponse> uploadEvents(
            @c.b.a_2 @NotNull ArrayList<Event> events,
            @x @NotNull String url,
            @t(a = "rid") @NotNull String rid,
            @t(a = "sid") @NotNull String sid,
            @t(a = "vid") @NotNull String vid,
            @t(a = "key") @NotNull String apiKey,
            @t(a = "group") @NotNull String group
    );
}
