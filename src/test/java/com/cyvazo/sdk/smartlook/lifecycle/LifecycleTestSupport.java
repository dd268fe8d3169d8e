package com.cyvazo.sdk.smartlook.lifecycle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the lifecycle tests share. Each test class runs in a JVM of its own, so each starts with
 * an SDK that was never set up.
 */
abstract class LifecycleTestSupport {

    final SessionManager sessions = ServiceLocator.getSessionHandlerStatic();
    ActivityController<Activity> controller;
    Activity activity;

    /**
     * Robolectric's file system reports no free space unless told; the SDK tracks nothing then.
     */
    @Before
    public void giveStorage() {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
    }

    void startActivity() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * The events EventTracker holds, written out locally as a flush writes them.
     */
    static List<Event> trackedEvents(String sessionName) {
        ServiceLocator.getTrackerStatic().flush(false, true, sessionName);
        return SessionStorage.loadEventsFromFolder(SessionStorage.getAnalyticsDir(true, false, sessionName, "0"));
    }

    /**
     * The session's record as saveSession writes it.
     */
    JSONObject savedRecord() throws Exception {
        String name = sessions.getSessionName();
        int record = sessions.getRecordCounter();
        sessions.saveSession(false);
        return new JSONObject(SessionStorage.readContent(SessionStorage.getSessionRecordFile(false, name, record)));
    }
}
