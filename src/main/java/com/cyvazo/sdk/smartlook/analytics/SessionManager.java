/*
 * Keeps at most one active SessionInstance plus an archive of closed sessions keyed by name, and
 * holds the capture masking settings: weakly referenced blacklisted and whitelisted views and
 * masked view classes. Most calls forward to the active session and return a neutral value
 * (nothing, null, false, 0 or "") when there is none. getRootView, getActivity, syncSession,
 * isRecordingAt, isAnalyticsAt, getRecordCounter and hasUnsavedSessions dereference it directly,
 * so they need an active session. closeSession flushes the tracker, clears the stored play URL,
 * archives the session and stops video capture. Archived sessions stay until
 * removeArchivedSession.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvazo.sdk.smartlook.analytics.activity.ScreenNames;
import com.cyvazo.sdk.smartlook.analytics.internal.model.KeyboardEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.Selector;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionManager {

    private final String logTag = SessionManager.class.getSimpleName();
    /**
     * Closed sessions waiting for their files to be handled; any entry makes hasUnsavedSessions
     * true.
     */
    private HashMap<String, SessionInstance> sessionsByName = new HashMap<>();
    /**
     * Last orientation in degrees, so a value is still available once the session is archived;
     * starts at 0.
     */
    private int lastOrientation;

    // CURRENT SESSION DATA
    private SessionInstance session;
    /**
     * Weak references so that registering a view does not keep it reachable.
     */
    private List<WeakReference<View>> blacklistedViews;

    private List<WeakReference<View>> whitelistedViews;

    /**
     * A set, so adding the same class twice has no effect. EditText and WebView are masked by
     * default.
     */
    private Set<Class> maskedClasses = new HashSet<>();

    public SessionManager() {
        blacklistedViews = new ArrayList<>();
        whitelistedViews = new ArrayList<>();
        maskedClasses.add(EditText.class);
        maskedClasses.add(WebView.class);
    }

    public void startSession() {
        // Creates a session only when none is active. The tracker's finished state is reset before
        // the new session's initialize() requests it from the server.
        if (session == null) {
            ServiceLocator.getTrackerStatic().resetSessionFinished();
            session = new SessionInstance(false);
            session.initialize();
        }
    }

    public void trackActivityStart(Activity activity) {
        if (session == null) {
            return;
        }

        session.startActivity(activity);
    }

    public void logActivityEvent(Activity activity, String action) {
        logEvent(ScreenNames.getActivityName(activity), "activity", action);
    }

    public void logFragmentEvent(Fragment fragment, String action) {
        logEvent(ScreenNames.getFragmentName(fragment), "fragment", action);
    }

    public void logEvent(String event, String type, String action) {
        if (session == null) {
            return;
        }

        session.logEvent(event, type, action);
    }

    public void trackActivityOrientation(Activity activity) {
        if (session == null) {
            return;
        }

        long time = System.currentTimeMillis();
        session.addOrientation(activity, time);
    }

    public void addSelector(Selector selector) {
        if (session == null) {
            return;
        }
        session.addSelector(selector);
    }

    public void addMultitouchEvent(MultiTouchEvent event) {
        if (session == null) {
            return;
        }
        session.addMultitouchEvent(event);
    }

    public void addKeyboardEvent(KeyboardEvent event) {
        if (session == null) {
            return;
        }
        session.addKeyboardEvent(event);
    }

    public void addBlacklistedView(View view) {
        // Duplicates are allowed, and removal takes out only the first live match.
        blacklistedViews.add(new WeakReference<>(view));
    }

    public void removeBlacklistedView(View view) {
        removeView(view, blacklistedViews);
    }

    public void addWhitelistedView(View view) {
        whitelistedViews.add(new WeakReference<>(view));
    }

    public void removeWhitelistedView(View view) {
        removeView(view, whitelistedViews);
    }

    public void addMaskedClass(Class clazz) {
        maskedClasses.add(clazz);
    }

    public void removeMaskedClass(Class clazz) {
        maskedClasses.remove(clazz);
    }

    public List<WeakReference<View>> getBlacklistedViews() {
        // Returns the live list, so changes by the caller affect this manager. getMaskedClasses,
        // by contrast, returns a new list.
        return blacklistedViews;
    }

    public List<WeakReference<View>> getWhitelistedViews() {
        return whitelistedViews;
    }

    public List<Class> getMaskedClasses() {
        return new ArrayList<Class>(maskedClasses);
    }

    public void saveSession(boolean endSession) {
        if (session == null) {
            return;
        }
        session.save(endSession);
    }

    public boolean hasUnsavedSessions() {
        // True when the active session has made its final save or any archived session remains.
        // Requires an active session.
        if (session.isClosing() || sessionsByName.size() > 0) {
            return true;
        }

        return false;
    }

    public void archiveSession() {
        // Moves the active session into the archive so startSession can create a new one. Logs
        // every archived session, not just this one.
        sessionsByName.put(session.getSessionName(), session);
        session = null;
        Logger.debug(logTag, "Session cleaned");
        for (Map.Entry<String, SessionInstance> sessionEntry : sessionsByName.entrySet()) {
            Logger.debug(logTag, String.format("Session cleaned: hashmapObjects=[%s]", sessionEntry.getValue().toString()));
        }
    }

    /**
     * Forgets an archived session once its folder is deleted, so it no longer counts as unsaved.
     */
    public void removeArchivedSession(String sessionName) {
        sessionsByName.remove(sessionName);
    }

    public SessionInstance getCurrentSession() {
        // Looks up the name "" in the archive and otherwise falls back to the active session.
        return findSession("");
    }

    public SessionInstance findSession(String sessionName) {
        // Archived sessions take priority. An unknown name returns the active session, or null if
        // there is none.
        SessionInstance s = sessionsByName.get(sessionName);
        if (s != null) {
            return s;
        }

        return session;
    }

    public boolean hasSession() {
        return getCurrentSession() != null;
    }

    public int getLastOrientation() {
        // Caches the active session's orientation so the value survives after closeSession. If
        // landscape 90 is read during a session, 90 is still returned after the session closes.
        if (session != null) {
            int orientation = session.getCurrentOrientation();
            lastOrientation = orientation;
            return orientation;
        }
        return lastOrientation;
    }

    public long getStartTime() {
        if (session == null) {
            return 0;
        }

        return session.getStartTime();
    }

    public String getSessionName() {
        if (session == null) {
            return "";
        }

        return session.getSessionName();
    }

    public View getRootView() {
        return session.getRootView();
    }

    public Activity getActivity() {
        return session.getActivity();
    }

    public void syncSession(String order) {
        session.sync(order);
    }

    public void setCheckResponse(@NonNull CheckResponse checkResponse) {
        if (session == null) {
            return;
        }
        session.setCheckResponse(checkResponse);
    }

    public CheckResponse getPermissions() {
        if (session == null) {
            return null;
        }
        return session.getPermissions();
    }

    public void addSessionResponse(@NonNull InitResponse sessionResponse, String index) {
        if (session == null) {
            return;
        }
        session.addSessionResponse(sessionResponse, index);
    }

    public InitResponse getSessionResponse(String index) {
        if (session == null) {
            return null;
        }
        return session.getSessionResponse(index);
    }

    public String getSessionId() {
        if (session == null) {
            return null;
        }
        return session.getSessionId();
    }

    public boolean isRecordingEnabled() {
        // Returns false when there is no session, whereas SessionInstance treats missing
        // permissions as allowed.
        if (session == null) {
            return false;
        }

        return session.isRecordingAllowed();
    }

    public boolean isAnalyticsEnabled() {
        if (session == null) {
            return false;
        }

        return session.isAnalyticsAllowed();
    }

    public boolean hasCurrentResponse() {
        if (session == null) {
            return false;
        }
        return session.hasCurrentResponse();
    }

    public boolean hasResponseFor(String index) {
        if (session == null) {
            return false;
        }
        return session.hasResponseFor(index);
    }

    public boolean isRecordingAt(int index) {
        return session.isRecordingAt(index);
    }

    public boolean isAnalyticsAt(int index) {
        return session.isAnalyticsAt(index);
    }

    public int getRecordCounter() {
        return session.getRecordCounter();
    }

    public void setVideoStart(long time) {
        if (session == null) {
            return;
        }
        session.setVideoStart(time);
    }

    public void closeSession(boolean isBackgroundSession) {
        Logger.debug(logTag, "Closing session", new Object[0]);
        // The name must be read before archiveSession, because getSessionName returns "" once the
        // active session is cleared.
        String sessionName = getSessionName();
        ServiceLocator.getTrackerStatic().flush(true, isBackgroundSession, sessionName);

        InitResponse response = SdkPreferences.getInitResponse();
        if (response != null) {
            // Clears the play URL in the persisted init response so it does not carry over to the
            // next session.
            response.setPlayUrl(null);
            SdkPreferences.setInitResponse(response);
        }

        archiveSession();
        // Uses the name captured earlier, since the session is no longer active at this point.
        ServiceLocator.getVideoCaptureHandlerStatic().stopVideoCaptureAndCreateVideo(isBackgroundSession, sessionName, true);
    }

    public void onFocusGained(Selector selector) {
        if (session == null) {
            return;
        }

        session.onFocusGained(selector);
    }

    public void onFocusLost(Selector selector) {
        if (session == null) {
            return;
        }

        session.onFocusLost(selector);
    }

    private void removeView(View view, List<WeakReference<View>> views) {
        // Skips cleared references and removes only the first entry whose live view equals the
        // argument, then returns; later duplicates stay.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).get() != null && views.get(i).get().equals(view)) {
                views.remove(i);
                return;
            }
        }
    }
}
