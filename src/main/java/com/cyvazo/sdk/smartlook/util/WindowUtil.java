package com.cyvazo.sdk.smartlook.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the window that a root view belongs to.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    /**
     * A window's decor view holds its window, dialogs' included; otherwise the activity's window
     * is used when the view is its decor view. Roots of windowless popups give null.
     */
    @Nullable
    public static Window getWindow(@NotNull View rootView) {
        try {
            // Any failure, including no such field, falls through to the activity check.
            Object window = ReflectionHelper.getFieldValue("mWindow", rootView);
            // instanceof also rejects a null field value.
            if (window instanceof Window) {
                return (Window) window;
            }
        } catch (Exception e) {
            // Not a decor view
        }
        Activity activity = AppContextHelper.findActivity(rootView.getContext());
        // peekDecorView does not create the decor view, so this check leaves the activity's window
        // unchanged. The views are compared by identity.
        if (activity != null && activity.getWindow() != null && activity.getWindow().peekDecorView() == rootView) {
            return activity.getWindow();
        }
        return null;
    }
}
