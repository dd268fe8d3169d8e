/*
 * Finds the rectangles of a WebView's inputs and hide-marked elements for the calling thread, and
 * models the browser's bounding-rect JSON. findHiddenRects seeds an empty list in a shared
 * ObjectRef, posts an ElementRectsTask to the WebView and blocks on a one-count latch until the
 * task fills the list or exits early. The density used for scaling is read once, lazily, through
 * DensityProvider and reaches the task via densityOf. BoundingClientRect is the Gson target for
 * each element, with value-style equality and copy helpers.
 */
package com.cyvazo.sdk.smartlook.util;

import android.graphics.Rect;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class WebElementRects {

    /**
     * Describes the delegated density property for Kotlin reflection.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WebElementRects.class), "density", "getDensity()F"))};

    /**
     * Computed on the first getDensity call and cached after that.
     */
    private static final Lazy density = LazyKt.lazy(DensityProvider.INSTANCE);
    public static final WebElementRects instance = new WebElementRects();

    private final float getDensity() {
        return ((Number) WebElementRects.density.getValue()).floatValue();
    }

    private WebElementRects() {
    }

    /**
     * Must be called off the WebView's UI thread: the task is posted there and await blocks until
     * it runs, so a call from that thread would never return. Returns the empty list when
     * JavaScript is off or the API level is below KitKat.
     */
    @NotNull
    public final List<Rect> findHiddenRects(@NotNull WebView webView) {
        try {
            Intrinsics.checkParameterIsNotNull(webView, "webView");

            Ref.ObjectRef resultRef = new Ref.ObjectRef();

            // Seeded so the task's early-exit path still yields an empty, non-null list.
            resultRef.element = CollectionsKt.emptyList();

            CountDownLatch latch = new CountDownLatch(1);

            webView.post(new ElementRectsTask(webView, latch, resultRef));

            // No timeout: returns only once the task or its script callback counts down.
            latch.await();

            return (List) resultRef.element;
        } catch (Throwable thrown) {
            // Passes InterruptedException on unchecked, as Kotlin code does.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gson fills these fields by name from each object the script returns; only left, top, right
     * and bottom reach the Rect.
     */
    public static final class BoundingClientRect {
        private final float bottom;
        private final float height;
        private final float left;
        private final float right;
        private final float top;
        private final float width;
        private final float x;
        private final float y;

        /**
         * Casting truncates toward zero, e.g. left 10.7 and right -0.5 become 10 and 0.
         */
        @NotNull
        public final Rect toRect() {
            return new Rect((int) left, (int) top, (int) right, (int) bottom);
        }

        public final float getX() {
            return x;
        }

        public final float getY() {
            return y;
        }

        public final float getWidth() {
            return width;
        }

        public final float getHeight() {
            return height;
        }

        public final float getTop() {
            return top;
        }

        public final float getRight() {
            return right;
        }

        public final float getBottom() {
            return bottom;
        }

        public final float getLeft() {
            return left;
        }

        /**
         * Argument order is x, y, width, height, top, right, bottom, left, which differs from
         * Rect's left, top, right, bottom order.
         */
        public BoundingClientRect(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
            x = f;
            y = f2;
            width = f3;
            height = f4;
            top = f5;
            right = f6;
            bottom = f7;
            left = f8;
        }

        public final float component1() {
            return x;
        }

        public final float component2() {
            return y;
        }

        public final float component3() {
            return width;
        }

        public final float component4() {
            return height;
        }

        public final float component5() {
            return top;
        }

        public final float component6() {
            return right;
        }

        public final float component7() {
            return bottom;
        }

        public final float component8() {
            return left;
        }

        @NotNull
        public final BoundingClientRect copy(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
            return new BoundingClientRect(f, f2, f3, f4, f5, f6, f7, f8);
        }

        /**
         * Each set bit of i keeps the original's value for that position, from bit 1 for x up to
         * bit 128 for left; e.g. i = 5 keeps x and width and takes the other six from the
         * arguments. obj is not read.
         */
        @NotNull
        public static BoundingClientRect copy$default(BoundingClientRect boundingClientRect, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8, int i, Object obj) {
            if ((i & 1) != 0) {
                f = boundingClientRect.x;
            }
            if ((i & 2) != 0) {
                f2 = boundingClientRect.y;
            }
            if ((i & 4) != 0) {
                f3 = boundingClientRect.width;
            }
            if ((i & 8) != 0) {
                f4 = boundingClientRect.height;
            }
            if ((i & 16) != 0) {
                f5 = boundingClientRect.top;
            }
            if ((i & 32) != 0) {
                f6 = boundingClientRect.right;
            }
            if ((i & 64) != 0) {
                f7 = boundingClientRect.bottom;
            }
            if ((i & 128) != 0) {
                f8 = boundingClientRect.left;
            }
            return boundingClientRect.copy(f, f2, f3, f4, f5, f6, f7, f8);
        }

        @Override
        @NotNull
        public final String toString() {
            return "BoundingClientRect(x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + ")";
        }

        /**
         * Folds each float's bit pattern with multiplier 31 in field order, so values that equals
         * treats as equal hash alike.
         */
        @Override
        public final int hashCode() {
            return ((((((Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y)) * 31 + Float.floatToIntBits(width)) * 31
                    + Float.floatToIntBits(height)) * 31 + Float.floatToIntBits(top)) * 31 + Float.floatToIntBits(right)) * 31
                    + Float.floatToIntBits(bottom)) * 31 + Float.floatToIntBits(left);
        }

        /**
         * Float.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching the bit patterns
         * hashCode uses.
         */
        @Override
        public final boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof BoundingClientRect) {
                    BoundingClientRect boundingClientRect = (BoundingClientRect) other;
                    if (Float.compare(x, boundingClientRect.x) == 0 && Float.compare(y, boundingClientRect.y) == 0 && Float.compare(width, boundingClientRect.width) == 0 && Float.compare(height, boundingClientRect.height) == 0 && Float.compare(top, boundingClientRect.top) == 0 && Float.compare(right, boundingClientRect.right) == 0 && Float.compare(bottom, boundingClientRect.bottom) == 0 && Float.compare(left, boundingClientRect.left) == 0) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Static accessor the task uses to reach the private lazy density.
     */
    public static final float densityOf(WebElementRects webElementRects) {
        return webElementRects.getDensity();
    }
}
