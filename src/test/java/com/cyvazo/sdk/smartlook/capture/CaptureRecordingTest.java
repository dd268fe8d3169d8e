package com.cyvazo.sdk.smartlook.capture;

import static com.cyvazo.sdk.smartlook.capture.CaptureTestSupport.await;
import static com.cyvazo.sdk.smartlook.capture.CaptureTestSupport.frameCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.capture.VideoRecorder;
import com.cyvazo.sdk.smartlook.util.SessionStorage;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Recording stores a record's frames until it stops, then the record's frame lists are written
 * and it is handed to rendering.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureRecordingTest {

    @Test
    public void framesAreStoredUntilRecordingStopsThenTheRecordIsListedAndQueued() throws Exception {
        // Render jobs are kept here instead of running
        List<Runnable> renderJobs = new ArrayList<>();
        // The default AsyncTask executor only collects jobs, so rendering never runs and the jobs
        // can be counted.
        AsyncTask.setDefaultExecutor(renderJobs::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureTestSupport.startRecording(activity);
        File record = CaptureTestSupport.recordFolder();
        // Stopped while a frame waits for the main thread to draw it, so that frame is dropped
        await(() -> frameCount() >= 2 && !shadowOf(Looper.getMainLooper()).isIdle());
        Smartlook.stopRecording();
        // Counted just after stopping. The count must not grow later.
        int frames = record.list((dir, name) -> name.endsWith(".jpg")).length;

        // Gives any late frame time and a main-thread pass to be written.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(frames, record.list((dir, name) -> name.endsWith(".jpg")).length);
        String config = SessionStorage.readContent(new File(record, "config.txt"));
        VideoRecorder.FrameInfo[] rawConfig = new Gson().fromJson(SessionStorage.readContent(new File(record, "config_raw.txt")), VideoRecorder.FrameInfo[].class);
        // Splitting on "fileName" gives one piece more than there are entries.
        assertEquals(frames, config.split("fileName").length - 1);
        assertEquals(frames, rawConfig.length);
        for (int i = 0; i < frames; i++) {
            // Frames are numbered from 0 in order, and each entry is followed by its duration.
            assertTrue(config.contains("\nfileName '" + i + ".jpg'\nduration "));
            // The raw list keeps the same order as the text config.
            assertEquals(i + ".jpg", rawConfig[i].getFileName());
        }
        // One render job per stopped record.
        assertEquals(1, renderJobs.size());

        // Recording again at once goes on in the next record
        assertNotEquals(record, CaptureTestSupport.recordFolder());
        // Recording starts again without a new setup.
        Smartlook.startRecording();
        await(() -> frameCount() > 0);
    }
}
