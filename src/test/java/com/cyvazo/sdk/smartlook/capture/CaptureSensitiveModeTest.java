/*
 * One green view fills the screen while recording. With sensitive mode on, a frame begun after the
 * switch must be a single colour close to red, and after the mode stops a later frame must show
 * the view's green again.
 */
package com.cyvazo.sdk.smartlook.capture;

import static com.cyvazo.sdk.smartlook.capture.CaptureTestSupport.near;
import static com.cyvazo.sdk.smartlook.capture.CaptureTestSupport.nextFrame;
import static com.cyvazo.sdk.smartlook.capture.CaptureTestSupport.pixelOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Fullscreen sensitive mode hides the whole screen in the stored frames.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureSensitiveModeTest {

    @Test
    public void framesAreOneColourWhileSensitiveModeIsOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        view.setBackgroundColor(Color.GREEN);
        activity.setContentView(view);
        CaptureTestSupport.startRecording(activity);

        Smartlook.startFullscreenSensitiveMode(Color.RED);
        Bitmap frame = nextFrame();
        // getPixels with a stride equal to the width copies the frame row by row into this array.
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        for (int pixel : pixels) {
            // Pixels are compared exactly with the first one; only the colour check below allows
            // for JPEG tolerance.
            assertEquals(pixels[0], pixel);
        }
        assertTrue(near(Color.RED, pixels[0]));

        Smartlook.stopFullscreenSensitiveMode();
        assertTrue(near(Color.GREEN, pixelOf(nextFrame(), view)));
    }
}
