/*
 * Tracks one custom event through each overload: no properties, a JSONObject, a key and value
 * pair, a Bundle, and a JSON string that does not parse. It then reads the first event batch the
 * server stored.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends ServerTestSupport {

    @Test
    public void customEventsArriveInTheTimersBatchAndMalformedJsonIsDropped() throws Exception {
        setUpSdk();
        Bundle bundle = new Bundle();
        bundle.putString("via", "bundle");

        Smartlook.trackCustomEvent("plain");
        Smartlook.trackCustomEvent("json", new JSONObject().put("via", "json"));
        Smartlook.trackCustomEvent("pair", "via", "pair");
        Smartlook.trackCustomEvent("bundle", bundle);
        Smartlook.trackCustomEvent("broken", "{not json");

        JSONObject batch = read(awaitStored("events", 1));
        JSONArray events = batch.getJSONArray("body");
        // Four, not five: the event whose properties string is not valid JSON is missing from the
        // batch.
        assertEquals(4, events.length());
        // An event without properties has no props field at all, not an empty one.
        assertFalse(event(events, "plain").has("props"));
        assertEquals("json", event(events, "json").getJSONObject("props").getString("via"));
        assertEquals("pair", event(events, "pair").getJSONObject("props").getString("via"));
        assertEquals("bundle", event(events, "bundle").getJSONObject("props").getString("via"));
        assertEquals(KEY, batch.getJSONObject("query").getString("key"));
    }
}
