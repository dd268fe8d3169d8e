package com.cyvazo.sdk.smartlook.analytics.frames;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Window;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FrameMetricsTest {

    /**
     * Frame metrics are kept only once tracking has started, which this build's frameworks never
     * start: a window that comes and goes is left with no listener of the SDK's.
     */
    @Test
    public void windowThatComesAndGoesKeepsNoFrameListener() {
        // Gives the files folder 1 << 20 (1,048,576) blocks, all free and available, so the
        // storage check finds room.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        Smartlook.setup("key");
        // Runs what setup posted to the main thread before the activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Window window = controller.get().getWindow();

        // The window is torn down, so any listener added for it should be gone.
        controller.pause().stop().destroy();

        // Removing a listener that was never added throws IllegalArgumentException, so the throw
        // shows none is left.
        assertThrows(IllegalArgumentException.class, () -> window.removeOnFrameMetricsAvailableListener(FrameMetricsListener.INSTANCE));
    }
}
