/*
 * Runs render jobs one at a time in the order they are enqueued. Enqueuing adds a task and starts
 * it on AsyncTask's shared executor when nothing else is queued. The task reports back through the
 * RenderCallback methods, which notify a handler, then remove the finished head and start the next
 * job. The queue is shared between threads and is guarded by this object's monitor, and the
 * running job stays at its head until its callback arrives.
 */
package com.cyvazo.sdk.smartlook.analytics.rendering;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("DefaultLocale")
public class RenderQueue implements RenderCallback {

    private static final String tag = RenderQueue.class.getSimpleName();
    private Queue<RenderJob> queue = new LinkedList<>();

    public synchronized void enqueue(@NonNull String sessionKey,
                        boolean handlingCachedSession,
                        int recordingOrder) {
        // Passing this queue as the callback is what routes the task's completion back to
        // onRenderSucceeded or onRenderFailed.
        queue.add(new RenderTask(sessionKey,
                                 handlingCachedSession,
                                 RenderQueue.this,
                                 recordingOrder));
        startIfIdle();
    }

    // Starts the head job only when it is the sole queued job; later jobs start after it completes.
    // Its callers hold this queue's lock, so the add or poll and the size check are one step.
    private void startIfIdle() {
        if (queue.size() == 1) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    RenderJob renderJob;
                    synchronized (RenderQueue.this) {
                        // Peek rather than poll, so the running job keeps the queue size above
                        // zero and a later enqueue does not start a second job at once.
                        renderJob = queue.peek();
                    }
                    if (renderJob != null) {
                        // Runs outside the lock, so a long render does not block enqueue or the
                        // completion callbacks.
                        renderJob.execute();
                    }
                }
            });
        }
    }

    private void notifySessionHandlers(@NonNull String sessionKey,
                                       boolean handlingCachedSession,
                                       boolean isRendered,
                                       int recordingOrder) {
        Logger.debug(tag, String.format("notifySessionHandlers(): sessionKey=[%s] handlingCachedSession=[%b] isRendered=[%b] recordingOrder=[%d]",
                                    sessionKey,
                                    handlingCachedSession,
                                    isRendered,
                                    recordingOrder));
        // Cached sessions report only the outcome to the cache handler; live sessions also pass
        // the key and recording order to the capture handler.
        if (handlingCachedSession) {
            ServiceLocator.getCacheHandlerStatic().onUploadFinished(isRendered);
        } else {
            ServiceLocator.getVideoCaptureHandlerStatic().handleSessionEnd(sessionKey, isRendered, recordingOrder);
        }
    }

    private synchronized void dequeueCompleted() {
        // On an empty queue, poll returns null instead of throwing.
        queue.poll();
        startIfIdle();
    }

    @Override
    public void onRenderSucceeded(@NonNull String sessionKey,
                                  boolean handlingCachedSession,
                                  int recordingOrder) {
        Logger.debug(tag, "Rendering task succeeded ".concat(String.valueOf(sessionKey)));
        // Render state is stored only on success; the failure path goes straight to notifying.
        SessionStorage.storeRenderState(true, true, sessionKey, String.valueOf(recordingOrder));
        notifySessionHandlers(sessionKey,
                              handlingCachedSession,
                              true,
                              recordingOrder);
        // Dequeuing after notifying means the next job starts only once the handlers for this one
        // have run.
        dequeueCompleted();
    }

    @Override
    public void onRenderFailed(@NonNull String sessionKey,
                               boolean handlingCachedSession,
                               int recordingOrder) {
        Logger.debug(tag, "Rendering task failed ".concat(String.valueOf(sessionKey)));
        notifySessionHandlers(sessionKey,
                              handlingCachedSession,
                              false,
                              recordingOrder);
        // A failed job is dequeued as well, so one failure does not stall the jobs queued behind
        // it.
        dequeueCompleted();
    }
}
