/*
 * Finds sessions left on disk by earlier runs and uploads them one at a time, each through a new
 * CachedSessionUploader. scanCachedSessions builds a queue of folder names once.
 * processNextCachedSession takes the head of that queue and starts an uploader for it. That
 * uploader calls processNextCachedSession again after it deletes a finished session, so sessions
 * are handled strictly one after another. Server and upload callbacks are passed to whichever
 * uploader is held in sessionUploader at the time.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.support.annotation.NonNull;

import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.io.File;
import java.util.ArrayList;

public class CachedSessionsManager {

    private final String tag = CachedSessionsManager.class.getSimpleName();

    /**
     * Set by the first scan, so later calls return at once and the queue is built at most once per
     * instance.
     */
    private boolean scanned = false;
    /**
     * Names of the sessions still waiting, in listing order. It stays null when the sessions
     * folder is missing or cannot be listed, and processNextCachedSession treats null as an empty
     * queue.
     */
    private ArrayList<String> cachedSessionNames;
    /**
     * Uploader for the current session. It is replaced each time a name is taken from the queue
     * and is null until the first one.
     */
    private CachedSessionUploader sessionUploader;
    SessionManager sessionManager;

    public CachedSessionsManager() {
        sessionManager = ServiceLocator.getSessionHandlerStatic();
    }

    public void scanCachedSessions() {
        if (scanned) {
            return;
        }
        scanned = true;

        // Check if there are any sessions that should be processed
        File sessionsFolder = new File(SessionStorage.SESSIONS_PATH);
        File[] sessionFiles;
        // The assignment inside the condition lists the folder only when it exists. A null listing
        // leaves the queue null.
        if (sessionsFolder.exists() && (sessionFiles = sessionsFolder.listFiles()) != null) {
            cachedSessionNames = new ArrayList<>();
            for (File session : sessionFiles) {
                Logger.debug(tag, String.format("checkCachedSessions(): looking at file=[%s]", session.getName()));
                // The live session's folder is skipped, so only data from earlier runs is uploaded
                // and then deleted.
                if (!session.getName().equals(sessionManager.getSessionName())) {
                    cachedSessionNames.add(session.getName());
                }
            }
        }

        // now we have the list of old sessions
        // we'll process them one by one
        processNextCachedSession();
    }

    public void processNextCachedSession() {
        if (cachedSessionNames != null && cachedSessionNames.size() > 0) {
            // remove and get the session name from the beginning of the list
            String sessionName = cachedSessionNames.remove(0);
            processCachedSession(sessionName);
        }
    }

    private void processCachedSession(@NonNull String sessionName) {
        Logger.debug(tag, String.format("processCachedSession(): would handle sessionName=[%s]", sessionName));
        sessionUploader = new CachedSessionUploader(sessionName);
        sessionUploader.start();
    }

    /**
     * On success the uploader runs uploadNext to find the next video to build or send. On failure
     * the video data is dropped and only analytics go on.
     */
    public void onUploadFinished(boolean success) {
        if (success) {
            sessionUploader.uploadNext();
        } else {
            sessionUploader.deleteRecordingData();
            sessionUploader.uploadAnalytics();
        }
    }

    /**
     * On success the whole session folder is deleted and the next session starts. On failure
     * uploadNext runs again and picks the first video file still on disk.
     */
    public void recordingDataUploaded(boolean success) {
        Logger.debug(tag, "recordingDataUploaded()");
        if (sessionUploader != null) {
            // check if data uploaded were successfully
            if (success) {
                sessionUploader.deleteCachedDataAndNotify();
            } else {
                sessionUploader.uploadNext();
            }
        }
    }

    /**
     * uploadAnalytics sends the next non-empty events folder. When no such folder is left, it
     * deletes the session and moves on.
     */
    public void analyticsDataUploaded() {
        Logger.debug(tag, "analyticsDataUploaded()");
        if (sessionUploader != null) {
            sessionUploader.uploadAnalytics();
        }
    }

    /**
     * Ignored when no session is being processed.
     */
    public void setCheckResponse(@NonNull CheckResponse response) {
        Logger.debug(tag, "setCheckResponse()");
        if (sessionUploader != null) {
            sessionUploader.setCheckResponse(response);
        }
    }

    public void setInitResponse(@NonNull InitResponse response, String key) {
        Logger.debug(tag, "setInitResponse()");
        if (sessionUploader != null) {
            sessionUploader.setInitResponse(response, key);
        }
    }

    public CheckResponse getCheckResponse() {
        if (sessionUploader == null) {
            return null;
        }
        return sessionUploader.getCheckResponse();
    }

    public InitResponse getInitResponse(String key) {
        if (sessionUploader == null) {
            return null;
        }
        return sessionUploader.getInitResponse(key);
    }

    public String getSid() {
        return sessionUploader.getSid();
    }

    /**
     * The current session is abandoned with its data left on disk, and the next queued session
     * starts.
     */
    public void uploadError() {
        Logger.debug(tag, "uploadError()");
        processNextCachedSession();
    }
}
