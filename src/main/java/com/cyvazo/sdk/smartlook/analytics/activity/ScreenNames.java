package com.cyvazo.sdk.smartlook.analytics.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cyvazo.sdk.smartlook.analytics.interaction.model.ViewFrame;
import com.cyvazo.sdk.smartlook.analytics.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names of screens and elements, view lookup and view rectangles. Every rectangle is in screen
 * coordinates, the space of touches and of captured frames.
 */
public final class ScreenNames {

    @NotNull
    public static final ViewFinder viewFinder = new ViewFinder();

    private ScreenNames() {
    }

    @NotNull
    public static String getActivityName(@NotNull Activity activity) {
        return activity.getClass().getSimpleName();
    }

    @NotNull
    public static String getFragmentName(@NotNull Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    /**
     * The view's resource name, e.g. "com.example:id/login", whose last path segment names the
     * element; a view without a resource name is named by its class.
     */
    @NotNull
    public static String getElementName(@NotNull View view) {
        // A view without an id is named by its class without a lookup.
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceName(view.getId());
            } catch (Resources.NotFoundException e) {
                // Generated ids have no resource name
            }
        }
        return view.getClass().getSimpleName();
    }

    @NotNull
    public static View getRootView(@NotNull Activity activity) {
        return activity.getWindow().getDecorView().getRootView();
    }

    @NotNull
    public static ViewFrame getViewFrame(@NotNull View view) {
        Point location = ViewUtils.getLocation(view);
        return new ViewFrame(location.x, location.y, view.getWidth(), view.getHeight());
    }

    /**
     * The part of the view that is visible in its window; empty when none is.
     */
    @NotNull
    public static Rect getVisibleFrame(@NotNull View view) {
        Rect rect = new Rect();
        // When nothing of the view is visible, a fresh empty Rect is returned, not the partly
        // filled one.
        if (!view.getGlobalVisibleRect(rect)) {
            return new Rect();
        }
        // Window coordinates are moved by the window's own position on the screen
        Point windowLocation = ViewUtils.getLocation(view.getRootView());
        // For example, a window at (0,600) moves a visible rect of (10,20,110,70) to
        // (10,620,110,670).
        rect.offset(windowLocation.x, windowLocation.y);
        return rect;
    }

    @NotNull
    public static Rect getRect(@NotNull View view) {
        return getVisibleFrame(view);
    }

    /**
     * The overlap of both rectangles, or null when they do not overlap.
     */
    @Nullable
    public static Rect intersect(@NotNull Rect first, @NotNull Rect second) {
        // Copied first, because Rect.intersect overwrites the rect it is called on.
        Rect overlap = new Rect(first);
        return overlap.intersect(second) ? overlap : null;
    }

    /**
     * The deepest visible view under the point, children drawn last first.
     */
    @Nullable
    public static View findViewAt(@NotNull View view, int x, int y) {
        // INVISIBLE and GONE views are skipped with all their children. The full view frame is
        // tested, not its clipped part.
        if (view.getVisibility() != View.VISIBLE || !getViewFrame(view).getRectangle().contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, because later children are drawn on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = findViewAt(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // A group is returned itself when none of its children lies under the point.
        return view;
    }

    /**
     * Returns the view when it is the root or lies in the root's hierarchy, otherwise null.
     */
    @Nullable
    public static View findChildView(@NotNull ViewGroup root, @NotNull View view) {
        if (view == root) {
            return view;
        }
        // Walks up the parents; a detached view has no parent and gives null.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == root) {
                return view;
            }
        }
        return null;
    }

    /**
     * Walks a view hierarchy.
     */
    public static final class ViewFinder {

        /**
         * The root and every view under it that is an instance of the class.
         */
        @NotNull
        public List<View> findViewsOfClass(@NotNull View root, @NotNull Class<?> clazz) {
            List<View> views = new ArrayList<>();
            collect(root, clazz, views);
            return views;
        }

        private void collect(View view, Class<?> clazz, List<View> views) {
            // Pre-order: the root comes first, then each child's subtree in child order.
            if (clazz.isInstance(view)) {
                views.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), clazz, views);
                }
            }
        }
    }
}
