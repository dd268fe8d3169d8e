/*
 * Retrofit declarations of the recorder endpoints, which ApiClient wraps. Each method is a POST
 * with a JSON body, and it returns a Call that does nothing until the caller executes or enqueues
 * it. The paths are relative and resolve against the Retrofit base URL.
 */
package com.cyvazo.sdk.smartlook.api.service;

import com.cyvazo.sdk.smartlook.model.CheckRequest;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.EventsResponse;
import com.cyvazo.sdk.smartlook.model.IdentifyRequest;
import com.cyvazo.sdk.smartlook.model.InitRequest;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.model.UpdateRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RecorderApi {
    /**
     * The path is sent exactly as written, so the trailing slash here, and its absence in the init
     * path, matter.
     */
    @POST("rec/check/mobile/")
    @NotNull
    Call<CheckResponse> checkRecording(@Body @NotNull CheckRequest checkRequest);

    /**
     * lookup and sid go in the query string, and Retrofit leaves out a query parameter whose value
     * is null.
     */
    @POST("rec/init/mobile")
    @NotNull
    Call<InitResponse> initRecording(@Body @NotNull InitRequest initRequest,
                                  @Query("lookup") @Nullable String lookup,
                                  @Query("sid") @Nullable String sid);

    @POST("rec/identify/")
    @NotNull
    Call<EventsResponse> identify(@Body @NotNull IdentifyRequest identifyRequest);

    @POST("rec/update/")
    @NotNull
    Call<EventsResponse> updateSession(@Body @NotNull UpdateRequest updateRequest);
}
