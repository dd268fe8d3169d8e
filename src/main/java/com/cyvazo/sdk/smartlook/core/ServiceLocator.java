/*
 * Keeps one lazily built instance of each SDK service and hands it out through instance getters
 * and matching static wrappers. Each static field is a kotlin Lazy built in the static initializer
 * from a nested no-argument factory. The first getValue() on a holder runs that factory's
 * create(), which calls the service's no-argument constructor. Later calls return the same object.
 * The static wrappers forward to the INSTANCE singleton, so both call styles share the same
 * objects. Nothing is built until it is first requested, so services come into being in whatever
 * order callers first ask for them.
 */
package com.cyvazo.sdk.smartlook.core;

import com.cyvazo.sdk.smartlook.SmartlookCore;
import com.cyvazo.sdk.smartlook.analytics.CachedSessionsManager;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.crash.CrashHandler;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.analytics.activity.SSHandler;
import com.cyvazo.sdk.smartlook.analytics.capture.DisplayPointProvider;
import com.cyvazo.sdk.smartlook.analytics.capture.VideoRecorder;
import com.cyvazo.sdk.smartlook.upload.RecordingUploader;
import com.cyvazo.sdk.smartlook.upload.RestSync;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class ServiceLocator {

    /**
     * Its value is made by SmartlookApiFactory on the first getSmartlookApi() call; until then no
     * SmartlookCore exists.
     */
    @NotNull
    private static final Lazy smartlookApi;

    @NotNull
    private static final Lazy recorderApiHandler;

    @NotNull
    private static final Lazy uploadApiHandler;

    @NotNull
    private static final Lazy crashTrackingHandler;

    @NotNull
    private static final Lazy tracker;

    @NotNull
    private static final Lazy screenLifecycleHandler;

    @NotNull
    private static final Lazy videoCaptureHandler;

    /**
     * Its factory runs only when getSsHandler() or getSsHandlerStatic() is first called.
     */
    @NotNull
    private static final Lazy ssHandler;

    @NotNull
    private static final Lazy sessionHandler;

    /**
     * Like the other holders it is final, so once its value is created, each caller receives the
     * same CachedSessionsManager.
     */
    @NotNull
    private static final Lazy cacheHandler;

    // Property references describing the lazily created services
    static final KProperty[] delegatedProperties = {
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "smartlookApi", "getSmartlookApi()Lcom/cyvazo/sdk/smartlook/SmartlookApi;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "recorderApiHandler", "getRecorderApiHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RecorderApiHandler;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "uploadApiHandler", "getUploadApiHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/UploadApiHandler;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "crashTrackingHandler", "getCrashTrackingHandler()Lcom/cyvazo/sdk/smartlook/analytics/error/CrashTrackingHandler;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "tracker", "getTracker()Lcom/cyvazo/sdk/smartlook/analytics/event/TrackingHandler;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "screenLifecycleHandler", "getScreenLifecycleHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/handlers/ScreenLifecycleHandler;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "videoCaptureHandler", "getVideoCaptureHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/handlers/VideoCaptureHandler;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "ssHandler", "getSsHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/util/SSHandler;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceLocator.class), "cacheHandler", "getCacheHandler()Lcom/cyvazo/sdk/smartlook/analytics/CacheHandler;"))};
    /**
     * Static initializers run in textual order, so this object is built before the static block
     * assigns the Lazy fields. The constructor reads none of them, so that order causes no null
     * access.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    static {
        // Each call only wraps a factory and does not invoke it. LazyKt.lazy with no mode argument
        // gives Kotlin's synchronized holder, so if two threads first ask for a service at once,
        // create() runs once and both get the same object.
        smartlookApi = LazyKt.lazy(SmartlookApiFactory.INSTANCE);
        recorderApiHandler = LazyKt.lazy(RecorderApiHandlerFactory.INSTANCE);
        uploadApiHandler = LazyKt.lazy(UploadApiHandlerFactory.INSTANCE);
        crashTrackingHandler = LazyKt.lazy(CrashTrackingHandlerFactory.INSTANCE);
        tracker = LazyKt.lazy(TrackingHandlerFactory.INSTANCE);
        screenLifecycleHandler = LazyKt.lazy(ScreenLifecycleHandlerFactory.INSTANCE);
        videoCaptureHandler = LazyKt.lazy(VideoCaptureHandlerFactory.INSTANCE);
        ssHandler = LazyKt.lazy(SSHandlerFactory.INSTANCE);
        sessionHandler = LazyKt.lazy(SessionHandlerFactory.INSTANCE);
        cacheHandler = LazyKt.lazy(CacheHandlerFactory.INSTANCE);
    }

    /**
     * Private, so callers reach the services through INSTANCE or the static wrappers.
     */
    private ServiceLocator() {
    }

    /**
     * The first call runs SmartlookApiFactory.invoke() inside the holder; each later call returns
     * the stored SmartlookCore without building another.
     */
    @NotNull
    public final SmartlookCore getSmartlookApi() {
        // Reads the holder and casts the result of getValue() to the declared type. If getValue()
        // returned an object of another type, the cast would throw ClassCastException at the
        // caller, not at start-up.
        return (SmartlookCore) smartlookApi.getValue();
    }

    /**
     * Backed by RecorderApiHandlerFactory, which builds the RestSync on first use.
     */
    @NotNull
    public final RestSync getRecorderApiHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (RestSync) recorderApiHandler.getValue();
    }

    /**
     * Backed by UploadApiHandlerFactory, which builds the RecordingUploader on first use.
     */
    @NotNull
    public final RecordingUploader getUploadApiHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (RecordingUploader) uploadApiHandler.getValue();
    }

    @NotNull
    public final CrashHandler getCrashTrackingHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (CrashHandler) crashTrackingHandler.getValue();
    }

    /**
     * Backed by TrackingHandlerFactory; the EventTracker is created the first time this or
     * getTrackerStatic() runs.
     */
    @NotNull
    public final EventTracker getTracker() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (EventTracker) tracker.getValue();
    }

    @NotNull
    public final DisplayPointProvider getScreenLifecycleHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (DisplayPointProvider) screenLifecycleHandler.getValue();
    }

    /**
     * Backed by VideoCaptureHandlerFactory, which builds the VideoRecorder on first use.
     */
    @NotNull
    public final VideoRecorder getVideoCaptureHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (VideoRecorder) videoCaptureHandler.getValue();
    }

    @NotNull
    public final SSHandler getSsHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (SSHandler) ssHandler.getValue();
    }

    /**
     * Backed by SessionHandlerFactory; every caller shares the single SessionManager it builds.
     */
    @NotNull
    public final SessionManager getSessionHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (SessionManager) sessionHandler.getValue();
    }

    /**
     * Backed by CacheHandlerFactory, which builds the CachedSessionsManager on first use.
     */
    @NotNull
    public final CachedSessionsManager getCacheHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast getValue() to the return type.
        return (CachedSessionsManager) cacheHandler.getValue();
    }

    /**
     * Static entry point for callers that do not hold INSTANCE. It forwards to the instance
     * getter, so both paths read the same holder and share one object.
     */
    @NotNull
    public static final SmartlookCore getSmartlookApiStatic() {
        return INSTANCE.getSmartlookApi();
    }

    @NotNull
    public static final RestSync getRecorderApiHandlerStatic() {
        return INSTANCE.getRecorderApiHandler();
    }

    @NotNull
    public static final RecordingUploader getUploadApiHandlerStatic() {
        return INSTANCE.getUploadApiHandler();
    }

    @NotNull
    public static final CrashHandler getCrashTrackingHandlerStatic() {
        return INSTANCE.getCrashTrackingHandler();
    }

    /**
     * Same forwarding as getSmartlookApiStatic, here for the EventTracker.
     */
    @NotNull
    public static final EventTracker getTrackerStatic() {
        return INSTANCE.getTracker();
    }

    @NotNull
    public static final DisplayPointProvider getScreenLifecycleHandlerStatic() {
        return INSTANCE.getScreenLifecycleHandler();
    }

    @NotNull
    public static final VideoRecorder getVideoCaptureHandlerStatic() {
        return INSTANCE.getVideoCaptureHandler();
    }

    @NotNull
    public static final SSHandler getSsHandlerStatic() {
        return INSTANCE.getSsHandler();
    }

    @NotNull
    public static final SessionManager getSessionHandlerStatic() {
        return INSTANCE.getSessionHandler();
    }

    /**
     * Like the other static wrappers, it adds no logic beyond forwarding through INSTANCE.
     */
    @NotNull
    public static final CachedSessionsManager getCacheHandlerStatic() {
        return INSTANCE.getCacheHandler();
    }

    /**
     * Factory for the cache service. The nested factories below all share this shape, with invoke()
     * forwarding to create().
     */
    static final class CacheHandlerFactory extends Lambda implements Function0 {
        /**
         * This shared object is what the static block hands to LazyKt.lazy.
         */
        public static final CacheHandlerFactory INSTANCE = new CacheHandlerFactory();

        CacheHandlerFactory() {
            // Passes arity 0 to Lambda, matching the no-argument invoke() of Function0.
            super(0);
        }

        /**
         * Returns create() typed as Object, matching the Function0 signature. The getter casts it
         * back to the concrete type.
         */
        @Override
        public final Object invoke() {
            return create();
        }

        /**
         * Builds a new CachedSessionsManager on every call; only the Lazy holder limits it to one.
         * If the constructor throws, the holder stays uninitialized and the next getCacheHandler()
         * call runs create() again.
         */
        @NotNull
        public final CachedSessionsManager create() {
            return new CachedSessionsManager();
        }
    }

    static final class CrashTrackingHandlerFactory extends Lambda implements Function0 {
        /**
         * Handed to the crashTrackingHandler holder in the static block.
         */
        public static final CrashTrackingHandlerFactory INSTANCE = new CrashTrackingHandlerFactory();

        CrashTrackingHandlerFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final CrashHandler create() {
            // Runs through invoke() on the first getCrashTrackingHandler() read, and again on a
            // later read if an earlier attempt threw.
            return new CrashHandler();
        }
    }

    static final class RecorderApiHandlerFactory extends Lambda implements Function0 {
        public static final RecorderApiHandlerFactory INSTANCE = new RecorderApiHandlerFactory();

        RecorderApiHandlerFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final RestSync create() {
            // Reached only through the recorderApiHandler holder, the first time
            // getRecorderApiHandler() runs.
            return new RestSync();
        }
    }

    static final class ScreenLifecycleHandlerFactory extends Lambda implements Function0 {
        public static final ScreenLifecycleHandlerFactory INSTANCE = new ScreenLifecycleHandlerFactory();

        ScreenLifecycleHandlerFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final DisplayPointProvider create() {
            // Reached only through the screenLifecycleHandler holder, the first time
            // getScreenLifecycleHandler() runs.
            return new DisplayPointProvider();
        }
    }

    static final class SessionHandlerFactory extends Lambda implements Function0 {
        public static final SessionHandlerFactory INSTANCE = new SessionHandlerFactory();

        SessionHandlerFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final SessionManager create() {
            // Reached only through the sessionHandler holder, the first time getSessionHandler()
            // runs.
            return new SessionManager();
        }
    }

    static final class SmartlookApiFactory extends Lambda implements Function0 {
        public static final SmartlookApiFactory INSTANCE = new SmartlookApiFactory();

        SmartlookApiFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final SmartlookCore create() {
            // Reached only through the smartlookApi holder, the first time getSmartlookApi() runs.
            return new SmartlookCore();
        }
    }

    static final class SSHandlerFactory extends Lambda implements Function0 {
        public static final SSHandlerFactory INSTANCE = new SSHandlerFactory();

        SSHandlerFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final SSHandler create() {
            // Reached only through the ssHandler holder, the first time getSsHandler() runs.
            return new SSHandler();
        }
    }

    static final class TrackingHandlerFactory extends Lambda implements Function0 {
        public static final TrackingHandlerFactory INSTANCE = new TrackingHandlerFactory();

        TrackingHandlerFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final EventTracker create() {
            // Reached only through the tracker holder, the first time getTracker() runs.
            return new EventTracker();
        }
    }

    static final class UploadApiHandlerFactory extends Lambda implements Function0 {
        public static final UploadApiHandlerFactory INSTANCE = new UploadApiHandlerFactory();

        UploadApiHandlerFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final RecordingUploader create() {
            // Reached only through the uploadApiHandler holder, the first time
            // getUploadApiHandler() runs.
            return new RecordingUploader();
        }
    }

    static final class VideoCaptureHandlerFactory extends Lambda implements Function0 {
        public static final VideoCaptureHandlerFactory INSTANCE = new VideoCaptureHandlerFactory();

        VideoCaptureHandlerFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return create();
        }

        @NotNull
        public final VideoRecorder create() {
            // Reached only through the videoCaptureHandler holder, the first time
            // getVideoCaptureHandler() runs. A direct call would build a second VideoRecorder
            // outside the locator.
            return new VideoRecorder();
        }
    }
}
