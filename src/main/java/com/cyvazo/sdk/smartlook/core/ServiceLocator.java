package com.cyvazo.sdk.smartlook.core;

import a.d.a.a_2;
import a.d.b.h;
import a.d.b.k;
import a.d.b.m;
import a.e_2;
import a.f.e;
import a.f_2;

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

import org.jetbrains.annotations.NotNull;

/**
 * Single holder of the SDK's shared services. The fields below are set once in the static
 * initializer and never reassigned, so every caller of a given getter reads through the same
 * holder object.
 */
public final class ServiceLocator {

    @NotNull
    private static final e_2 smartlookApiLazy$delegate;

    @NotNull
    private static final e_2 recorderApiHandlerLazy$delegate;

    @NotNull
    private static final e_2 uploadApiHandlerLazy$delegate;

    @NotNull
    private static final e_2 crashTrackingHandlerLazy$delegate;

    @NotNull
    private static final e_2 trackerLazy$delegate;

    @NotNull
    private static final e_2 screenLifecycleHandlerLazy$delegate;

    @NotNull
    private static final e_2 videoCaptureHandlerLazy$delegate;

    @NotNull
    private static final e_2 ssHandlerLazy$delegate;

    @NotNull
    private static final e_2 sessionHandlerLazy$delegate;

    @NotNull
    private static final e_2 cacheHandlerLazy$delegate;

    // Property references describing the lazily created services
    static final e[] delegatedProperties = {
            (e) m.a(new k(m.a(ServiceLocator.class), "smartlookApi", "getSmartlookApi()Lcom/cyvazo/sdk/smartlook/SmartlookApi;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "recorderApiHandler", "getRecorderApiHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RecorderApiHandler;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "uploadApiHandler", "getUploadApiHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/UploadApiHandler;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "crashTrackingHandler", "getCrashTrackingHandler()Lcom/cyvazo/sdk/smartlook/analytics/error/CrashTrackingHandler;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "tracker", "getTracker()Lcom/cyvazo/sdk/smartlook/analytics/event/TrackingHandler;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "screenLifecycleHandler", "getScreenLifecycleHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/handlers/ScreenLifecycleHandler;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "videoCaptureHandler", "getVideoCaptureHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/handlers/VideoCaptureHandler;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "ssHandler", "getSsHandler()Lcom/cyvazo/sdk/smartlook/analytics/video/util/SSHandler;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;")),
            (e) m.a(new k(m.a(ServiceLocator.class), "cacheHandler", "getCacheHandler()Lcom/cyvazo/sdk/smartlook/analytics/CacheHandler;"))};
    /**
     * Declared after delegatedProperties, so that array is built before INSTANCE. Both are built
     * before the static block runs, because Java runs static initializers in source order.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    static {
        // Each holder is built from the shared INSTANCE of its factory class. Using the class's
        // INSTANCE field triggers that nested class's own initialization at this point.
        e_2 smartlookApi = f_2.a((a_2) SmartlookApiFactory.INSTANCE);
        e_2 recorderApiHandler = f_2.a((a_2) RecorderApiHandlerFactory.INSTANCE);
        e_2 uploadApiHandler = f_2.a((a_2) UploadApiHandlerFactory.INSTANCE);
        e_2 crashTrackingHandler = f_2.a((a_2) CrashTrackingHandlerFactory.INSTANCE);
        e_2 tracker = f_2.a((a_2) TrackingHandlerFactory.INSTANCE);
        e_2 screenLifecycleHandler = f_2.a((a_2) ScreenLifecycleHandlerFactory.INSTANCE);
        e_2 videoCaptureHandler = f_2.a((a_2) VideoCaptureHandlerFactory.INSTANCE);
        e_2 ssHandler = f_2.a((a_2) SSHandlerFactory.INSTANCE);
        e_2 sessionHandler = f_2.a((a_2) SessionHandlerFactory.INSTANCE);
        e_2 cacheHandler = f_2.a((a_2) CacheHandlerFactory.INSTANCE);
        // Every holder is built into a local first and then assigned to the final field. Each
        // final field is assigned exactly once, here.
        smartlookApiLazy$delegate = smartlookApi;
        recorderApiHandlerLazy$delegate = recorderApiHandler;
        uploadApiHandlerLazy$delegate = uploadApiHandler;
        crashTrackingHandlerLazy$delegate = crashTrackingHandler;
        trackerLazy$delegate = tracker;
        screenLifecycleHandlerLazy$delegate = screenLifecycleHandler;
        videoCaptureHandlerLazy$delegate = videoCaptureHandler;
        ssHandlerLazy$delegate = ssHandler;
        sessionHandlerLazy$delegate = sessionHandler;
        cacheHandlerLazy$delegate = cacheHandler;
    }

    /**
     * Private so INSTANCE is the only instance. The static accessors below all go through it.
     */
    private ServiceLocator() {
    }

    @NotNull
    public final SmartlookCore getSmartlookApi() {
        // Reads the holder and casts the result of a() to the declared type. If a() returned an
        // object of another type, the cast would throw ClassCastException at the caller, not at
        // start-up.
        e_2 lazy = smartlookApiLazy$delegate;
        return (SmartlookCore) lazy.a();
    }

    @NotNull
    public final RestSync getRecorderApiHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = recorderApiHandlerLazy$delegate;
        return (RestSync) lazy.a();
    }

    @NotNull
    public final RecordingUploader getUploadApiHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = uploadApiHandlerLazy$delegate;
        return (RecordingUploader) lazy.a();
    }

