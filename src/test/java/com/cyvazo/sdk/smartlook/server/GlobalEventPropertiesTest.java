/*
 * Sets and removes global event properties between tracked events, then forces a batch past the
 * cap to see which globals each event carried.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalEventPropertiesTest extends ServerTestSupport {

    @Test
    public void nextEventCarriesTheGlobalPropertiesSetAndNotTheRemovedOnes() throws Exception {
        setUpSdk();

        Smartlook.setGlobalEventProperty("screen", "home", false);
        // This call replaces the earlier "screen" value, so "first" carries "user" and not "home".
        Smartlook.setGlobalEventProperties(new JSONObject().put("plan", "pro").put("screen", "user"), true);
        // The event's own "plan" of "own" is expected to give way to the global "pro".
        Smartlook.trackCustomEvent("first", new JSONObject().put("plan", "own"));
        // After this call, "second" keeps "plan" but loses "screen"; after
        // removeAllGlobalEventProperties, "third" has no props field.
        Smartlook.removeGlobalEventProperty("screen");
        Smartlook.trackCustomEvent("second");
        Smartlook.removeAllGlobalEventProperties();
        Smartlook.trackCustomEvent("third");

        JSONArray events = batchPastCap();
        JSONObject first = event(events, "first").getJSONObject("props");
        assertEquals("user", first.getString("screen"));
        assertEquals("pro", first.getString("plan"));
        JSONObject second = event(events, "second").getJSONObject("props");
        assertFalse(second.has("screen"));
        assertEquals("pro", second.getString("plan"));
        assertFalse(event(events, "third").has("props"));
    }
}
