package com.cyvazo.sdk.smartlook.analytics.capture;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.cyvazo.sdk.smartlook.SdkConfig;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.activity.ActivityLifecycleAdapter;
import com.cyvazo.sdk.smartlook.analytics.activity.ScreenNames;
import com.cyvazo.sdk.smartlook.analytics.activity.TouchHighlighter;
import com.cyvazo.sdk.smartlook.analytics.frames.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.Selector;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.TouchPoint;
import com.cyvazo.sdk.smartlook.analytics.interaction.window.GestureListener;
import com.cyvazo.sdk.smartlook.analytics.interaction.window.WindowAdapterFactory;
import com.cyvazo.sdk.smartlook.analytics.internal.model.KeyboardEvent;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.AppContextHelper;
import com.cyvazo.sdk.smartlook.util.ReflectionHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The screen lifecycle handler that ServiceLocator hands out: it follows the app's activities,
 * holds the recording flag and the fullscreen sensitive mode state, and knows the display size.
 * It starts the session after setup and joins each started activity to the session: its screen
 * events, gestures, focus, keyboard, orientation and capture. All of it runs on the main thread.
 */
public final class DisplayPointProvider {

    /**
     * Set while recording is wanted; SmartlookBase.isRecording reads it together with the session.
     */
    private final AtomicBoolean recordingFlag = new AtomicBoolean(false);

    /**
     * Fullscreen sensitive mode. Read both as the enabled flag and as the locked flag, while it is
     * set VideoRecorder stores the filled frame instead of reading any view.
     */
    private final AtomicBoolean locked = new AtomicBoolean(false);

    /**
     * Runnables posted here always run on the main thread, whatever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The activities started and not yet stopped; weak, so a destroyed activity drops out.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private boolean registered;

    /**
     * Posted when the last activity stops; an activity that starts before it runs removes it.
     */
    private final Runnable closeSessionTask = new Runnable() {
        @Override
        public void run() {
            SessionManager sessionHandler = ServiceLocator.getSessionHandlerStatic();
            if (sessionHandler.hasSession()) {
                // A session already closed, or never started, is left alone.
                sessionHandler.closeSession(false);
            }
        }
    };

    /**
     * The app's resumed activity, read from the activity records of the app's ActivityThread.
     * Callers catch a failure and go on without an activity.
     */
    @Nullable
    public final Activity findResumedActivity() throws Exception {
        Object activityThread = ReflectionHelper.getStaticValue("android.app.ActivityThread", "currentActivityThread", Object.class);
        Map<?, ?> records = (Map<?, ?>) ReflectionHelper.getFieldValue("mActivities", activityThread);
        for (Object record : records.values()) {
            // The first record not paused is returned.
            if (!(Boolean) ReflectionHelper.getFieldValue("paused", record)) {
                return (Activity) ReflectionHelper.getFieldValue("activity", record);
            }
        }
        return null;
    }

