package com.cyvazo.sdk.smartlook.analytics.capture;

import com.cyvazo.sdk.smartlook.analytics.rendering.RenderQueue;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Lazy supplier of the task queue. Unlike the others it creates a new RenderQueue instead of
 * using the service locator.
 */
final class TaskQueueProvider extends Lambda implements Function0 {
    public static final TaskQueueProvider INSTANCE;

    private TaskQueueProvider() {
        super(0);
    }


    static {
        INSTANCE = new TaskQueueProvider();
    }

    @Override
    public final Object invoke() {
        return create();
    }

    public final @NotNull
    RenderQueue create() {
        return new RenderQueue();
    }
}
