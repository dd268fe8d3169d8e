package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvazo.sdk.smartlook.Smartlook;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import recordingserver.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class CheckFallbackTest extends ServerTestSupport {

    @Test
    public void refusedCheckIsAskedAgainFourSecondsLater() throws Exception {
        int port = Integer.parseInt(server.getHost().split(":")[1]);
        server.stop();
        server = new RecordingServer(port, 0, server.getDir(), Collections.singleton("other"), true, 30000, true);

        Smartlook.setup(KEY);
        for (int i = 0; i < 100; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(Smartlook.getDashboardSessionUrl());

        server.stop();
        server = new RecordingServer(port, 0, server.getDir(), Collections.singleton(KEY), true, 30000, true);
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        await(() -> Smartlook.getDashboardSessionUrl() != null);
    }
}
