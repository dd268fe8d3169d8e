package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvazo.sdk.smartlook.Smartlook;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import recordingserver.RecordingServer;

/**
 * What the server tests share: the stand-in recording server, started in-process on free ports
 * once for each test class (each runs in a JVM of its own), with server 0 pointed at it.
 */
abstract class ServerTestSupport {

    static final String KEY = "key1";
    /**
     * Static, so all tests of a class share one server. Tests that restart it store the new one
     * here.
     */
    static RecordingServer server;

    /**
     * Robolectric's file system reports no free space unless told; the SDK tracks nothing then.
     */
    @Before
    public void startServer() throws Exception {
        // 1 << 20 is 1,048,576 blocks, used for each of total, free and available.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        // Only the first test of a class starts it. Later tests reuse it, along with whatever it
        // has stored.
        if (server == null) {
            server = startServer(true);
            System.setProperty("sdk.server.0", server.getHost());
        }
    }

    static RecordingServer startServer(boolean mobileData) throws Exception {
        return new RecordingServer(0, 0, Files.createTempDirectory("recordings").toFile(),
                Collections.<String>emptySet(), mobileData, 30000, true);
    }

    /**
     * Sets the SDK up as an app does and waits until the session has its first record.
     */
    static void setUpSdk() throws Exception {
        Smartlook.setup(KEY);
        await(() -> Smartlook.getDashboardSessionUrl() != null);
    }

    /**
     * Runs the main looper, where the SDK's network callbacks land, until done holds.
     */
    static void await(BooleanSupplier done) throws Exception {
        // A 30 s wall-clock limit. The 10 ms sleep between polls lets the SDK's background work
        // and the server run.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper for about this long, for answers that should not change anything.
     */
    static void runMainLooper(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The port of a "localhost:PORT" host.
     */
    static int port(String host) {
        // For example, "localhost:8080" gives 8080. A host with no colon throws.
        return Integer.parseInt(host.split(":")[1]);
    }

    /**
     * The requests of one kind that the stand-in stored, oldest first.
     */
    static File[] stored(String kind) {
        // Partial files start with a dot and never match. Names carry a zero-padded counter, so
        // sorting by name gives oldest first.
        File[] files = server.getDir().listFiles((dir, name) -> name.startsWith(kind + "-"));
        Arrays.sort(files);
        return files;
    }

    static File awaitStored(String kind, int count) throws Exception {
        await(() -> stored(kind).length >= count);
        // count is 1-based: 2 returns the second request of that kind.
        return stored(kind)[count - 1];
    }

    static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Tracks events past EventTracker's cap of 100, which sends the buffered events at once, and
     * returns the events of that batch.
     */
    static JSONArray batchPastCap() throws Exception {
        int batches = stored("events").length;
        // i from 0 to 100 is 101 events, one past the cap.
        for (int i = 0; i <= 100; i++) {
            Smartlook.trackCustomEvent("filler");
        }
        // Waits for the batch after those already stored.
        return read(awaitStored("events", batches + 1)).getJSONArray("body");
    }

    static JSONObject event(JSONArray events, String name) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("name").equals(name)) {
                return events.getJSONObject(i);
            }
        }
        // Reached only when no event has this name. With several matches, the first one wins.
        throw new AssertionError("no event " + name + " in " + events);
    }
}
