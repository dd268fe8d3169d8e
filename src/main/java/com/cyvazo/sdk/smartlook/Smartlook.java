/*
 * Public static entry point of the SDK. Every method forwards to one SmartlookCore taken from
 * ServiceLocator, except the referrer and dashboard URL calls, which go to SdkPreferences.
 * Overloads fill in missing arguments with fixed defaults: checkForRunningApp false, renderer type
 * 2 and, where an Activity slot exists, null. Starting and stopping recording do nothing until the
 * core reports it is set up, and stopping also needs an existing session. The deprecated methods
 * are aliases that route to the same core calls as their current counterparts.
 */
package com.cyvazo.sdk.smartlook;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class Smartlook {

    /**
     * Fetched once, when the class initialises. Every public method works on this same object, so
     * ServiceLocator has to be able to supply it before any Smartlook method is first touched.
     */
    private final static SmartlookCore core = ServiceLocator.getSmartlookApiStatic();

    /**
     * The constructor is private because the class is only used through its static methods.
     */
    private Smartlook() {
    }

    /**
     * The setupAndStartRecording overloads call the three-argument core.setup, while the setup
     * overloads below call the four-argument form that has an Activity slot. Omitted arguments
     * default to checkForRunningApp false and renderer type 2.
     */
    public static void setupAndStartRecording(@NotNull String key) {
        core.setup(key, false, 2);
    }

    public static void setupAndStartRecording(@NonNull String key, int rendererType) {
        core.setup(key, false, rendererType);
    }

    public static void setupAndStartRecording(@NonNull String key, boolean checkForRunningApp) {
        core.setup(key, checkForRunningApp, 2);
    }

    public static void setupAndStartRecording(@NonNull String key, boolean checkForRunningApp, int rendererType) {
        core.setup(key, checkForRunningApp, rendererType);
    }

    /**
     * The setup overloads without an Activity pass null in the Activity position of the
     * four-argument core.setup.
     */
    public static void setup(@NotNull String key) {
        core.setup(key, null, false, 2);
    }

    public static void setup(@NonNull String key, int rendererType) {
        core.setup(key, null, false, rendererType);
    }

    public static void setup(@NonNull String key, boolean checkForRunningApp) {
        core.setup(key, null, checkForRunningApp, 2);
    }

    public static void setup(@NonNull String key, boolean checkForRunningApp, int rendererType) {
        core.setup(key, null, checkForRunningApp, rendererType);
    }

    /**
     * These overloads put the Activity second, followed by the flag and the renderer type. The
     * initIrregular methods further down use the opposite order.
     */
    public static void setup(@NotNull String key, @NotNull Activity currentActivity) {
        core.setup(key, currentActivity, false, 2);
    }

    public static void setup(@NonNull String key, @NotNull Activity currentActivity, int rendererType) {
        core.setup(key, currentActivity, false, rendererType);
    }

    public static void setup(@NonNull String key, @NotNull Activity currentActivity, boolean checkForRunningApp) {
        core.setup(key, currentActivity, checkForRunningApp, 2);
    }

    public static void setup(@NonNull String key, @NotNull Activity currentActivity, boolean checkForRunningApp, int rendererType) {
        core.setup(key, currentActivity, checkForRunningApp, rendererType);
    }

    /**
     * Does nothing before setup. The screen lifecycle handler is reached only once core.isSetUp()
     * is true, so an early call is dropped and not remembered for later.
     */
    public static void startRecording() {
        if (core.isSetUp()) {
            ServiceLocator.getScreenLifecycleHandlerStatic().startRecording();
        }
    }

    /**
     * There are two guards: setup must be complete, and the session handler must report
     * hasSession(). If either fails the call returns without effect. For example, a stop issued
     * after setup but before any session exists does nothing.
     */
    public static void stopRecording() {
        if (core.isSetUp()) {
            if (ServiceLocator.getSessionHandlerStatic().hasSession()) {
                ServiceLocator.getScreenLifecycleHandlerStatic().stopRecording();
            }
        }
    }

    /**
     * This call has no isSetUp guard, unlike startRecording and stopRecording. The answer comes
     * straight from the core.
     */
    public static boolean isRecording() {
        return core.isRecording();
    }

    /**
     * The default colour is Color.BLACK. The same core.setColor call also backs the colour
     * overload and both deprecated startSensitiveMode methods.
     */
    public static void startFullscreenSensitiveMode() {
        core.setColor(Color.BLACK);
    }

    public static void startFullscreenSensitiveMode(@ColorInt int color) {
        core.setColor(color);
    }

    public static void stopFullscreenSensitiveMode() {
        core.stopFullscreenSensitiveMode();
    }

    public static boolean isFullscreenSensitiveModeActive() {
        return core.isFullscreenSensitiveModeActive();
    }

    /**
     * Blacklisting maps onto the core's ignored views. The whitelist methods below map onto its
     * secure views, so the public names differ from the core names.
     */
    public static void registerBlacklistedView(View view) {
        core.addIgnoredView(view);
    }

    public static void registerBlacklistedViews(List<View> views) {
        core.addIgnoredViews(views);
    }

    public static void unregisterBlacklistedView(View view) {
        core.removeIgnoredView(view);
    }

    public static void unregisterBlacklistedViews(List<View> views) {
        core.removeIgnoredViews(views);
    }

    /**
     * Whitelisted views are handed to core.addSecureView and the matching secure-view calls.
     */
    public static void registerWhitelistedView(View view) {
        core.addSecureView(view);
    }

    public static void registerWhitelistedViews(List<View> views) {
        core.addSecureViews(views);
    }

    public static void unregisterWhitelistedView(View view) {
        core.removeSecureView(view);
    }

    public static void unregisterWhitelistedViews(List<View> views) {
        core.removeSecureViews(views);
    }

    /**
     * The class-level blacklist takes a raw Class. enableWebviewRecording edits the same
     * ignored-class set using WebView.class.
     */
    public static void registerBlacklistedClass(Class klass) {
        core.addIgnoredClass(klass);
    }

    public static void registerBlacklistedClasses(List<Class<?>> klasses) {
        core.addIgnoredClasses(klasses);
    }

    public static void unregisterBlacklistedClass(Class klass) {
        core.removeIgnoredClass(klass);
    }

    public static void unregisterBlacklistedClasses(List<Class<?>> klasses) {
        core.removeIgnoredClasses(klasses);
    }

    /**
     * This colour goes to core.setAccentColor. That is a separate setting from the fullscreen
     * sensitive-mode colour, which is passed through setColor.
     */
    public static void setBlacklistedItemsColor(@ColorInt int color) {
        core.setAccentColor(color);
    }

    /**
     * Each setUserIdentifier overload picks a core.identify overload by the static type of its
     * second argument: none, JSONObject, Bundle or a String JWT. A bare null second argument
     * matches the last three overloads equally, so it does not compile without a cast.
     */
    public static void setUserIdentifier(@NonNull String userIdentifier) {
        core.identify(userIdentifier);
    }

    public static void setUserIdentifier(@NonNull String userIdentifier, JSONObject optionalProperties) {
        core.identify(userIdentifier, optionalProperties);
    }

    public static void setUserIdentifier(@NonNull String userIdentifier, Bundle optionalProperties) {
        core.identify(userIdentifier, optionalProperties);
    }

    public static void setUserIdentifier(@NonNull String userIdentifier, String userJwt) {
        core.identify(userIdentifier, userJwt);
    }

    private static void setupWithKey(@NonNull String apiKey) {

    }

    private static void setupWithJson(JSONObject bundle, Boolean checkForRunningApp) {

    }

    private static void setupWithBundle(Bundle bundle, Boolean checkForRunningApp) {

    }

    private static void setupWithFlag(@NonNull String apiKey, @NonNull String bundle, Boolean checkForRunningApp) {

    }

    public static void trackNavigationEvent(@NotNull String screenName, String viewState) {
        // The two-argument form passes the fixed view type "activity".
        core.trackScreenState(screenName, "activity", viewState);
    }

    /**
     * viewType is forwarded exactly as given, while the two-argument overload fixes it.
     */
    public static void trackNavigationEvent(@NotNull String screenName, String viewType, String viewState) {
        core.trackScreenState(screenName, viewType, viewState);
    }

    public static void startTimedCustomEvent(@NonNull String eventName) {
        // Without properties an explicit null JSONObject is passed, and the cast picks that
        // overload.
        core.startTimedEvent(eventName, (JSONObject) null);
    }

    /**
     * The type of properties selects the matching core.startTimedEvent overload, JSONObject here
     * and Bundle below.
     */
    public static void startTimedCustomEvent(@NonNull String eventName, JSONObject properties) {
        core.startTimedEvent(eventName, properties);
    }

    public static void startTimedCustomEvent(@NonNull String eventName, Bundle properties) {
        core.startTimedEvent(eventName, properties);
    }

    /**
     * A name-only event goes to core.trackEvent, not to trackCustomEvent.
     */
    public static void trackCustomEvent(@NonNull String eventName) {
        core.trackEvent(eventName);
    }

    public static void trackCustomEvent(@NonNull String eventName, JSONObject properties) {
        // The JSONObject and Bundle overloads go to trackCustomEvent, while the String overload
        // goes to trackEvent.
        core.trackCustomEvent(eventName, properties);
    }

    /**
     * A single key/value pair goes to the three-argument core.trackEvent.
     */
    public static void trackCustomEvent(@NonNull String eventName, @NonNull String propertyKey, String propertyValue) {
        core.trackEvent(eventName, propertyKey, propertyValue);
    }

    public static void trackCustomEvent(@NonNull String eventName, Bundle properties) {
        core.trackCustomEvent(eventName, properties);
    }

    /**
     * properties is a String here, and this class passes it to core.trackEvent without reading it.
     * track(String, String) below makes the identical call.
     */
    public static void trackCustomEvent(@NonNull String eventName, String properties) {
        core.trackEvent(eventName, properties);
    }

    /**
     * Non-deprecated twin of trackCustomEvent(String, String).
     */
    public static void track(@NonNull String eventName, String properties) {
        core.trackEvent(eventName, properties);
    }

    /**
     * persist is forwarded unchanged. The deprecated setGlobalProperties and
     * setGlobalImmutableProperties methods reach the same core call with persist fixed to false
     * and true.
     */
    public static void setGlobalEventProperties(JSONObject properties, boolean persist) {
        core.setUserProperties(properties, persist);
    }

    public static void setGlobalEventProperties(Bundle properties, boolean persist) {
        core.setUserProperties(properties, persist);
    }

    public static void setGlobalEventProperties(String properties, boolean persist) {
        core.setUserProperties(properties, persist);
    }

    /**
     * Single-pair form of the methods above, sent through core.setUserProperty with persist
     * forwarded.
     */
    public static void setGlobalEventProperty(@NotNull String propertyKey, @NotNull String propertyValue, boolean persist) {
        core.setUserProperty(propertyKey, propertyValue, persist);
    }

    /**
     * Removes one key through core.removeUserProperty. removeSuperPropertyByKey makes the same
     * call.
     */
    public static void removeGlobalEventProperty(@NonNull String propertyKey) {
        core.removeUserProperty(propertyKey);
    }

    public static void removeAllGlobalEventProperties() {
        // Removing all global properties is done through core.clearProperties.
        core.clearProperties();
    }

    /**
     * The flag only reaches core.setCrashReporting; nothing else in this class reads it.
     */
    public static void enableCrashlytics(boolean enable) {
        core.setCrashReporting(enable);
    }

    /**
     * serverId is passed through as it is, and no range check happens in this class.
     */
    public static void changeServer(int serverId) {
        core.changeServer(serverId);
    }

    public static void debugSelectors(boolean debugSelectors) {
        core.setDebugSelectorsEnabled(debugSelectors);
    }

    public static boolean isDebugSelectorsEnabled() {
        return core.isDebugSelectorsEnabled();
    }

    /**
     * Referrer data skips the core and is written straight to SdkPreferences.
     */
    public static void setReferrer(String referrerId, String referrerType) {
        SdkPreferences.setReferrer(referrerId, referrerType);
    }

    /**
     * Returns null until SdkPreferences holds an init response. Otherwise it fetches that response
     * again and returns its play URL.
     */
    public static String getDashboardSessionUrl() {
        if (SdkPreferences.getInitResponse() != null) {
            return SdkPreferences.getInitResponse().getPlayUrl();
        }
        return null;
    }

    /**
     * The deprecated init overloads call core.setupOrDefault with the same false and 2 defaults
     * used by setup.
     */
    @Deprecated
    public static void init(@NonNull String apiKey) {
        core.setupOrDefault(apiKey, false, 2);
    }

    @Deprecated
    public static void init(@NonNull String apiKey, int rendererType) {
        core.setupOrDefault(apiKey, false, rendererType);
    }

    @Deprecated
    public static void init(@NonNull String apiKey, boolean checkForRunningApp) {
        core.setupOrDefault(apiKey, checkForRunningApp, 2);
    }

    @Deprecated
    public static void init(@NonNull String apiKey, boolean checkForRunningApp, int rendererType) {
        core.setupOrDefault(apiKey, checkForRunningApp, rendererType);
    }

    /**
     * The initPassive overloads call core.setupQuietly instead, with the same defaults as init.
     */
    @Deprecated
    public static void initPassive(@NonNull String apiKey) {
        core.setupQuietly(apiKey, false, 2);
    }

    @Deprecated
    public static void initPassive(@NonNull String apiKey, int rendererType) {
        core.setupQuietly(apiKey, false, rendererType);
    }

    @Deprecated
    public static void initPassive(@NonNull String apiKey, boolean checkForRunningApp) {
        core.setupQuietly(apiKey, checkForRunningApp, 2);
    }

    @Deprecated
    public static void initPassive(@NonNull String apiKey, boolean checkForRunningApp, int rendererType) {
        core.setupQuietly(apiKey, checkForRunningApp, rendererType);
    }

    /**
     * The initIrregular overloads call the core.setup form that takes the flag second and the
     * Activity third. That is the reverse of the order the public Activity overloads of setup use.
     */
    public static void initIrregular(@NonNull String apiKey, Activity currentActivity) {
        core.setup(apiKey, false, currentActivity, 2);
    }

    public static void initIrregular(@NonNull String apiKey, Activity currentActivity, int rendererType) {
        core.setup(apiKey, false, currentActivity, rendererType);
    }

    public static void initIrregular(@NonNull String apiKey, boolean checkForRunningApp, Activity currentActivity) {
        core.setup(apiKey, checkForRunningApp, currentActivity, 2);
    }

    public static void initIrregular(@NonNull String apiKey, boolean checkForRunningApp, Activity currentActivity, int rendererType) {
        core.setup(apiKey, checkForRunningApp, currentActivity, rendererType);
    }

    /**
     * The initIrregularPassive overloads call core.setupWithActivity, using the same argument
     * order and defaults as initIrregular.
     */
    public static void initIrregularPassive(@NonNull String apiKey, Activity currentActivity) {
        core.setupWithActivity(apiKey, false, currentActivity, 2);
    }

    public static void initIrregularPassive(@NonNull String apiKey, Activity currentActivity, int rendererType) {
        core.setupWithActivity(apiKey, false, currentActivity, rendererType);
    }

    public static void initIrregularPassive(@NonNull String apiKey, boolean checkForRunningApp, Activity currentActivity) {
        core.setupWithActivity(apiKey, checkForRunningApp, currentActivity, 2);
    }

    public static void initIrregularPassive(@NonNull String apiKey, boolean checkForRunningApp, Activity currentActivity, int rendererType) {
        core.setupWithActivity(apiKey, checkForRunningApp, currentActivity, rendererType);
    }

    /**
     * Alias of startRecording, so it keeps the same isSetUp guard.
     */
    @Deprecated
    public static void start() {
        startRecording();
    }

    /**
     * Alias of stopRecording, so it needs both setup and an existing session.
     */
    @Deprecated
    public static void pause() {
        stopRecording();
    }

    /**
     * Identical to registerBlacklistedView.
     */
    @Deprecated
    public static void markViewAsSensitive(View view) {
        core.addIgnoredView(view);
    }

    /**
     * Toggles WebView.class in the ignored-class set: true removes it and false adds it.
     * enableWebviewRecording(false) therefore has the same effect as
     * registerBlacklistedClass(WebView.class).
     */
    @Deprecated
    public static void enableWebviewRecording(boolean enable) {
        if (enable) {
            core.removeIgnoredClass(WebView.class);
        } else {
            core.addIgnoredClass(WebView.class);
        }
    }

    /**
     * The sensitive-mode methods are aliases of the fullscreen sensitive-mode methods above and
     * use the same core calls.
     */
    @Deprecated
    public static void startSensitiveMode() {
        core.setColor(Color.BLACK);
    }

    @Deprecated
    public static void startSensitiveMode(@ColorInt int color) {
        core.setColor(color);
    }

    @Deprecated
    public static void stopSensitiveMode() {
        core.stopFullscreenSensitiveMode();
    }

    @Deprecated
    public static boolean isSensitiveModeActive() {
        return core.isFullscreenSensitiveModeActive();
    }

    /**
     * The identify overloads match the corresponding setUserIdentifier overloads.
     */
    @Deprecated
    public static void identify(@NonNull String userIdentifier) {
        core.identify(userIdentifier);
    }

    @Deprecated
    public static void identify(@NonNull String userIdentifier, JSONObject optionalProperties) {
        core.identify(userIdentifier, optionalProperties);
    }

    @Deprecated
    public static void identify(@NonNull String userIdentifier, String userJwt) {
        core.identify(userIdentifier, userJwt);
    }

    /**
     * Passes the same explicit null JSONObject as startTimedCustomEvent(String).
     */
    @Deprecated
    public static void timeEvent(@NonNull String eventName) {
        core.startTimedEvent(eventName, (JSONObject) null);
    }

    /**
     * The deprecated track overloads route exactly like the matching trackCustomEvent overloads.
     */
    @Deprecated
    public static void track(@NonNull String eventName) {
        core.trackEvent(eventName);
    }

    @Deprecated
    public static void track(@NonNull String eventName, JSONObject properties) {
        core.trackCustomEvent(eventName, properties);
    }

    @Deprecated
    public static void track(@NonNull String eventName, @NonNull String propertyKey, String propertyValue) {
        core.trackEvent(eventName, propertyKey, propertyValue);
    }

    @Deprecated
    public static void track(@NonNull String eventName, Bundle properties) {
        core.trackCustomEvent(eventName, properties);
    }

    /**
     * Same core call as track(String, Bundle).
     */
    @Deprecated
    public static void trackBundle(@NonNull String eventName, Bundle properties) {
        core.trackCustomEvent(eventName, properties);
    }

    /**
     * setGlobalProperties always sends persist false.
     */
    @Deprecated
    public static void setGlobalProperties(JSONObject properties) {
        core.setUserProperties(properties, false);
    }

    @Deprecated
    public static void setGlobalProperties(Bundle properties) {
        core.setUserProperties(properties, false);
    }

    @Deprecated
    public static void setGlobalProperty(@NotNull String propertyKey, @NotNull String propertyValue) {
        core.setUserProperty(propertyKey, propertyValue, false);
    }

    /**
     * The immutable variants always send persist true.
     */
    @Deprecated
    public static void setGlobalImmutableProperties(JSONObject properties) {
        core.setUserProperties(properties, true);
    }

    @Deprecated
    public static void setGlobalImmutableProperties(Bundle properties) {
        core.setUserProperties(properties, true);
    }

    @Deprecated
    public static void setGlobalImmutableProperty(@NotNull String propertyKey, @NotNull String propertyValue) {
        core.setUserProperty(propertyKey, propertyValue, true);
    }

    @Deprecated
    public static void removeSuperPropertyByKey(@NonNull String propertyKey) {
        core.removeUserProperty(propertyKey);
    }

    /**
     * Makes the same core.clearProperties call as removeAllGlobalEventProperties.
     */
    @Deprecated
    public static void removeAllSuperProperties() {
        core.clearProperties();
    }
}
