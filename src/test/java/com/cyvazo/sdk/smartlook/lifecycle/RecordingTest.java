/*
 * Checks that isRecording is false after setup, true after startRecording and false after
 * stopRecording, and that the session's record counter reads 1 once stopRecording has run.
 */
package com.cyvazo.sdk.smartlook.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends LifecycleTestSupport {

    @Test
    public void startAndStopRecordingSetTheFlagAndStopClosesTheRecord() {
        startActivity();
        Smartlook.setup("key", activity);
        // Idling lets setup's main-looper work finish before the recording flag is read.
        idle(0);
        assertFalse(Smartlook.isRecording());

        Smartlook.startRecording();
        assertTrue(Smartlook.isRecording());

        Smartlook.stopRecording();
        assertFalse(Smartlook.isRecording());
        assertEquals(1, sessions.getRecordCounter());
    }
}
