/*
 * Runs the SDK end to end on an activity holding a Button and an EditText. The test taps the
 * button through the decor view, moves focus to the edit text and rotates the display. It then
 * reads the saved session record and expects one multitouch, a Button click selector followed by
 * an EditText focus_start selector, and the new orientation. With selector debugging on, the tap
 * also shows a popup over the activity.
 */
package com.cyvazo.sdk.smartlook.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvazo.sdk.smartlook.Smartlook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class GesturesTest extends LifecycleTestSupport {

    @Test
    public void tapFocusAndOrientationChangesGoIntoTheSessionsRecord() throws Exception {
        startActivity();
        LinearLayout layout = new LinearLayout(activity);
        Button button = new Button(activity);
        EditText editText = new EditText(activity);
        layout.addView(button, 200, 100);
        layout.addView(editText, 200, 100);
        activity.setContentView(layout);
        // Setup comes after setContentView, so the views to be tapped and focused are already in
        // the hierarchy.
        Smartlook.setup("key", activity);
        Smartlook.debugSelectors(true);
        // Zero seconds runs the main looper's pending tasks without moving the clock forward.
        idle(0);

        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The point is 10 pixels right and down from the button's top-left corner on screen,
        // dispatched at the decor view so that it passes through the window's touch tracking.
        tap(activity.getWindow().getDecorView(), at[0] + 10, at[1] + 10);
        editText.requestFocus();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The rotation only reaches the SDK once the configuration change is delivered to the
        // application.
        RuntimeEnvironment.getApplication().onConfigurationChanged(activity.getResources().getConfiguration());

        JSONObject record = savedRecord();
        assertEquals(1, record.getJSONArray("multitouches").length());
        JSONArray selectors = record.getJSONArray("selectors");
        assertEquals("Button click", selectors.getJSONObject(0).getString("selectorName") + " " + selectors.getJSONObject(0).getString("type"));
        assertEquals("EditText focus_start", selectors.getJSONObject(1).getString("selectorName") + " " + selectors.getJSONObject(1).getString("type"));
        // Index 1 is the second orientation entry, after the first one; Surface.ROTATION_90 has
        // the value 1.
        assertEquals(1, record.getJSONArray("orientation_events").getJSONObject(1).getInt("orientation"));
        // debugSelectors draws the tap's selector over the activity
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * The down is at time 0 and the up at 10 ms, at the same point, so the finger does not move.
     */
    static void tap(View window, int x, int y) {
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
