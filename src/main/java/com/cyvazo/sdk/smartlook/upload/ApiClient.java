/*
 * Thin layer over the recorder and upload Retrofit services. Each method only returns a Call that
 * has not run yet, and it adds no retry, threading or error handling. The bundle variants unpack a
 * RestSync.InitRequestBundle or a RecordingUploader bundle into positional arguments. The URL
 * builders make the absolute addresses that UploadApi takes through its @Url parameter.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.model.CheckRequest;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.EventsResponse;
import com.cyvazo.sdk.smartlook.model.IdentifyRequest;
import com.cyvazo.sdk.smartlook.model.InitRequest;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.model.UpdateRequest;
import com.cyvazo.sdk.smartlook.api.service.RecorderApi;
import com.cyvazo.sdk.smartlook.api.service.UploadApi;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;

public final class ApiClient {

    private final RecorderApi recorderService;
    private final UploadApi uploadService;

    /**
     * Puts the host between an https scheme and the /write path. String.valueOf turns a null host
     * into the text null instead of throwing.
     */
    @NotNull
    public final String buildWriteUrl(@NotNull String writerHost) {
        return "https://".concat(String.valueOf(writerHost)).concat("/write");
    }

    /**
     * Built the same way as buildWriteUrl, with the /rec/events/android path.
     */
    @NotNull
    public final String buildRecordingEventsUrl(@NotNull String writerHost) {
        return "https://".concat(String.valueOf(writerHost)).concat("/rec/events/android");
    }

    @NotNull
    public final Call<CheckResponse> checkRecording(@NotNull CheckRequest checkRequest) {
        return recorderService.checkRecording(checkRequest);
    }

    /**
     * Unpacks the bundle into initRecording. A null lookup or sid is then left out of the query.
     */
    @NotNull
    public final Call<InitResponse> initRecordingFromBundle(@NotNull RestSync.InitRequestBundle initRequestBundle) {
        return initRecording(initRequestBundle.getInitRequest(), initRequestBundle.getLookup(), initRequestBundle.getSid());
    }

    @NotNull
    public final Call<InitResponse> initRecording(@NotNull InitRequest initRequest, @Nullable String lookup, @Nullable String sid) {
        return recorderService.initRecording(initRequest, lookup, sid);
    }

    @NotNull
    public final Call<EventsResponse> identify(@NotNull IdentifyRequest identifyRequest) {
        return recorderService.identify(identifyRequest);
    }

    @NotNull
    public final Call<EventsResponse> updateSession(@NotNull UpdateRequest updateRequest) {
        return recorderService.updateSession(updateRequest);
    }

    @NotNull
    public final Call<Void> uploadRecordingData(@NotNull RecordingUploader.RecordingBundle recordingDataBundle) {
        // The argument order must match uploadRecording's parameter list. The group, rid, vid and
        // serverHost arguments are all Strings, so swapping two of them would still compile.
        return uploadRecording(recordingDataBundle.getVideoPart(), recordingDataBundle.getDataPart(),
                recordingDataBundle.getRecordPart(), recordingDataBundle.getUrl(),
                recordingDataBundle.getGroup(), recordingDataBundle.getRid(), recordingDataBundle.getVid(),
                recordingDataBundle.getServerHost(), recordingDataBundle.getDuration());
    }

    @NotNull
    public final Call<Void> uploadRecording(
            @NotNull MultipartBody.Part videoPart,
            @NotNull RequestBody dataPart,
            @NotNull RequestBody recordPart,
            @NotNull String url,
            @NotNull String group,
            @NotNull String rid,
            @NotNull String vid,
            @NotNull String serverHost,
            long duration) {
        return uploadService.uploadRecording(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, duration);
    }

    @NotNull
    public final Call<EventsResponse> uploadEventsBatch(@NotNull RecordingUploader.EventsBundle eventsBatchBundle) {
        // As with the recording bundle, rid, sid, vid, apiKey and group are all Strings, so only
        // their position keeps them apart.
        return uploadEvents(eventsBatchBundle.getEvents(), eventsBatchBundle.getUrl(), eventsBatchBundle.getRid(),
                eventsBatchBundle.getSid(), eventsBatchBundle.getVid(),
                eventsBatchBundle.getApiKey(), eventsBatchBundle.getGroup());
    }

    @NotNull
    public final Call<EventsResponse> uploadEvents(
            @NotNull ArrayList<Event> events,
            @NotNull String url,
            @NotNull String rid,
            @NotNull String sid,
            @NotNull String vid,
            @NotNull String apiKey,
            @NotNull String group) {
        return uploadService.uploadEvents(events, url, rid, sid, vid, apiKey, group);
    }

    /**
     * Takes services that are already built, so the base URL, converters and HTTP client are set
     * up by whoever creates this object.
     */
    public ApiClient(@NotNull RecorderApi recorderService, @NotNull UploadApi uploadService) {
        this.recorderService = recorderService;
        this.uploadService = uploadService;
    }

}
