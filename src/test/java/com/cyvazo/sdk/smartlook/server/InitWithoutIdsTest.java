/*
 * Uses a bare HttpServer whose check answer grants a vid and whose init answer is ok but has no
 * sid or rid. The SDK must treat that init as failed: there is no dashboard URL and no response
 * for record "0". Once the main looper's clock moves on, a second init must follow.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitWithoutIdsTest extends ServerTestSupport {

    /**
     * A server that accepts the check but answers the init with ok and no session or record id.
     */
    @Test
    public void initAnsweredWithoutIdsIsTreatedAsFailedAndAskedAgain() throws Exception {
        AtomicInteger inits = new AtomicInteger();
        HttpServer noIds = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        noIds.createContext("/", exchange -> {
            // Every request that is not a check counts as an init.
            boolean check = exchange.getRequestURI().getPath().startsWith("/rec/check/");
            byte[] body = (check ? "{\"ok\":true,\"vid\":\"v1\",\"consent\":{}}" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
            inits.addAndGet(check ? 0 : 1);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noIds.start();
        // Points server 0 at this server in place of the shared one.
        System.setProperty("sdk.server.0", "localhost:" + noIds.getAddress().getPort());

        Smartlook.setup(KEY);
        await(() -> inits.get() == 1);
        // Gives the answer time to be handled; it should change nothing.
        runMainLooper(500);
        assertNull(Smartlook.getDashboardSessionUrl());
        assertFalse(ServiceLocator.getSessionHandlerStatic().hasResponseFor("0"));

        // Moves the main looper's clock on by four seconds; the test expects the second init to
        // follow from this.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        await(() -> inits.get() == 2);
        noIds.stop(0);
    }
}
