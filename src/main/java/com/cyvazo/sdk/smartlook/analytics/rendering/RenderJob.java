package com.cyvazo.sdk.smartlook.analytics.rendering;

/**
 * One queued unit of rendering work. RenderQueue runs the head job and starts the next one when
 * the job reports back through its RenderCallback.
 */
public interface RenderJob {

    /**
     * Must report back through the callback, or the queue never starts the next job.
     */
    void execute();
}
