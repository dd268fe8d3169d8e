/*
 * Turns a raw MotionEvent stream into tap, swipe, pointer-down and pointer-up callbacks for
 * subclasses. A down resets all per-gesture state. Each move adds every pointer's travel to a
 * single accumulated distance. Passing TAP_SLOP rules out a tap, and each time the sum reaches
 * SWIPE_THRESHOLD a swipe fires and the sum restarts. On up or cancel, a gesture that is still a
 * tap reports its start points; otherwise it reports a swipe at the current points. Reported
 * coordinates are shifted into raw screen space by the offset captured at the first down.
 */
package com.cyvazo.sdk.smartlook.analytics.interaction.window;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import android.view.MotionEvent;

import com.cyvazo.sdk.smartlook.analytics.interaction.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.TouchPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TouchGestureDetector {

    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Both thresholds are computed once, when the class loads, as fractions of
     * DeviceInfo.getScreenSize(). For example, a value of 1000 gives a tap slop of 30 and a swipe
     * threshold of 70.
     */
    private static final float TAP_SLOP = (float) com.cyvazo.sdk.smartlook.util.DeviceInfo.getScreenSize() * 0.03f;
    private static final float SWIPE_THRESHOLD = (float) com.cyvazo.sdk.smartlook.util.DeviceInfo.getScreenSize() * 0.07f;
    /**
     * These offsets are raw minus local position of pointer 0 at the first down, and are added to
     * every coordinate reported until the next down.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Both maps are keyed by pointer id and stay null until the first down; the move, up and
     * pointer-down handlers do nothing while they are null.
     */
    private Map<Integer, FloatPoint> startPoints;
    private Map<Integer, FloatPoint> lastPoints;
    /**
     * One running total shared by all pointers, not one per pointer.
     */
    private float accumulatedDistance;
    private boolean tapCandidate;

    public TouchGestureDetector() {
    }

    protected abstract void onTap(@NotNull MultiTouchEvent event);

    protected abstract void onSwipe(@NotNull MultiTouchEvent event);

    protected abstract void onPointerDown(@NotNull MultiTouchEvent event);

    protected abstract void onPointerUp(@NotNull MultiTouchEvent event);

    protected final void dispatchEvent(@NotNull MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "event");
        // The action is masked so the pointer index does not affect the result; a cancel ends the
        // gesture like an up.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.handleDown(ev);
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.handleUp(ev);
                return;
            case MotionEvent.ACTION_MOVE:
                this.handleMove(ev);
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.handlePointerDown(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.handlePointerUp(ev);
        }

    }

    /**
     * Each new gesture gets fresh maps holding only pointer 0. The distance is reset to zero and
     * the gesture starts out as a possible tap.
     */
    private final void handleDown(MotionEvent ev) {
        int pointerId = ev.getPointerId(0);
        float x = ev.getX(0);
        float y = ev.getY(0);
        this.offsetX = ev.getRawX() - x;
        this.offsetY = ev.getRawY() - y;
        this.startPoints = (Map) (new HashMap());
        this.lastPoints = (Map) (new HashMap());
        Map points = this.startPoints;
        if (points == null) {
            Intrinsics.throwNpe();
        }

        FloatPoint point = new FloatPoint(x, y);
        points.put(pointerId, point);
        points = this.lastPoints;
        if (points == null) {
            Intrinsics.throwNpe();
        }

        point = new FloatPoint(x, y);
        points.put(pointerId, point);
        this.accumulatedDistance = 0.0F;
        this.tapCandidate = true;
    }

    /**
     * For each active pointer, the distance from its last recorded point to its current point is
     * added to the total. A pointer with no earlier record adds nothing on this move, but is
     * recorded below so its next move counts.
     */
    private final void handleMove(MotionEvent ev) {
        Iterator indices = ((Iterable) this.pointerIndices(ev)).iterator();

        while (indices.hasNext()) {
            int index = ((IntIterator) indices).nextInt();
            if (this.startPoints == null || this.lastPoints == null) {
                return;
            }

            int pointerId = ev.getPointerId(index);
            FloatPoint current = new FloatPoint(ev.getX(index), ev.getY(index));
            Map lastPointsMap = this.lastPoints;
            if (lastPointsMap == null) {
                Intrinsics.throwNpe();
            }

            FloatPoint last = (FloatPoint) lastPointsMap.get(pointerId);
            if (last != null) {
                this.accumulatedDistance += this.distance(last, current);
            }

            // Once cleared, tapCandidate stays false until the next down, even if later swipes
            // reset the distance.
            if (this.tapCandidate && this.accumulatedDistance >= TAP_SLOP) {
                this.tapCandidate = false;
            }

            // A long drag can fire several swipes: with a threshold of 70, a drag totalling 150
            // fires at 70, resets, and fires again at the next 70. Later pointers in the same
            // event keep adding to the reset total.
            if (this.accumulatedDistance >= SWIPE_THRESHOLD) {
                this.accumulatedDistance = 0.0F;
                this.onSwipe(new MultiTouchEvent(this.collectEvents(ev)));
            }

            Map points = this.lastPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }

            points.put(pointerId, current);
        }

    }

    /**
     * A tap reports where the pointers went down, not where they lifted. A non-tap always ends
     * with one more swipe, even if swipes already fired during the moves.
     */
    private final void handleUp(MotionEvent ev) {
        if (this.startPoints == null) {
            return;
        }

        if (this.tapCandidate) {
            Map starts = this.startPoints;
            if (starts == null) {
                Intrinsics.throwNpe();
            }

            this.onTap(new MultiTouchEvent(this.collectEvents(starts)));
        } else {
            this.onSwipe(new MultiTouchEvent(this.collectEvents(ev)));
        }

    }

    /**
     * A secondary pointer is added to both maps with the same point object and then reported. It
     * is ignored if no primary down has been seen.
     */
    private final void handlePointerDown(MotionEvent ev) {
        if (this.startPoints != null && this.lastPoints != null) {
            int index = ev.getActionIndex();
            int pointerId = ev.getPointerId(index);
            FloatPoint point = new FloatPoint(ev.getX(index), ev.getY(index));
            Map points = this.startPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }

            points.put(pointerId, point);
            points = this.lastPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }

            points.put(pointerId, point);
            this.onPointerDown(new MultiTouchEvent(this.collectEvents(ev)));
        }
    }

    /**
     * Only reports the event; the lifted pointer stays in both maps.
     */
    private final void handlePointerUp(MotionEvent ev) {
        this.onPointerUp(new MultiTouchEvent(this.collectEvents(ev)));
    }

    /**
     * Straight-line distance between two points; for example, a move of 3 across and 4 down gives
     * 5.
     */
    private final float distance(TouchGestureDetector.FloatPoint from, TouchGestureDetector.FloatPoint to) {
        return (float) Math.hypot((double) Math.abs(to.getX() - from.getX()), (double) Math.abs(to.getY() - from.getY()));
    }

    /**
     * One TouchPoint per current pointer, shifted by the stored offset and cast to int, which
     * truncates toward zero: a local x of 10.7 with an offset of 0 becomes 10.
     */
    private final List<TouchPoint> collectEvents(MotionEvent ev) {
        ArrayList events = new ArrayList();
        Iterator indices = ((Iterable) this.pointerIndices(ev)).iterator();

        while (indices.hasNext()) {
            int index = ((IntIterator) indices).nextInt();
            events.add(new TouchPoint((int) (ev.getX(index) + this.offsetX), (int) (ev.getY(index) + this.offsetY), ev.getPointerId(index)));
        }

        return (List) events;
    }

    /**
     * Entries with a null point are skipped. The output order follows HashMap iteration, not the
     * order the pointers went down.
     */
    private final List<TouchPoint> collectEvents(Map<Integer, FloatPoint> points) {
        ArrayList events = new ArrayList();
        Iterator entries = points.entrySet().iterator();

        while (true) {
            Map.Entry entry;
            int pointerId;
            do {
                if (!entries.hasNext()) {
                    return (List) events;
                }

                Object next = entries.next();
                entry = (Map.Entry) next;
                pointerId = ((Number) entry.getKey()).intValue();
            } while ((FloatPoint) entry.getValue() == null);

            events.add(new TouchPoint((int) (((FloatPoint) entry.getValue()).getX() + this.offsetX), (int) (((FloatPoint) entry.getValue()).getY() + this.offsetY), pointerId));
        }
    }

    /**
     * Pointer indices run from 0 up to, but not including, the pointer count, so an event with two
     * pointers yields indices 0 and 1.
     */
    private final kotlin.ranges.IntRange pointerIndices(MotionEvent ev) {
        return RangesKt.until(0, ev.getPointerCount());
    }

    /**
     * Mutable float coordinate pair with value equality, used only for the gesture maps.
     */
    private static final class FloatPoint {
        private float x;
        private float y;

        public final float getX() {
            return this.x;
        }

        public final void setX(float x) {
            this.x = x;
        }

        public final float getY() {
            return this.y;
        }

        public final void setY(float y) {
            this.y = y;
        }

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public final float component1() {
            return this.x;
        }

        public final float component2() {
            return this.y;
        }

        @NotNull
        public final FloatPoint copyWith(float x, float y) {
            return new FloatPoint(x, y);
        }

        /**
         * Bit 1 of mask keeps the current x and bit 2 keeps the current y. For example, mask 2
         * yields the new x with the old y.
         */
        @NotNull
        public static TouchGestureDetector.FloatPoint copyWith$default(TouchGestureDetector.FloatPoint point, float x, float y, int mask, Object marker) {
            if ((mask & 1) != 0) {
                x = point.x;
            }

            if ((mask & 2) != 0) {
                y = point.y;
            }

            return point.copyWith(x, y);
        }

        @Override
        @NotNull
        public final String toString() {
            return "FloatPoint(x=" + this.x + ", y=" + this.y + ")";
        }

        @Override
        public final int hashCode() {
            // Built from the float bit patterns, which matches equals using Float.compare: two
            // points equal under equals always hash alike.
            return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
        }

        @Override
        public final boolean equals(@Nullable Object other) {
            // True for the same instance, or for another FloatPoint whose coordinates both compare
            // as equal under Float.compare.
            if (this != other) {
                equal:
                {
                    if (other instanceof TouchGestureDetector.FloatPoint) {
                        TouchGestureDetector.FloatPoint point = (TouchGestureDetector.FloatPoint) other;
                        if (Float.compare(this.x, point.x) == 0 && Float.compare(this.y, point.y) == 0) {
                            break equal;
                        }
                    }

                    return false;
                }
            }

            return true;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
