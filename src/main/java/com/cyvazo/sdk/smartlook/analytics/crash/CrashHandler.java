/*
 * Catches uncaught exceptions for the whole process. install() saves the current default handler
 * and installs one that forwards each crash to handleException. That method logs the crash,
 * records its stack trace with the event tracker, closes the session and then hands the crash to
 * the saved handler. The tracker and session manager are fetched through two provider singletons
 * only on first use, normally at the first crash, and uninstall() puts the saved handler back.
 */
package com.cyvazo.sdk.smartlook.analytics.crash;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.util.Log;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.util.LogHelper;

import org.jetbrains.annotations.NotNull;

public final class CrashHandler {
    // Property metadata of the two lazily resolved dependencies below.
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CrashHandler.class), "tracker", "getTracker()Lcom/cyvazo/sdk/smartlook/analytics/event/TrackingHandler;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CrashHandler.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;"))};
    public static final Companion Companion = new Companion();
    private static final String TAG = Companion.getClass().getSimpleName();
    /**
     * Each Kotlin lazy delegate runs its provider once, on the first getValue, and caches the
     * result; lazy() without a mode synchronizes that first call.
     */
    private final Lazy sessionHandler$delegate = LazyKt.lazy(SessionHandlerProvider.INSTANCE);
    private final Lazy tracker$delegate = LazyKt.lazy(TrackerProvider.INSTANCE);
    /**
     * Handler that was the default when install() ran; if it was null, a crash is recorded but not
     * passed on.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Guards uninstall() so it only restores a handler after an install.
     */
    private boolean installed;

    public static final class Companion {
        private Companion() {
        }
    }

    private final EventTracker getTracker() {
        return (EventTracker) this.tracker$delegate.getValue();
    }

    private final SessionManager getSessionHandler() {
        return (SessionManager) this.sessionHandler$delegate.getValue();
    }

    public final void install() {
        // Read before replacing so the previous handler can both be chained to and be restored
        // later.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.installed = true;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                CrashHandler crashHandler = CrashHandler.this;
                Intrinsics.checkExpressionValueIsNotNull(thread, "thread");
                Intrinsics.checkExpressionValueIsNotNull(throwable, "throwable");
                // The anonymous handler reaches the private method through the static bridge
                // below.
                CrashHandler.access$handleException(crashHandler, thread, throwable);
            }
        });
    }

    /**
     * Restores the saved handler, or none if none was set, only after an install; the reference is
     * cleared either way, so a second uninstall changes nothing.
     */
    public final void uninstall() {
        Thread.UncaughtExceptionHandler handler = this.defaultHandler;
        if (installed) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        this.installed = false;
        this.defaultHandler = null;
    }

    // Records the crash and closes the session, then passes the crash on to the previous handler.
    private final void handleException(Thread thread, Throwable throwable) {
        Intrinsics.checkExpressionValueIsNotNull(TAG, "TAG");
        LogHelper.logException(TAG, throwable);
        EventTracker tracker = getTracker();
        // The crash event carries the full stack trace as text produced by Android's Log.
        String stackTraceString = Log.getStackTraceString(throwable);
        Intrinsics.checkExpressionValueIsNotNull(stackTraceString, "Log.getStackTraceString(throwable)");
        tracker.trackCrash(stackTraceString);
        // Recording and closing happen before delegating, since the previous handler may end the
        // process.
        getSessionHandler().closeSession(true);
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Static bridge that lets the anonymous handler in install() call the private handleException.
     */
    public static final void access$handleException(CrashHandler crashHandler, @NotNull Thread thread, @NotNull Throwable th) {
        crashHandler.handleException(thread, th);
    }
}
