/*
 * Records the app screen as a sequence of masked, scaled frame images grouped into batches, one
 * batch per screen. A caller sets the screen name and calls scheduleStartRecording. On the
 * recording executor, startNewRecording then either keeps the current batch or closes it and
 * starts a new one, and it schedules a fixed-rate capture task on the capture executor. Each tick
 * of that task stores a frame while windows changed recently or an idle refresh is owed, appends
 * its FrameInfo, and checks the batch's maximum duration. Closing a batch cancels capture, saves
 * the session record, writes the frame list files and queues rendering; handleSessionEnd later
 * uploads or deletes the result. Both executors share the atomics, batchFrames and the index
 * fields.
 */
package com.cyvazo.sdk.smartlook.analytics.capture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.SdkConfig;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.analytics.frames.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.analytics.rendering.RenderQueue;
import com.cyvazo.sdk.smartlook.analytics.activity.SSHandler;
import com.cyvazo.sdk.smartlook.analytics.activity.FrameMasker;
import com.cyvazo.sdk.smartlook.analytics.activity.IntPoint;
import com.cyvazo.sdk.smartlook.upload.RecordingUploader;
import com.cyvazo.sdk.smartlook.model.InitResponse;
import com.cyvazo.sdk.smartlook.model.CheckResponse.NetworkOptions;
import com.cyvazo.sdk.smartlook.util.BitmapUtils;
import com.cyvazo.sdk.smartlook.util.FlavorChecker;
import com.cyvazo.sdk.smartlook.util.LogHelper;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;
import com.cyvazo.sdk.smartlook.util.SessionStorage;
import com.cyvazo.sdk.smartlook.util.WindowUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * String.format is called here without a Locale, and this suppression covers those calls.
 */
@SuppressLint("DefaultLocale")
public final class VideoRecorder {
    private static final String LOG_TAG = VideoRecorder.class.getSimpleName();
    /**
     * A window counts as changed for 3000 ms after its start time from FrameMetricsCollector;
     * getWindowVisibility applies this window.
     */
    private static final long MIN_CHANGE_DELAY = TimeUnit.SECONDS.toMillis(3);
    /**
     * After 120000 ms with no stored frame, the capture task requests one frame even though
     * nothing has changed.
     */
    private static final long IDLE_TIMEOUT = TimeUnit.MINUTES.toMillis(2);
    /**
     * Each collaborator is resolved on the first call of its getter and then reused. Only the task
     * queue is a new RenderQueue owned by this recorder; all the others come from ServiceLocator.
     */
    private final Lazy tracker = LazyKt.lazy(AnalyticsHandlerProvider.INSTANCE);
    private final Lazy uploadApiHandler = LazyKt.lazy(UploadApiProvider.INSTANCE);
    private final Lazy ssHandler = LazyKt.lazy(ScreenshotHandlerProvider.INSTANCE);
    private final Lazy sessionHandler = LazyKt.lazy(SessionProvider.INSTANCE);
    private final Lazy screenLifecycleHandler = LazyKt.lazy(ScreenLifecycleHandlerProvider.INSTANCE);
    private final Lazy maxVideoSize = LazyKt.lazy(MaxVideoSizeProvider.INSTANCE);
    private final Lazy taskQueueHandler = LazyKt.lazy(TaskQueueProvider.INSTANCE);
    /**
     * Gate that the capture task checks on each tick. It is false while a batch is being set up or
     * closed, so ticks in that interval store nothing.
     */
    private final AtomicBoolean isCapturing = new AtomicBoolean(false);
    @NotNull
    private AtomicLong batchStartTime = new AtomicLong(0);
    /**
     * Frames owed regardless of window changes. It is set to 1 after an idle timeout and lowered
     * by one for each stored frame.
     */
    private final AtomicInteger pendingFrameCount = new AtomicInteger(0);
    /**
     * Together with videoHeight, this stays zero until processFrame fixes the output size from the
     * first processed frame; after that the size stays fixed unless it is set back to zero through
     * the setters.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Only createFilledFrame assigns this field, so it holds the filled frame that is reused while
     * the screen is locked.
     */
    private Bitmap lastBitmap;
    /**
     * Runs the fixed-rate capture task. cancelVideoCapture shuts it down, and
     * captureVideoSequenceIfPossible replaces it with a new pool on the next start.
     */
    private ScheduledThreadPoolExecutor captureExecutor = new ScheduledThreadPoolExecutor(2);
    /**
     * Runs startNewRecording off the caller's thread. The pool has two threads, so the lock is
     * what keeps two runs from interleaving.
     */
    private ScheduledThreadPoolExecutor recordingExecutor = new ScheduledThreadPoolExecutor(2);
    /**
     * The screen the current batch belongs to. An empty value means no batch has a screen yet,
     * which setupNewBatch reads as nothing to close.
     */
    private AtomicReference<String> currentScreenName = new AtomicReference<>("");
    /**
     * Index of the next frame in the batch. It picks the image file and the FrameInfo name of that
     * frame, and it returns to 0 on each new batch or cancel.
     */
    private AtomicInteger frameIndex = new AtomicInteger(0);
    /**
     * Frames of the current batch in capture order. writeConfiguration writes them out and swaps
     * in an empty list.
     */
    private ArrayList<FrameInfo> batchFrames = new ArrayList<>();
    private ArrayList<Future<?>> captureFutures = new ArrayList<>();
    /**
     * Counts the capture tasks scheduled since the last cancel. While it is nonzero,
     * captureVideoSequenceIfPossible schedules no second task.
     */
    private AtomicInteger activeCaptureCount = new AtomicInteger(0);
    /**
     * Time of the last stored frame. Because it starts at 0, the first idle tick already exceeds
     * IDLE_TIMEOUT and requests a frame.
     */
    private AtomicLong lastCaptureTime = new AtomicLong(0);

