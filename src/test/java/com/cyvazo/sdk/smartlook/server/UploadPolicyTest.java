/*
 * Replaces the shared server with one whose check answers mobileData false and makes the active
 * network mobile before setup. After switching to Wi-Fi, only one batch may be stored, and it must
 * begin with the event tracked on Wi-Fi, so none of the events tracked on mobile were uploaded.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadPolicyTest extends ServerTestSupport {

    @Test
    public void withoutMobileDataOptionNothingIsUploadedUntilWifi() throws Exception {
        server.stop();
        server = startServer(false);
        System.setProperty("sdk.server.0", server.getHost());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        setUpSdk();

        Smartlook.trackCustomEvent("on mobile");
        // With "on mobile", that is 101 events, past the cap of 100, which would send a batch if
        // mobile data were allowed.
        for (int i = 0; i < 100; i++) {
            Smartlook.trackCustomEvent("filler");
        }
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        Smartlook.trackCustomEvent("on wifi");
        JSONArray events = batchPastCap();

        assertEquals(1, stored("events").length);
        assertEquals("on wifi", events.getJSONObject(0).getString("name"));
    }

    /**
     * A connected network of the given type, set as the active network on the shadow
     * ConnectivityManager.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
