package com.cyvazo.sdk.smartlook;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.crash.CrashHandler;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.analytics.capture.DisplayPointProvider;
import com.cyvazo.sdk.smartlook.analytics.capture.VideoRecorder;
import com.cyvazo.sdk.smartlook.analytics.activity.FrameMasker;
import com.cyvazo.sdk.smartlook.analytics.video.timing.StartupTimer;
import com.cyvazo.sdk.smartlook.api.Server;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.core.AppContextProvider;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.JsonFormatter;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the public SDK facade. Handlers are resolved lazily through the service locator, and
 * nearly every tracking call is a no-op until setup has set the initialized flag.
 */
public abstract class SmartlookBase {

    /**
     * Property descriptors for the five lazy handler fields, in field order. They are kept for
     * Kotlin reflection and are not read in this class.
     */
    static final KProperty[] delegatedProperties =
        {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmartlookBase.class), "crashTrackingHandler", "getCrashTrackingHandler()Lcom/cyvazo/sdk/smartlook/analytics/error/CrashTrackingHandler;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmartlookBase.class), "screenLifecycleHandler", "getScreenLifecycleHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/handlers/ScreenLifecycleHandler;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmartlookBase.class), "tracker", "getTracker()Lcom/cyvazo/sdk/smartlook/analytics/event/TrackingHandler;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmartlookBase.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmartlookBase.class), "videoCaptureHandler", "getVideoCaptureHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/handlers/VideoCaptureHandler;"))};
    /**
     * Each handler is fetched from the service locator on first access only, so building this
     * class never touches the locator.
     */
    private final Lazy crashTrackingHandler = LazyKt.lazy(CrashTrackingHandlerProvider.INSTANCE);
    @org.jetbrains.annotations.NotNull
    private final Lazy screenLifecycleHandler = LazyKt.lazy(ScreenLifecycleHandlerProvider.INSTANCE);
    private final Lazy tracker = LazyKt.lazy(TrackerProvider.INSTANCE);
    private final Lazy sessionHandler = LazyKt.lazy(SessionHandlerProvider.INSTANCE);
    private final Lazy videoCaptureHandler = LazyKt.lazy(VideoCaptureHandlerProvider.INSTANCE);

    /**
     * Set only by a successful setup or by setSetupDone. Guards repeated setup and every isSetUp
     * check.
     */
    private boolean initialized;

    /**
     * Set by Smartlook.debugSelectors (setDebugSelectorsEnabled) and also written by setPaused.
     * TouchHighlighter shows its overlay on a tap while it is set.
     */
    private boolean debugSelectorsEnabled;

    public static final Companion Companion = new Companion(null);


    public SmartlookBase() {
    }

    private final CrashHandler getCrashTrackingHandler() {
        return (CrashHandler) crashTrackingHandler.getValue();
    }

    @org.jetbrains.annotations.NotNull
    protected final DisplayPointProvider getScreenLifecycleHandler() {
        return (DisplayPointProvider) screenLifecycleHandler.getValue();
    }

    private final EventTracker getTracker() {
        return (EventTracker) tracker.getValue();
    }

    private final SessionManager getSessionHandler() {
        return (SessionManager) sessionHandler.getValue();
    }

    private final VideoRecorder getVideoCaptureHandler() {
        return (VideoRecorder) videoCaptureHandler.getValue();
    }

    public final boolean isSetupDone() {
        return initialized;
    }

    public final void setSetupDone(boolean initialized) {
        this.initialized = initialized;
    }

    public final boolean isDebugSelectorsEnabled() {
        return debugSelectorsEnabled;
    }

    public final void setDebugSelectorsEnabled(boolean debugSelectorsEnabled) {
        this.debugSelectorsEnabled = debugSelectorsEnabled;
    }

    /**
     * Sets up the SDK without an activity and starts recording.
     * <p>
     * If setup had been already called this method will have no effects.
     *
     * @param smartlookAPIKey Smartlook api key for your project
     * @param httpsEnabled    whether HTTPS should be used for network requests
     * @param fps             video capture frame rate
     */
    public void setup(@org.jetbrains.annotations.NotNull String smartlookAPIKey, boolean httpsEnabled, int fps) {
        // Setup may do nothing if the SDK is already initialized or the key is empty, but
        // startRecording still runs.
        Intrinsics.checkParameterIsNotNull(smartlookAPIKey, "smartlookAPIKey");
        setup(smartlookAPIKey, null, httpsEnabled, fps);
        startRecording();
    }

    // True when the build constant matches one of the supported framework names.
    private final boolean isFrameworkBuild() {
        // Each comparison has two literal operands, so the result is fixed. With these values it
        // is always true, which turns on GL surface capture.
        return Intrinsics.areEqual("unity", "unreal") || Intrinsics.areEqual("unity", "unity") || Intrinsics.areEqual("unity", "unityLite") || Intrinsics.areEqual("unity", "cocos") || Intrinsics.areEqual("unity", "flutter");
    }

    /**
     * Sets up the SDK without starting recording.
     * <p>
     * If setup had been already called this method will have no effects.
     *
     * @param smartlookAPIKey Smartlook API key for your project
     * @param activity        current activity; if <code>null</code> the resumed activity is looked up
     * @param httpsEnabled    whether HTTPS should be used for network requests
     * @param fps             video capture frame rate
     */
    public void setup(@org.jetbrains.annotations.NotNull String smartlookAPIKey, @org.jetbrains.annotations.Nullable Activity activity, boolean httpsEnabled, int fps) {
        Intrinsics.checkParameterIsNotNull(smartlookAPIKey, "smartlookAPIKey");

        // A second call, or a call with an empty key, leaves everything untouched, including
        // settings and the key.
        if (!initialized && isValidApiKey(smartlookAPIKey)) {
            // Settings are stored before the timer and handlers start, since those may read fps
            // and the HTTPS option from preferences.
            applySettings(fps, httpsEnabled, isFrameworkBuild());
            Logger.setup(2, 4);
            StartupTimer.init(fps);
            // Crash tracking is installed before any activity lookup, so failures during screen
            // startup can already be captured.
            getCrashTrackingHandler().install();

            // Look up the resumed activity when none was passed
            Activity activityToUse = activity;
            if (activity == null) {
                // A failed lookup is treated like "no resumed activity", so setup still finishes
                // and falls back to starting without an activity.
                try {
                    activityToUse = getScreenLifecycleHandler().findResumedActivity();
                    // lookup failures are ignored
                } catch (Exception e) {
                }
            }

            if (activityToUse == null) {
                getScreenLifecycleHandler().startWithoutActivity();
            } else {
                // This check is always true on this branch.
                if (activityToUse != null) {
                    getScreenLifecycleHandler().startWithActivity(activityToUse);
                }
            }

            // The key is stored and the flag set last. If anything above throws, the SDK stays
            // uninitialized and setup can be retried.
            setApiKey(smartlookAPIKey);
            initialized = true;
        }
    }

    /**
     * Stores the setup settings.
     *
     * @param fps              video capture frame rate
     * @param httpsEnabled     whether HTTPS should be used for network requests
     * @param gLSurfaceCapture enables specific GL surface views capture
     */
    public final void applySettings(int fps, boolean httpsEnabled, boolean gLSurfaceCapture) {
        SdkPreferences.setSdkOptionFps(fps);
        SdkPreferences.setHttpsEnabled(httpsEnabled);
        SdkPreferences.setGlSurfaceCapture(gLSurfaceCapture);
    }

    /**
     * Starts recording.
     */
    public final void startRecording() {
        Smartlook.start();
    }

    /**
     * Pauses recording.
     */
    public final void pauseRecording() {
        Smartlook.pause();
    }

    /**
     * Check whether there is active recording or not.
     *
     * @return boolean value represents status of recording
     */
    public final boolean isRecording() {
        // Recording counts only when setup is done, the recording flag is set and a session is
        // active. All three are required.
        return initialized && getScreenLifecycleHandler().getRecordingFlag().get() && getSessionHandler().hasSession();
    }

    /**
     * Set sessions static background color.
     *
     * @param bgColor color to be presented
     */
    public final void setColor(@ColorInt int bgColor) {
        getVideoCaptureHandler().createFilledFrame(bgColor);
        // Frames show the filled background from now on, until sensitive mode is stopped.
        getScreenLifecycleHandler().startFullscreenSensitiveMode();
    }

    /**
     * Ends fullscreen sensitive mode.
     */
    public final void stopFullscreenSensitiveMode() {
        getScreenLifecycleHandler().stopFullscreenSensitiveMode();
    }

    /**
     * Check whether fullscreen sensitive mode is on.
     *
     * @return boolean representing state of fullscreen sensitive mode
     */
    public final boolean isFullscreenSensitiveModeActive() {
        return getScreenLifecycleHandler().getEnabledFlag().get();
    }

    /**
     * Put system to ignore this view during capturing.
     *
     * @param view view
     */
    public final void addIgnoredView(@org.jetbrains.annotations.NotNull View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        getSessionHandler().addBlacklistedView(view);
    }

    /**
     * Put system to ignore this list of views during capturing.
     *
     * @param views views
     */
    public final void addIgnoredViews(@org.jetbrains.annotations.NotNull List<? extends View> views) {
        Intrinsics.checkParameterIsNotNull(views, "views");

        for (View view : views) {
            addIgnoredView(view);
        }
    }

    /**
     * Stop ignoring this view during capturing.
     *
     * @param view view
     */
    public final void removeIgnoredView(@org.jetbrains.annotations.NotNull View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        getSessionHandler().removeBlacklistedView(view);
    }

    /**
     * Stop ignoring this list of views during capturing.
     *
     * @param views views
     */
    public final void removeIgnoredViews(@org.jetbrains.annotations.NotNull List<? extends View> views) {
        Intrinsics.checkParameterIsNotNull(views, "views");

        for (View view : views) {
            removeIgnoredView(view);
        }
    }

    /**
     * Put system to sanitize or hide this view during capturing.
     *
     * @param view view
     */
    public final void addSecureView(@org.jetbrains.annotations.NotNull View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        getSessionHandler().addWhitelistedView(view);
    }

    /**
     * Put system to sanitize or hide this list of views during capturing.
     *
     * @param views views
     */
    public final void addSecureViews(@org.jetbrains.annotations.NotNull List<? extends View> views) {
        Intrinsics.checkParameterIsNotNull(views, "views");
        for (View view : views) {
            addSecureView(view);
        }
    }

    /**
     * Stop sanitizing or hiding this view during capturing.
     *
     * @param view view
     */
    public final void removeSecureView(@org.jetbrains.annotations.NotNull View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        getSessionHandler().removeWhitelistedView(view);
    }

    /**
     * Stop sanitizing or hiding this list of views during capturing.
     *
     * @param views views
     */
    public final void removeSecureViews(@org.jetbrains.annotations.NotNull List<? extends View> views) {
        Intrinsics.checkParameterIsNotNull(views, "views");

        for (View view : views) {
            removeSecureView(view);
        }
    }

    /**
     * Put system to ignore views of this class during capturing.
     *
     * @param clazz clazz
     */
    public final void addIgnoredClass(@org.jetbrains.annotations.NotNull Class<?> clazz) {
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        getSessionHandler().addMaskedClass(clazz);
    }

    /**
     * Put system to ignore views of these classes during capturing.
     *
     * @param classes classes
     */
    public final void addIgnoredClasses(@org.jetbrains.annotations.NotNull List<? extends Class<?>> classes) {
        Intrinsics.checkParameterIsNotNull(classes, "classes");

        for (Class clazz : classes) {
            addIgnoredClass(clazz);
        }
    }

    /**
     * Stop ignoring views of this class during capturing.
     *
     * @param clazz clazz
     */
    public final void removeIgnoredClass(@org.jetbrains.annotations.NotNull Class<?> clazz) {
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        getSessionHandler().removeMaskedClass(clazz);
    }

    /**
     * Stop ignoring views of these classes during capturing.
     *
     * @param classes classes
     */
    public final void removeIgnoredClasses(@org.jetbrains.annotations.NotNull List<? extends Class<?>> classes) {
        Intrinsics.checkParameterIsNotNull(classes, "classes");

        for (Class clazz : classes) {
            removeIgnoredClass(clazz);
        }
    }

    /**
     * Sets the color used for tagging ignored, sanitized and hidden elements.
     *
     * @param color value
     */
    public final void setAccentColor(@ColorInt int color) {
        FrameMasker.INSTANCE.setColor(color);
    }

    /**
     * Identifies the user; an empty identifier is ignored.
     *
     * @param identifier identifier
     */
    public final void identify(@org.jetbrains.annotations.NotNull String identifier) {
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        // An empty identifier returns early here. Only the JSON overload reaches the empty-id
        // consent branch.
        if (!(identifier.length() > 0)) {
            return;
        }
        identify(identifier, (JSONObject) null);
    }

    /**
     * Identifies the user with traits given as bundle.
     *
     * @param identifier   identifier
     * @param userTraitMap bundle
     */
    public final void identify(@org.jetbrains.annotations.NotNull String identifier, @org.jetbrains.annotations.Nullable Bundle userTraitMap) {
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        identify(identifier, JsonFormatter.fromBundle(userTraitMap));
    }

    /**
     * Identifies the user with traits given as JSON string.
     *
     * @param identifier   identifier
     * @param userTraitMap userTraitMap as string
     */
    public final void identify(@org.jetbrains.annotations.NotNull String identifier, @org.jetbrains.annotations.Nullable String userTraitMap) {
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        // Checked before parsing. A null or malformed JSON string is swallowed and nothing is
        // identified.
        if (!isSetUp()) {
            return;
        }

        try {
            identify(identifier, new JSONObject(userTraitMap));
        } catch (Exception e) {
            // fail silently
        }
    }

    /**
     * Identifies the user with traits given as JSON object.
     *
     * @param identifier   identifier
     * @param userTraitMap userTraitMap as json object
     */
    public final void identify(@org.jetbrains.annotations.NotNull String identifier, @org.jetbrains.annotations.Nullable JSONObject userTraitMap) {
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        // The previous id and props are read before being overwritten, so the change test compares
        // old with new.
        String customUserId = SdkPreferences.getSessionCustomUserId();
        String sessionCustomUserProps = SdkPreferences.getSessionCustomUserProps();
        boolean identityChanged = hasIdentityChanged(identifier, userTraitMap, customUserId, sessionCustomUserProps);
        SdkPreferences.setSessionCustomUserId(identifier);
        // A null trait map is stored as the string "null", so a later null identify compares equal
        // to it.
        SdkPreferences.setSessionCustomUserProps(String.valueOf(userTraitMap));
        // This branch runs only for a non-empty identifier that is set up and has API consent. It
        // asks the recorder API to handle identify right away and skips the reset below.
        if ((identifier.length() != 0) && isSetUp()) {
            CheckResponse.Consent consent = SdkPreferences.getConsent();
            if (consent != null && consent.getApi()) {
                if (identityChanged) {
                    SdkPreferences.setIdentifyAlreadyDone(false);
                }
                ServiceLocator.getRecorderApiHandlerStatic().requestIdentify();
                return;
            }
        }
        // Clearing the "done" flag makes identify be sent again when the identity changed or was
        // never sent.
        if ((identityChanged) || (!SdkPreferences.isIdentifySent())) {
            SdkPreferences.setIdentifyAlreadyDone(false);
        }
    }

    private final boolean hasIdentityChanged(String identifier, JSONObject json, String storedId, String storedProps) {
        // Unchanged only if the stored id equals the new id and the props match. A null json
        // matches when nothing or "null" is stored. Example: stored ("u1", "{\"a\":1}") with new
        // "u1" and {"a":1} gives false.
        return !(storedId != null && Intrinsics.areEqual(storedId, identifier) && (json == null || (storedProps != null && Intrinsics.areEqual(storedProps, json.toString()))) && (json != null || storedProps == null || "null".equals(storedProps)));
    }

    /**
     * Track on which screens user stays.
     *
     * @param name      name
     * @param viewType  viewType
     * @param viewState viewState
     */
    public final void trackScreenState(@org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.NotNull String viewType, @org.jetbrains.annotations.NotNull String viewState) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(viewType, "viewType");
        Intrinsics.checkParameterIsNotNull(viewState, "viewState");
        getSessionHandler().logEvent(name, viewType, viewState);
    }

    /**
     * Starts a timed event: the next event of this name carries these properties and its duration.
     *
     * @param eventName       eventName
     * @param eventProperties eventProperties
     */
    public final void startTimedEvent(@org.jetbrains.annotations.NotNull String eventName, @org.jetbrains.annotations.Nullable JSONObject eventProperties) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        if (!isSetUp()) {
            return;
        }

        getTracker().setEventProperties(eventName, eventProperties);
    }

    /**
     * Starts a timed event with properties given as bundle.
     *
     * @param eventName eventName
     * @param props     props
     */
    public final void startTimedEvent(@org.jetbrains.annotations.NotNull String eventName, @org.jetbrains.annotations.NotNull Bundle props) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(props, "props");
        startTimedEvent(eventName, JsonFormatter.fromBundle(props));
    }

    /**
     * Track events with custom names.
     *
     * @param eventName eventName
     */
    public final void trackEvent(@org.jetbrains.annotations.NotNull String eventName) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        if (!isSetUp()) {
            return;
        }

        getTracker().trackEvent(eventName);
    }

    public final void trackCustomEvent(@org.jetbrains.annotations.NotNull String eventName, @org.jetbrains.annotations.NotNull Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(bundle, "bundle");
        if (!isSetUp()) {
            return;
        }

        getTracker().trackBundleEvent(eventName, bundle);
    }

    public final void trackCustomEvent(@org.jetbrains.annotations.NotNull String eventName, @org.jetbrains.annotations.NotNull JSONObject eventProperties) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(eventProperties, "eventProperties");
        if (isSetUp()) {
            getTracker().trackEventWithProperties(eventName, eventProperties);
        }
    }

    public final void trackEvent(@org.jetbrains.annotations.NotNull String eventName, @org.jetbrains.annotations.NotNull String eventProperties) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(eventProperties, "eventProperties");
        if (!isSetUp()) {
            return;
        }

        try {
            // Malformed JSON is swallowed, so the event is dropped without any signal to the
            // caller.
            getTracker().trackEventWithProperties(eventName, new JSONObject(eventProperties));
        } catch (Exception e) {
            // fail silently
        }
    }

    public final void trackEvent(@org.jetbrains.annotations.NotNull String eventName, @org.jetbrains.annotations.NotNull String key, @org.jetbrains.annotations.NotNull String value) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            // put only fails on a null key or invalid numbers, which cannot happen with string
            // arguments, so the error is rethrown as unchecked.
            throw new IllegalStateException(e);
        }
        // Goes through trackCustomEvent, so the setup check happens there, after the JSON is
        // built.
        trackCustomEvent(eventName, jsonObject);
    }

    /**
     * Add user properties to SDK.
     *
     * @param eventProperties eventProperties
     * @param flush           flush
     */
    public final void setUserProperties(@org.jetbrains.annotations.NotNull JSONObject eventProperties, boolean flush) {
        Intrinsics.checkParameterIsNotNull(eventProperties, "eventProperties");
        if (!isSetUp()) {
            return;
        }

        getTracker().updateProperties(eventProperties, flush);
    }

    /**
     * Add user properties to SDK.
     *
     * @param bundle bundle
     * @param flush  flush
     */
    public final void setUserProperties(@org.jetbrains.annotations.NotNull Bundle bundle, boolean flush) {
        Intrinsics.checkParameterIsNotNull(bundle, "bundle");
        if (!isSetUp()) {
            return;
        }

        getTracker().updateProperties(JsonFormatter.fromBundle(bundle), flush);
    }

    /**
     * Add user properties to SDK.
     *
     * @param properties properties as JSON string
     * @param flush      flush
     */
    public final void setUserProperties(@org.jetbrains.annotations.NotNull String properties, boolean flush) {
        Intrinsics.checkParameterIsNotNull(properties, "properties");
        if (!isSetUp()) {
            return;
        }

        try {
            getTracker().updateProperties(new JSONObject(properties), flush);
        } catch (Exception e) {
            // fail silently
        }
    }

    /**
     * Adds user property to SDK.
     * {@link #setUserProperties(Bundle, boolean)}
     *
     * @param key   key
     * @param value value
     * @param flush flush
     */
    public final void setUserProperty(@org.jetbrains.annotations.NotNull String key, @org.jetbrains.annotations.NotNull String value, boolean flush) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (!isSetUp()) {
            return;
        }

        EventTracker trackingHandler = getTracker();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        trackingHandler.updateProperties(jsonObject, flush);
    }

    /**
     * Remove user property from SDK.
     *
     * @param key key
     */
    public final void removeUserProperty(@org.jetbrains.annotations.NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!isSetUp()) {
            return;
        }

        getTracker().removeProperty(key);
    }

    /**
     * Removes all user properties from SDK.
     * {@link #setUserProperties(Bundle, boolean)}
     */
    public final void clearProperties() {
        if (!isSetUp()) {
            return;
        }

        getTracker().clearProperties();
    }

    /**
     * Enables or disables crash reporting.
     *
     * @param useCrashHandler whether crash reporting is enabled
     */
    public final void setCrashReporting(boolean useCrashHandler) {
        if (!isSetUp()) {
            return;
        }

        // Ignored before setup, so the setting must be applied after setup is done.
        SdkPreferences.setCrashlyticsEnabled(useCrashHandler);
    }

    /**
     * Selects the server the SDK talks to; Smartlook.changeServer passes the server id here.
     *
     * @param serverId server id
     */
    public final void changeServer(int serverId) {
        AppContextProvider.server = new Server(serverId);
    }

    public final void setPaused(boolean pausedFlag) {
        this.debugSelectorsEnabled = pausedFlag;
    }

    public final boolean isPaused() {
        return debugSelectorsEnabled;
    }

    public final void setApiKey(@org.jetbrains.annotations.NotNull String smartLookAPIKey) {
        Intrinsics.checkParameterIsNotNull(smartLookAPIKey, "smartLookAPIKey");

        String prefix = "beta_";
        // A key starting with "beta_" switches to server 1 and is stored without that prefix. For
        // example, "beta_abc" is stored as "abc".
        if (StringsKt.startsWith(smartLookAPIKey, prefix, false)) {
            AppContextProvider.server = new Server(1);
            SdkPreferences.setSdkSettingKey(StringsKt.replace(smartLookAPIKey, prefix, "", false));
        } else {
            SdkPreferences.setSdkSettingKey(smartLookAPIKey);
        }
    }

    /**
     * Check whether SDK was properly set up or not.
     *
     * @return return <code>true</code> if correctly set up with valid API KEY.
     */
    public final boolean isSetUp() {
        if (!initialized) {
            // Only logs. Callers decide whether to skip their work.
            Logger.d("Smartlook", "Smartlook setup failed! Did you call setup() with correct Smartlook api key? ");
        }
        return initialized;
    }

    /**
     * Check whether given api key is valid or not
     *
     * @param smartlookAPIKey api key
     * @return true if is valid
     */
    public final boolean isValidApiKey(@org.jetbrains.annotations.NotNull String smartlookAPIKey) {
        Intrinsics.checkParameterIsNotNull(smartlookAPIKey, "smartlookAPIKey");

        // Only emptiness is checked. Any non-empty string counts as valid.
        if (TextUtils.isEmpty(smartlookAPIKey)) {
            Logger.d("Smartlook", "Smartlook api key cannot be empty!");
            return false;
        }

        return true;
    }

    /**
     * Sets up the SDK with the resumed activity, if found, and starts recording.
     *
     * @param smartlookAPIKey api key
     * @param httpsEnabled    https enabled
     * @param fps             video capture frame rate
     */
    public void setupQuietly(@org.jetbrains.annotations.NotNull String smartlookAPIKey, boolean httpsEnabled, int fps) {
        Intrinsics.checkParameterIsNotNull(smartlookAPIKey, "smartlookAPIKey");
        try {
            // If the lookup throws, setup is retried with a null activity, which makes setup try
            // the lookup once more itself.
            setup(smartlookAPIKey, getScreenLifecycleHandler().findResumedActivity(), httpsEnabled, fps);
        } catch (Exception e2) {
            setup(smartlookAPIKey, null, httpsEnabled, fps);
        }
        // Runs even if setup was skipped because the SDK was already initialized.
        startRecording();
    }

    /**
     * Sets up the SDK with the resumed activity, if found, without starting recording.
     *
     * @param smartlookAPIKey api key
     * @param httpsEnabled    https enabled
     * @param fps             video capture frame rate
     */
    public void setupOrDefault(@org.jetbrains.annotations.NotNull String smartlookAPIKey, boolean httpsEnabled, int fps) {
        Intrinsics.checkParameterIsNotNull(smartlookAPIKey, "smartlookAPIKey");

        try {
            setup(smartlookAPIKey, getScreenLifecycleHandler().findResumedActivity(), httpsEnabled, fps);
        } catch (Exception e2) {
            setup(smartlookAPIKey, null, httpsEnabled, fps);
        }
    }

    /**
     * Sets up the SDK with the given {@link Activity} and starts recording.
     *
     * @param smartlookAPIKey api key
     * @param httpsEnabled    https enabled
     * @param activity        {@link Activity} to pass to call
     * @param fps             video capture frame rate
     */
    public void setup(@org.jetbrains.annotations.NotNull String smartlookAPIKey, boolean httpsEnabled, @org.jetbrains.annotations.NotNull Activity activity, int fps) {
        Intrinsics.checkParameterIsNotNull(smartlookAPIKey, "smartlookAPIKey");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        setup(smartlookAPIKey, activity, httpsEnabled, fps);
        startRecording();
    }

    /**
     * Sets up the SDK with the given {@link Activity} without starting recording.
     *
     * @param smartlookAPIKey api key
     * @param httpsEnabled    https enabled
     * @param activity        {@link Activity} to pass to call
     * @param fps             video capture frame rate
     */
    public final void setupWithActivity(@org.jetbrains.annotations.NotNull String smartlookAPIKey, boolean httpsEnabled, @org.jetbrains.annotations.NotNull Activity activity, int fps) {
        Intrinsics.checkParameterIsNotNull(smartlookAPIKey, "smartlookAPIKey");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        setup(smartlookAPIKey, activity, httpsEnabled, fps);
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
