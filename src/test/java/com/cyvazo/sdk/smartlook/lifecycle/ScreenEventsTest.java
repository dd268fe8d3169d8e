/*
 * Checks that navigation events and the activity's own start and stop are tracked as screen
 * events, in nesting order, with durations on the exit events.
 */
package com.cyvazo.sdk.smartlook.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.events.model.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenEventsTest extends LifecycleTestSupport {

    @Test
    public void navigationEventsAndActivityStartStopBecomeScreenEventsWithDuration() {
        startActivity();
        Smartlook.setup("key", activity);
        idle(0);

        Smartlook.trackNavigationEvent("Cart", "start");
        Smartlook.trackNavigationEvent("Cart", "stop");
        controller.pause().stop();

        List<String> screens = new ArrayList<>();
        for (Event event : trackedEvents(sessions.getSessionName())) {
            screens.add(event.getScreenName() + " " + event.getType());
            // Entry events (url) carry a duration of -1, and exit events carry a non-negative
            // duration.
            assertTrue(event.getType().equals("url") ? event.getDuration() == -1 : event.getDuration() >= 0);
        }
        // Cart opens and closes inside the Activity screen, because the activity stops only after
        // Cart's stop.
        assertEquals("[Activity url, Cart url, Cart url_exit, Activity url_exit]", screens.toString());
    }
}
