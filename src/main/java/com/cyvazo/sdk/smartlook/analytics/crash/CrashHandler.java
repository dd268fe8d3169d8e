package com.cyvazo.sdk.smartlook.analytics.crash;

import a.d.a.a_2;
import a.d.b.g;
import a.d.b.k;
import a.d.b.m;
import a.e_2;
import a.f.e;
import a.f_2;

import android.util.Log;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.util.LogHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces the process-wide default uncaught-exception handler with one that records the crash,
 * then hands it to whatever handler was installed before.
 */
public final class CrashHandler {
    // Property metadata of the two lazily resolved dependencies below.
    static final e[] $$delegatedProperties = {(e) m.a(new k(m.a(CrashHandler.class), "tracker", "getTracker()Lcom/cyvazo/sdk/smartlook/analytics/event/TrackingHandler;")), (e) m.a(new k(m.a(CrashHandler.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;"))};
    public static final Companion Companion = new Companion();
    private static final String TAG = Companion.getClass().getSimpleName();
    private final e_2 sessionHandler$delegate = f_2.a((a_2) SessionHandlerProvider.INSTANCE);
    private final e_2 tracker$delegate = f_2.a((a_2) TrackerProvider.INSTANCE);
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static final class Companion {
        private Companion() {
        }
    }

    private final EventTracker getTracker() {
        return (EventTracker) this.tracker$delegate.a();
    }

    private final SessionManager getSessionHandler() {
        return (SessionManager) this.sessionHandler$delegate.a();
    }

    public final void install() {
        // Saved before replacing so handleException can chain to it and uninstall can restore it;
        // calling install twice would save this class's own handler and lose the earlier one.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                CrashHandler crashHandler = CrashHandler.this;
                g.a(thread, "thread");
                g.a(throwable, "throwable");
                CrashHandler.access$handleException(crashHandler, thread, throwable);
            }
        });
    }

    /**
     * Restores the saved handler only if one was captured; the reference is cleared either way, so
     * a second uninstall changes nothing.
     */
    public final void uninstall() {
        Thread.UncaughtExceptionHandler handler = this.defaultHandler;
        if (handler != null) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        this.defaultHandler = null;
    }

    // Records the crash and closes the session, then passes the crash on to the previous handler.
    private final void handleException(Thread thread, Throwable th) {
        // Logging comes first so the crash is reported even if tracking or closing the session
        // throws.
        String str = TAG;
        g.a((Object) str, "TAG");
        LogHelper.logException(str, th);
        EventTracker tracker = getTracker();
        String stackTraceString = Log.getStackTraceString(th);
        g.a((Object) stackTraceString, "Log.getStackTraceString(throwable)");
        tracker.trackCrash(stackTraceString);
        // The session is closed before chaining on, because the previous handler may end the
        // process.
        getSessionHandler().closeSession(true);
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        // With no previous handler the crash stops here and nothing rethrows it.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, th);
        }
    }

    public static final void access$handleException(CrashHandler crashHandler, @NotNull Thread thread, @NotNull Throwable th) {
        crashHandler.handleException(thread, th);
    }
}