    private String screenName = "";
    /**
     * The screen name requested through setScreenName, read when a recording starts. The
     * screenName field above only seeds it with an empty string.
     */
    private AtomicReference<String> screenNameRef = new AtomicReference<>(screenName);
    private final Object lock = new Object();

    /**
     * One stored frame, serialized by Gson in writeConfiguration with the fields fileName,
     * startTime and endTime. startTime holds the milliseconds since the previous frame, or since
     * the batch start for the first frame; endTime is the clock time of the capture.
     */
    public static final class FrameInfo {
        @NotNull
        private String fileName;
        private long startTime;
        private long endTime;

        @NotNull
        public final String getFileName() {
            return fileName;
        }

        public final void setFileName(@NotNull String fileName) {
            this.fileName = fileName;
        }

        public final long getStartTime() {
            return startTime;
        }

        public final void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public final long getEndTime() {
            return endTime;
        }

        public final void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public FrameInfo(@NotNull String fileName, long startTime, long endTime) {
            this.fileName = fileName;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * Names the image after its index, so frame 4 becomes "4.jpg".
         */
        public FrameInfo(int frameIndex, long start, long end) {
            this(String.valueOf(frameIndex) + ".jpg", start, end);
        }
    }

    private final EventTracker getTracker() {
        return (EventTracker) tracker.getValue();
    }

    private final RecordingUploader getUploadApiHandler() {
        return (RecordingUploader) uploadApiHandler.getValue();
    }

    private final SSHandler getSsHandler() {
        return (SSHandler) ssHandler.getValue();
    }

    private final SessionManager getSessionHandler() {
        return (SessionManager) sessionHandler.getValue();
    }

    private final DisplayPointProvider getScreenLifecycleHandler() {
        return (DisplayPointProvider) screenLifecycleHandler.getValue();
    }

    private final IntPoint getMaxVideoSize() {
        return (IntPoint) maxVideoSize.getValue();
    }

    private final RenderQueue getTaskQueueHandler() {
        return (RenderQueue) taskQueueHandler.getValue();
    }

    @NotNull
    public final AtomicLong getBatchStartTime() {
        return batchStartTime;
    }

    public final void setBatchStartTime(@NotNull AtomicLong batchStartTime) {
        this.batchStartTime = batchStartTime;
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    public final void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }


