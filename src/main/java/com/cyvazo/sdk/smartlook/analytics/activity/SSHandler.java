package com.cyvazo.sdk.smartlook.analytics.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyvazo.sdk.smartlook.analytics.view.utils.ViewUtils;
import com.cyvazo.sdk.smartlook.util.ReflectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the screenshots that become video frames: finds the app's window roots and draws them
 * into one bitmap.
 */
public final class SSHandler {

    /**
     * Set while a frame is being drawn, so a capture tick that comes meanwhile is skipped.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * The last drawing of each root, reused while its window is not marked as changed.
     */
    private final Map<View, Bitmap> drawnRoots = new WeakHashMap<>();

    public final boolean isBusy() {
        return busy.get();
    }

    /**
     * Clears the busy state, e.g. after a capture failed.
     */
    public final void release() {
        busy.set(false);
    }

    /**
     * The shown, laid out window roots of the app in the order their windows were added, dialogs
     * and popups included. Without access to the window manager's roots, the activity's decor view
     * is the only root.
     */
    @NotNull
    public final List<RootView> getViewRoots(@Nullable Activity activity) {
        List<View> views = new ArrayList<>();
        try {
            // WindowManagerGlobal and its mViews list are read by reflection. Any failure there,
            // including a missing class or field, falls back to the decor view alone.
            Object windowManager = ReflectionHelper.getStaticValue("android.view.WindowManagerGlobal", "getInstance", Object.class);
            views.addAll((List<View>) ReflectionHelper.getFieldValue("mViews", windowManager));
        } catch (Exception e) {
            if (activity != null && activity.getWindow().peekDecorView() != null) {
                views.add(activity.getWindow().peekDecorView());
            }
        }
        List<RootView> roots = new ArrayList<>();
        for (View view : views) {
            // Roots that are hidden or not yet laid out are left out, since a zero-sized bitmap
            // cannot be created.
            if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                roots.add(new RootView(view));
            }
        }
        return roots;
    }

    /**
     * Draws the roots, each at its place on the screen, into one bitmap that reaches from the
     * screen's top left corner to the farthest root edge. Views are drawn on the main thread,
     * which the calling thread waits for; a root not marked in visibility keeps its last drawing.
     */
    @NotNull
    public final Bitmap getSensitiveVideoFrame(@NotNull final List<? extends RootView> roots, @NotNull final boolean[] visibility) throws InterruptedException {
        // Set before the draw is posted, so isBusy reports true while the main thread draws.
        busy.set(true);
        final AtomicReference<Object> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        Runnable draw = new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(drawRoots(roots, visibility));
                } catch (Throwable throwable) {
                    // Passed to the capturing thread instead of failing the app's main thread
                    result.set(throwable);
                }
                latch.countDown();
            }
        };
        // On the main thread the draw runs inline. Posting it and then waiting would block the
        // main thread on a task that only it can run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            draw.run();
        } else {
            new Handler(Looper.getMainLooper()).post(draw);
            // Waits with no timeout, until the main looper runs the draw.
            latch.await();
        }
        // A failure is rethrown with busy still set; release clears it.
        if (result.get() instanceof RuntimeException) {
            throw (RuntimeException) result.get();
        } else if (result.get() instanceof Error) {
            throw (Error) result.get();
        }
        busy.set(false);
        return (Bitmap) result.get();
    }

    private Bitmap drawRoots(List<? extends RootView> roots, boolean[] visibility) {
        int width = 0;
        int height = 0;
        for (RootView root : roots) {
            // The frame reaches from (0,0) to the farthest right and bottom edges. For example,
            // roots (0,0,1080,1920) and (100,600,980,1400) give 1080x1920. Space that no root
            // covers stays transparent. With no roots, the size is 0x0, which createBitmap
            // rejects.
            width = Math.max(width, root.rect.right);
            height = Math.max(height, root.rect.bottom);
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (int i = 0; i < roots.size(); i++) {
            RootView root = roots.get(i);
            Bitmap drawn = drawnRoots.get(root.view);
            // A root is redrawn when it has no earlier drawing, its size changed, or visibility
            // marks it. visibility needs an entry for every root, in the same order as roots.
            if (drawn == null || drawn.getWidth() != root.rect.width() || drawn.getHeight() != root.rect.height() || visibility[i]) {
                drawn = Bitmap.createBitmap(root.rect.width(), root.rect.height(), Bitmap.Config.ARGB_8888);
                root.view.draw(new Canvas(drawn));
                // The map is keyed weakly by view, so the drawing of a discarded root goes with
                // it.
                drawnRoots.put(root.view, drawn);
            }
            canvas.drawBitmap(drawn, root.rect.left, root.rect.top, null);
        }
        return frame;
    }

    /**
     * One window root of the app, with the place of its window on the screen.
     */
    public static final class RootView {

        @NotNull
        public final View view;

        @NotNull
        final Rect rect;

        public RootView(@NotNull View view) {
            this.view = view;
            Point location = ViewUtils.getLocation(view);
            // The place and size are taken once, at construction; a later move or resize of the
            // window is not seen.
            this.rect = new Rect(location.x, location.y, location.x + view.getWidth(), location.y + view.getHeight());
        }
    }
}
