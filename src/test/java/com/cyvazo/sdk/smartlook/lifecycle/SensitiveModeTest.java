/*
 * Checks that fullscreen sensitive mode is off after setup and recording start, on after
 * startFullscreenSensitiveMode with a colour, and off again after stopFullscreenSensitiveMode.
 */
package com.cyvazo.sdk.smartlook.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensitiveModeTest extends LifecycleTestSupport {

    @Test
    public void fullscreenSensitiveModeTurnsOnAndOff() {
        startActivity();
        // This setup takes no activity argument, even though an activity has already been started.
        Smartlook.setupAndStartRecording("key");
        idle(0);
        assertFalse(Smartlook.isFullscreenSensitiveModeActive());

        Smartlook.startFullscreenSensitiveMode(Color.BLUE);
        assertTrue(Smartlook.isFullscreenSensitiveModeActive());

        Smartlook.stopFullscreenSensitiveMode();
        assertFalse(Smartlook.isFullscreenSensitiveModeActive());
    }
}
