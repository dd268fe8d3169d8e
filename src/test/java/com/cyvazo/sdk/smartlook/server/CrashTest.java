/*
 * Checks that a crash handed to the default uncaught-exception handler after setup reaches the
 * handler installed before, ends the session, and is kept on disk as a crash event for record "0"
 * instead of going to the server in an event batch.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashTest extends ServerTestSupport {

    @Test
    public void crashIsKeptLocallyClosesTheSessionAndReachesTheHandlerInstalledBefore() throws Exception {
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // Set before setUpSdk so that it is the handler already in place when the SDK sets up; the
        // test expects the same throwable to be passed on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.set(throwable));
        setUpSdk();
        SessionManager sessions = ServiceLocator.getSessionHandlerStatic();
        // Read while the session is still open, so the crash event's folder can be found after the
        // crash.
        String session = sessions.getSessionName();

        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the handler now installed directly, so the exception never escapes the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn.get());
        assertFalse(sessions.hasSession());
        List<Event> events = SessionStorage.loadEventsFromFolder(SessionStorage.getAnalyticsDir(true, false, session, "0"));
        assertEquals("crash", events.get(0).getType());
        assertTrue(events.get(0).getValue().contains("boom"));
        assertEquals(0, stored("events").length);
    }
}
