/*
 * Five views, each full width and 80 px high, are stacked in one vertical column so that each has
 * its own centre. Masking rules are registered, recording starts, and one stored frame is sampled
 * at each view's centre.
 */
package com.cyvazo.sdk.smartlook.capture;

import static com.cyvazo.sdk.smartlook.capture.CaptureTestSupport.near;
import static com.cyvazo.sdk.smartlook.capture.CaptureTestSupport.nextFrame;
import static com.cyvazo.sdk.smartlook.capture.CaptureTestSupport.pixelOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Frames stored while recording, masked as the app asked.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureMaskingTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout layout = new LinearLayout(activity);

    /**
     * Sets the background that the frame should show when the view is not masked, and adds the
     * view below those already in the layout.
     */
    private <T extends View> T add(T view, int color) {
        view.setBackgroundColor(color);
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
        return view;
    }

    @Test
    public void blacklistedViewsAndClassesAreMaskedAndWhitelistedViewsShown() throws Exception {
        layout.setOrientation(LinearLayout.VERTICAL);
        View blacklisted = add(new View(activity), Color.GREEN);
        EditText whitelisted = add(new EditText(activity), Color.BLUE);
        EditText edit = add(new EditText(activity), Color.BLUE);
        ImageView image = add(new ImageView(activity), Color.YELLOW);
        ImageView otherImage = add(new ImageView(activity), Color.YELLOW);
        activity.setContentView(layout);
        // Rules are set before recording starts, so the first frames already follow them.
        Smartlook.setBlacklistedItemsColor(Color.MAGENTA);
        Smartlook.registerBlacklistedView(blacklisted);
        Smartlook.registerWhitelistedView(whitelisted);
        Smartlook.registerBlacklistedClass(ImageView.class);

        CaptureTestSupport.startRecording(activity);
        Bitmap frame = nextFrame();

        assertTrue(near(Color.MAGENTA, pixelOf(frame, blacklisted)));
        assertTrue(near(Color.BLUE, pixelOf(frame, whitelisted)));
        // edit carries no rule of its own yet is expected masked, while the same kind of view
        // registered as whitelisted is expected shown.
        assertTrue(near(Color.MAGENTA, pixelOf(frame, edit)));
        assertTrue(near(Color.MAGENTA, pixelOf(frame, image)));
        // The class rule masks every ImageView, not just one registered instance.
        assertTrue(near(Color.MAGENTA, pixelOf(frame, otherImage)));
    }
}