    @NotNull
    public final CrashHandler getCrashTrackingHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = crashTrackingHandlerLazy$delegate;
        return (CrashHandler) lazy.a();
    }

    @NotNull
    public final EventTracker getTracker() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = trackerLazy$delegate;
        return (EventTracker) lazy.a();
    }

    @NotNull
    public final DisplayPointProvider getScreenLifecycleHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = screenLifecycleHandlerLazy$delegate;
        return (DisplayPointProvider) lazy.a();
    }

    @NotNull
    public final VideoRecorder getVideoCaptureHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = videoCaptureHandlerLazy$delegate;
        return (VideoRecorder) lazy.a();
    }

    @NotNull
    public final SSHandler getSsHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = ssHandlerLazy$delegate;
        return (SSHandler) lazy.a();
    }

    @NotNull
    public final SessionManager getSessionHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = sessionHandlerLazy$delegate;
        return (SessionManager) lazy.a();
    }

    @NotNull
    public final CachedSessionsManager getCacheHandler() {
        // Same pattern as getSmartlookApi: read the holder and cast a() to the return type.
        e_2 lazy = cacheHandlerLazy$delegate;
        return (CachedSessionsManager) lazy.a();
    }

    /**
     * Static shortcut with the same result as INSTANCE.getSmartlookApi(). The other static
     * accessors below mirror their getters in the same way.
     */
    @NotNull
    public static final SmartlookCore smartlookApi() {
        return INSTANCE.getSmartlookApi();
    }

    @NotNull
    public static final RestSync recorderApiHandler() {
        return INSTANCE.getRecorderApiHandler();
    }

    @NotNull
    public static final RecordingUploader uploadApiHandler() {
        return INSTANCE.getUploadApiHandler();
    }

    @NotNull
    public static final CrashHandler crashTrackingHandler() {
        return INSTANCE.getCrashTrackingHandler();
    }

    @NotNull
    public static final EventTracker tracker() {
        return INSTANCE.getTracker();
    }

    @NotNull
    public static final DisplayPointProvider screenLifecycleHandler() {
        return INSTANCE.getScreenLifecycleHandler();
    }

    @NotNull
    public static final VideoRecorder videoCaptureHandler() {
        return INSTANCE.getVideoCaptureHandler();
    }

    @NotNull
    public static final SSHandler ssHandler() {
        return INSTANCE.getSsHandler();
    }

    @NotNull
    public static final SessionManager sessionHandler() {
        return INSTANCE.getSessionHandler();
    }

    @NotNull
    public static final CachedSessionsManager cacheHandler() {
        return INSTANCE.getCacheHandler();
    }

    /**
     * Factory for the cache service. The nested factories below all share this shape, with a()
     * forwarding to create().
     */
    static final class CacheHandlerFactory extends h implements a_2 {
        public static final CacheHandlerFactory INSTANCE = new CacheHandlerFactory();

        CacheHandlerFactory() {
            super(0);
        }

        /**
         * Returns create() typed as Object, matching the a_2 signature. The getter casts it back
         * to the concrete type.
         */
        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new CachedSessionsManager on every call. It holds no state, so sharing one
         * instance is left to the holder that calls it.
         */
        @NotNull
        public final CachedSessionsManager create() {
            return new CachedSessionsManager();
        }
    }

    static final class CrashTrackingHandlerFactory extends h implements a_2 {
        public static final CrashTrackingHandlerFactory INSTANCE = new CrashTrackingHandlerFactory();

        CrashTrackingHandlerFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new CrashHandler on every call.
         */
        @NotNull
        public final CrashHandler create() {
            return new CrashHandler();
        }
    }

    static final class RecorderApiHandlerFactory extends h implements a_2 {
        public static final RecorderApiHandlerFactory INSTANCE = new RecorderApiHandlerFactory();

        RecorderApiHandlerFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new RestSync on every call. It is exposed through the getter named for the
         * recorder handler.
         */
        @NotNull
        public final RestSync create() {
            return new RestSync();
        }
    }

    static final class ScreenLifecycleHandlerFactory extends h implements a_2 {
        public static final ScreenLifecycleHandlerFactory INSTANCE = new ScreenLifecycleHandlerFactory();

        ScreenLifecycleHandlerFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new DisplayPointProvider on every call. It is exposed through the getter named
         * for the screen lifecycle handler.
         */
        @NotNull
        public final DisplayPointProvider create() {
            return new DisplayPointProvider();
        }
    }

    static final class SessionHandlerFactory extends h implements a_2 {
        public static final SessionHandlerFactory INSTANCE = new SessionHandlerFactory();

        SessionHandlerFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new SessionManager on every call.
         */
        @NotNull
        public final SessionManager create() {
            return new SessionManager();
        }
    }

    static final class SmartlookApiFactory extends h implements a_2 {
        public static final SmartlookApiFactory INSTANCE = new SmartlookApiFactory();

        SmartlookApiFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new SmartlookCore on every call.
         */
        @NotNull
        public final SmartlookCore create() {
            return new SmartlookCore();
        }
    }

    static final class SSHandlerFactory extends h implements a_2 {
        public static final SSHandlerFactory INSTANCE = new SSHandlerFactory();

        SSHandlerFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new SSHandler on every call.
         */
        @NotNull
        public final SSHandler create() {
            return new SSHandler();
        }
    }

    static final class TrackingHandlerFactory extends h implements a_2 {
        public static final TrackingHandlerFactory INSTANCE = new TrackingHandlerFactory();

        TrackingHandlerFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new EventTracker on every call.
         */
        @NotNull
        public final EventTracker create() {
            return new EventTracker();
        }
    }

    static final class UploadApiHandlerFactory extends h implements a_2 {
        public static final UploadApiHandlerFactory INSTANCE = new UploadApiHandlerFactory();

        UploadApiHandlerFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new RecordingUploader on every call. It is exposed through the getter named for
         * the upload handler.
         */
        @NotNull
        public final RecordingUploader create() {
            return new RecordingUploader();
        }
    }

    static final class VideoCaptureHandlerFactory extends h implements a_2 {
        public static final VideoCaptureHandlerFactory INSTANCE = new VideoCaptureHandlerFactory();

        VideoCaptureHandlerFactory() {
            super(0);
        }

        @Override
        public final Object a() {
            return create();
        }

        /**
         * Builds a new VideoRecorder on every call. It is exposed through the getter named for the
         * video capture handler.
         */
        @NotNull
        public final VideoRecorder create() {
            return new VideoRecorder();
        }
    }
}
