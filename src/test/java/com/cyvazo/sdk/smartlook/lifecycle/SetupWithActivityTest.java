/*
 * Checks setup with an activity that is already started. A "beta_" key is stored without its
 * prefix, and the server host comes from the matching system property. The session begins only
 * after the main looper runs, and it tracks the current activity as one url event. A second setup
 * call changes neither the key nor the events.
 */
package com.cyvazo.sdk.smartlook.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.core.AppContextProvider;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupWithActivityTest extends LifecycleTestSupport {

    @Test
    public void betaKeyIsStoredWithoutPrefixAndSessionStartsAfterSetupWithTheActivityStarted() {
        startActivity();
        // The property is set before setup, which reads it when picking the beta server.
        System.setProperty("sdk.server.1", "beta.test");
        Smartlook.setup("beta_key1", activity);

        assertEquals("key1", SdkPreferences.getSdkSettingKey());
        assertEquals("beta.test", AppContextProvider.server.getHost());
        // The session starts from the main looper, once setup has stored the key
        assertFalse(sessions.hasSession());
        idle(0);
        assertTrue(sessions.hasSession());
        List<Event> events = trackedEvents(sessions.getSessionName());
        assertEquals(1, events.size());
        assertEquals("Activity", events.get(0).getScreenName());
        assertEquals("url", events.get(0).getType());

        // A repeated setup keeps the first key and adds no event.
        Smartlook.setup("other", activity);
        idle(0);
        assertEquals("key1", SdkPreferences.getSdkSettingKey());
        assertEquals(1, trackedEvents(sessions.getSessionName()).size());
    }
}
