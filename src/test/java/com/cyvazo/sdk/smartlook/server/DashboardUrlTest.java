/*
 * Checks that the dashboard session URL is null before setup and then equals the play URL the
 * recording server builds.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardUrlTest extends ServerTestSupport {

    @Test
    public void sessionUrlIsTheStandInsPlayUrlOnceTheRecordIsInitialized() throws Exception {
        assertNull(Smartlook.getDashboardSessionUrl());

        setUpSdk();

        String sid = ServiceLocator.getSessionHandlerStatic().getSessionId();
        assertEquals("http://" + server.getHost() + "/play/" + sid, Smartlook.getDashboardSessionUrl());
    }
}
