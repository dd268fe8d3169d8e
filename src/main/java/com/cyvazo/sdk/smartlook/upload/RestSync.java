/*
 * Drives the server handshake for a recording session. requestSession sends a check call, and a
 * usable answer is stored and triggers identify and then requestRecording, whose init answer is
 * filed under an order string. Each step writes to either the cached store or the live session
 * manager, both reached through SessionAccess. A failed step marks an upload error for cached
 * data, or for a live session schedules a retry of the session manager's syncSession four seconds
 * later. syncSession separately pushes referrer data while the referrer force flag is set.
 */
package com.cyvazo.sdk.smartlook.upload;

import android.os.Handler;

import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.api.RestCallback;
import com.cyvazo.sdk.smartlook.model.CheckRequest;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.IdentifyRequest;
import com.cyvazo.sdk.smartlook.model.InitRequest;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.model.UpdateRequest;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the check, init, identify and update calls; in every method the cached flag picks the cached store
 * (true) or the live session manager (false).
 */
public final class RestSync extends SessionAccess {
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RestSync.class), "restHandler", "getRestHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RestHandler;"))};
    private static final String TAG = RestSync.class.getSimpleName();
    /**
     * Four seconds (4000 ms) between a failed call and the retry task posted by postDelayed.
     */
    private static final long DELAY_MS = TimeUnit.SECONDS.toMillis(4);
    public static final Companion Companion = new Companion(null);
    /**
     * Resolved once on first use from RestHandlerProvider, so no client is obtained until the
     * first request is made.
     */
    private final Lazy restHandler$delegate = LazyKt.lazy(RestHandlerProvider.INSTANCE);

    private final ApiClient getRestHandler() {
        Lazy lazy = this.restHandler$delegate;
        return (ApiClient) lazy.getValue();
    }

    /**
     * Sends the check call with the stored setting key, visitor id and custom user data; the
     * result is handled when Retrofit calls back, so this method returns before any state changes.
     */
    public final void requestSession(final boolean cached) {
        getRestHandler().checkRecording(new CheckRequest(SdkPreferences.getSdkSettingKey(), SdkPreferences.getSdkVid(), SdkPreferences.getSessionCustomUserId(), SdkPreferences.getSessionCustomUserProps())).enqueue(new RestCallback(new RestCallback.Listener<CheckResponse>() {
            @Override // com.cyvazo.sdk.smartlook.api.RestCallback.Listener
            public final void onSuccess(@NotNull CheckResponse responseBody) {
                Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
                // Three outcomes: no vid and recording not allowed stores the response only, with
                // no identify or init; no vid but recording allowed counts as a failure; any vid
                // runs applySession. Example: vid set and allowed false still goes to
                // applySession.
                if (responseBody.getVid() == null && !responseBody.isRecordingAllowed()) {
                    storeSession(responseBody, cached);
                } else {
                    if (responseBody.getVid() == null) {
                        fallbackAfterSessionFailure(cached);
                        return;
                    }
                    applySession(cached, responseBody);
                }
            }

            @Override // com.cyvazo.sdk.smartlook.api.RestCallback.Listener
            public final void onError() {
                fallbackAfterSessionFailure(cached);
            }
        }));
    }

    /**
     * Preferences are updated first, ahead of requestIdentify, which reads its inputs from
     * SdkPreferences. The response is stored in the chosen manager before requestRecordingState,
     * because buildInitRequest returns early when getCheckResponse finds none.
     */
    private final void applySession(boolean cached, CheckResponse permissionsBody) {
        SdkPreferences.applyCheckResponse(permissionsBody);
        requestIdentify();
        if (!cached) {
            getSessionHandler().setCheckResponse(permissionsBody);
        } else {
            getCacheHandler().setCheckResponse(permissionsBody);
        }
        requestRecordingState(cached);
    }

    /**
     * For cached data the cache handler is told the upload failed; for a live session a retry is
     * scheduled only when a current session exists and hasUnsavedSessions is false, otherwise
     * nothing happens.
     */
    private final void fallbackAfterSessionFailure(boolean cached) {
        Intrinsics.checkExpressionValueIsNotNull(TAG, "TAG");
        Logger.d(TAG, "Check rest call failed and trying to fallback!", new Object[0]);
        if (cached) {
            getCacheHandler().uploadError();
        } else if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().hasUnsavedSessions()) {
            postDelayed(createSessionFallbackTask());
        }
    }

    /**
     * The same condition is checked again when the task runs after the delay, since session state
     * can change meanwhile; the retry uses order "0", the order requestRecordingState uses.
     */
    private final Runnable createSessionFallbackTask() {
        return new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                if (RestSync.this.getSessionHandler().getCurrentSession() != null && !RestSync.this.getSessionHandler().hasUnsavedSessions()) {
                    RestSync.this.getSessionHandler().syncSession("0");
                }
            }
        };
    }

    /**
     * Same storage as applySession but without identify or init; used when the server gives no vid
     * and allows no recording.
     */
    private final void storeSession(CheckResponse permissionsBody, boolean cached) {
        SdkPreferences.applyCheckResponse(permissionsBody);
        if (!cached) {
            getSessionHandler().setCheckResponse(permissionsBody);
        } else {
            getCacheHandler().setCheckResponse(permissionsBody);
        }
    }

    /**
     * Starts init for order "0"; applySession calls this after a successful check.
     */
    public final void requestRecordingState(boolean cached) {
        requestRecording(cached, "0");
    }

    /**
     * Returns without any call when buildInitRequest yields null, so in that case neither a
     * callback nor a fallback happens.
     */
    public final void requestRecording(final boolean cached, @NotNull final String order) {
        Intrinsics.checkParameterIsNotNull(order, "recordOrder");
        final InitRequestBundle requestBundle = buildInitRequest(cached);
        if (requestBundle == null) {
            return;
        }
        getRestHandler().initRecordingFromBundle(requestBundle).enqueue(new RestCallback(new RestCallback.Listener<InitResponse>() {
            @Override // com.cyvazo.sdk.smartlook.api.RestCallback.Listener
            public final void onSuccess(@NotNull InitResponse responseBody) {
                Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
                // A response missing either rid or sid is handled as a failed init, the same as a
                // transport or non-200 error.
                if (responseBody.getRid() == null || responseBody.getSid() == null) {
                    fallbackAfterInitFailure(cached, order);
                } else {
                    applyInit(cached, order, responseBody, requestBundle.getSid());
                }
            }

            @Override // com.cyvazo.sdk.smartlook.api.RestCallback.Listener
            public final void onError() {
                fallbackAfterInitFailure(cached, order);
            }
        }));
    }

    /**
     * A sid differing from the one sent is only logged and the server's response is still stored.
     * For a live session the init response is also saved in preferences, which buildInitRequest
     * falls back to when the session handler has no session id.
     */
    private final void applyInit(boolean cached, String order, InitResponse initResponse, String lastSid) {
        if (!Intrinsics.areEqual(lastSid, initResponse.getSid())) {
            Intrinsics.checkExpressionValueIsNotNull(TAG, "TAG");
            Logger.d(TAG, "Server returned different SID: lastSid=[" + (lastSid != null ? lastSid : "null") + "] newSid=[" + initResponse.getSid() + "]", new Object[0]);
        }
        if (!cached) {
            SdkPreferences.setInitResponse(initResponse);
            getSessionHandler().addSessionResponse(initResponse, order);
        } else {
            getCacheHandler().setInitResponse(initResponse, order);
        }
    }

    /**
     * Mirrors fallbackAfterSessionFailure, but the retry keeps the given order instead of "0".
     */
    private final void fallbackAfterInitFailure(boolean cached, String order) {
        Intrinsics.checkExpressionValueIsNotNull(TAG, "TAG");
        Logger.d(TAG, "Init rest call failed and trying to fallback!", new Object[0]);
        if (cached) {
            getCacheHandler().uploadError();
        } else if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().hasUnsavedSessions()) {
            postDelayed(createFallbackTask(order));
        }
    }

    private final Runnable createFallbackTask(final String order) {
        return new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {

                if (RestSync.this.getSessionHandler().getCurrentSession() != null && !RestSync.this.getSessionHandler().hasUnsavedSessions()) {
                    RestSync.this.getSessionHandler().syncSession(order);
                }

            }
        };
    }

    /**
     * Returns null when there is no stored check response or no visitor id in preferences; the sid
     * may be null. For a live session the sid comes from the session handler, else from the last
     * saved init response; for cached data it comes from the cache handler.
     */
    private final InitRequestBundle buildInitRequest(boolean cached) {
        String sid;
        CheckResponse response = getCheckResponse(cached);
        if (response == null) {
            return null;
        }
        if (!cached) {
            sid = getSessionHandler().getSessionId();
            if (sid == null) {
                InitResponse initResponse = SdkPreferences.getInitResponse();
                sid = initResponse != null ? initResponse.getSid() : null;
            }
        } else {
            sid = getCacheHandler().getSid();
        }
        String sdkSettingKey = SdkPreferences.getSdkSettingKey();
        String strSdkVid = SdkPreferences.getSdkVid();
        if (strSdkVid == null) {
            return null;
        }
        // The writer host comes from the check response's recording section when present,
        // otherwise null is sent.
        InitRequest initRequest = new InitRequest(sdkSettingKey, strSdkVid,response.getRecording() != null ? response.getRecording().getWriterHost() : null);

        // The lookup value is always the fixed string "find".
        return new InitRequestBundle(initRequest, "find", sid);
    }

    /**
     * Sends identify until it succeeds: ConfigCallback sets the already-done flag on success,
     * after which isIdentifyNotNeeded returns true. A failure leaves the flag unset, so a later
     * call sends again.
     */
    public final void requestIdentify() {
        if (isIdentifyNotNeeded()) {
            return;
        }
        String strSdkVid = SdkPreferences.getSdkVid();
        if (strSdkVid == null) {
            // Unreachable when isIdentifyNotNeeded returned false, since that already required a
            // non-empty vid.
            Intrinsics.throwNpe();
        }
        IdentifyRequest identifyRequest = new IdentifyRequest(strSdkVid, SdkPreferences.getSessionCustomUserId(), SdkPreferences.getSessionCustomUserProps());
        getRestHandler().identify(identifyRequest).enqueue(new RestCallback(new ConfigCallback()));
    }

    // True when no identify call has to be sent
    private final boolean isIdentifyNotNeeded() {
        CharSequence charSequence = SdkPreferences.getSdkVid();
        boolean zIsNullOrEmpty = charSequence == null || charSequence.length() == 0;

        // Identify is needed only when all hold: non-empty vid, non-empty custom user id, identify
        // not yet done, and consent present with api true. Example: vid and user id set, not done,
        // but consent null gives api false, so this returns true.
        if (!zIsNullOrEmpty) {
            CharSequence charSequence2 = SdkPreferences.getSessionCustomUserId();
            boolean zIsNullOrEmpty2 = charSequence2 == null || charSequence2.length() == 0;

            if (!zIsNullOrEmpty2 && !SdkPreferences.isIdentifyAlreadyDone()) {
                CheckResponse.Consent consent = SdkPreferences.getConsent();
                boolean api = consent != null ? consent.getApi() : false;

                if (api) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends referrer data for the current session; nothing is sent unless shouldSkipSync and
     * buildSyncRequest both let it through.
     */
    public final void syncSession() {
        SessionInstance session = getSessionHandler().getCurrentSession();
        if (shouldSkipSync(session)) {
            return;
        }
        Intrinsics.checkExpressionValueIsNotNull(session, "session");
        UpdateRequest updateRequest = buildSyncRequest(session);
        if (updateRequest == null) {
            return;
        }
        // ClearCallback turns off the referrer force flag on success, so later calls skip until
        // the flag is set again; on error the flag stays set and a later call retries.
        getRestHandler().updateSession(updateRequest).enqueue(new RestCallback(new ClearCallback()));
    }

    /**
     * Proceeds only when the referrer force flag is set and the current session exists with
     * permissions; every other case skips.
     */
    private final boolean shouldSkipSync(SessionInstance sessionInstance) {
        if (SdkPreferences.isReferrerUpdateForce() && sessionInstance != null && sessionInstance.getPermissions() != null) {

            return false;
        }
        return true;
    }

    /**
     * Needs a non-empty sid and a non-empty vid from the session's permissions, otherwise returns
     * null and nothing is sent. Permissions are non-null here because shouldSkipSync checked them;
     * a null session id throws at the check below.
     */
    private final UpdateRequest buildSyncRequest(SessionInstance sessionInstance) {
        String sessionId = sessionInstance.getSessionId();
        String vid = sessionInstance.getPermissions().getVid();
        Intrinsics.checkExpressionValueIsNotNull(sessionId, "sid");
        boolean zIsNullOrEmpty = sessionId.length() == 0;
        if (!zIsNullOrEmpty) {
            CharSequence charSequence = vid;
            boolean zIsNullOrEmpty2 = charSequence == null || charSequence.length() == 0;
            if (!zIsNullOrEmpty2) {
                return new UpdateRequest(vid, sessionId, SdkPreferences.getReferrerValue(), SdkPreferences.getReferrerSource());
            }
        }
        return null;
    }

    /**
     * A new Handler bound to the calling thread's Looper is created per call, and the task runs on
     * that thread after DELAY_MS; the no-argument constructor throws if the thread has no Looper.
     */
    private final void postDelayed(Runnable task) {
        Handler handler = new Handler();
        handler.postDelayed(task, DELAY_MS);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Immutable holder for the init request, the lookup value and the optional last known sid; the
     * sid is kept so applyInit can compare it with the sid the server returns.
     */
    public static final class InitRequestBundle {
        @NotNull
        private final InitRequest initRequest;
        @NotNull
        private final String lookup;
        @Nullable
        private final String sid;

        @NotNull
        public final InitRequest getInitRequest() {
            return this.initRequest;
        }

        @NotNull
        public final String getLookup() {
            return this.lookup;
        }

        @Nullable
        public final String getSid() {
            return this.sid;
        }

        public InitRequestBundle(@NotNull InitRequest initRequest, @NotNull String lookup, @Nullable String sid) {
            Intrinsics.checkParameterIsNotNull(initRequest, "initRequest");
            Intrinsics.checkParameterIsNotNull(lookup, "lookup");
            this.initRequest = initRequest;
            this.lookup = lookup;
            this.sid = sid;
        }

        @NotNull
        public final InitRequest component1() {
            return this.initRequest;
        }

        @NotNull
        public final String component2() {
            return this.lookup;
        }

        @Nullable
        public final String component3() {
            return this.sid;
        }

        @NotNull
        public final InitRequestBundle copy(@NotNull InitRequest initRequest, @NotNull String lookup, @Nullable String sid) {
            Intrinsics.checkParameterIsNotNull(initRequest, "initRequest");
            Intrinsics.checkParameterIsNotNull(lookup, "lookup");
            return new InitRequestBundle(initRequest, lookup, sid);
        }

        @NotNull
        public static InitRequestBundle copy$default(InitRequestBundle initRequestBundle, InitRequest initRequest, String str, String str2, int i, Object obj) {
            if ((i & 1) != 0) {
                initRequest = initRequestBundle.initRequest;
            }
            if ((i & 2) != 0) {
                str = initRequestBundle.lookup;
            }
            if ((i & 4) != 0) {
                str2 = initRequestBundle.sid;
            }
            return initRequestBundle.copy(initRequest, str, str2);
        }

        @NotNull
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            return sb.append("InitRequestBundle(initRequest=").append(this.initRequest).append(", lookup=").append(this.lookup).append(", sid=").append(this.sid).append(")").toString();
        }

        /**
         * Combines the three fields with multiplier 31, counting null as 0, consistent with equals
         * comparing all three.
         */
        public final int hashCode() {
            InitRequest initRequest = this.initRequest;

            int result = (initRequest != null ? initRequest.hashCode() : 0) * 31;
            String str = this.lookup;
            int result2 = (result + (str != null ? str.hashCode() : 0)) * 31;
            String str2 = this.sid;
            return result2 + (str2 != null ? str2.hashCode() : 0);
        }

        /**
         * Equal when it is the same instance or when all three fields match by areEqual, which
         * treats two nulls as equal.
         */
        public final boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (!(obj instanceof InitRequestBundle) || !Intrinsics.areEqual(this.initRequest, ((InitRequestBundle) obj).initRequest) || !Intrinsics.areEqual((Object) this.lookup, (Object) ((InitRequestBundle) obj).lookup) || !Intrinsics.areEqual((Object) this.sid, (Object) ((InitRequestBundle) obj).sid)) {

                    return false;
                }
            }
            return true;
        }
    }
}
