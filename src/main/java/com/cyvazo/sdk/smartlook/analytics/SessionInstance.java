/*
 * Holds one session's in-memory event buffers (screen views, selectors, keyboard, multitouch,
 * orientation) together with its server check response and its per-record init responses. Callers
 * add events through the add and log methods, and save() writes the buffers as a numbered record
 * file and increments recordCounter. Unless the session is ending, save() then starts fresh
 * buffers that keep only the last orientation. The saving flag makes the add methods drop events
 * while the metrics snapshot is built. Server replies come in through setCheckResponse and
 * addSessionResponse, which persist them and trigger requests for the next record index that has
 * no response.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.activity.ScreenNames;
import com.cyvazo.sdk.smartlook.analytics.rendering.FeatureConfig;
import com.cyvazo.sdk.smartlook.analytics.frames.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.analytics.internal.model.ActiveViewEvent;
import com.cyvazo.sdk.smartlook.analytics.internal.model.KeyboardEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.internal.model.OrientationEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.Selector;
import com.cyvazo.sdk.smartlook.analytics.internal.model.SessionMetrics;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.JsonFormatter;
import com.cyvazo.sdk.smartlook.util.LogHelper;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SaltGenerator;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class SessionInstance {

    private static final String TAG = SessionInstance.class.getSimpleName();
    /**
     * Event buffers for the record now being collected; save(false) replaces them with new lists
     * instead of clearing them.
     */
    private ArrayList<ActiveViewEvent> activeViews = new ArrayList<>();
    private ArrayList<Selector> selectors = new ArrayList<>();
    private ArrayList<KeyboardEvent> keyboardEvents = new ArrayList<>();
    private ArrayList<MultiTouchEvent> multitouchEvents = new ArrayList<>();
    private ArrayList<OrientationEvent> orientationEvents = new ArrayList<>();
    /**
     * Weak so that holding the session does not keep the Activity reachable; set by startActivity.
     */
    private WeakReference<Activity> weakActivity = null;
    /**
     * Random salt that keys this session's storage files and its entry in SessionManager's
     * archive.
     */
    private String sessionName;
    /**
     * Zero means initialize() has not run yet; each non-final save resets it to the save time.
     */
    private long startTime = 0;
    /**
     * Only the first setVideoStart after a reset is kept.
     */
    private long videoStart = 0;
    /**
     * Shared by every selector, so focus is timed from the most recent onFocusGained only.
     */
    private long focusStart = 0;
    private CheckResponse permissions;
    /**
     * Keyed by record index as a decimal string, e.g. "0", "1".
     */
    private HashMap<String, InitResponse> sessionResponses = new HashMap<>();
    /**
     * Sid of the most recently added response, whatever its index.
     */
    private String sessionId = null;
    private boolean closing = false;
    /**
     * Index of the record being collected, which equals the number of records already saved.
     */
    private int recordCounter = 0;
    private boolean backgroundSession = false;
    /**
     * Start timestamp per event name, used to turn a later action on the same name into a
     * duration.
     */
    private HashMap<String, Long> startTimes = new HashMap<String, Long>();
    private AtomicBoolean saving = new AtomicBoolean(false);

    /**
     * The background flag is only stored and reported by isBackgroundSession.
     */
    public SessionInstance(boolean isBackgroundSession) {
        sessionName = SaltGenerator.generateSalt();
        backgroundSession = isBackgroundSession;
    }

    public void initialize() {
        long time = System.currentTimeMillis();
        // Runs once: later calls see a non-zero startTime and do nothing, including after
        // save(false) resets it.
        if (startTime == 0) {
            Logger.debug(TAG, "First start setup");
            ServiceLocator
                    .getRecorderApiHandlerStatic()
                    .requestSession(false);
            startTimes = new HashMap<>();
            startTime = time;
        }
    }

    public void startActivity(Activity activity) {
        // The start event is logged before the activity reference and orientation are recorded.
        logEvent(ScreenNames.getActivityName(activity), "activity", "start");

        this.weakActivity = new WeakReference<>(activity);

        addOrientation(activity, System.currentTimeMillis());
    }

    /**
     * Unlike the add methods, this is not blocked by the saving flag and also reports the event to
     * the tracker.
     */
    public void logEvent(@NotNull String event, String type, String action) {
        long time = System.currentTimeMillis();
        long duration = calculateDuration(time, event, action);
        // Start entries are never removed, so a second "stop" on the same name is measured from
        // the same start.
        if (action.equals("start")) {
            startTimes.put(event, time);
        }
        ActiveViewEvent activeViewEvent = new ActiveViewEvent(time, event, type, action, duration);
        activeViews.add(activeViewEvent);

        ServiceLocator.getTrackerStatic().trackScreenView(activeViewEvent.getId(), event, duration, type, action);
    }

    /**
     * Returns -1 for "start" actions and for events with no recorded start. Example: start at
     * 1000, stop at 4500 gives 3500.
     */
    private long calculateDuration(Long time, String event, String action) {
        if (action.equals("start")) {
            return -1;
        }

        long start = 0;
        try {
            // A missing entry unboxes null and throws, which the catch turns into start staying 0.
            start = startTimes.get(event);
        } catch (NullPointerException ignored) {
            // activity wasn't started during session
        }

        long duration = -1;
        if (start != 0) {
            duration = time - start;
        }
        return duration;
    }

    /**
     * Stores rotation as a code: 90° gives 1, 270° gives 3, and 0°, 180° and any other value give
     * 0.
     */
    public void addOrientation(Activity activity, long time) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();

        // upside-down portrait is recorded as portrait
        int orientation = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                orientation = 1;
                break;
            case Surface.ROTATION_270:
                orientation = 3;
                break;
            case Surface.ROTATION_180:
                orientation = 0;
                break;
            case Surface.ROTATION_0:
                orientation = 0;
                break;
        }

        // Appends only when the code differs from the last entry, so the list holds transitions.
        // Two ROTATION_90 calls in a row add a single code-1 event.
        if (!saving.get() && (orientationEvents.isEmpty() || orientationEvents.get(orientationEvents.size() - 1).getOrientation() != orientation)) {
            orientationEvents.add(new OrientationEvent(time, orientation));
        }
    }

    public void addSelector(Selector selector) {
        if (!saving.get()) {
            selectors.add(selector);
        }
    }

    public void onFocusGained(Selector selector) {
        if (!saving.get()) {
            focusStart = System.currentTimeMillis();
            Logger.debug("FocusSelector", "Focus gained: " + LogHelper.describe(selector));
            selectors.add(selector);
        }
    }

    public void onFocusLost(Selector selector) {
        if (!saving.get()) {
            // With no earlier onFocusGained, focusStart is still 0 and the duration is measured
            // from that.
            selector.setDuration(System.currentTimeMillis() - focusStart);
            Logger.debug("FocusSelector", "Focus lost: " + LogHelper.describe(selector));
            // The same selector is added a second time, now carrying its duration.
            selectors.add(selector);
            ServiceLocator.getTrackerStatic().trackSelectorEvent("focus", selector);
        }
    }

    public void addMultitouchEvent(MultiTouchEvent event) {
        if (!saving.get()) {
            multitouchEvents.add(event);
        }
    }

    public void addKeyboardEvent(KeyboardEvent event) {
        if (!saving.get()) {
            keyboardEvents.add(event);
        }
    }

    /**
     * Needs at least one orientation event, because an empty list makes get(-1) throw. Converts
     * the code to degrees, e.g. 3 gives 270; code 2 maps to 180 but addOrientation never stores
     * it.
     */
    public int getCurrentOrientation() {
        int orientation = orientationEvents.get(orientationEvents.size() - 1).getOrientation();
        switch (orientation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
        }
        return 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSessionName() {
        return sessionName;
    }

    /**
     * Requires that startActivity ran and that the activity and its decor view still exist;
     * otherwise this dereferences null.
     */
    public View getRootView() {
        View decorView = weakActivity.get().getWindow().peekDecorView();
        return decorView.getRootView();
    }

    public Activity getActivity() {
        if (weakActivity == null) {
            return null;
        }
        return weakActivity.get();
    }

    public void setVideoStart(long time) {
        if (videoStart == 0) {
            videoStart = time;
        }
    }

    public void save(boolean endSession) {
        // While the flag is set, the add methods discard incoming events so the lists stay stable
        // as SessionMetrics is built.
        saving.set(true);

        Gson gson = new Gson();
        SessionMetrics sessionMetrics = new SessionMetrics(multitouchEvents, selectors, activeViews, orientationEvents, keyboardEvents, startTime, sessionName, recordCounter, videoStart);
        saving.set(false);

        Logger.debug("SessionFrameMetrics", FrameMetricsCollector.takeSnapshot().toString());
        // The record file is chosen by name and counter before the increment. The first save
        // writes record 0 and leaves the counter at 1.
        File file = SessionStorage.getSessionRecordFile(true, sessionName, recordCounter);
        String serialized = gson.toJson(sessionMetrics);

        SessionStorage.writeContent(serialized, file);
        Logger.debug(TAG, String.format("Saving session to path=[%s]", file.getPath()));
        Logger.debug(TAG, "Serialized data:\n" + JsonFormatter.format(serialized));
        recordCounter++;

        if (endSession) {
            // A final save keeps the buffers and only marks the session as closing, which
            // SessionManager reports as unsaved.
            closing = true;
        } else {
            // The range scanned now also covers the index just opened.
            if (permissions != null) requestMissingResponse();

            startTime = System.currentTimeMillis();
            videoStart = 0;
            activeViews = new ArrayList<>();
            selectors = new ArrayList<>();
            keyboardEvents = new ArrayList<>();
            multitouchEvents = new ArrayList<>();
            // The last orientation is restamped to the new start time so the next record begins
            // with a known orientation and getCurrentOrientation keeps working.
            if (orientationEvents.size() > 0) {
                OrientationEvent orientation = orientationEvents.get(orientationEvents.size() - 1);
                orientationEvents = new ArrayList<>();
                orientation.setTime(startTime);
                orientationEvents.add(orientation);
            }
        }
    }

    public boolean isClosing() {
        return closing;
    }

    public void sync(String order) {
        // Without a check response the whole session is requested again; otherwise only one
        // missing record response is requested.
        if (permissions == null) {
            ServiceLocator.getRecorderApiHandlerStatic().requestSession(false);
        } else {
            requestMissingResponse();
        }
    }

    // Requests the init response for the first record index that has none yet.
    private void requestMissingResponse() {
        // Scans 0 to recordCounter inclusive and requests at most one index per call.
        // addSessionResponse calls back here, so the missing indexes are filled one by one. With
        // responses "0" and "2" and counter 2, this requests "1".
        for (int i = 0; i <= recordCounter; i++) {
            String index = String.valueOf(i);
            if (sessionResponses.get(index) == null) {
                ServiceLocator.getRecorderApiHandlerStatic().requestRecording(false, index);
                break;
            }
        }
    }

    public void setCheckResponse(@NonNull CheckResponse checkResponse) {
        permissions = checkResponse;
        // Persisted before permissions are applied. A disallowed analytics flag then clears the
        // tracker session.
        SessionStorage.writeContent(new Gson().toJson(checkResponse), SessionStorage.getSessionInitInfoFile(true, sessionName));
        applyAnalyticsPermission();
    }

    public CheckResponse getPermissions() {
        return permissions;
    }

    public void addSessionResponse(@NonNull InitResponse sessionResponse, String index) {
        sessionResponses.put(index, sessionResponse);
        sessionId = sessionResponse.getSid();

        SessionStorage.writeContent(new Gson().toJson(sessionResponse), SessionStorage.getSessionRecordingInfoFile(true, sessionName, index));
        // Uploads only records that were already saved (index below the counter) and that have a
        // duration file. A non-numeric index makes Integer.valueOf throw.
        if (Integer.valueOf(index) < recordCounter && SessionStorage.readContent(SessionStorage.getDurationFile(false, sessionName, index)) != null) {
            ServiceLocator.getUploadApiHandlerStatic().uploadRecording(sessionName, false, index);
        }

        requestMissingResponse();
    }

    public InitResponse getSessionResponse(String index) {
        return sessionResponses.get(index);
    }

    public String getSessionId() {
        return sessionId;
    }

    private void applyRecordingPermission() {
        if (!isRecordingAllowed()) {
            ServiceLocator.getScreenLifecycleHandlerStatic().stopRecording();
            ServiceLocator.getVideoCaptureHandlerStatic().cancelVideoCapture();
            ServiceLocator.getVideoCaptureHandlerStatic().deleteSessionFiles(sessionName);
        }
    }

    private void applyAnalyticsPermission() {
        if (!isAnalyticsAllowed()) {
            ServiceLocator.getTrackerStatic().clearSession();
        }
    }

    public boolean isRecordingAllowed() {
        boolean isRecordingAllowed = true;
        if (permissions != null) {
            isRecordingAllowed = permissions.isRecordingAllowed();
        }
        // Without permissions recording defaults to allowed, but it also needs API 18 or newer,
        // enough storage, and feature 1 to be configured.
        if (isRecordingAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && SessionStorage.hasEnoughStorage()) {
            return FeatureConfig.getFeature(1) != null;
        }
        return false;
    }

    public boolean isAnalyticsAllowed() {
        // Defaults to allowed until a check response arrives, but needs enough storage in either
        // case.
        boolean isAnalyticsAllowed = true;
        if (permissions != null) {
            isAnalyticsAllowed = permissions.isAnalyticsAllowed();
        }
        return isAnalyticsAllowed && SessionStorage.hasEnoughStorage();
    }

    public boolean hasCurrentResponse() {
        // Stays false until the check response arrives, even if init responses are already stored.
        if (permissions == null) {
            return false;
        }
        return sessionResponses.get(String.valueOf(recordCounter)) != null;
    }

    public boolean hasResponseAt(int index) {
        if (permissions == null) {
            return false;
        }
        return sessionResponses.get(String.valueOf(index)) != null;
    }

    public boolean hasResponseFor(String index) {
        if (permissions == null) {
            return false;
        }

        return sessionResponses.get(index) != null;
    }

    public boolean isRecordingAt(int index) {
        return hasResponseAt(index) && isRecordingAllowed();
    }

    public boolean isAnalyticsAt(int index) {
        // True for a record that has a response while recording is currently disallowed. Both
        // checks use the current permissions, not state saved per record.
        return hasResponseAt(index) && !isRecordingAllowed();
    }

    public int getRecordCounter() {
        return recordCounter;
    }

    public boolean isBackgroundSession() {
        return backgroundSession;
    }

    @Override
    public String toString() {
        return "SessionInstance{" +
                "activeViews=" + activeViews +
                ", selectors=" + selectors +
                ", keyboard_events" + keyboardEvents +
                ", multitouches=" + multitouchEvents +
                ", orientation_events=" + orientationEvents +
                ", weakActivity=" + weakActivity +
                ", sessionName='" + sessionName + '\'' +
                ", start=" + startTime +
                ", videoStart=" + videoStart +
                ", checkResponse=" + permissions +
                ", initResponses=" + sessionResponses +
                ", isClosing=" + closing +
                ", recordCounter=" + recordCounter +
                ", isBackgroundSession=" + backgroundSession +
                '}';
    }
}
