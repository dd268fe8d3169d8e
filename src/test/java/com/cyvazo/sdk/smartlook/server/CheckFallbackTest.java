/*
 * Checks that a refused check is asked again later. serveOnly restarts the test server on the same
 * port, accepting only one project key. Serving "other" first makes the check for KEY fail, and
 * advancing the main looper by 4 seconds after switching to KEY makes it succeed. The second half
 * closes a recorded session past its timeout, waits until it is fully uploaded, and repeats the
 * refuse-then-retry sequence for the next session's permissions.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvazo.sdk.smartlook.SdkConfig;
import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import recordingserver.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class CheckFallbackTest extends ServerTestSupport {

    @Test
    public void refusedCheckIsAskedAgainFourSecondsLater() throws Exception {
        int port = port(server.getHost());
        // The server starts out accepting only a different key, so KEY's check is refused.
        serveOnly("other", port);

        Smartlook.setup(KEY);
        runMainLooper(1000);
        // There is no dashboard URL while the check is refused.
        assertNull(Smartlook.getDashboardSessionUrl());

        serveOnly(KEY, port);
        // The retry fires on the main looper clock; await then polls until the answer has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        await(() -> Smartlook.getDashboardSessionUrl() != null);

        // Once a session was closed and all of it sent, the next session's refused check is
        // asked again too.
        SessionManager sessions = ServiceLocator.getSessionHandlerStatic();
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        Smartlook.startRecording();
        File first = SessionStorage.getSessionDir(false, false, sessions.getSessionName());
        File frames = SessionStorage.getVideoImagesDir(false, false, sessions.getSessionName(), "0");
        // Waits for more than two captured frames, so the session has something to send when it
        // closes.
        await(() -> frames.list() != null && frames.list().length > 2);
        app.pause().stop();
        // One second past the session timeout closes the session.
        shadowOf(Looper.getMainLooper()).idleFor(SdkConfig.instance.getSessionTimeout() + 1000, TimeUnit.MILLISECONDS);
        // The folder disappears only after everything in it has been sent.
        await(() -> !first.exists());

        serveOnly("other", port);
        app.restart().resume();
        runMainLooper(1000);
        // Null permissions show that the new session's check was refused.
        assertNull(sessions.getPermissions());

        serveOnly(KEY, port);
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        await(() -> sessions.getPermissions() != null);
    }

    /**
     * Restarts the stand-in on the same API port, serving only this project key.
     */
    private static void serveOnly(String key, int port) throws Exception {
        // The old server is stopped first so that the new one can bind the same port and keep the
        // same directory.
        server.stop();
        server = new RecordingServer(port, 0, server.getDir(), Collections.singleton(key), true, 30000, true);
    }
}
