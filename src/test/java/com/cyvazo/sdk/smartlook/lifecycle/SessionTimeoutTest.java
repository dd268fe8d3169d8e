/*
 * Checks the session timeout after the app leaves the foreground. Coming back within the timeout
 * keeps the same session, even when the clock then runs past the timeout. Staying away past the
 * timeout closes the session and leaves its events and final record written.
 */
package com.cyvazo.sdk.smartlook.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.SdkConfig;
import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest extends LifecycleTestSupport {

    @Test
    public void leavingTheAppClosesTheSessionAfterTheTimeoutUnlessTheAppReturns() {
        // The configured timeout is in milliseconds and idle takes seconds.
        long timeout = SdkConfig.instance.getSessionTimeout() / 1000;
        startActivity();
        Smartlook.setup("key", activity);
        idle(0);
        String session = sessions.getSessionName();

        controller.pause().stop();
        // One second short of the timeout, so the session must survive the return.
        idle(timeout - 1);
        controller.restart().resume();
        idle(timeout + 1);
        assertEquals(session, sessions.getSessionName());

        controller.pause().stop();
        idle(timeout + 1);
        // After a full timeout plus one second in the background, no session is open.
        assertFalse(sessions.hasSession());
        // Events were flushed to the session's analytics and its final record saved
        assertEquals(4, SessionStorage.loadEventsFromFolder(SessionStorage.getAnalyticsDir(true, false, session, "0")).size());
        assertNotNull(SessionStorage.readContent(SessionStorage.getSessionRecordFile(false, session, 0)));
        // The closed session can still be looked up by name, and it is marked as closing.
        assertTrue(sessions.findSession(session).isClosing());
    }
}
