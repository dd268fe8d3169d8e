/*
 * Checks that an event started as timed and then tracked carries a duration of at least the 300 ms
 * slept in between, plus the properties given at its start. An untimed event's duration is -1.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedEventTest extends ServerTestSupport {

    @Test
    public void eventStartedAsTimedCarriesItsDurationAndStartProperties() throws Exception {
        setUpSdk();

        Smartlook.startTimedCustomEvent("checkout", new JSONObject().put("cart", "3 items"));
        Thread.sleep(300);
        // Tracking the same name ends the timed event started above.
        Smartlook.trackCustomEvent("checkout");
        Smartlook.trackCustomEvent("other");

        JSONArray events = batchPastCap();
        JSONObject checkout = event(events, "checkout");
        assertTrue(checkout.getLong("duration") >= 300);
        assertEquals("3 items", checkout.getJSONObject("props").getString("cart"));
        assertEquals(-1, event(events, "other").getLong("duration"));
    }
}
