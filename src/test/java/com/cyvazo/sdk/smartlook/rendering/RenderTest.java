/*
 * Checks the render path that turns a record's JPEG frames and raw timing config into a video.
 * writeRecord puts the files in place. Rendering is started through VideoRecorder.analyzeSession
 * or a RenderQueue, and it finishes on other threads, so each test polls the file system with
 * await. The first test decodes the video with jcodec and checks the total and per-frame durations
 * and each frame's centre brightness. The second expects records with a broken or missing frame to
 * lose their image folders. The third expects queued records to render strictly one after another.
 */
package com.cyvazo.sdk.smartlook.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvazo.sdk.smartlook.analytics.capture.VideoRecorder;
import com.cyvazo.sdk.smartlook.analytics.rendering.RenderQueue;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SessionStorage;
import com.google.gson.Gson;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Records written as VideoRecorder writes them (JPEG frames, config_raw.txt) go through the
 * render queue into session_record.mp4.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    /**
     * COLORS and DURATIONS share indexes, so writeRecord can write at most three frames.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private static final long[] DURATIONS = {400, 1200, 650};

    private String key;

    /**
     * All tests use the session started here, with different record orders (0 to 4), so their
     * files do not collide.
     */
    @Before
    public void startSession() {
        ServiceLocator.getSessionHandlerStatic().startSession();
        key = ServiceLocator.getSessionHandlerStatic().getSessionName();
    }

    @Test
    public void recordRendersEachFrameForItsDuration() throws Exception {
        writeRecord(0, COLORS.length);
        ServiceLocator.getVideoCaptureHandlerStatic().analyzeSession(key, false, 0);

        final File durationFile = SessionStorage.getDurationFile(false, key, "0");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return durationFile.exists();
            }
        });
        // The duration file holds the sum of the frame durations: 400 + 1200 + 650 = 2250 ms.
        assertEquals("2250", SessionStorage.readContent(durationFile));
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(videoFile(0)));
        // jcodec reports the total duration in seconds: 2250 ms is 2.25.
        assertEquals(2.25, grab.getVideoTrack().getMeta().getTotalDuration(), 0.001);
        for (int i = 0; i < COLORS.length; i++) {
            PictureWithMetadata frame = grab.getNativeFrameWithMetadata();
            assertEquals(DURATIONS[i] / 1000.0, frame.getDuration(), 0.001);
            Picture picture = frame.getPicture();
            // The index of the centre sample in the luma plane uses the plane width as the row
            // stride; for a 64×48 picture that is 64 × 24 + 32 = 1568.
            int center = picture.getPlaneWidth(0) * (picture.getHeight() / 2) + picture.getWidth() / 2;
            int c = COLORS[i];
            // BT.601 luma, shifted by 128 to match the signed byte samples; for pure red, 0.299 ×
            // 255 − 128 ≈ −51.8.
            double luma = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c) - 128;
            // The tolerance of 12 absorbs the loss from JPEG quality 30 and from video encoding.
            assertEquals(luma, picture.getPlaneData(0)[center], 12);
        }
    }

    @Test
    public void recordWithBrokenOrMissingFrameFailsAndDropsItsImages() throws Exception {
        writeRecord(1, 2);
        // Record 1 gets a frame file whose content is not a JPEG.
        SessionStorage.writeContent("not a jpeg", SessionStorage.getRecordImageFile(false, key, 1, 1));
        writeRecord(2, 2);
        // Record 2 loses its second frame file.
        SessionStorage.deleteFile(SessionStorage.getRecordImageFile(false, key, 2, 1));
        VideoRecorder recorder = ServiceLocator.getVideoCaptureHandlerStatic();
        recorder.analyzeSession(key, false, 1);
        recorder.analyzeSession(key, false, 2);

        final File record1 = SessionStorage.getVideoImagesDir(false, false, key, "1");
        final File record2 = SessionStorage.getVideoImagesDir(false, false, key, "2");
        // The test passes only once both image folders are gone; otherwise await fails with a
        // timeout.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !record1.exists() && !record2.exists();
            }
        });
    }

    @Test
    public void queuedRecordsRenderOneAfterAnother() throws Exception {
        writeRecord(3, 1);
        writeRecord(4, 1);
        final List<String> rendered = Collections.synchronizedList(new ArrayList<String>());
        // The subclass notes each success before calling super, so the queue's own success
        // handling still runs.
        RenderQueue queue = new RenderQueue() {
            @Override
            public void onRenderSucceeded(String sessionKey, boolean cached, int order) {
                // Record 4's video must not exist before record 3 is done.
                rendered.add(order + "/" + videoFile(4).exists());
                super.onRenderSucceeded(sessionKey, cached, order);
            }
        };
        queue.enqueue(key, false, 3);
        queue.enqueue(key, false, 4);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return rendered.size() == 2;
            }
        });
        // "3/false" shows that record 3 finished before record 4's video existed, and "4/true"
        // follows once record 4 has been written.
        assertEquals(Arrays.asList("3/false", "4/true"), rendered);
    }

    /** Writes frames and their timings the way VideoRecorder's capture and writeConfiguration do. */
    private void writeRecord(int order, int frameCount) throws Exception {
        List<VideoRecorder.FrameInfo> frames = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            // Each frame is a solid 64×48 image in the colour at its index.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            // The bitmap is saved at quality 30 under the record's image file for its index.
            SessionStorage.INSTANCE.saveBitmap(bitmap, 30, SessionStorage.getRecordImageFile(true, key, order, i));
            frames.add(new VideoRecorder.FrameInfo(i, DURATIONS[i], 0));
        }
        // The FrameInfo list is serialised with Gson into the record's raw config file.
        SessionStorage.writeContent(new Gson().toJson(frames), SessionStorage.getRawConfigFile(true, key, order));
    }

    private File videoFile(int order) {
        return SessionStorage.getRecordVideoFile(false, key, String.valueOf(order));
    }

    /**
     * Polls every 50 ms and fails with "timed out" once 30 seconds have passed.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }
}
