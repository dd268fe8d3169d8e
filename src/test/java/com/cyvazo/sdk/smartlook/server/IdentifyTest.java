/*
 * Checks that a user identifier with properties reaches rec/identify/ once, as uid and
 * sessionProps. Repeating the same call or passing an empty identifier must store no further
 * identify request.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentifyTest extends ServerTestSupport {

    @Test
    public void userIdentifierWithPropertiesIsSentOnceAndAnEmptyOneIsNot() throws Exception {
        setUpSdk();

        Smartlook.setUserIdentifier("user-7", new JSONObject().put("plan", "pro"));
        JSONObject identify = read(awaitStored("identify", 1)).getJSONObject("body");
        assertEquals("user-7", identify.getString("uid"));
        assertEquals("pro", identify.getJSONObject("sessionProps").getString("plan"));
        // Waits until the SDK marks the identify as sent before repeating the call.
        await(SdkPreferences::isIdentifySent);

        Smartlook.setUserIdentifier("user-7", new JSONObject().put("plan", "pro"));
        Smartlook.setUserIdentifier("", new JSONObject().put("plan", "free"));
        // Forces an event batch, which gives any further identify request time to be stored before
        // the count is checked.
        batchPastCap();
        assertEquals(1, stored("identify").length);
    }
}
