/*
 * Uploads a stored screen recording, or a batch of analytics events, for a session, and deletes
 * the local files once an upload succeeds. Each public upload follows the same order: it checks
 * the network rule in isUploadBlocked, then builds an immutable bundle from files on disk plus the
 * session and recording ids from SessionAccess, then calls syncSession on the recorder API
 * handler, and finally enqueues an asynchronous request through the REST client. Any exception
 * while building ends the attempt before a request is sent. The isFallback flag picks the cleanup
 * path: fallback uploads report their outcome to the cache handler, while other uploads delete
 * files directly. The server, the REST client and the recorder handler are resolved lazily on
 * first use.
 */
package com.cyvazo.sdk.smartlook.upload;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import android.os.Handler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.analytics.video.model.RecordData;
import com.cyvazo.sdk.smartlook.analytics.internal.model.SessionMetrics;
import com.cyvazo.sdk.smartlook.api.RestCallback;
import com.cyvazo.sdk.smartlook.api.Server;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.EventsRequest;
import com.cyvazo.sdk.smartlook.model.EventsResponse;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.NetworkUtils;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody.Part;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecordingUploader extends SessionAccess {

    // Property references describing the lazily delegated handlers below.
    static final KProperty[] $$delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecordingUploader.class), "server", "getServer()Lcom/cyvazo/sdk/smartlook/api/Server;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecordingUploader.class), "restHandler", "getRestHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RestHandler;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecordingUploader.class), "recorderApiHandler", "getRecorderApiHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RecorderApiHandler;"))};

    /**
     * Each dependency is resolved on the first getter call, not when the uploader is constructed.
     * Kotlin's lazy without a mode argument is synchronized, so even concurrent first calls run
     * each provider once.
     */
    private final Lazy server$delegate = LazyKt.lazy(ServerProvider.INSTANCE);
    private final Lazy restHandler$delegate = LazyKt.lazy(RestHandlerProvider.INSTANCE);
    private final Lazy recorderApiHandler$delegate = LazyKt.lazy(RecorderApiHandlerProvider.INSTANCE);
    /**
     * Simple class name used as the log tag. The checkExpressionValueIsNotNull calls before
     * logging only assert that it is non-null.
     */
    private static final String logTag = RecordingUploader.class.getSimpleName();

    public static final Companion Companion = new Companion(null);

    /**
     * Empty companion. The public constructor taking a DefaultConstructorMarker lets the static
     * Companion field be created with a null marker while the no-argument constructor stays
     * private.
     */
    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The first call triggers ServerProvider, which reads AppContextProvider.server at that
     * moment. Later calls return the cached value.
     */
    private final Server getServer() {
        return (Server)this.server$delegate.getValue();
    }

    private final ApiClient getRestHandler() {
        return (ApiClient)this.restHandler$delegate.getValue();
    }

    private final RestSync getRecorderApiHandler() {
        return (RestSync)this.recorderApiHandler$delegate.getValue();
    }

    /**
     * Called after a successful non-fallback recording upload and when a non-fallback bundle
     * cannot be built. Nothing happens while either folder still holds data worth handling, so
     * repeated calls are harmless; only a full removal also drops the archived session.
     */
    public final void removeSessionFiles(@NotNull String sessionId) {
        Intrinsics.checkParameterIsNotNull(sessionId, "sessionId");
        // The whole session directory is deleted only once neither the analytics folder nor the
        // video images folder is still worth handling. Otherwise pending data would be lost with
        // it. A closed session is then done and no longer kept.
        if (!SessionStorage.isFolderWorthHandling(SessionStorage.getAnalyticsDir(true, false, sessionId, new String[0])) && !SessionStorage.isFolderWorthHandling(SessionStorage.getVideoImagesDir(true, false, sessionId, new String[0]))) {
            SessionStorage.deleteFile(SessionStorage.getSessionDir(true, false, sessionId, new String[0]));
            getSessionHandler().removeArchivedSession(sessionId);
        }
    }

    /**
     * Order is network check, bundle build, syncSession, then enqueue. A blocked network returns
     * before any file is read. Example: a missing duration file throws MissingDurationException; a
     * non-fallback upload then runs removeSessionFiles, and a fallback one reports
     * recordingDataUploaded(true).
     */
    public final void uploadRecording(@NotNull final String sessionName, final boolean isFallback, @NotNull final String recordingOrder) {
        Intrinsics.checkParameterIsNotNull(sessionName, "sessionName");
        Intrinsics.checkParameterIsNotNull(recordingOrder, "recordingOrder");
        if (!this.isUploadBlocked(isFallback)) {
            RecordingBundle recordingBundle;
            try {
                recordingBundle = this.buildRecordingBundle(isFallback, sessionName, recordingOrder);
            } catch (Exception exception) {
                this.handleRecordingUploadFailure(isFallback, sessionName);
                return;
            }

            // syncSession is reached only once a bundle exists, so a blocked network or a failed
            // build never touches the recorder API handler.
            this.getRecorderApiHandler().syncSession();
            this.getRestHandler().uploadRecordingData(recordingBundle).enqueue((Callback)(new Callback<Void>() {
                @Override
                public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                    Intrinsics.checkParameterIsNotNull(call, "call");
                    Intrinsics.checkParameterIsNotNull(response, "response");
                    // An error status is a failed upload: as on a network failure, nothing is
                    // deleted.
                    if (!response.isSuccessful()) {
                        RecordingUploader.this.releaseUploadState(isFallback);
                        return;
                    }
                    (new Handler()).post((Runnable)(new Runnable() {
                        public final void run() {
                            RecordingUploader.this.onRecordingUploaded(sessionName, isFallback, recordingOrder);
                        }
                    }));
                }

                @Override
                public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                    Intrinsics.checkParameterIsNotNull(call, "call");
                    Intrinsics.checkParameterIsNotNull(t, "t");
                    RecordingUploader.this.releaseUploadState(isFallback);
                }
            }));
        }
    }

    /**
     * Deletes only this recording's video images and data folders, located by sessionName plus
     * recordingOrder. A non-fallback upload then tries to remove the whole session through
     * removeSessionFiles, and asks the cache handler to rescan cached sessions when a vid is
     * stored in preferences. A fallback upload instead reports recordingDataUploaded(false), the
     * opposite flag from the build-failure path.
     */
    private final void onRecordingUploaded(String sessionName, boolean isFallback, String recordingOrder) {
        File videoFolderPath = SessionStorage.getVideoImagesDir(true, false, sessionName, recordingOrder);
        File sessionDataDirectory = SessionStorage.getSessionDataDir(true, false, sessionName, recordingOrder);
        SessionStorage.deleteFile(videoFolderPath);
        SessionStorage.deleteFile(sessionDataDirectory);
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "videoFolderPath=[" + videoFolderPath.getPath() + ']', new Object[0]);
        if (!isFallback) {
            this.removeSessionFiles(sessionName);
            String oldSessionVid = SdkPreferences.getSdkVid();
            if (oldSessionVid != null) {
                this.getCacheHandler().scanCachedSessions();
            }
        } else {
            this.getCacheHandler().recordingDataUploaded(false);
        }

    }

    /**
     * Only a fallback upload notifies the cache handler. For any other upload this does nothing,
     * and the recording files stay on disk.
     */
    private final void releaseUploadState(boolean isFallback) {
        if (isFallback) {
            this.getCacheHandler().uploadError();
        }

    }

    /**
     * Local files are read and validated first: the session record, its parsed metrics, then the
     * duration. Only after that are the check and init responses fetched. A null response, a
     * missing rid or a missing vid throws MissingIdException, and the multipart parts are built
     * only once both responses exist. Example: a present session record with an empty duration
     * file throws MissingDurationException before any id lookup.
     */
    private final RecordingBundle buildRecordingBundle(boolean isFallback, String sessionName, String recordingOrder) throws MissingSessionException, MissingDurationException, MissingIdException {
        String cachedSession = this.readCachedSession(sessionName, recordingOrder);
        SessionMetrics sessionInfo = this.parseSessionInfo(cachedSession);
        long duration = this.readRecordingDuration(sessionName, recordingOrder);
        CheckResponse session = this.getCheckResponse(isFallback, sessionName);
        InitResponse response = this.getRecordingBySession(isFallback, recordingOrder, sessionName);
        if (session != null && response != null) {
            Part videoPart = this.buildVideoPart(sessionName, recordingOrder);
            RequestBody sessionPart = this.buildSessionPart(cachedSession);
            RequestBody recordPart = this.buildRecordDataPart(recordingOrder, sessionInfo);
            ApiClient restHandler = this.getRestHandler();
            CheckResponse.RecordingRef recording = session.getRecording();
            // A check response without a recording reference makes throwNpe raise
            // KotlinNullPointerException, which uploadRecording catches like any upload exception.
            if (recording == null) {
                Intrinsics.throwNpe();
            }

            String url = restHandler.buildWriteUrl(recording.getWriterHost());
            // The store group and the server host are not null-checked here. A null value fails
            // the RecordingBundle constructor's parameter checks instead, which also ends in the
            // caller's catch.
            String group = session.getOptions().getStoreGroup();
            String rid = response.getRid();
            if (rid == null) {
                throw new MissingIdException();
            } else {
                String sessionVid = session.getVid();
                if (sessionVid == null) {
                    throw new MissingIdException();
                } else {
                    String serverHost = this.getServer().getHost();
                    return new RecordingBundle(videoPart, sessionPart, recordPart, url, group, rid, sessionVid, serverHost, duration);
                }
            }
        } else {
            throw new MissingIdException();
        }
    }

    /**
     * Cleanup after a build failure. A non-fallback upload tries to delete the whole session,
     * which succeeds only if no analytics and no video images remain worth handling. A fallback
     * upload reports recordingDataUploaded(true).
     */
    private final void handleRecordingUploadFailure(boolean isFallback, String sessionName) {
        if (!isFallback) {
            this.removeSessionFiles(sessionName);
        } else {
            this.getCacheHandler().recordingDataUploaded(true);
        }

    }

    /**
     * A null read result becomes MissingSessionException. The raw text is returned rather than a
     * parsed object because buildSessionPart sends it unchanged, while parseSessionInfo only
     * extracts fields for the record part.
     */
    private final String readCachedSession(String sessionName, String recordingOrder) throws MissingSessionException {
        String content = SessionStorage.readContent(SessionStorage.getSessionRecordFile(false, sessionName, recordingOrder));
        if (content == null) {
            throw new MissingSessionException();
        } else {
            return content;
        }
    }

    private final SessionMetrics parseSessionInfo(String cachedSession) throws MissingSessionException {
        SessionMetrics parsed;
        // Malformed JSON and a null result from Gson are treated alike: both become
        // MissingSessionException, so callers never receive a null SessionMetrics.
        try {
            Gson gson = new Gson();
            parsed = gson.fromJson(cachedSession, SessionMetrics.class);
        } catch (Exception exception) {
            parsed = null;
        }

        SessionMetrics parsedSession = parsed;
        if (parsedSession == null) {
            throw new MissingSessionException();
        } else {
            return parsedSession;
        }
    }

    private final long readRecordingDuration(String sessionName, String recordingOrder) throws MissingDurationException {
        String content = SessionStorage.readContent(SessionStorage.getDurationFile(false, sessionName, recordingOrder));
        // The text must be non-empty, and surrounding whitespace is trimmed before parsing.
        // Example: "4200\n" gives 4200. Text made only of spaces passes the emptiness check but
        // trims to an empty string, so parseLong throws NumberFormatException, which the caller's
        // catch handles.
        if (content != null && !(content.length() == 0)) {
            return Long.parseLong(StringsKt.trim((CharSequence)content).toString());
        } else {
            throw new MissingDurationException();
        }
    }

    /**
     * Builds a multipart file field named video_data that carries the recording file's name.
     * OkHttp reads a file body only when the request is written, so a missing video file is not
     * detected while the bundle is built.
     */
    private final Part buildVideoPart(String sessionName, String recordingOrder) {
        File recordedVideoFile = SessionStorage.getRecordVideoFile(false, sessionName, recordingOrder);
        RequestBody videoRequestFile = RequestBody.create(MediaType.parse("multipart/form-data"), recordedVideoFile);
        Part video = Part.createFormData("video_data", recordedVideoFile.getName(), videoRequestFile);
        Intrinsics.checkExpressionValueIsNotNull(video, "MultipartBody.Part.creat…             requestFile)");
        return video;
    }

    /**
     * The cached session JSON is sent as the bundle's data part, exactly as it was read from disk.
     */
    private final RequestBody buildSessionPart(String cachedSession) {
        RequestBody session = RequestBody.create(MediaType.parse("multipart/form-data"), cachedSession);
        Intrinsics.checkExpressionValueIsNotNull(session, "RequestBody.create(Media…ULTIPART), cachedSession)");
        return session;
    }

    /**
     * The RecordData is built from recordingOrder plus the start timestamp and duration parsed
     * from the session record. This duration comes from the session metrics and is separate from
     * the one read from the duration file.
     */
    private final RequestBody buildRecordDataPart(String recordingOrder, SessionMetrics sessionInfo) {
        RecordData recordData = new RecordData(recordingOrder, sessionInfo.getStartTimestamp(), sessionInfo.getDuration());
        RequestBody recordDataPart = RequestBody.create(MediaType.parse("multipart/form-data"), (new Gson()).toJson(recordData));
        Intrinsics.checkExpressionValueIsNotNull(recordDataPart, "RequestBody.create(Media…son().toJson(recordData))");
        return recordDataPart;
    }

    /**
     * Follows the same order as uploadRecording: network check, build, syncSession, then enqueue.
     * The files deleted on success are either batchPath or, when batchPath is null, the
     * sessionFilesList array; both arguments may be null.
     */
    public final void uploadEventsBatch(@Nullable final File batchPath, @Nullable final File[] sessionFilesList, @NotNull EventsRequest eventsRequest, final boolean isFallback, @NotNull String recordingOrder) {
        Intrinsics.checkParameterIsNotNull(eventsRequest, "eventsRequest");
        Intrinsics.checkParameterIsNotNull(recordingOrder, "recordingOrder");
        if (!this.isUploadBlocked(isFallback)) {
            EventsBundle eventsBundle;
            try {
                eventsBundle = this.buildEventsBundle(eventsRequest, isFallback, recordingOrder);
            } catch (Exception exception) {
                this.deleteBatchFile(batchPath);
                return;
            }

            this.getRecorderApiHandler().syncSession();
            this.getRestHandler().uploadEventsBatch(eventsBundle).enqueue((Callback)(new RestCallback((RestCallback.Listener)(new RestCallback.Listener<EventsResponse>() {
                @Override
                public void onSuccess(@NotNull EventsResponse responseBody) {
                    Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
                    RecordingUploader.this.handleEventsBatchResponse(isFallback, batchPath, sessionFilesList);
                }

                @Override
                public void onError() {
                    RecordingUploader.this.onEventsBatchFailed(isFallback);
                }
            }))));
        }
    }

    /**
     * Cleanup after success. A fallback upload deletes batchPath if given, then reports
     * analyticsDataUploaded. A non-fallback upload deletes batchPath or, when it is null, every
     * file in sessionFilesList, and makes no cache handler call.
     */
    private final void handleEventsBatchResponse(boolean isFallback, File batchPath, File[] sessionFilesList) {
        if (isFallback) {
            if (batchPath != null) {
                SessionStorage.deleteFile(batchPath);
            }

            this.getCacheHandler().analyticsDataUploaded();
        } else {
            Logger.log("Upload events batch response batchPath=[" + batchPath + ']');
            if (batchPath != null) {
                SessionStorage.deleteFile(batchPath);
            } else {
                SessionStorage.deleteFiles(sessionFilesList);
            }
        }

    }

    /**
     * The batch file is kept on error. Only a fallback upload reports uploadError, matching
     * releaseUploadState for recordings.
     */
    private final void onEventsBatchFailed(boolean isFallback) {
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.warn(logTag, "Upload events batch rest call failed -> fallback", new Object[0]);
        if (isFallback) {
            this.getCacheHandler().uploadError();
        }

    }

    /**
     * Uses the getCheckResponse and getRecordingByOrder lookups without a session name, unlike the
     * recording path. It needs the analytics writer host, rid, sid and vid, and a missing one
     * throws. Example: an init response with rid set but sid null throws MissingIdException, and
     * uploadEventsBatch then deletes the batch file.
     */
    private final EventsBundle buildEventsBundle(EventsRequest eventsRequest, boolean isFallback, String recordingOrder) throws MissingIdException {
        CheckResponse currentSession = this.getCheckResponse(isFallback);
        InitResponse response = this.getRecordingByOrder(isFallback, recordingOrder);
        if (currentSession != null && response != null) {
            ArrayList events = eventsRequest.getEvents();
            ApiClient restHandler = this.getRestHandler();
            CheckResponse.AnalyticsInfo analytics = currentSession.getAnalytics();
            if (analytics == null) {
                Intrinsics.throwNpe();
            }

            String url = restHandler.buildRecordingEventsUrl(analytics.getWriterHost());
            String rid = response.getRid();
            if (rid == null) {
                throw new MissingIdException();
            } else {
                String sid = response.getSid();
                if (sid == null) {
                    throw new MissingIdException();
                } else {
                    String vid = currentSession.getVid();
                    if (vid == null) {
                        throw new MissingIdException();
                    } else {
                        // The API key and the store group are not null-checked here. A null value
                        // fails the EventsBundle constructor's parameter check, which the caller
                        // catches like MissingIdException.
                        String apiKey = SdkPreferences.getSdkSettingKey();
                        String group = currentSession.getOptions().getStoreGroup();
                        return new EventsBundle(events, url, rid, sid, vid, apiKey, group);
                    }
                }
            }
        } else {
            throw new MissingIdException();
        }
    }

    /**
     * A failed delete is ignored so that analyticsDataUploaded is always reached. Without that
     * call the cache handler would not be told the batch is done.
     */
    private final void deleteBatchFile(File batchPath) {
        try {
            if (batchPath != null) {
                SessionStorage.deleteFile(batchPath);
            }
        } catch (Exception exception) {
        }

        this.getCacheHandler().analyticsDataUploaded();
    }

    /**
     * Uploads are allowed on Wi-Fi, or on any network when the stored options set the mobile data
     * flag; missing options count as no mobile data. Example: options null and Wi-Fi off means
     * blocked, a debug log, and uploadError for a fallback upload. With the flag true this check
     * never blocks.
     */
    private final boolean isUploadBlocked(boolean isFallback) {
        CheckResponse.NetworkOptions options = SdkPreferences.getOptions();
        if ((options == null || !options.getMobileDataFlag()) && !NetworkUtils.isWifiConnected()) {
            Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
            Logger.debug(logTag, "Cannot upload recording data -> no WIFI", new Object[0]);
            if (isFallback) {
                this.getCacheHandler().uploadError();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Immutable value handed to uploadRecordingData. It holds the three multipart parts, the write
     * URL built from the recording writer host, the store group, rid, vid, server host, and the
     * duration from the duration file. The equals, hashCode, copy and componentN members cover all
     * nine fields in constructor order.
     */
    public static final class RecordingBundle {
        @NotNull
        private final Part videoPart;
        @NotNull
        private final RequestBody dataPart;
        @NotNull
        private final RequestBody recordPart;
        @NotNull
        private final String url;
        @NotNull
        private final String group;
        @NotNull
        private final String rid;
        @NotNull
        private final String vid;
        @NotNull
        private final String serverHost;
        private final long duration;

        @NotNull
        public final Part component1() {
            return this.videoPart;
        }

        @NotNull
        public final RequestBody component2() {
            return this.dataPart;
        }

        @NotNull
        public final RequestBody component3() {
            return this.recordPart;
        }

        @NotNull
        public final String component4() {
            return this.url;
        }

        @NotNull
        public final String component5() {
            return this.group;
        }

        @NotNull
        public final String component6() {
            return this.rid;
        }

        @NotNull
        public final String component7() {
            return this.vid;
        }

        @NotNull
        public final String component8() {
            return this.serverHost;
        }

        public final long component9() {
            return this.duration;
        }

        @NotNull
        public final RecordingBundle copy(@NotNull Part videoPart, @NotNull RequestBody dataPart, @NotNull RequestBody recordPart, @NotNull String url, @NotNull String group, @NotNull String rid, @NotNull String vid, @NotNull String serverHost, long duration) {
            Intrinsics.checkParameterIsNotNull(videoPart, "videoPart");
            Intrinsics.checkParameterIsNotNull(dataPart, "dataPart");
            Intrinsics.checkParameterIsNotNull(recordPart, "recordPart");
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(group, "group");
            Intrinsics.checkParameterIsNotNull(rid, "rid");
            Intrinsics.checkParameterIsNotNull(vid, "vid");
            Intrinsics.checkParameterIsNotNull(serverHost, "serverHost");
            return new RecordingBundle(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, duration);
        }

        @NotNull
        public static RecordingBundle copy$default(RecordingBundle bundle, Part videoPart, RequestBody dataPart, RequestBody recordPart, String url, String group, String rid, String vid, String serverHost, long duration, int mask, Object marker) {
            if ((mask & 1) != 0) {
                videoPart = bundle.videoPart;
            }

            if ((mask & 2) != 0) {
                dataPart = bundle.dataPart;
            }

            if ((mask & 4) != 0) {
                recordPart = bundle.recordPart;
            }

            if ((mask & 8) != 0) {
                url = bundle.url;
            }

            if ((mask & 16) != 0) {
                group = bundle.group;
            }

            if ((mask & 32) != 0) {
                rid = bundle.rid;
            }

            if ((mask & 64) != 0) {
                vid = bundle.vid;
            }

            if ((mask & 128) != 0) {
                serverHost = bundle.serverHost;
            }

            if ((mask & 256) != 0) {
                duration = bundle.duration;
            }

            return bundle.copy(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, duration);
        }

        @NotNull
        public String toString() {
            // The printed label is RecordingDataBundle, not the class name, so log searches need
            // that text.
            return "RecordingDataBundle(videoPart=" + this.videoPart + ", dataPart=" + this.dataPart + ", recordPart=" + this.recordPart + ", url=" + this.url + ", group=" + this.group + ", rid=" + this.rid + ", vid=" + this.vid + ", serverHost=" + this.serverHost + ", duration=" + this.duration + ")";
        }

        /**
         * A 31-based polynomial over the nine fields in order. Duration uses Long's hash, which
         * XORs the high and low 32 bits, so a duration of 5 contributes 5.
         */
        public int hashCode() {
            Part part = this.videoPart;
            int hash = (part != null ? part.hashCode() : 0) * 31;
            RequestBody body = this.dataPart;
            int nextHash = (hash + (body != null ? body.hashCode() : 0)) * 31;
            body = this.recordPart;
            hash = (nextHash + (body != null ? body.hashCode() : 0)) * 31;
            String text = this.url;
            nextHash = (hash + (text != null ? text.hashCode() : 0)) * 31;
            text = this.group;
            hash = (nextHash + (text != null ? text.hashCode() : 0)) * 31;
            text = this.rid;
            hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
            text = this.vid;
            hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
            text = this.serverHost;
            return (hash + (text != null ? text.hashCode() : 0)) * 31 + Long.valueOf(this.duration).hashCode();
        }

        /**
         * Two bundles are equal when every reference field matches by Intrinsics.areEqual and the
         * durations are equal. These are the same fields hashCode uses, so the two stay
         * consistent.
         */
        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof RecordingBundle) {
                    RecordingBundle otherBundle = (RecordingBundle)other;
                    if (Intrinsics.areEqual(this.videoPart, otherBundle.videoPart) && Intrinsics.areEqual(this.dataPart, otherBundle.dataPart) && Intrinsics.areEqual(this.recordPart, otherBundle.recordPart) && Intrinsics.areEqual(this.url, otherBundle.url) && Intrinsics.areEqual(this.group, otherBundle.group) && Intrinsics.areEqual(this.rid, otherBundle.rid) && Intrinsics.areEqual(this.vid, otherBundle.vid) && Intrinsics.areEqual(this.serverHost, otherBundle.serverHost)) {
                        if (this.duration == otherBundle.duration) {
                            return true;
                        }
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Every reference argument is checked and a null is rejected with an exception. The
         * duration is not range-checked, so zero or negative values are stored as given.
         */
        public RecordingBundle(@NotNull Part videoPart, @NotNull RequestBody dataPart, @NotNull RequestBody recordPart, @NotNull String url, @NotNull String group, @NotNull String rid, @NotNull String vid, @NotNull String serverHost, long duration) {
            Intrinsics.checkParameterIsNotNull(videoPart, "videoPart");
            Intrinsics.checkParameterIsNotNull(dataPart, "dataPart");
            Intrinsics.checkParameterIsNotNull(recordPart, "recordPart");
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(group, "group");
            Intrinsics.checkParameterIsNotNull(rid, "rid");
            Intrinsics.checkParameterIsNotNull(vid, "vid");
            Intrinsics.checkParameterIsNotNull(serverHost, "serverHost");
            this.videoPart = videoPart;
            this.dataPart = dataPart;
            this.recordPart = recordPart;
            this.url = url;
            this.group = group;
            this.rid = rid;
            this.vid = vid;
            this.serverHost = serverHost;
            this.duration = duration;
        }

        @NotNull
        public final Part getVideoPart() {
            return this.videoPart;
        }

        @NotNull
        public final RequestBody getDataPart() {
            return this.dataPart;
        }

        @NotNull
        public final RequestBody getRecordPart() {
            return this.recordPart;
        }

        @NotNull
        public final String getUrl() {
            return this.url;
        }

        @NotNull
        public final String getGroup() {
            return this.group;
        }

        @NotNull
        public final String getRid() {
            return this.rid;
        }

        @NotNull
        public final String getVid() {
            return this.vid;
        }

        @NotNull
        public final String getServerHost() {
            return this.serverHost;
        }

        public final long getDuration() {
            return this.duration;
        }
    }

    /**
     * Immutable value handed to uploadEventsBatch on the REST client. It holds the request's
     * events, the analytics events URL, rid, sid, vid, the API key from preferences and the store
     * group.
     */
    public static final class EventsBundle {
        @NotNull
        private final ArrayList<Event> events;
        @NotNull
        private final String url;
        @NotNull
        private final String rid;
        @NotNull
        private final String sid;
        @NotNull
        private final String vid;
        @NotNull
        private final String apiKey;
        @NotNull
        private final String group;

        @NotNull
        public final ArrayList<Event> component1() {
            return this.events;
        }

        @NotNull
        public final String component2() {
            return this.url;
        }

        @NotNull
        public final String component3() {
            return this.rid;
        }

        @NotNull
        public final String component4() {
            return this.sid;
        }

        @NotNull
        public final String component5() {
            return this.vid;
        }

        @NotNull
        public final String component6() {
            return this.apiKey;
        }

        @NotNull
        public final String component7() {
            return this.group;
        }

        @NotNull
        public final EventsBundle copy(@NotNull ArrayList<Event> events, @NotNull String url, @NotNull String rid, @NotNull String sid, @NotNull String vid, @NotNull String apiKey, @NotNull String group) {
            Intrinsics.checkParameterIsNotNull(events, "events");
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(rid, "rid");
            Intrinsics.checkParameterIsNotNull(sid, "sid");
            Intrinsics.checkParameterIsNotNull(vid, "vid");
            Intrinsics.checkParameterIsNotNull(apiKey, "apiKey");
            Intrinsics.checkParameterIsNotNull(group, "group");
            return new EventsBundle(events, url, rid, sid, vid, apiKey, group);
        }

        @NotNull
        public static EventsBundle copy$default(EventsBundle bundle, ArrayList events, String url, String rid, String sid, String vid, String apiKey, String group, int mask, Object marker) {
            if ((mask & 1) != 0) {
                events = bundle.events;
            }

            if ((mask & 2) != 0) {
                url = bundle.url;
            }

            if ((mask & 4) != 0) {
                rid = bundle.rid;
            }

            if ((mask & 8) != 0) {
                sid = bundle.sid;
            }

            if ((mask & 16) != 0) {
                vid = bundle.vid;
            }

            if ((mask & 32) != 0) {
                apiKey = bundle.apiKey;
            }

            if ((mask & 64) != 0) {
                group = bundle.group;
            }

            return bundle.copy(events, url, rid, sid, vid, apiKey, group);
        }

        @NotNull
        public String toString() {
            // Printed as EventsBatchBundle, not the class name.
            return "EventsBatchBundle(events=" + this.events + ", url=" + this.url + ", rid=" + this.rid + ", sid=" + this.sid + ", vid=" + this.vid + ", apiKey=" + this.apiKey + ", group=" + this.group + ")";
        }

        /**
         * Unlike RecordingBundle, the last field is added without a final multiply: the result is
         * 31 times the running hash plus group's hash.
         */
        public int hashCode() {
            ArrayList eventList = this.events;
            int hash = (eventList != null ? eventList.hashCode() : 0) * 31;
            String text = this.url;
            hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
            text = this.rid;
            hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
            text = this.sid;
            hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
            text = this.vid;
            hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
            text = this.apiKey;
            hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
            String groupText = this.group;
            return hash + (groupText != null ? groupText.hashCode() : 0);
        }

        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof EventsBundle) {
                    EventsBundle otherBundle = (EventsBundle)other;
                    if (Intrinsics.areEqual(this.events, otherBundle.events) && Intrinsics.areEqual(this.url, otherBundle.url) && Intrinsics.areEqual(this.rid, otherBundle.rid) && Intrinsics.areEqual(this.sid, otherBundle.sid) && Intrinsics.areEqual(this.vid, otherBundle.vid) && Intrinsics.areEqual(this.apiKey, otherBundle.apiKey) && Intrinsics.areEqual(this.group, otherBundle.group)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Any null argument is rejected. The events list is stored by reference, so later changes
         * to the caller's list show through this bundle.
         */
        public EventsBundle(@NotNull ArrayList<Event> events, @NotNull String url, @NotNull String rid, @NotNull String sid, @NotNull String vid, @NotNull String apiKey, @NotNull String group) {
            Intrinsics.checkParameterIsNotNull(events, "events");
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(rid, "rid");
            Intrinsics.checkParameterIsNotNull(sid, "sid");
            Intrinsics.checkParameterIsNotNull(vid, "vid");
            Intrinsics.checkParameterIsNotNull(apiKey, "apiKey");
            Intrinsics.checkParameterIsNotNull(group, "group");
            this.events = events;
            this.url = url;
            this.rid = rid;
            this.sid = sid;
            this.vid = vid;
            this.apiKey = apiKey;
            this.group = group;
        }

        @NotNull
        public final ArrayList<Event> getEvents() {
            return this.events;
        }

        @NotNull
        public final String getUrl() {
            return this.url;
        }

        @NotNull
        public final String getRid() {
            return this.rid;
        }

        @NotNull
        public final String getSid() {
            return this.sid;
        }

        @NotNull
        public final String getVid() {
            return this.vid;
        }

        @NotNull
        public final String getApiKey() {
            return this.apiKey;
        }

        @NotNull
        public final String getGroup() {
            return this.group;
        }
    }

    /**
     * Checked base type for missing upload inputs. The subclasses carry no message; the type alone
     * tells which input was absent.
     */
    public abstract static class UploadException extends Exception {
    }

    /**
     * Thrown when a check or init response is missing, or when rid, sid or vid is null.
     */
    public static final class MissingIdException extends RecordingUploader.UploadException {
    }

    /**
     * Thrown when the duration file reads as null or empty.
     */
    public static final class MissingDurationException extends RecordingUploader.UploadException {
    }

    /**
     * Thrown when the session record is unreadable or does not parse into SessionMetrics.
     */
    public static final class MissingSessionException extends RecordingUploader.UploadException {
    }
}
