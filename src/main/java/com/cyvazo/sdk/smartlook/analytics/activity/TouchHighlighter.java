/*
 * Turns a touched or focused view into a Selector record and, while selector debugging is on,
 * draws that record over the activity. selectAtTouch, selectFocusStart and selectFocusExit resolve
 * the activity from a weak reference and return null once it is gone. They then go through
 * buildSelector, which takes the frame, the element name and the simple class names from the view.
 * For a touch, showOverlay replaces the one shared popup with a full-screen HighlightView. It then
 * posts a PopupOffsetRunnable, which measures the popup's top offset and hands it to the view so
 * the frame and touch point move from screen coordinates into popup coordinates before drawing.
 */
package com.cyvazo.sdk.smartlook.analytics.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.cyvazo.sdk.smartlook.analytics.interaction.model.Selector;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.TouchPoint;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.ViewFrame;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.LogHelper;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds selectors for touched and focused views and can highlight them in an overlay.
 */
public final class TouchHighlighter {

    private static final String TAG = TouchHighlighter.class.getSimpleName();
    /**
     * The overlay popup from the last showPopup call, shared across calls, so each new overlay can
     * dismiss the one before it.
     */
    private static PopupWindow popupWindow;
    /**
     * Single shared instance; the constructor is private, so callers reach the methods only
     * through this field.
     */
    public static final TouchHighlighter INSTANCE = new TouchHighlighter();

    /**
     * Select a {@link View} corresponding to the {@link TouchPoint} and an {@link Activity} to
     * {@link Selector}
     */
    @Nullable
    public final Selector selectAtTouch(@Nullable WeakReference<Activity> weakActivity, @NotNull View rootView, @NotNull TouchPoint touch) {
        // A null reference and a reference whose activity has been collected both give null, with
        // nothing logged or drawn.
        if (weakActivity == null) {
            return null;
        }
        Activity activity = weakActivity.get();
        if (activity == null) {
            return null;
        }
        // A null result from ScreenNames.findViewAt for the touch coordinates ends the call with
        // no selector and no overlay.
        View selectedView = ScreenNames.findViewAt(rootView, touch.getX(), touch.getY());
        if (selectedView == null) {
            return null;
        }
        // The type is "click", and the duration is -1 rather than null, so the null check in
        // buildSelector passes.
        Selector selector = buildSelector(activity, selectedView, "click", -1L);
        Logger.debug(TAG, LogHelper.format(selector));
        // While selector debugging is on, the tap is drawn over the activity.
        if (ServiceLocator.getSmartlookApiStatic().isDebugSelectorsEnabled()) {
            showOverlay(activity, selector, touch);
        }
        return selector;
    }

    /**
     * Builds a "focus_start" selector through the same path as createSelector; unlike a touch, no
     * overlay is ever drawn for it.
     */
    @Nullable
    public final Selector selectFocusStart(@NotNull View focusedView, @Nullable WeakReference<Activity> weakActivity) {
        return createSelector(weakActivity, focusedView, "focus_start", -1L);
    }

    @Nullable
    public final Selector selectFocusExit(@NotNull View focusedView, @Nullable WeakReference<Activity> weakActivity) {
        return createSelector(weakActivity, focusedView, "focus_exit", -1L);
    }

    /**
     * Shared by both focus methods: it resolves the activity, builds and logs the selector, and
     * returns it. The type string is passed through unchanged into the Selector.
     */
    @Nullable
    public final Selector createSelector(@Nullable WeakReference<Activity> weakActivity, @NotNull View focusedView, @NotNull String type, @Nullable Long duration) {
        if (weakActivity == null) {
            return null;
        }
        Activity activity = weakActivity.get();
        if (activity == null) {
            return null;
        }
        Selector selector = buildSelector(activity, focusedView, type, duration);
        Logger.debug(TAG, LogHelper.format(selector));
        return selector;
    }

    /**
     * screenName comes from the activity class and viewName from the touched view class,
     * both as simple names.
     */
    private Selector buildSelector(Activity activity, View view, String type, @Nullable Long duration) {
        // The frame computed here is what HighlightView.showSelector later reads back through
        // getRectangle to draw the outline.
        ViewFrame viewFrame = ScreenNames.getViewFrame(view);
        String element = ScreenNames.getElementName(view);
        String screenName = activity.getClass().getSimpleName();
        String viewName = view.getClass().getSimpleName();
        // A null duration is passed to Intrinsics.throwNpe(), so callers are expected to pass a
        // non-null value such as the -1 used above.
        if (duration == null) {
            Intrinsics.throwNpe();
        }
        // The timestamp is the wall-clock time at the moment the selector is built, not the time
        // of the original touch.
        return new Selector(
                viewFrame,
                element,
                screenName,
                viewName,
                type,
                System.currentTimeMillis(),
                duration
        );
    }

    /**
     * Draws the selector frame and the touch point in a popup window over the activity.
     */
    private void showOverlay(Activity activity, Selector selector, TouchPoint touch) {
        // The order matters: the popup must be shown before the runnable is posted, so the
        // runnable runs on a later turn of the UI thread against a window that is already on
        // screen and can be measured.
        HighlightView view = new HighlightView(activity);
        PopupWindow popupWindow = showPopup(view, ScreenNames.getRootView(activity));
        popupWindow.getContentView().post(new PopupOffsetRunnable(popupWindow, view, selector, touch));
    }