    /**
     * Takes effect only at the next startNewRecording, which copies this value into the batch.
     */
    public final void setScreenName(@NotNull String screenName) {
        screenNameRef.set(screenName);
    }

    public final boolean hasActiveCaptures() {
        return activeCaptureCount.get() != 0;
    }


    /**
     * Moves the batch decision onto the recording executor. checkRecordDuration calls this from
     * the capture thread with forceNewBatch true.
     */
    public final void scheduleStartRecording(final boolean forceNewBatch) {
        recordingExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                startNewRecording(forceNewBatch);
            }
        });
    }

    /**
     * The first call only stamps the batch start. A call within the pause delay of the batch start
     * keeps the batch and just renames its screen, and capture goes on, or starts again after a
     * cancel. Otherwise the previous batch may be closed and capture restarts.
     */
    public final void startNewRecording(boolean forceNewBatch) {
        synchronized (this.lock) {
            Logger.debug(LOG_TAG, "startNewRecording(): currentRecordedScreen=[" + currentScreenName.get() + "] screenName=[" + screenNameRef.get() + ']', new Object[0]);
            // On the first call the stamp set here is overwritten by setupNewBatch, which still
            // runs; since currentScreenName is still empty, no batch gets closed.
            if (getBatchStartTime().get() == 0) {
                getBatchStartTime().set(System.currentTimeMillis());
            } else if (System.currentTimeMillis() - getBatchStartTime().get() < SdkConfig.instance.getPauseDelay()) {
                keepSameBatch(screenNameRef.get());
                captureVideoSequenceIfPossible();
                return;
            }
            // This is reached on the first call or after the pause delay; only setupNewBatch
            // decides whether the old batch is closed.
            setupNewBatch(screenNameRef.get(), forceNewBatch);
            captureVideoSequenceIfPossible();
        }
    }

    @NotNull
    public final Bitmap createFilledFrame(@ColorInt int color) {
        // The frame has the full maximum video size, not the size fitted by processFrame.
        lastBitmap = BitmapUtils.INSTANCE.createFilledBitmap(getMaxVideoSize().getX(), getMaxVideoSize().getY(), color);
        Bitmap lastBitmap = this.lastBitmap;
        if (lastBitmap == null) {
            throw new NullPointerException();
        }
        return lastBitmap;
    }

    @NotNull
    public static /* synthetic */ Bitmap createFilledFrame$default(VideoRecorder videoRecorder, int color, int mask, Object marker) {
        if ((mask & 1) != 0) {
            color = Color.BLACK;
        }
        return videoRecorder.createFilledFrame(color);
    }

    /**
     * Only renames the batch; its frames, index and start time stay as they are.
     */
    private final void keepSameBatch(String screenName) {
        Logger.debug(LOG_TAG, "keepSameBatch(): screenName=[" + screenName + ']', new Object[0]);
        currentScreenName.set(screenName);
    }

    private final void setupNewBatch(String screenName, boolean forceNewBatch) {
        Logger.debug(LOG_TAG, "setupNewBatch(): screenName=[" + screenName + "] forceNewBatch=[" + forceNewBatch + ']', new Object[0]);
        // Clearing the gate first makes capture ticks skip storing while the old batch is closed
        // and the new one is set up.
        isCapturing.set(false);
        long currentTimeMillis = System.currentTimeMillis();
        frameIndex.set(0);
        getBatchStartTime().set(currentTimeMillis);
        // The old batch is closed when it has a screen and either the screen changes or a new
        // batch is forced. Example: "Home" to "Cart" closes it; "Home" to "Home" closes it only
        // when forced; "" to anything closes nothing.
        if (!"".equals(currentScreenName.get()) && !currentScreenName.get().equals(screenName) || (forceNewBatch && !"".equals(currentScreenName.get()))) {
            Logger.debug(LOG_TAG, "setupNewBatch(): stop video capture and create video", new Object[0]);
            String sessionName = getSessionHandler().getSessionName();
            // The session's current name is used as the key, and the batch's frames are written
            // before batchFrames is replaced below.
            stopVideoCaptureAndCreateVideo(false, sessionName, false);
        }
        // This runs after the close, so the closed batch is saved with the old video start.
        getSessionHandler().setVideoStart(currentTimeMillis);
        batchFrames = new ArrayList<>();
        currentScreenName.set(screenName);
    }

    private final void captureVideoSequenceIfPossible() {
        Logger.debug(LOG_TAG, "captureVideoSequenceIfPossible()", new Object[0]);
        // Recording turned off on the session, or a gate that is already open, leaves the capture
        // state unchanged.
        if (isCapturing.get() || !getSessionHandler().isRecordingEnabled()) {
            return;
        }
        isCapturing.set(true);
        // A task still scheduled, as after setupNewBatch without a cancel, goes on capturing.
        if (hasActiveCaptures()) {
            return;
        }
        // cancelVideoCapture calls shutdownNow, and a shut-down pool rejects new tasks, so a fresh
        // pool is needed.
        if (captureExecutor.isShutdown()) {
            captureExecutor = new ScheduledThreadPoolExecutor(2);
        }
        activeCaptureCount.incrementAndGet();
        // An initial delay of 0 stores the first frame at once; later ticks follow the frame
        // interval.
        captureFutures.add(captureExecutor.scheduleAtFixedRate(createCaptureTask(), 0, getFrameIntervalMillis(), TimeUnit.MILLISECONDS));
    }


    /**
     * Integer division sets the period, so 3 fps gives 333 ms and 2 fps gives 500 ms.
     */
    private final long getFrameIntervalMillis() {
        return 1000 / ((long) SdkPreferences.getSdkOptionFps());
    }

    private final Runnable createCaptureTask() {
        return new Runnable() {
            @Override
            public final void run() {
                // Ticks keep firing while the gate is closed; they only do nothing.
                if (isCapturing.get()) {
                    try {
                        List viewRoots = getSsHandler().getViewRoots(getSessionHandler().getActivity());
                        boolean[] visibilityResult;
                        // Window-based change detection needs the framework flavor and API 24 or
                        // higher. Otherwise every root is treated as changed, so a frame is stored
                        // on every tick.
                        if (FlavorChecker.INSTANCE.hasFlavor(SdkConfig.instance.getFrameworks()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            List windowsList = collectWindows(viewRoots);
                            visibilityResult = getWindowVisibility(windowsList);
                        } else {
                            // Builds one true per view root, which keeps the array aligned with
                            // viewRoots.
                            ArrayList<Boolean> arrayList = new ArrayList<>(viewRoots.size());
                            for (Object rootView : viewRoots) {
                                arrayList.add(Boolean.TRUE);
                            }
                            visibilityResult = CollectionsKt.toBooleanArray(arrayList);
                        }
                        // A frame is stored when any window changed recently or an idle refresh is
                        // owed.
                        if (ArraysKt.contains(visibilityResult, true) || pendingFrameCount.get() > 0) {
                            Logger.debug("VIDEO_FRAME", "Should capture new frame.", new Object[0]);
                            // While the screenshot handler is busy, the tick is skipped without
                            // lowering the pending count or touching the capture time, so the
                            // frame is retried on a later tick.
                            if (!getSsHandler().isBusy()) {
                                // The image is saved under the current frameIndex before
                                // recordFrameInfo uses that same index and then increments it;
                                // reversing these two calls would make the file and its entry
                                // disagree.
                                captureFrameAndStoreIt(viewRoots, visibilityResult);
                                recordFrameInfo();
                                checkRecordDuration();
                                sendSessionUrlToCrashlytics();

                                lastCaptureTime.set(System.currentTimeMillis());
                                // A pending count of 1 is used up by this frame. Changed-window
                                // frames lower it as well, so it can fall below zero, which still
                                // reads as nothing owed.
                                pendingFrameCount.set(pendingFrameCount.get() - 1);
                            }
                        } else if (System.currentTimeMillis() - lastCaptureTime.get() > IDLE_TIMEOUT) {
                            // Nothing changed for a long time: request one frame on the next run.
                            pendingFrameCount.set(1);
                        } else {
                            Logger.debug("VIDEO_FRAME", "App is idle -> do not catch new frame.", new Object[0]);
                        }
                    } catch (Exception e) {
                        getSsHandler().release();
                        LogHelper.logError(LOG_TAG, e);
                    }
                }
            }
        };
    }


    /**
     * The target file comes from the session name, its record counter and the current frameIndex;
     * the bitmap comes from getFrameBitmap.
     */
    private final void captureFrameAndStoreIt(List<? extends SSHandler.RootView> list, boolean[] visibility) throws Exception {
        String sessionName = getSessionHandler().getSessionName();
        File recordImageFile = SessionStorage.getRecordImageFile(true, sessionName, getSessionHandler().getRecordCounter(), frameIndex.get());
        String format = String.format("captureFrameAndStoreIt(): path=[%s]", Arrays.copyOf(new Object[]{recordImageFile.getPath()}, 1));
        Logger.debug(LOG_TAG, format, new Object[0]);
        SessionStorage.INSTANCE.saveBitmap(getFrameBitmap(list, visibility), 30, recordImageFile);
    }

    private final Bitmap getFrameBitmap(List<? extends SSHandler.RootView> list, boolean[] visibility) throws Exception {
        // While the lifecycle handler reports the screen as locked, no real capture happens.
        if (!getScreenLifecycleHandler().getLocked().get()) {
            View rootView = getSessionHandler().getRootView();
            int lastOrientation = getSessionHandler().getLastOrientation();
            List blacklistedViews = getSessionHandler().getBlacklistedViews();
            List whitelistedViews = getSessionHandler().getWhitelistedViews();
            List blacklistedClasses = getSessionHandler().getMaskedClasses();
            return processFrame(list, visibility, rootView, lastOrientation, blacklistedViews, whitelistedViews, blacklistedClasses);
        }
        // The filled black frame is made once and then reused for each locked tick.
        Bitmap bitmap = lastBitmap;
        if (bitmap == null) {
            bitmap = createFilledFrame$default(this, 0, 1, null);
        }
        return bitmap;
    }

    /**
     * Captures the given roots, masks sensitive views, rotates for the orientation, and scales to
     * a size fitted within the maximum video size.
     */
    private final Bitmap processFrame(List<? extends SSHandler.RootView> list, boolean[] visibility, View view, int orientation, List<? extends WeakReference<View>> blacklistedViews, List<? extends WeakReference<View>> whitelistedViews, List<? extends Class<?>> blacklistedClasses) throws Exception {
        FrameMasker processingUtil = FrameMasker.INSTANCE;
        // Sensitive views are located before and after the capture so both positions get masked.
        Map collectSensitiveViews = processingUtil.collectSensitiveViews(view, blacklistedViews, whitelistedViews, blacklistedClasses);
        Bitmap sensitiveVideoFrame = getSsHandler().getSensitiveVideoFrame(list, visibility);
        Map collectSensitiveViews2 = processingUtil.collectSensitiveViews(view, blacklistedViews, whitelistedViews, blacklistedClasses);
        // Masking gets both view maps, then the masked frame is rotated by the last known
        // orientation.
        Bitmap rotateFrame = processingUtil.rotateFrame(processingUtil.maskSensitiveViews(sensitiveVideoFrame, collectSensitiveViews, collectSensitiveViews2), orientation);
        IntPoint fitVideoSize = processingUtil.fitVideoSize(getMaxVideoSize(), rotateFrame);
        // The first processed frame fixes the output size and stores it in SdkPreferences. Later
        // frames are scaled to their own fitted size, but the stored size does not change.
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = fitVideoSize.getX();
            videoHeight = fitVideoSize.getY();
            SdkPreferences.setSdkVideoSize(fitVideoSize);
        }
        Bitmap scaleFrame = processingUtil.scaleFrame(rotateFrame, fitVideoSize);
        return scaleFrame;
    }


    /**
     * Example: with a batch start of 1000, a first frame at 1500 gives startTime 500, and a next
     * frame at 1800 gives 1800 - 1500 = 300.
     */
    private final void recordFrameInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        if (batchFrames.isEmpty()) {
            batchFrames.add(new FrameInfo(frameIndex.get(), currentTimeMillis - getBatchStartTime().get(), currentTimeMillis));
        } else {
            batchFrames.add(new FrameInfo(frameIndex.get(), currentTimeMillis - batchFrames.get(CollectionsKt.getLastIndex(batchFrames)).getEndTime(), currentTimeMillis));
        }
        frameIndex.incrementAndGet();
    }


    /**
     * Forces a new batch once the current batch has run longer than the allowed duration.
     */
    private final void checkRecordDuration() {
        Long maxRecordDuration;
        NetworkOptions options = SdkPreferences.getOptions();
        if (options != null) {
            maxRecordDuration = Long.valueOf(options.getMaxRecordDuration());
        } else {
            maxRecordDuration = null;
        }
        // A missing server value, or one outside the range from the start delay to the session
        // timeout, falls back to the retry delay.
        if (maxRecordDuration == null || maxRecordDuration.longValue() < SdkConfig.instance.getStartDelay() || maxRecordDuration.longValue() > SdkConfig.instance.getSessionTimeout()) {
            maxRecordDuration = SdkConfig.instance.getRetryDelay();
        }
        // Example: a 60000 ms limit and a batch that started 61000 ms ago schedules a forced new
        // batch.
        if (System.currentTimeMillis() - getBatchStartTime().get() > maxRecordDuration.longValue()) {
            scheduleStartRecording(true);
        }
    }


    /**
     * Runs after every stored frame and returns at once unless Crashlytics is enabled and the init
     * response has a play URL.
     */
    private final void sendSessionUrlToCrashlytics() {
        if (!SdkPreferences.isCrashlyticsEnabled()) {
            return;
        }
        InitResponse initResponse = SdkPreferences.getInitResponse();
        if ((initResponse != null ? initResponse.getPlayUrl() : null) != null) {
            try {
                // Crashlytics is reached by reflection, so when the class is absent the lookup
                // throws and the catch below only logs it.
                Class<?> crashlyticsClass = Class.forName("com.crashlytics.android.Crashlytics");
                Method method = crashlyticsClass.getMethod("setString", new Class[]{String.class, String.class});
                Object[] args = new Object[2];
                args[0] = "Smartlook session URL: ";
                InitResponse currentInitResponse = SdkPreferences.getInitResponse();
                if (currentInitResponse == null) {
                    throw new NullPointerException();
                }
                args[1] = currentInitResponse.getPlayUrl();
                // setString is static, so it is invoked with a null receiver.
                method.invoke(null, args);
            } catch (Exception e) {
                LogHelper.logError(LOG_TAG, e);
            }
        }
    }

    /**
     * Stops every capture future and the executor, and waits for a capture run that is under way,
     * so that no frame is added while the batch is written. Resetting the batch start to now makes
     * a following startNewRecording within the pause delay keep the batch.
     */
    public final void cancelVideoCapture() {
        Logger.debug(LOG_TAG, "cancelVideoCapture()", new Object[0]);
        // A pool that is already shut down skips the cancel work, but the flags below are still
        // reset.
        if (!captureExecutor.isShutdown()) {
            captureExecutor.shutdownNow();
            Iterator it = captureFutures.iterator();
            while (it.hasNext()) {
                ((Future) it.next()).cancel(true);
            }
            try {
                // Waits at most one second; an interrupt is restored on the thread rather than
                // swallowed.
                captureExecutor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Resetting the count lets the next captureVideoSequenceIfPossible schedule a new
            // task.
            activeCaptureCount.set(0);
            captureFutures = new ArrayList<>();
        }
        isCapturing.set(false);
        frameIndex.set(0);
        getBatchStartTime().set(System.currentTimeMillis());
    }

    /**
     * Removes the whole image directory of the session, covering every record, whereas
     * deleteSessionFile removes the directory of one record index.
     */
    public final void deleteSessionFiles(@NotNull String sessionKey) {
        SessionStorage.deleteFile(SessionStorage.getVideoImagesDir(true, false, sessionKey, new String[0]));
    }

    public final void deleteSessionFile(@NotNull String sessionKey, int recordIndex) {
        SessionStorage.deleteFile(SessionStorage.getVideoImagesDir(true, false, sessionKey, String.valueOf(recordIndex)));
    }

    /**
     * Queues rendering of one record; force is passed to the queue unchanged.
     */
    public final void analyzeSession(@NotNull String sessionKey, boolean force, int recordIndex) {
        getTaskQueueHandler().enqueue(sessionKey, force, recordIndex);
    }

    /**
     * Closes the current batch for the given session. Capture is cancelled first so that no frame
     * is added while the files are written.
     */
    public final void stopVideoCaptureAndCreateVideo(boolean handleCrash, @NotNull String sessionKey, boolean isFinal) {
        String format = String.format("stopVideoCaptureAndCreateVideo(): handleCrash=[%b] sessionKey=[%s] isFinal=[%b]", Arrays.copyOf(new Object[]{Boolean.valueOf(handleCrash), sessionKey, Boolean.valueOf(isFinal)}, 3));
        Logger.debug(LOG_TAG, format, new Object[0]);
        cancelVideoCapture();
        if (getSessionHandler().findSession(sessionKey).isRecordingAllowed()) {
            if (!isFinal) {
                // The tracker is flushed only for a non-final stop.
                getTracker().flush(isFinal, handleCrash, sessionKey);
            }
            Logger.debug(LOG_TAG, "stopVideoCaptureAndCreateVideo(): going to save record", new Object[0]);
            // The session record is saved before writeConfiguration, and both writeConfiguration
            // and the render task below use record counter minus 1, so they refer to the same
            // record.
            getSessionHandler().findSession(sessionKey).save(isFinal);
            Logger.debug(LOG_TAG, "stopVideoCaptureAndCreateVideo(): going to write configuration", new Object[0]);
            writeConfiguration(sessionKey);
            if (!handleCrash) {
                RenderQueue taskQueue = getTaskQueueHandler();
                SessionInstance session = getSessionHandler().findSession(sessionKey);
                // When handling a crash, nothing is queued for rendering.
                taskQueue.enqueue(sessionKey, false, session.getRecordCounter() - 1);
            }
            return;
        }
        // A session without recording permission keeps no images.
        deleteSessionFiles(sessionKey);
    }

    /**
     * On failure, the record's images and the uploader's files are removed. On success, a video
     * record is uploaded and an analytics-only record has its files removed; any other record is
     * left alone.
     */
    public final void handleSessionEnd(@NotNull String sessionKey, boolean success, int recordIndex) {
        if (!success) {
            deleteSessionFile(sessionKey, recordIndex);
            getUploadApiHandler().removeSessionFiles(sessionKey);
        } else if (getSessionHandler().findSession(sessionKey).isRecordingAt(recordIndex)) {
            uploadRecord(sessionKey, recordIndex);
        } else if (getSessionHandler().findSession(sessionKey).isAnalyticsAt(recordIndex)) {
            deleteSessionFiles(sessionKey);
            getUploadApiHandler().removeSessionFiles(sessionKey);
        }
    }

    private final void uploadRecord(String sessionKey, int recordIndex) {
        getUploadApiHandler().uploadRecording(sessionKey, false, String.valueOf(recordIndex));
    }

    private final void writeConfiguration(String sessionKey) {
        String configuration = "";
        // The frames are copied and the field swapped first, so frames added afterwards go into
        // the next batch and not into this file.
        ArrayList<FrameInfo> frames = new ArrayList<>(this.batchFrames);
        batchFrames = new ArrayList<>();
        Iterator it = frames.iterator();
        while (it.hasNext()) {
            FrameInfo frameInfo = (FrameInfo) it.next();
            // Each frame appends lines such as "\nfileName '0.jpg'\nduration 0.5 \n"; the duration
            // is startTime in seconds, so 500 ms becomes 0.5.
            String line = new StringBuilder(configuration).append("\nfileName '").append(frameInfo.getFileName()).append("'\nduration ").append(String.valueOf(((float) frameInfo.getStartTime()) / 1000.0f)).append(" \n").toString();
            configuration = line;
        }
        SessionInstance session = getSessionHandler().findSession(sessionKey);
        int recordCounter = session.getRecordCounter() - 1;
        SessionStorage.writeContent(configuration, SessionStorage.getConfigFile(true, sessionKey, recordCounter));
        // The same frames are also written as JSON, next to the text list, for the same record
        // index.
        SessionStorage.writeContent(new Gson().toJson(frames), SessionStorage.getRawConfigFile(true, sessionKey, recordCounter));
    }

    /**
     * Null windows are kept so that each index still matches its view root and the visibility
     * array built from it.
     */
    private final List<Window> collectWindows(List<? extends SSHandler.RootView> list) {
        List<Window> windows = new ArrayList<>();
        for (SSHandler.RootView rootView : list) {
            Window window = WindowUtil.getWindow(rootView.view);
            if (window != null) {
                windows.add(window);
            } else {
                windows.add(null);
            }
        }
        return windows;
    }


    @TargetApi(24)
    private final boolean[] getWindowVisibility(List<? extends Window> list) {
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList<Boolean> arrayList = new ArrayList<>(list.size());
        for (Window window : list) {
            Long startTime = FrameMetricsCollector.INSTANCE.getWindowStartTime(window);
            // Windows without a known start time are treated as changed.
            boolean recentlyChanged = true;
            if (startTime != null) {
                recentlyChanged = currentTimeMillis - startTime.longValue() < MIN_CHANGE_DELAY;
            }
            arrayList.add(Boolean.valueOf(recentlyChanged));
        }
        return CollectionsKt.toBooleanArray(arrayList);
    }

    /**
     * The static helpers below give access to private members of a VideoRecorder instance from
     * outside its methods.
     */
    @NotNull
    public static final /* synthetic */ AtomicBoolean getCapturingFlag(VideoRecorder videoRecorder) {
        return videoRecorder.isCapturing;
    }

    @NotNull
    public static final /* synthetic */ SSHandler getSsHandlerStatic(VideoRecorder videoRecorder) {
        return videoRecorder.getSsHandler();
    }

    @NotNull
    public static final /* synthetic */ SessionManager getSessionHandlerStatic(VideoRecorder videoRecorder) {
        return videoRecorder.getSessionHandler();
    }

    @NotNull
    public static final /* synthetic */ boolean[] getWindowVisibility(VideoRecorder videoRecorder, @NotNull List list) {
        return videoRecorder.getWindowVisibility(list);
    }

    @NotNull
    public static final /* synthetic */ List collectWindows(VideoRecorder videoRecorder, @NotNull List list) {
        return videoRecorder.collectWindows(list);
    }

    @NotNull
    public static final /* synthetic */ AtomicInteger getPendingFrameCountStatic(VideoRecorder videoRecorder) {
        return videoRecorder.pendingFrameCount;
    }

    /**
     * Rethrows any failure unchanged through sneakyThrow, so checked exceptions pass through
     * without being declared.
     */
    public static final /* synthetic */ void captureFrame(VideoRecorder videoRecorder, @NotNull List list, @NotNull boolean[] visibility) {
        try {
            videoRecorder.captureFrameAndStoreIt(list, visibility);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static final /* synthetic */ void recordFrameInfoStatic(VideoRecorder videoRecorder) {
        videoRecorder.recordFrameInfo();
    }

    public static final /* synthetic */ void checkRecordDurationStatic(VideoRecorder videoRecorder) {
        videoRecorder.checkRecordDuration();
    }

    public static final /* synthetic */ void sendSessionUrlStatic(VideoRecorder videoRecorder) {
        videoRecorder.sendSessionUrlToCrashlytics();
    }

    @NotNull
    public static final /* synthetic */ AtomicLong getLastCaptureTime(VideoRecorder videoRecorder) {
        return videoRecorder.lastCaptureTime;
    }

    public static final /* synthetic */ void setLastCaptureTime(VideoRecorder videoRecorder, AtomicLong atomicLong) {
        videoRecorder.lastCaptureTime = atomicLong;
    }

    public static final /* synthetic */ long getIdleTimeoutMillis() {
        return IDLE_TIMEOUT;
    }

    public static final /* synthetic */ String getTag() {
        return LOG_TAG;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Companion has no members; only this single static instance exists.
     */
    public static final Companion Companion;

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        Companion = new Companion();
    }
}
