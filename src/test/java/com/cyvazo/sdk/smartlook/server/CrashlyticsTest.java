/*
 * Checks that with Crashlytics enabled and recording started on a set-up activity, the session's
 * dashboard URL ends up among Crashlytics.values.
 */
package com.cyvazo.sdk.smartlook.server;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.cyvazo.sdk.smartlook.Smartlook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsTest extends ServerTestSupport {

    @Test
    public void enabledCrashlyticsIsGivenTheSessionUrlWhileRecording() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Smartlook.setup(KEY, activity);
        Smartlook.enableCrashlytics(true);
        Smartlook.startRecording();

        // The URL is null until the first record is initialized, so both conditions are polled
        // together.
        await(() -> Smartlook.getDashboardSessionUrl() != null && Crashlytics.values.containsValue(Smartlook.getDashboardSessionUrl()));
    }
}
