/*
 * Checks that an install referrer broadcast and Smartlook.setReferrer each send a rec/update/
 * request carrying referer and referer_source. For the broadcast, the source is the installer
 * package when one is set and empty when none is.
 */
package com.cyvazo.sdk.smartlook.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest extends ServerTestSupport {

    @Test
    public void installReferrerBroadcastAndSetReferrerGoOutWithTheNextUpload() throws Exception {
        setUpSdk();
        Application app = RuntimeEnvironment.getApplication();
        // Installed without a store: there is no installer, and the source goes out empty
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=web"));
        // Runs the main looper so that the queued broadcast is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // The update is expected to go out with the next upload, so one is forced by passing the
        // event cap.
        batchPastCap();
        JSONObject update = read(awaitStored("update", 1)).getJSONObject("body");
        assertEquals("utm_source=web", update.getString("referer"));
        assertEquals("", update.getString("referer_source"));

        // With the store now named as installer, the next update should carry it as
        // referer_source.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=mail"));
        shadowOf(Looper.getMainLooper()).idle();
        batchPastCap();
        update = read(awaitStored("update", 2)).getJSONObject("body");
        assertEquals("utm_source=mail", update.getString("referer"));
        assertEquals("com.android.vending", update.getString("referer_source"));
        // The update also carries the current session id.
        assertEquals(ServiceLocator.getSessionHandlerStatic().getSessionId(), update.getString("sid"));

        // Set directly, both values go out exactly as given.
        Smartlook.setReferrer("campaign-2", "partner");
        batchPastCap();
        update = read(awaitStored("update", 3)).getJSONObject("body");
        assertEquals("campaign-2", update.getString("referer"));
        assertEquals("partner", update.getString("referer_source"));
    }
}
