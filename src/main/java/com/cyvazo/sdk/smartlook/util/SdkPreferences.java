/*
 * Keeps the SDK's persisted settings in the private SharedPreferences file "SMART_LOOK_SDK", and
 * its static accessors all act through INSTANCE. Primitives and strings go through typed get/put
 * helpers, while model objects become JSON strings in putObject and are decoded by getObject with
 * the same shared serializer. applyCheckResponse is the bulk writer: it copies a server check's
 * enabled flag, visitor id and analytics, recording, options and consent blocks into the keys that
 * the matching getters later read. Each put opens its own editor and ends with apply, so the value
 * is readable at once and is written to disk afterwards.
 */
package com.cyvazo.sdk.smartlook.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvazo.sdk.smartlook.analytics.activity.IntPoint;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.core.AppContextProvider;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SdkPreferences
{
    /**
     * This is the only instance, since the constructor is private, and it is created when the
     * class loads.
     */
    public static final SdkPreferences INSTANCE;
    
    static
    {
        INSTANCE = new SdkPreferences();
    }
    
    private SdkPreferences()
    {
    }
    
    public static final @Nullable SessionStorage.FolderSize getFolderSize()
    {
        // Decodes the JSON that setFolderSize stored under FOLDER_SIZE.
        return INSTANCE.getObject("FOLDER_SIZE", SessionStorage.FolderSize.class);
    }
    
    @NotNull
    public static final String getSdkSettingKey()
    {
        // A key that was never set comes back as the text "NOT_DEFINED" rather than null, so
        // callers detect an unset key by comparing against that text.
        return INSTANCE.getStringOrDefault("SDK_SETTING_KEY");
    }
    
    public static final @Nullable CheckResponse.AnalyticsInfo getAnalyticsSettings()
    {
        return INSTANCE.getObject("SDK_ANALYTICS_SETTINGS", CheckResponse.AnalyticsInfo.class);
    }
    
    public static final boolean isSdkEnabled()
    {
        // Only applyCheckResponse writes this key, from the check's ok flag, so it reads false
        // until a check has been applied.
        return INSTANCE.getBoolean("SDK_SETTING_ENABLED");
    }
    
    public static final @Nullable CheckResponse.Consent getConsent()
    {
        return INSTANCE.getObject("SDK_CONSENT", CheckResponse.Consent.class);
    }
    
    public static final @Nullable CheckResponse.NetworkOptions getOptions()
    {
        return INSTANCE.getObject("SDK_OPTIONS", CheckResponse.NetworkOptions.class);
    }
    
    private final SharedPreferences getPreferences()
    {
        // The preferences are looked up from the application context on every access rather than
        // held in a field, and MODE_PRIVATE limits the file to this app.
        final SharedPreferences sharedPreferences = AppContextHelper.getApplicationContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "ContextExtractor.appCont\u2026ME, Context.MODE_PRIVATE)");
        return sharedPreferences;
    }
    
    public static final @Nullable String getReferrerSource()
    {
        return INSTANCE.getString("REFERRER_SOURCE");
    }
    
    public static final @Nullable String getReferrerValue()
    {
        return INSTANCE.getString("REFERRER_VALUE");
    }
    
    public static final @Nullable CheckResponse.RecordingRef getRecordingSettings()
    {
        return INSTANCE.getObject("SDK_RECORDING_SETTINGS", CheckResponse.RecordingRef.class);
    }
    
    public static final boolean isReferrerUpdateForce()
    {
        // setReferrer turns this flag on whenever it stores a new referrer; setReferrerUpdateForce
        // can also set it directly.
        return INSTANCE.getBoolean("REFERRER_UPDATE_FORCE");
    }
    
    public static final @Nullable String getSessionCustomUserId()
    {
        return INSTANCE.getString("SESSION_CUSTOM_USER_ID");
    }
    
    public static final @Nullable InitResponse getInitResponse()
    {
        return INSTANCE.getObject("SDK_INIT_RESPONSE", InitResponse.class);
    }
    
    public static final @NotNull IntPoint getSdkVideoSize()
    {
        // Returns whatever getObject decodes from the JSON that setSdkVideoSize stored.
        return INSTANCE.getObject("SDK_VIDEO_SIZE", IntPoint.class);
    }
    
    public static final int getSdkOptionFps()
    {
        // Falls back to 2 frames until setSdkOptionFps stores a value; int reads without an
        // explicit default get -1 instead.
        return INSTANCE.getInt("SDK_OPTION_FPS", (Integer)2);
    }
    
    public static final @Nullable String getAnalyticsGlobalImmutableProps()
    {
        return INSTANCE.getString("ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }
    
    public static final boolean isEndpointScreensEnabled()
    {
        return INSTANCE.getBoolean("ENDPOINT_SCREENS_ENABLED");
    }
    
    public static final @Nullable String getSdkVid()
    {
        // applyCheckResponse is the only writer of this key, and it writes only when the check
        // carries a vid, so the result is null before then.
        return INSTANCE.getString("SDK_SETTING_VID");
    }
    
    public static final @Nullable String getAnalyticsGlobalProps()
    {
        return INSTANCE.getString("ANALYTICS_GLOBAL_PROPS");
    }
    
    public static final @Nullable String getSessionCustomUserProps()
    {
        return INSTANCE.getString("SESSION_CUSTOM_USER_PROPS");
    }
    
    public static final boolean isGlSurfaceCapture()
    {
        return INSTANCE.getBoolean("GL_SURFACE_CAPTURE");
    }
    
    public static final boolean isSdkExperimental()
    {
        return INSTANCE.getBoolean("SDK_EXPERIMENTAL");
    }
    
    public static final boolean isIdentifySent()
    {
        return INSTANCE.getBoolean("IDENTIFY_SENT");
    }
    
    public static final boolean isIdentifyAlreadyDone()
    {
        return INSTANCE.getBoolean("IDENTIFY_ALREADY_DONE");
    }
    
    private final void putBoolean(final boolean value, final String key) {
        // Every put helper takes the value before the key, so a swapped call would store under the
        // wrong key without failing.
        getPreferences().edit().putBoolean(key, value).apply();
    }
    
    private final void putString(final String value, final String key) {
        getPreferences().edit().putString(key, value).apply();
    }
    
    private final void putInt(final int value, final String key) {
        getPreferences().edit().putInt(key, value).apply();
    }
    
    private final float getFloat(final String key) {
        return getPreferences().getFloat(key, 0.0f);
    }
    
    private final void putFloat(final float value, final String key) {
        getPreferences().edit().putFloat(key, value).apply();
    }
    
    private final int getInt(final String key, final Integer defaultValue) {
        // A null default becomes -1, so getInt(key, null) and getInt(key, -1) return the same
        // value for a missing key.
        return getPreferences().getInt(key, (defaultValue != null) ? defaultValue : -1);
    }
    
    // Default-argument variant: when bit 2 of mask is set, no default value is passed on
    static int getInt$default(final SdkPreferences preferences, final String key, Integer defaultValue, final int mask, final Object marker) {
        // When the mask has bit 2 set, any default the caller passed is dropped. The read then
        // falls back to -1 through getInt.
        if ((mask & 2) != 0) {
            defaultValue = null;
        }
        return preferences.getInt(key, defaultValue);
    }
    
    public static final void setIdentifySent(final boolean identifySent) {
        INSTANCE.putBoolean(identifySent, "IDENTIFY_SENT");
    }
    
    public static final void clearGlobalProps() {
        // Both keys are removed in one editor and a single apply, so the mutable and immutable
        // global properties disappear together.
        INSTANCE.getPreferences().edit().remove("ANALYTICS_GLOBAL_PROPS").remove("ANALYTICS_GLOBAL_IMMUTABLE_PROPS").apply();
    }
    
    public static final void setIdentifyAlreadyDone(final boolean identifyAlreadyDone) {
        INSTANCE.putBoolean(identifyAlreadyDone, "IDENTIFY_ALREADY_DONE");
    }
    
    public static final void setReferrerValue(@NotNull final String referrer) {
        Intrinsics.checkParameterIsNotNull(referrer, "referrer");
        INSTANCE.putString(referrer, "REFERRER_VALUE");
    }
    
    public static final void setSdkExperimental(final boolean experimental) {
        INSTANCE.putBoolean(experimental, "SDK_EXPERIMENTAL");
    }
    
    public static final void setSdkOptionFps(final int fps) {
        INSTANCE.putInt(fps, "SDK_OPTION_FPS");
    }
    
    public final <T> void putObject(final T t, @NotNull final String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // The value is stored as the serializer's JSON text, so getObject must be given a class
        // that this JSON can be decoded into.
        getPreferences().edit().putString(key, AppContextProvider.JsonSerializer.getInstance().toJson(t)).apply();
    }
    
    public static final void setAnalyticsSettings(@Nullable final CheckResponse.AnalyticsInfo analytics) {
        // A null block is skipped rather than stored, so the earlier value under the key survives;
        // setOptions and setRecordingSettings follow the same rule.
        if (analytics == null) {
            return;
        }
        INSTANCE.putObject(analytics, "SDK_ANALYTICS_SETTINGS");
    }
    
    public static final void setConsent(@NotNull final CheckResponse.Consent consent) {
        Intrinsics.checkParameterIsNotNull(consent, "consent");
        // Unlike the analytics, options and recording setters, this one rejects null, and
        // Intrinsics throws before anything is written.
        INSTANCE.putObject(consent, "SDK_CONSENT");
    }
    
    public static final void setFolderSize(@NotNull final SessionStorage.FolderSize folderSize) {
        Intrinsics.checkParameterIsNotNull(folderSize, "folderSize");
        INSTANCE.putObject(folderSize, "FOLDER_SIZE");
    }
    
    private final String getString(final String key) {
        return getPreferences().getString(key, (String)null);
    }
    
    private final String getStringOrDefault(final String key) {
        final String string = getPreferences().getString(key, "NOT_DEFINED");
        if (string == null) {
            // The check upholds the @NotNull contract by throwing through Intrinsics.throwNpe
            // instead of returning null.
            Intrinsics.throwNpe();
        }
        return string;
    }
    
    private final long getLong(final String key) {
        // A missing long reads as -1, matching getInt's fallback when no default is given.
        return getPreferences().getLong(key, -1L);
    }
    
    private final boolean getBoolean(final String key) {
        return getPreferences().getBoolean(key, false);
    }
    
    private final void putLong(final long value, final String key) {
        getPreferences().edit().putLong(key, value).apply();
    }
    
    public static final void setAnalyticsGlobalProps(@NotNull final String globalProperties) {
        Intrinsics.checkParameterIsNotNull(globalProperties, "globalProperties");
        INSTANCE.putString(globalProperties, "ANALYTICS_GLOBAL_PROPS");
    }
    
    public static final void setEndpointScreensEnabled(final boolean enabled) {
        INSTANCE.putBoolean(enabled, "ENDPOINT_SCREENS_ENABLED");
    }
    
    public static final void setGlSurfaceCapture(final boolean glSurfaceCapture) {
        INSTANCE.putBoolean(glSurfaceCapture, "GL_SURFACE_CAPTURE");
    }
    
    public static final void setOptions(@Nullable final CheckResponse.NetworkOptions options) {
        if (options == null) {
            return;
        }
        INSTANCE.putObject(options, "SDK_OPTIONS");
    }
    
    public static final void setSdkVideoSize(@NotNull final IntPoint videoSize) {
        Intrinsics.checkParameterIsNotNull(videoSize, "videoSize");
        INSTANCE.putObject(videoSize, "SDK_VIDEO_SIZE");
    }
    
    public static final void setSessionCustomUserId(@NotNull final String identifier) {
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        INSTANCE.putString(identifier, "SESSION_CUSTOM_USER_ID");
    }
    
    public static final void setSessionCustomUserProps(@NotNull final String sessionProps) {
        Intrinsics.checkParameterIsNotNull(sessionProps, "sessionProps");
        INSTANCE.putString(sessionProps, "SESSION_CUSTOM_USER_PROPS");
    }
    
    public static final void setCrashlyticsEnabled(final boolean enabled) {
        INSTANCE.putBoolean(enabled, "CRASHLYTICS_ENABLED");
    }
    
    public static final void applyCheckResponse(@NotNull final CheckResponse checkResponse) {
        Intrinsics.checkParameterIsNotNull(checkResponse, "checkResponse");
        // The enabled flag is overwritten on every check. The vid is written only when present, so
        // a check without one keeps the stored vid.
        INSTANCE.putBoolean(checkResponse.getOk(), "SDK_SETTING_ENABLED");
        if (checkResponse.getVid() != null) {
            final SdkPreferences sdkPreferences = INSTANCE;
            final String vid = checkResponse.getVid();
            // getVid is read a second time here, and this guard keeps putString's argument
            // non-null even if that second read differs.
            if (vid == null) {
                Intrinsics.throwNpe();
            }
            sdkPreferences.putString(vid, "SDK_SETTING_VID");
        }
        // The order matters: the analytics, recording and options setters skip nulls, but
        // setConsent rejects a null consent. That rejection comes after the enabled flag, vid and
        // earlier blocks have already been applied.
        setAnalyticsSettings(checkResponse.getAnalytics());
        setRecordingSettings(checkResponse.getRecording());
        setOptions(checkResponse.getOptions());
        setConsent(checkResponse.getConsent());
    }
    
    public static final void setHttpsEnabled(final boolean enabled) {
        INSTANCE.putBoolean(enabled, "HTTPS_ENABLED");
    }
    
    public static final boolean isHttpsEnabled() {
        return INSTANCE.getBoolean("HTTPS_ENABLED");
    }
    
    public static final boolean isCrashlyticsEnabled() {
        return INSTANCE.getBoolean("CRASHLYTICS_ENABLED");
    }
    
    public final <T> T getObject(@NotNull final String key, @NotNull final Class<T> clazz) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        // Reads back the JSON text that putObject stored under key and decodes it into clazz with
        // the same serializer.
        return AppContextProvider.JsonSerializer.getInstance().fromJson(getPreferences().getString(key, ""), clazz);
    }
    
    public static final void setSdkSettingKey(@NotNull final String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        INSTANCE.putString(key, "SDK_SETTING_KEY");
    }
    
    public static final void setReferrerUpdateForce(final boolean force) {
        INSTANCE.putBoolean(force, "REFERRER_UPDATE_FORCE");
    }
    
    public static final void setReferrerSource(@NotNull final String source){
        Intrinsics.checkParameterIsNotNull(source, "source");
        INSTANCE.putString(source, "REFERRER_SOURCE");
    }
    
    private static final void setRecordingSettings(final CheckResponse.RecordingRef recordingRef){
        if (recordingRef == null){
            return;
        }
        // Stored as JSON under SDK_RECORDING_SETTINGS, where getRecordingSettings reads it back;
        // applyCheckResponse is the only caller, because this setter is private.
        INSTANCE.putObject(recordingRef, "SDK_RECORDING_SETTINGS");
    }
    
    public static final void setReferrer(@NotNull final String referrer, @NotNull final String source) {
        Intrinsics.checkParameterIsNotNull(referrer, "referrer");
        Intrinsics.checkParameterIsNotNull(source, "source");
        // The force flag is set before the value and source, each in its own apply, so
        // isReferrerUpdateForce reads true once a new referrer is being stored.
        setReferrerUpdateForce(true);
        setReferrerValue(referrer);
        setReferrerSource(source);
    }
    
    public static final void setInitResponse(@NotNull final InitResponse initResponse) {
        Intrinsics.checkParameterIsNotNull(initResponse, "initResponse");
        // The whole init response is kept as one JSON string, and getInitResponse decodes it back
        // into an InitResponse.
        INSTANCE.putObject(initResponse, "SDK_INIT_RESPONSE");
    }
    
    public static final void setAnalyticsGlobalImmutableProps(@NotNull final String globalImmutableProperties) {
        Intrinsics.checkParameterIsNotNull(globalImmutableProperties, "globalImmutableProperties");
        // The value is stored as an already-built string, and clearGlobalProps removes it together
        // with ANALYTICS_GLOBAL_PROPS.
        INSTANCE.putString(globalImmutableProperties, "ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }
}
