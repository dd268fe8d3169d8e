/*
 * Checks that changeServer(2), called before setup, makes the dashboard session URL use the host
 * set for server 2 rather than the one for server 0.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeServerTest extends ServerTestSupport {

    @Test
    public void serverChosenBeforeSetupGetsTheRequests() throws Exception {
        // Server 0 points at port 1 of localhost, so it cannot be the host the URL ends up with.
        System.setProperty("sdk.server.0", "localhost:1");
        System.setProperty("sdk.server.2", server.getHost());

        Smartlook.changeServer(2);
        setUpSdk();

        assertTrue(Smartlook.getDashboardSessionUrl().startsWith("http://" + server.getHost()));
    }
}
