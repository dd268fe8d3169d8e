package com.cyvazo.sdk.smartlook.analytics;

import android.os.Build;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.events.model.Event;
import com.cyvazo.sdk.smartlook.model.CheckResponse;
import com.cyvazo.sdk.smartlook.model.EventsRequest;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class that is responsible for processing old data
 * Class is instantiated for each session that needs to be uploaded
 */
public class CachedSessionUploader {

    private static final String TAG = CachedSessionUploader.class.getSimpleName();
    private CheckResponse checkResponse;
    private HashMap<String, InitResponse> initResponses = new HashMap<>();
    private CachedSessionsManager sessionsManager;
    private String sessionName;
    private String sid = null;
    private Set<String> pendingKeys = new HashSet<>();

    public CachedSessionUploader(String sessionName) {
        sessionsManager = ServiceLocator.getCacheHandlerStatic();
        this.sessionName = sessionName;

        // read checkResponse and all initResponses from cache
        loadConfigFiles();
    }

    /**
     * Without a cached check response the server is asked first, and the answer comes back through
     * setCheckResponse.
     */
    public void start() {
        // check if there is already a check response
        if (checkResponse == null) {
            ServiceLocator.getRecorderApiHandlerStatic().requestSession(true);
        } else {
            checkRecordSettings();
        }
    }

