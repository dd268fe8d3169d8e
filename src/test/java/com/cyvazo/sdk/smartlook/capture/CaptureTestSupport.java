package com.cyvazo.sdk.smartlook.capture;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts recording as an app does and reads the frames that capture stores.
 */
final class CaptureTestSupport {

    private CaptureTestSupport() {
    }

    /**
     * Sets up the SDK with the activity, once a process, and starts recording.
     */
    static void startRecording(Activity activity) throws Exception {
        ShadowStatFs.registerStats(SessionStorage.BASE_PATH, 100000, 100000, 100000);
        Smartlook.setup("capture-key", activity);
        Smartlook.startRecording();
        await(() -> frameCount() > 0);
    }

    /**
     * Runs the main looper, which draws the frames, until the condition holds.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline && !condition.call()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static File recordFolder() {
        SessionManager sessions = ServiceLocator.getSessionHandlerStatic();
        return SessionStorage.getVideoImagesDir(false, false, sessions.getSessionName(), String.valueOf(sessions.getRecordCounter()));
    }

    static int frameCount() {
        if (!ServiceLocator.getSessionHandlerStatic().hasSession()) {
            return 0;
        }
        String[] names = recordFolder().list();
        int count = 0;
        for (int i = 0; names != null && i < names.length; i++) {
            count += names[i].endsWith(".jpg") ? 1 : 0;
        }
        return count;
    }

    /**
     * A frame begun after this call: the second one stored since, complete once a third is.
     */
    static Bitmap nextFrame() throws Exception {
        final long start = System.currentTimeMillis();
        final List<File> frames = new ArrayList<>();
        await(() -> {
            frames.clear();
            for (File file : recordFolder().listFiles()) {
                if (file.getName().endsWith(".jpg") && file.lastModified() >= start) {
                    frames.add(file);
                }
            }
            return frames.size() > 2;
        });
        frames.sort(Comparator.comparingLong(File::lastModified));
        byte[] jpeg = Files.readAllBytes(frames.get(1).toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * The frame's pixel at the centre of the view, the frame being the screen scaled down.
     */
    static int pixelOf(Bitmap frame, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        View screen = view.getRootView();
        return frame.getPixel((location[0] + view.getWidth() / 2) * frame.getWidth() / screen.getWidth(),
                (location[1] + view.getHeight() / 2) * frame.getHeight() / screen.getHeight());
    }

    /**
     * JPEG at quality 30 keeps colours only roughly.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 60 && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }
}
