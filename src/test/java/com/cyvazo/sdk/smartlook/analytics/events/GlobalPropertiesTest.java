/*
 * Each test drives the tracker from ServiceLocator and reads back the two JSON texts that
 * SdkPreferences keeps, one for the user scope and one for the session scope.
 */
package com.cyvazo.sdk.smartlook.analytics.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The global-property rules that every event's properties rest on, called as SmartlookBase calls
 * them (persist = the immutable, user scope).
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalPropertiesTest {

    private final EventTracker tracker = ServiceLocator.getTrackerStatic();

    @Test
    public void userScopeKeepsFirstValueSessionScopeTakesLatest() throws Exception {
        tracker.updateProperties(new JSONObject().put("plan", "free"), true);
        // This second user-scope call finds plan already set, so plan stays free while the new key
        // age is added.
        tracker.updateProperties(new JSONObject().put("plan", "paid").put("age", 3), true);
        tracker.updateProperties(new JSONObject().put("screen", "a"), false);
        // In the session scope the second call replaces the first, leaving screen as b.
        tracker.updateProperties(new JSONObject().put("screen", "b"), false);

        JSONObject user = new JSONObject(SdkPreferences.getAnalyticsGlobalImmutableProps());
        JSONObject session = new JSONObject(SdkPreferences.getAnalyticsGlobalProps());
        assertEquals("free", user.getString("plan"));
        // Android's getString turns a stored number into text, so this holds whether 3 was kept as
        // a number or a string.
        assertEquals("3", user.getString("age"));
        assertEquals("b", session.getString("screen"));
        // User-scope keys are not copied into the session text.
        assertFalse(session.has("plan"));
    }

    @Test
    public void removeTakesKeyFromBothScopesAndClearEmptiesBoth() throws Exception {
        tracker.updateProperties(new JSONObject().put("k", "u").put("other", "x"), true);
        tracker.updateProperties(new JSONObject().put("k", "s"), false);

        tracker.removeProperty("k");
        assertFalse(new JSONObject(SdkPreferences.getAnalyticsGlobalImmutableProps()).has("k"));
        assertFalse(new JSONObject(SdkPreferences.getAnalyticsGlobalProps()).has("k"));
        assertEquals("x", new JSONObject(SdkPreferences.getAnalyticsGlobalImmutableProps()).getString("other"));

        tracker.clearProperties();
        // After clearing, both preferences are null rather than an empty object.
        assertNull(SdkPreferences.getAnalyticsGlobalImmutableProps());
        assertNull(SdkPreferences.getAnalyticsGlobalProps());
    }
}
