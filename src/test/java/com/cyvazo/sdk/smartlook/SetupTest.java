/*
 * Both setup entry points are called with an empty key; the SDK must then be neither set up nor
 * recording, and its preferences file must hold no entry at all.
 */
package com.cyvazo.sdk.smartlook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Test
    public void emptyKeyLeavesSdkNotSetUpAndStoresNothing() {
        Smartlook.setupAndStartRecording("");
        Smartlook.setup("");

        assertFalse(ServiceLocator.getSmartlookApiStatic().isSetUp());
        assertFalse(Smartlook.isRecording());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SMART_LOOK_SDK", 0).getAll().isEmpty());
    }
}