    private PopupWindow showPopup(HighlightView view, View anchorView) {
        // A previous overlay is dismissed first; if dismiss throws, the field is cleared instead.
        // Either way it is overwritten below.
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                popupWindow = null;
            }
        }
        // The popup fills the screen so that drawing coordinates span the whole display. It is
        // made non-touchable and non-focusable, so taps pass through to the activity underneath.
        popupWindow = new PopupWindow(view, MATCH_PARENT, MATCH_PARENT, true);
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // The popup is placed at the top-left corner with no gravity, using the activity's root
        // view as the anchor for its window.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        return popupWindow;
    }

    private TouchHighlighter() {
    }

    /**
     * Overlay view that draws an outline for the selector frame and a circle at the touch point.
     * Both fields stay null until the runnable sets them, and onDraw skips whichever is still
     * null.
     */
    static final class HighlightView extends View {

        static final KProperty[] properties;

        static {
            // Reflection metadata for the two lazily created paint properties, selectorPaint and
            // touchPaint.
            properties = new KProperty[] {
                    (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HighlightView.class), "selectorPaint", "getSelectorPaint()Landroid/graphics/Paint;")),
                    (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HighlightView.class), "touchPaint", "getTouchPaint()Landroid/graphics/Paint;"))
            };
        }

        /**
         * Each Paint is created by its factory the first time it is drawn with, then reused for
         * every later draw.
         */
        private final Lazy selectorPaint = LazyKt.lazy(SelectorPaintFactory.INSTANCE);
        private final Lazy touchPaint = LazyKt.lazy(TouchPaintFactory.INSTANCE);

        private Rect selectorRect;
        private Point touchPoint;

        private final Paint getSelectorPaint() {
            return (Paint) selectorPaint.getValue();
        }

        private final Paint getTouchPaint() {
            return (Paint) touchPaint.getValue();
        }

        @Override
        protected final void onDraw(@NotNull Canvas canvas) {
            super.onDraw(canvas);
            if (selectorRect != null) {
                canvas.drawRect(selectorRect, getSelectorPaint());
            }
            if (touchPoint != null) {
                // The circle has a fixed radius of 30 pixels, centred on the offset-adjusted touch
                // point.
                canvas.drawCircle(touchPoint.x, touchPoint.y, 30.0F, getTouchPaint());
            }
        }

        /**
         * Moves the frame up by offsetY to convert screen coordinates into popup coordinates. For
         * example, a frame top of 400 with an offset of 63 is drawn at 337. The offset is applied
         * to the Rect returned by getRectangle.
         */
        public final void showSelector(@NotNull Selector selector, int offsetY) {
            Rect selectorRect = selector.getViewFrame().getRectangle();
            selectorRect.offset(0, -offsetY);
            this.selectorRect = selectorRect;
            invalidate();
        }

        /**
         * Does not call invalidate. It relies on the invalidate from showSelector, which the
         * runnable calls just before this; that redraw runs later on the UI thread and so also
         * picks up this point.
         */
        public final void showTouch(@NotNull TouchPoint touch, int offsetY) {
            touchPoint = new Point(touch.getX(), touch.getY() - offsetY);
        }

        public HighlightView(@NotNull Context context) {
            super(context);
        }

        public HighlightView(@NotNull Context context, @NotNull AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public HighlightView(@NotNull Context context, @NotNull AttributeSet attributeSet, int defStyle) {
            super(context, attributeSet, defStyle);
        }
    }

    /**
     * Lazy initializer for the selector outline: a green stroke 5 pixels wide with no fill.
     */
    static final class SelectorPaintFactory extends Lambda implements Function0 {

        static final SelectorPaintFactory INSTANCE = new SelectorPaintFactory();

        @Override
        public final Object invoke() {
            return createStrokePaint();
        }

        SelectorPaintFactory() {
            super(0);
        }

        @NotNull
        public final Paint createStrokePaint() {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(5f);
            strokePaint.setColor(Color.GREEN);
            return strokePaint;
        }
    }

    /**
     * Lazy initializer for the touch marker: a magenta stroke 5 pixels wide with no fill, so it is
     * drawn as a ring.
     */
    static final class TouchPaintFactory extends Lambda implements Function0 {

        static final TouchPaintFactory INSTANCE = new TouchPaintFactory();

        @Override
        public final Object invoke() {
            return createStrokePaint();
        }

        TouchPaintFactory() {
            super(0);
        }

        @NotNull
        public final Paint createStrokePaint() {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(5f);
            strokePaint.setColor(Color.MAGENTA);
            return strokePaint;
        }
    }

    /**
     * Runs after the popup is shown, measures where its content starts on screen, and passes that
     * top offset to both drawing calls.
     */
    static final class PopupOffsetRunnable implements Runnable {

        final PopupWindow popupWindow;
        final HighlightView highlightView;
        final Selector selector;
        final TouchPoint touch;

        @Override
        public final void run() {
            View contentView = this.popupWindow.getContentView();
            Rect rect = ScreenNames.getVisibleFrame(contentView);
            // Only the vertical offset is used; a visible frame with a top of 63 shifts both the
            // frame and the touch point up by 63 pixels, while x stays unchanged.
            int offsetY = rect.top;
            this.highlightView.showSelector(this.selector, offsetY);
            this.highlightView.showTouch(this.touch, offsetY);
        }

        PopupOffsetRunnable(PopupWindow popupWindow, HighlightView highlightView, Selector selector, TouchPoint touch) {
            this.popupWindow = popupWindow;
            this.highlightView = highlightView;
            this.selector = selector;
            this.touch = touch;
        }
    }
}
