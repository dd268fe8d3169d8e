/*
 * Simulates an earlier run that left a session named "earlier" on disk, with a record, a video, a
 * duration of 1500 and one event named "left". The SDK is set up, and an activity is started to
 * trigger the start that should find that session. The test then waits for the server to store the
 * record and the events batch, checks the duration query and the event name, and expects the local
 * session folder to be deleted.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.analytics.internal.model.SessionMetrics;
import com.cyvazo.sdk.smartlook.util.SessionStorage;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedSessionTest extends ServerTestSupport {

    /**
     * An earlier run stopped before its session was sent: a rendered record and its events are on
     * disk, laid out as SessionInstance, RenderTask and EventTracker leave them.
     */
    @Test
    public void sessionLeftOnDiskIsUploadedAtTheNextStartAndRemoved() throws Exception {
        setUpSdk();
        // The record's metrics have empty lists, and only the session name and the numbers are
        // filled in.
        SessionStorage.writeContent(new Gson().toJson(new SessionMetrics(Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), 1000, "earlier", 0, 1000)),
                SessionStorage.getSessionRecordFile(true, "earlier", 0));
        // The video content is only three bytes of text; the test later checks just that the
        // uploaded copy is not empty.
        SessionStorage.writeContent("mp4", SessionStorage.getRecordVideoFile(true, "earlier", "0"));
        SessionStorage.writeContent("1500", SessionStorage.getDurationFile(true, "earlier", "0"));
        ArrayList<Event> events = new ArrayList<>(Collections.singletonList(new Event("left", null)));
        SessionStorage.saveEventsToCache(SessionStorage.getAnalyticsDataFile(true, "earlier", 0), events);

        // Building and setting up an activity is the start that picks up the session left on disk.
        Robolectric.buildActivity(android.app.Activity.class).setup();

        File record = awaitStored("record", 1);
        // The value from the duration file is sent as the record request's duration query
        // parameter.
        assertEquals("1500", read(new File(record, "request.json")).getJSONObject("query").getString("duration"));
        JSONArray batch = read(awaitStored("events", 1)).getJSONArray("body");
        assertEquals("left", batch.getJSONObject(0).getString("name"));
        File earlier = SessionStorage.getSessionDir(false, false, "earlier");
        // The earlier session's folder is removed once its data has been uploaded.
        await(() -> !earlier.exists());
        assertTrue(new File(record, "session_record.mp4").length() > 0);
    }
}
