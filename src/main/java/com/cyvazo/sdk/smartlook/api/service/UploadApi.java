/*
 * Retrofit declarations of the two upload calls. Each takes the full target address through @Url,
 * so the host comes from the caller and not from the base URL. ApiClient builds these addresses
 * from a writer host.
 */
package com.cyvazo.sdk.smartlook.api.service;

import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.model.EventsResponse;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UploadApi {
    /**
     * Multipart POST made of the video file part and two named body parts, event_data and
     * record_data. The identifiers and the duration travel as query parameters. Call<Void>
     * discards the response body.
     */
    @Multipart
    @POST
    @NotNull
    Call<Void> uploadRecording(
            @Part @NotNull MultipartBody.Part videoPart,
            @Part("event_data") @NotNull RequestBody dataPart,
            @Part("record_data") @NotNull RequestBody recordPart,
            @Url @NotNull String url,
            @Query("group") @NotNull String group,
            @Query("rid") @NotNull String rid,
            @Query("vid") @NotNull String vid,
            @Query("serverHost") @NotNull String serverHost,
            @Query("duration") long duration
    );

    /**
     * The event list becomes the request body through the converter configured on Retrofit.
     */
    @POST
    @NotNull
    Call<EventsResponse> uploadEvents(
            @Body @NotNull ArrayList<Event> events,
            @Url @NotNull String url,
            @Query("rid") @NotNull String rid,
            @Query("sid") @NotNull String sid,
            @Query("vid") @NotNull String vid,
            @Query("key") @NotNull String apiKey,
            @Query("group") @NotNull String group
    );
}