    /**
     * The activity's own start has already passed, so it is handled as started once the session
     * starts.
     */
    public final void startWithActivity(@NotNull final Activity activity) {
        // Registering first means this activity's stop is seen even though its start has passed.
        // Posting lets setup return before isSetupDone is checked.
        register();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onActivityStarted(activity);
            }
        });
    }

    /**
     * Setup stores the key after this call, so the session starts from the main looper, once
     * setup has returned.
     */
    public final void startWithoutActivity() {
        register();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startSession();
            }
        });
    }

    public final void startRecording() {
        recordingFlag.set(true);
        Activity activity = currentActivity.get();
        // Only an activity still started gets capture now. Otherwise the flag starts capture at
        // the next activity start.
        if (activity != null && startedActivities.contains(activity)) {
            startCapture(activity);
        }
    }

    /**
     * Closes the running record, which is saved and handed to rendering.
     */
    public final void stopRecording() {
        SessionManager sessionHandler = ServiceLocator.getSessionHandlerStatic();
        // getAndSet makes a second stop do nothing.
        if (recordingFlag.getAndSet(false) && sessionHandler.hasSession()) {
            ServiceLocator.getVideoCaptureHandlerStatic().stopVideoCaptureAndCreateVideo(false, sessionHandler.getSessionName(), false);
        }
    }

    @NotNull
    public final AtomicBoolean getRecordingFlag() {
        return recordingFlag;
    }

    @NotNull
    public final AtomicBoolean getEnabledFlag() {
        return locked;
    }

    @NotNull
    public final AtomicBoolean getLocked() {
        return locked;
    }

    /**
     * Turns fullscreen sensitive mode on, after SmartlookBase.setColor has stored the filled frame.
     */
    public final void startFullscreenSensitiveMode() {
        locked.set(true);
    }

    /**
     * Ends fullscreen sensitive mode, so frames show the screen again.
     */
    public final void stopFullscreenSensitiveMode() {
        locked.set(false);
    }

    /**
     * The display size that FrameMasker.computeMaxVideoSize scales the video to.
     */
    @Nullable
    public final Point getPoint() {
        Point point = new Point();
        ((WindowManager) AppContextHelper.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * Registers the lifecycle and configuration callbacks on the application once.
     */
    private void register() {
        if (registered) {
            return;
        }
        // Set before registering, so a second start does not add the callbacks twice.
        registered = true;
        Application application = (Application) AppContextHelper.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(@NotNull Activity activity) {
                DisplayPointProvider.this.onActivityStarted(activity);
            }

            @Override
            public void onActivityStopped(@NotNull Activity activity) {
                DisplayPointProvider.this.onActivityStopped(activity);
            }
        });
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NotNull Configuration newConfig) {
                Activity activity = currentActivity.get();
                if (activity != null) {
                    // currentActivity is never cleared on stop, so this may track an activity that
                    // is no longer started.
                    ServiceLocator.getSessionHandlerStatic().trackActivityOrientation(activity);
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    /**
     * Starts the session unless setup has not finished; a live session is kept.
     */
    private void startSession() {
        if (ServiceLocator.getSmartlookApiStatic().isSetupDone()) {
            ServiceLocator.getSessionHandlerStatic().startSession();
        }
    }

    /**
     * Nothing is tracked before setup has finished; an activity already started is not handled
     * twice.
     */
    private void onActivityStarted(Activity activity) {
        // add returns false for an activity already in the set. This way the posted start from
        // startWithActivity and the lifecycle callback for the same activity are handled once.
        if (!ServiceLocator.getSmartlookApiStatic().isSetupDone() || !startedActivities.add(activity)) {
            return;
        }
        // An activity starting within the session timeout cancels the pending close, so the
        // session goes on.
        mainHandler.removeCallbacks(closeSessionTask);
        currentActivity = new WeakReference<>(activity);
        ServiceLocator.getSessionHandlerStatic().startSession();
        ServiceLocator.getSessionHandlerStatic().trackActivityStart(activity);
        FrameMetricsCollector.INSTANCE.startTracking(activity);
        trackGestures(activity);
        if (recordingFlag.get()) {
            startCapture(activity);
        }
        ServiceLocator.getCacheHandlerStatic().scanCachedSessions();
    }

    /**
     * When no activity is left started, the running record is closed, and the session is closed
     * once the session timeout passes without an activity starting again.
     */
    private void onActivityStopped(Activity activity) {
        SessionManager sessionHandler = ServiceLocator.getSessionHandlerStatic();
        sessionHandler.logActivityEvent(activity, "stop");
        // Only an activity counted as started here counts. An activity started before setup
        // finished is never added, so its stop does not close anything.
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
            if (recordingFlag.get() && sessionHandler.hasSession()) {
                ServiceLocator.getVideoCaptureHandlerStatic().stopVideoCaptureAndCreateVideo(false, sessionHandler.getSessionName(), false);
            }
            // Posted after the record is closed. Any activity start before the delay ends removes
            // it.
            mainHandler.postDelayed(closeSessionTask, SdkConfig.instance.getSessionTimeout());
        }
    }

    private void startCapture(Activity activity) {
        VideoRecorder videoRecorder = ServiceLocator.getVideoCaptureHandlerStatic();
        videoRecorder.setScreenName(ScreenNames.getActivityName(activity));
        videoRecorder.scheduleStartRecording(false);
    }

    /**
     * Wraps the activity's window; its focus and keyboard are tracked from the first wrap on.
     */
    private void trackGestures(Activity activity) {
        WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        for (GestureListener listener : WindowAdapterFactory.INSTANCE.wrapWindows(Collections.singletonList(activity.getWindow()))) {
            if (listener != null && listener.attach(new ActivityGestures(weakActivity), new FrameTrackingCallbacks()) == 0) {
                trackViewTree(weakActivity, activity.getWindow().getDecorView());
            }
        }
    }

    private void trackViewTree(final WeakReference<Activity> weakActivity, final View rootView) {
        final SessionManager sessionHandler = ServiceLocator.getSessionHandlerStatic();
        rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // The selectors may be null, and then that side of the change is not recorded.
                Selector exit = oldFocus != null ? TouchHighlighter.INSTANCE.selectFocusExit(oldFocus, weakActivity) : null;
                if (exit != null) {
                    sessionHandler.onFocusLost(exit);
                }
                Selector start = newFocus != null ? TouchHighlighter.INSTANCE.selectFocusStart(newFocus, weakActivity) : null;
                if (start != null) {
                    sessionHandler.onFocusGained(start);
                }
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardVisible;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                // The soft keyboard covers the bottom of the window: shown once it hides more
                // than 15 % of the window's height
                boolean visible = rootView.getHeight() - visibleFrame.bottom > rootView.getHeight() * 0.15f;
                if (visible != keyboardVisible) {
                    keyboardVisible = visible;
                    sessionHandler.addKeyboardEvent(new KeyboardEvent(System.currentTimeMillis(), visible));
                }
            }
        });
    }

    /**
     * Every gesture of an activity's window goes into the session's record; a tap also selects
     * the view under it.
     */
    private static final class ActivityGestures implements GestureListener.GestureEvents {

        private final WeakReference<Activity> weakActivity;

        ActivityGestures(WeakReference<Activity> weakActivity) {
            this.weakActivity = weakActivity;
        }

        @Override
        public void onTap(@NotNull MultiTouchEvent event) {
            ServiceLocator.getSessionHandlerStatic().addMultitouchEvent(event);
            Activity activity = weakActivity.get();
            // The tap is recorded even after the activity is gone; only selecting a view needs the
            // activity.
            if (activity == null || event.getTouches().isEmpty()) {
                return;
            }
            // Only the first touch picks the view.
            TouchPoint touch = event.getTouches().get(0);
            Selector selector = TouchHighlighter.INSTANCE.selectAtTouch(weakActivity, ScreenNames.getRootView(activity), touch);
            if (selector != null) {
                ServiceLocator.getSessionHandlerStatic().addSelector(selector);
                ServiceLocator.getTrackerStatic().trackSelectorEvent("click", selector);
            }
        }

        @Override
        public void onSwipe(@NotNull MultiTouchEvent event) {
            ServiceLocator.getSessionHandlerStatic().addMultitouchEvent(event);
        }

        @Override
        public void onPointerDown(@NotNull MultiTouchEvent event) {
            ServiceLocator.getSessionHandlerStatic().addMultitouchEvent(event);
        }

        @Override
        public void onPointerUp(@NotNull MultiTouchEvent event) {
            ServiceLocator.getSessionHandlerStatic().addMultitouchEvent(event);
        }
    }

    /**
     * A window attached or detached joins or leaves the frame metrics.
     */
    private static final class FrameTrackingCallbacks extends GestureListener.WindowCallbacks {

        @Override
        public void onWindowStart(@NotNull Window window) {
            super.onWindowStart(window);
            FrameMetricsCollector.INSTANCE.startTrackingWindows(Collections.<Object>singletonList(window));
        }

        @Override
        public void onWindowStop(@NotNull Window window) {
            super.onWindowStop(window);
            FrameMetricsCollector.INSTANCE.detachListener(window);
        }
    }
}
