package com.cyvazo.sdk.smartlook.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyvazo.sdk.smartlook.SdkConfig;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Runs the example app under Robolectric, apart from the test suite ({@code mvn -B -Pexample test},
 * see README): a short visit to ExampleActivity, then the main looper is driven past the session
 * timeout and until the SDK's uploads to the recording server are answered. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void visit() throws Exception {
        // Robolectric's file system reports no free space unless told; the SDK records nothing then
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        // setup() takes the activity through create, start and resume, so the SDK's start
        // callbacks have run before the session name is read.
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = app.get();
        // Read now, because both awaitUploads calls look for this session's files after the app
        // has left.
        String session = ServiceLocator.getSessionHandlerStatic().getSessionName();
        System.out.println("[example] started, server " + System.getProperty("sdk.server.0") + ", session " + session);
        play(2);

        tap(activity.send);
        play(1);
        tap(activity.name);
        for (char c : "Ada".toCharArray()) {
            activity.name.append(String.valueOf(c));
            play(1);
        }
        // Stopping the only activity closes the running record and posts the session close,
        // delayed by the session timeout.
        app.pause().stop();
        System.out.println("[example] left the app");
        // As on a device, the answers to what leaving sent land well before the timeout passes
        awaitUploads(session);
        // Advances the main looper's clock past that delay, so the posted close runs; real time
        // does not pass.
        shadowOf(Looper.getMainLooper()).idleFor(SdkConfig.instance.getSessionTimeout() + 1000, TimeUnit.MILLISECONDS);
        System.out.println("[example] session timeout passed");
        awaitUploads(session);
        System.out.println("[example] uploads answered, done");
    }

    /**
     * Runs the main looper, where the SDK's network answers land, until the session holds no
     * events or frames that wait for upload: each is deleted once the server answers.
     */
    private static void awaitUploads(String session) throws InterruptedException {
        File events = SessionStorage.getAnalyticsDir(false, false, session);
        File frames = SessionStorage.getVideoImagesDir(false, false, session);
        // Polls every 50 ms of real time; gives up after 60 s of wall clock.
        for (long end = System.currentTimeMillis() + 60000; holdsFiles(events) || holdsFiles(frames); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("uploads not answered in 60 s: is the recording server running at "
                        + System.getProperty("sdk.server.0") + "?");
            }
            // idle() runs only the tasks due now; it does not move the looper's clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean holdsFiles(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a missing directory or a plain file, which counts as holding
        // nothing.
        for (int i = 0; children != null && i < children.length; i++) {
            // Searches subdirectories too; a tree of empty directories counts as holding nothing.
            if (children[i].isFile() || holdsFiles(children[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the app run for a while: the main looper's clock and the SDK's worker threads.
     */
    private static void play(int seconds) throws InterruptedException {
        // Ten steps per second: each moves the looper clock 100 ms and sleeps 20 ms, so the SDK's
        // worker threads get real time. For example, play(2) is 20 steps, about 0.4 s of real
        // time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // The touch lands 10 px inside the view's top left corner. It is sent to the root, so it
        // passes down the hierarchy as a real touch does. Both events share the same down time;
        // the up comes 50 ms later.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
    }
}
