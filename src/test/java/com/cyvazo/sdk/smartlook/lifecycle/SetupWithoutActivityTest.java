/*
 * Checks setup with no activity: the SDK reports it is set up and stores the key at once, opens
 * the session only when the main looper runs, and then tracks an activity started later as one url
 * screen event.
 */
package com.cyvazo.sdk.smartlook.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupWithoutActivityTest extends LifecycleTestSupport {

    @Test
    public void setupBeforeAnyActivityStartsSessionAndTracksActivitiesStartedLater() {
        Smartlook.setup("key2");

        assertTrue(ServiceLocator.getSmartlookApiStatic().isSetUp());
        assertEquals("key2", SdkPreferences.getSdkSettingKey());
        // Setup has not opened a session at this point.
        assertFalse(sessions.hasSession());
        idle(0);
        assertTrue(sessions.hasSession());

        // The activity starts after the session exists, so its start is the only tracked event.
        startActivity();
        List<Event> events = trackedEvents(sessions.getSessionName());
        assertEquals(1, events.size());
        assertEquals("Activity", events.get(0).getScreenName());
        assertEquals("url", events.get(0).getType());
    }
}