    private void loadConfigFiles() {
        Logger.debug(TAG, "loadConfigFiles()");

        // load check response
        File infoFile = SessionStorage.getSessionInitInfoFile(false, sessionName);
        checkResponse = SessionStorage.loadFromCache(infoFile, CheckResponse.class);

        // load all init responses
        File settingsFolder = SessionStorage.getSessionSettingDir(true, true, sessionName);
        // Files ending in "txt" are excluded; each remaining file name is treated as a recording
        // key.
        File[] allFiles = settingsFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().endsWith("txt")) {
                    return false;
                }
                return true;
            }
        });

        int filesCount = allFiles == null ? 0 : allFiles.length;
        for (int i = 0; i < filesCount; i++) {
            InitResponse response = SessionStorage.loadFromCache(
                    SessionStorage.getSessionRecordingInfoFile(false, sessionName, allFiles[i].getName()),
                    InitResponse.class
            );
            Logger.debug(TAG, String.format("Adding initResponses to hash: name=[%s] path=[%s]", allFiles[i].getName(), allFiles[i].getPath()));
            // Unreadable or missing cache entries are skipped, so those keys will request a fresh
            // init later.
            if (response != null) {
                initResponses.put(allFiles[i].getName(), response);
            }
        }
    }

    private void checkRecordSettings() {
        if (SessionStorage.isFolderWorthHandling(SessionStorage.getVideoImagesDir(true, false, sessionName))) {

            File imagesFolder = SessionStorage.getVideoImagesDir(false, true, sessionName);
            File[] allFiles = imagesFolder.listFiles();
            int filesCount = allFiles == null ? 0 : allFiles.length;

            // at this point as we are processing a session we are sure we have folder ready to be iterated
            for (int x = 0; x < filesCount; x++) {
                Logger.debug(TAG, String.format("Adding video to hash: name=[%s] path=[%s]", allFiles[x].getName(), allFiles[x].getPath()));
                // Video and analytics keys share one set, so a key present in both needs a single
                // init response.
                pendingKeys.add(allFiles[x].getName());
            }
        }

        if (SessionStorage.isFolderWorthHandling(SessionStorage.getAnalyticsDir(true, false, sessionName))) {

            File analyticsFolder = SessionStorage.getAnalyticsDir(true, true, sessionName);
            File[] allFiles = analyticsFolder.listFiles();
            int filesCount = allFiles == null ? 0 : allFiles.length;

            // at this point as we are processing a session we are sure we have folder ready to be iterated
            for (int x = 0; x < filesCount; x++) {
                Logger.debug(TAG, String.format("Adding analytics to hash: name=[%s] path=[%s]", allFiles[x].getName(), allFiles[x].getPath()));
                pendingKeys.add(allFiles[x].getName());
            }
        }

        // check if we have all records for all pendingKeys
        boolean fullyMapped = true;
        for (String key : pendingKeys) {
            Logger.debug(TAG, String.format("checkRecordSetting(): checking key=[%s]", key));
            if (!initResponses.containsKey(key)) {
                fullyMapped = false;
                Logger.debug(TAG, String.format("checkRecordSetting(): there is no recording setting for key=[%s] ", key));

                // there is an event so request initRecording
                ServiceLocator.getRecorderApiHandlerStatic().requestRecording(true, key);

                // break as we requested init from server
                break;
            }
        }
        // there is no event we haven't got setting for
        if (fullyMapped) {
            uploadNext();
        }
    }

    public void uploadNext() {
        // check if we should upload video data
        if (shouldRecord() &&
                SessionStorage.isFolderWorthHandling(SessionStorage.getVideoImagesDir(true, false, sessionName))) {

            File imagesFolder = SessionStorage.getVideoImagesDir(true, true, sessionName);
            File[] allFiles = imagesFolder.listFiles();
            int filesCount = allFiles == null ? 0 : allFiles.length;
            boolean fileToUpload = false;

            // check if there is a record file
            for (int x = 0; x < filesCount; x++) {
                String key = allFiles[x].getName();
                File file = SessionStorage.getRecordVideoFile(false, sessionName, key);
                if (!SessionStorage.fileExists(file)) {
                    ServiceLocator.getVideoCaptureHandlerStatic().analyzeSession(sessionName, true, Integer.parseInt(key));
                    fileToUpload = true;
                    break;
                }
            }
            // One step per call: the finished render or upload calls back to continue the chain.
            if (fileToUpload) {
                return;
            }

            // if at this point we haven't started some upload yet, we iterate data for uploading
            for (int i = 0; i < filesCount; i++) {
                String key = allFiles[i].getName();
                File file = SessionStorage.getRecordVideoFile(false, sessionName, key);
                if (SessionStorage.fileExists(file)) {
                    ServiceLocator.getUploadApiHandlerStatic().uploadRecording(sessionName, true, key);
                    return;
                }
            }
        } else {
            // no need to handle records
            deleteRecordingData();
            uploadAnalytics();
        }
    }

    public void uploadAnalytics() {
        if (shouldSendAnalytics() &&
                SessionStorage.isFolderWorthHandling(SessionStorage.getAnalyticsDir(true, false, sessionName))) {

            File analyticsFolder = SessionStorage.getAnalyticsDir(true, true, sessionName);
            File[] allFiles = analyticsFolder.listFiles();
            int filesCount = allFiles == null ? 0 : allFiles.length;
            boolean fileToUpload = false;

            // at this point as we are processing a session we are sure we have folder ready to be iterated
            for (int i = 0; i < filesCount; i++) {
                File recordFolder = SessionStorage.getAnalyticsDir(true, true, sessionName, allFiles[i].getName());
                ArrayList<Event> list = SessionStorage.loadEventsFromFolder(recordFolder);

                // Empty event folders are passed over; only the first folder with events is sent
                // per call.
                if (list.size() > 0) {
                    EventsRequest request = new EventsRequest(list);
                    ServiceLocator.getUploadApiHandlerStatic().uploadEventsBatch(
                            recordFolder, null, request, true, allFiles[i].getName()
                    );
                    fileToUpload = true;
                    break;
                }
            }

            // No folder had events, so the session is finished and removed.
            if (!fileToUpload) {
                deleteCachedDataAndNotify();
            }
        } else {
            deleteCachedDataAndNotify();
        }
    }

    public void deleteRecordingData() {
        SessionStorage.deleteFile(SessionStorage.getVideoImagesDir(true, false, sessionName));
    }

    public void deleteCachedDataAndNotify() {
        Logger.debug(TAG, "deleteCachedDataAndNotify()");
        // Deletes the whole session directory, then starts the next session.
        SessionStorage.deleteFile(SessionStorage.getSessionDir(true, false, sessionName));
        sessionsManager.processNextCachedSession();
    }

    public void setCheckResponse(CheckResponse checkResponse) {
        this.checkResponse = checkResponse;
        // Persisted so a later run can skip the check request for this session.
        SessionStorage.writeContent(new Gson().toJson(checkResponse), SessionStorage.getSessionInitInfoFile(true, sessionName));
        // An answer without a vid is only stored and no init follows it, so the mapping starts
        // here; otherwise the init answer starts it through setInitResponse.
        if (checkResponse.getVid() == null) {
            checkRecordSettings();
        }
    }

    public void setInitResponse(InitResponse initResponse, String key) {
        initResponses.put(key, initResponse);
        // The last init response received decides the sid reported for the session.
        sid = initResponse.getSid();
        SessionStorage.writeContent(new Gson().toJson(initResponse), SessionStorage.getSessionRecordingInfoFile(true, sessionName, key));
        // Re-runs the mapping so the next missing key is requested or uploading begins.
        checkRecordSettings();
    }

    public InitResponse getInitResponse(String key) {
        return initResponses.get(key);
    }

    public CheckResponse getCheckResponse() {
        return checkResponse;
    }

    public String getSid() {
        return sid;
    }

    private boolean shouldRecord() {
        boolean shouldRecord;
        // A missing check response defaults to allowing upload.
        if (checkResponse == null) {
            shouldRecord = true;
        } else {
            shouldRecord = checkResponse.isRecordingAllowed();
        }
        // Video upload is additionally limited to API level 18 (JELLY_BEAN_MR2) and above.
        return shouldRecord && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private boolean shouldSendAnalytics() {
        boolean shouldSendAnalytics;
        if (checkResponse == null) {
            shouldSendAnalytics = true;
        } else {
            shouldSendAnalytics = checkResponse.isAnalyticsAllowed();
        }
        return shouldSendAnalytics;
    }
}
