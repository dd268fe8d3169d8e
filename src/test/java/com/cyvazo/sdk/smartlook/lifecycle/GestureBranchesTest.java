/*
 * Tests the gesture tracking that WindowTouchTracker and PopupTouchTracker attach to a window.
 * Touches are dispatched to the root view, and each GestureEvents callback appends its name to the
 * gestures list, so a whole sequence is checked as one string. A first attach returns 0 and
 * installs the tracking. A second attach on the same window returns 1 and leaves the installed
 * wrapper in place, so one touch still gives one gesture. The tests also cover a move with no
 * preceding down, the slop that separates a tap from a swipe, and a popup's own touch interceptor
 * staying in the path.
 */
package com.cyvazo.sdk.smartlook.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.window.GestureListener;
import com.cyvazo.sdk.smartlook.analytics.interaction.window.popup.PopupTouchTracker;
import com.cyvazo.sdk.smartlook.analytics.window.WindowTouchTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the gesture tracking of every window rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureBranchesTest {

    /**
     * Callback names in arrival order, compared through toString, such as "[tap, swipe, swipe]".
     */
    private final List<String> gestures = new ArrayList<>();
    /**
     * The body is empty, so every WindowCallbacks method keeps its interface default.
     */
    private final GestureListener.WindowCallbacks windowCallbacks = new GestureListener.WindowCallbacks() {
    };
    private final GestureListener.GestureEvents events = new GestureListener.GestureEvents() {
        public void onTap(MultiTouchEvent event) {
            gestures.add("tap");
        }

        public void onSwipe(MultiTouchEvent event) {
            gestures.add("swipe");
        }

        public void onPointerDown(MultiTouchEvent event) {
            gestures.add("down");
        }

        public void onPointerUp(MultiTouchEvent event) {
            gestures.add("up");
        }
    };
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void secondAttachDoesNotWrapTheWindowAgain() {
        Window window = activity.getWindow();
        assertEquals(0, new WindowTouchTracker(window).attach(events, windowCallbacks));
        Window.Callback tracking = window.getCallback();
        assertEquals(1, new WindowTouchTracker(window).attach(events, windowCallbacks));
        // The same callback object shows that the second attach did not wrap the tracking callback
        // again.
        assertSame(tracking, window.getCallback());

        touch(window.getDecorView(), MotionEvent.ACTION_DOWN, 10);
        touch(window.getDecorView(), MotionEvent.ACTION_UP, 10);
        // A single tap entry shows that the events are not reported twice despite the two
        // attaches.
        assertEquals("[tap]", gestures.toString());
    }

    @Test
    public void moveBeforeDownIsIgnoredAndOnlyMovesPastTheSlopMakeASwipe() {
        View decor = activity.getWindow().getDecorView();
        new WindowTouchTracker(activity.getWindow()).attach(events, windowCallbacks);
        // This move arrives with no down first and adds no entry.
        touch(decor, MotionEvent.ACTION_MOVE, 500);
        touch(decor, MotionEvent.ACTION_DOWN, 10);
        // A 2-pixel move, from x 10 to 12, stays within the slop, so the up still yields a tap.
        touch(decor, MotionEvent.ACTION_MOVE, 12);
        touch(decor, MotionEvent.ACTION_UP, 12);
        assertEquals("[tap]", gestures.toString());

        touch(decor, MotionEvent.ACTION_DOWN, 10);
        // A 390-pixel move passes the slop; the expected list shows this gesture adding two swipe
        // entries and no tap.
        touch(decor, MotionEvent.ACTION_MOVE, 400);
        touch(decor, MotionEvent.ACTION_UP, 400);
        assertEquals("[tap, swipe, swipe]", gestures.toString());
    }

    @Test
    public void popupGesturesPassThroughItsInterceptorWrappedOnce() {
        final List<String> intercepted = new ArrayList<>();
        PopupWindow popup = new PopupWindow(new View(activity), 100, 100);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                intercepted.add("touch");
                // Returning false lets each touch continue into the popup's normal dispatch.
                return false;
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        // The first attach returns 0 and the repeat returns 1, as with activity windows.
        assertEquals(0, new PopupTouchTracker(popup).attach(events, windowCallbacks));
        assertEquals(1, new PopupTouchTracker(popup).attach(events, windowCallbacks));

        View popupRoot = popup.getContentView().getRootView();
        touch(popupRoot, MotionEvent.ACTION_DOWN, 10);
        touch(popupRoot, MotionEvent.ACTION_UP, 10);
        assertEquals("[tap]", gestures.toString());
        // Two calls, one each for the down and the up, show that the app's interceptor is still
        // called, and only once per event.
        assertEquals(2, intercepted.size());
    }

    /**
     * The event is at (x, 10), with down time and event time both 0 and no meta state.
     */
    private static void touch(View view, int action, int x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }
}
