/*
 * Wraps each object in a list in a GestureListener chosen by its runtime type, giving one output
 * entry per input entry.
 */
package com.cyvazo.sdk.smartlook.analytics.interaction.window;

import kotlin.jvm.internal.Intrinsics;

import android.view.Window;
import android.widget.PopupWindow;

import com.cyvazo.sdk.smartlook.analytics.interaction.window.popup.PopupTouchTracker;
import com.cyvazo.sdk.smartlook.analytics.window.WindowTouchTracker;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class WindowAdapterFactory {

    public static final WindowAdapterFactory INSTANCE = new WindowAdapterFactory();

    private WindowAdapterFactory() {
    }

    @NotNull
    public final List<GestureListener> wrapWindows(@NotNull List<? extends Object> windows) {
        Intrinsics.checkParameterIsNotNull(windows, "windows");
        List<GestureListener> list = new ArrayList<>();
        for (Object o : windows) {
            Object item = o;
            // A Window becomes a WindowTouchTracker and a PopupWindow becomes a PopupTouchTracker.
            if (item instanceof Window) {
                list.add(new WindowTouchTracker((Window) item));
            } else if (item instanceof PopupWindow) {
                list.add(new PopupTouchTracker((PopupWindow) item));
            } else {
                // Any other type adds a null, so the output keeps the input's size and order and
                // each index matches its source object.
                list.add(null);
            }
        }
        return list;
    }
}
