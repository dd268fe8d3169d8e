/*
 * Records on a set-up activity until record "0" has more than two entries in its frame folder,
 * then stops. The stored upload must carry the server's rid and the project key in its query, the
 * order and event data parts, and a non-empty video, and the frame folder must be deleted. Record
 * "1" is then refused by a server that no longer knows its rid, and its frames stay on disk.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recordingserver.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest extends ServerTestSupport {

    @Test
    public void renderedRecordIsUploadedWithItsDataAndThenDeleted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Smartlook.setup(KEY, activity);
        Smartlook.startRecording();
        await(() -> Smartlook.getDashboardSessionUrl() != null);
        SessionManager sessions = ServiceLocator.getSessionHandlerStatic();
        File frames = SessionStorage.getVideoImagesDir(false, false, sessions.getSessionName(), "0");
        await(() -> frames.list() != null && frames.list().length > 2);
        // The rid the server issued for record "0"; RecordingServer accepts a /write only for a
        // rid it handed out.
        String rid = sessions.getSessionResponse("0").getRid();

        Smartlook.stopRecording();

        File record = awaitStored("record", 1);
        JSONObject query = read(new File(record, "request.json")).getJSONObject("query");
        assertEquals(rid, query.getString("rid"));
        // The group is the project key, because check answers storeGroup with that key.
        assertEquals(KEY, query.getString("group"));
        assertEquals("0", read(new File(record, "record_data.json")).getString("order"));
        assertTrue(read(new File(record, "event_data.json")).has("orientation_events"));
        assertTrue(new File(record, "session_record.mp4").length() > 0);
        await(() -> !frames.exists());

        // The server, restarted on its ports, no longer knows the next record and refuses it:
        // the record stays on disk for a later attempt.
        Smartlook.startRecording();
        File next = SessionStorage.getVideoImagesDir(false, false, sessions.getSessionName(), "1");
        await(() -> sessions.getSessionResponse("1") != null && next.list() != null && next.list().length > 2);
        server.stop();
        // A new RecordingServer starts with no rids known, so record "1"'s /write gets 404.
        // Reusing the same ports keeps the SDK's host and writer host valid.
        server = new RecordingServer(port(server.getHost()), port(server.getWriterHost()), server.getDir(),
                Collections.<String>emptySet(), true, 30000, true);
        Smartlook.stopRecording();
        // Waits for record "1"'s duration file before giving its upload time to fail.
        await(SessionStorage.getDurationFile(false, sessions.getSessionName(), "1")::exists);
        runMainLooper(2000);
        assertTrue(next.exists());
        assertEquals(1, stored("record").length);
    }}
