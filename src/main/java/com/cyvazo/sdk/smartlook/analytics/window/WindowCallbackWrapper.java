/*
 * Passes Window.Callback calls through to a wrapped callback given at construction, so a subclass
 * can be set as a window's callback while the window keeps the behaviour of the callback it
 * replaced. When the wrapped callback is null, the methods answer false or null, or do nothing.
 * Touch dispatch differs from the other calls: an exception from the wrapped callback is caught
 * and the same event is handed to it a second time after a pause. The class is abstract and
 * extends TouchGestureDetector, leaving gesture handling to subclasses.
 */
package com.cyvazo.sdk.smartlook.analytics.window;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.Window.Callback;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.cyvazo.sdk.smartlook.analytics.interaction.window.TouchGestureDetector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WindowCallbackWrapper extends TouchGestureDetector implements Window.Callback {

    public final static Companion Companion = new Companion();
    /**
     * May be null and is never reassigned. Each forwarding method copies it to a local, tests it,
     * and falls back to false, null or no action.
     */
    private final Window.Callback wrappedCallback;

    /**
     * Window.Callback
     */

    @Override
    public boolean dispatchKeyEvent(@NotNull KeyEvent event) {
        // With nothing wrapped, the false result reports the key event as unhandled.
        Callback callback = wrappedCallback;
        return callback != null ? callback.dispatchKeyEvent(event) : false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(@NotNull KeyEvent event) {
        Callback callback = wrappedCallback;
        return callback != null ? callback.dispatchKeyShortcutEvent(event) : false;
    }

    @Override
    public boolean dispatchTouchEvent(@NotNull MotionEvent event) {
        // Only Exception is caught, so an Error from the wrapped callback still reaches the
        // window.
        try {
            Callback callback = wrappedCallback;
            return callback != null ? callback.dispatchTouchEvent(event) : false;
        } catch (Exception ignored) {
            // The failure is not passed up; whatever the retry returns is what the window is told
            // about whether the event was consumed.
            return retryTouchDispatch(event);
        }
    }

    @Override
    public boolean dispatchTrackballEvent(@NotNull MotionEvent event) {
        Callback callback = wrappedCallback;
        return callback != null ? callback.dispatchTrackballEvent(event) : false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(@NotNull MotionEvent event) {
        Callback callback = wrappedCallback;
        return callback != null ? callback.dispatchGenericMotionEvent(event) : false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NotNull AccessibilityEvent event) {
        Callback callback = wrappedCallback;
        return callback != null ? callback.dispatchPopulateAccessibilityEvent(event) : false;
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        // A null result tells the window to build its default panel for this feature.
        Callback callback = this.wrappedCallback;
        return callback != null ? callback.onCreatePanelView(featureId) : null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, @NotNull Menu menu) {
        Callback callback = wrappedCallback;
        return callback != null ? callback.onCreatePanelMenu(featureId, menu) : false;
    }

    @Override
    public boolean onPreparePanel(int featureId, @Nullable View view, @NotNull Menu menu) {
        Callback callback = wrappedCallback;
        return callback != null ? callback.onPreparePanel(featureId, view, menu) : false;
    }

    @Override
    public boolean onMenuOpened(int featureId, @Nullable Menu menu) {
        Callback callback = wrappedCallback;
        return callback != null ? callback.onMenuOpened(featureId, menu) : false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, @NotNull MenuItem item) {
        Callback callback = wrappedCallback;
        return callback != null ? callback.onMenuItemSelected(featureId, item) : false;
    }

    @Override
    public void onWindowAttributesChanged(@NotNull WindowManager.LayoutParams attrs) {
        Callback callback = wrappedCallback;
        // Notification callbacks like this one are simply dropped when nothing is wrapped.
        if (callback != null) {
            callback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onContentChanged() {
        Callback callback = wrappedCallback;
        if (callback != null) {
            callback.onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Callback callback = wrappedCallback;
        if (callback != null) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Callback callback = wrappedCallback;
        if (callback != null) {
            callback.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Callback callback = wrappedCallback;
        if (callback != null) {
            callback.onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed(int featureId, @NotNull Menu menu) {
        Callback callback = wrappedCallback;
        if (callback != null) {
            callback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onSearchRequested() {
        Callback callback = wrappedCallback;
        return callback != null ? callback.onSearchRequested() : false;
    }

    public boolean onSearchRequested(@NotNull SearchEvent searchEvent) {
        return false;
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(@NotNull ActionMode.Callback callback) {
        // The ActionMode.Callback argument is handed through unchanged; a null result leaves the
        // window to start the action mode itself.
        final Callback callback2 = wrappedCallback;
        return callback2 != null ? callback2.onWindowStartingActionMode(callback) : null;
    }

    @Nullable
    public ActionMode onWindowStartingActionMode(@NotNull ActionMode.Callback callback, int type) {
        return null;
    }

    @Override
    public void onActionModeStarted(@NotNull ActionMode mode) {
        Callback callback = wrappedCallback;
        if (callback != null) {
            callback.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(@NotNull ActionMode mode) {
        Callback callback = wrappedCallback;
        if (callback != null) {
            callback.onActionModeFinished(mode);
        }
    }

    // Retries the touch dispatch once after a short pause when the wrapped callback threw.
    private boolean retryTouchDispatch(MotionEvent event) {
        try {
            // The pause blocks whichever thread delivered the touch for 150 ms before the second
            // attempt.
            Thread.sleep(150L);
            Callback callback = wrappedCallback;
            // An exception from this second call is not caught and propagates out of
            // dispatchTouchEvent.
            return callback != null ? callback.dispatchTouchEvent(event) : false;
        } catch (InterruptedException ignored) {
            // An interrupt during the pause abandons the retry and reports the event as not
            // consumed.
            return false;
        }
    }

    /**
     * Pass the window's current callback here so its handling continues behind the wrapper. A null
     * value makes each forwarding method do nothing or answer false or null.
     */
    public WindowCallbackWrapper(@Nullable Window.Callback wrappedCallback) {
        this.wrappedCallback = wrappedCallback;
    }

    public static final class Companion {

        private Companion() {
        }

    }
}
