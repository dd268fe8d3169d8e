/*
 * Blacks out sensitive screen regions in a captured frame bitmap, then rotates, sizes and scales
 * frames for video encoding. collectSensitiveViews gathers one map of view rects before drawing
 * and another after, and maskSensitiveViews combines matching entries and paints them onto the
 * frame. computeMaxVideoSize gives a size bound, fitVideoSize fits the frame's aspect ratio inside
 * it, and scaleFrame resizes to the result. The mask colour is shared state: one Paint serves
 * every maskSensitiveViews call.
 */
package com.cyvazo.sdk.smartlook.analytics.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cyvazo.sdk.smartlook.core.ServiceLocator
import com.cyvazo.sdk.smartlook.util.DeviceInfo
import com.cyvazo.sdk.smartlook.util.LogHelper
import com.cyvazo.sdk.smartlook.util.Logger
import com.cyvazo.sdk.smartlook.util.WebElementRects
import java.lang.ref.WeakReference

internal object FrameMasker {
    private val TAG = IntPoint::class.java.simpleName

    /**
     * Created on first use with the current colour; the colour setter touches it too, so the paint
     * always matches color.
     */
    private val sensitiveViewPaint by lazy {
        Paint().apply { color = FrameMasker.color }
    }

    var color: Int = Color.BLACK
        set(value) {
            // Reading sensitiveViewPaint here first creates it if needed, and only then is the new
            // colour applied, so the paint is never left with a stale colour.
            sensitiveViewPaint.color =value
            field = value
        }

    /**
     * Draws straight onto frame and returns that same bitmap, so frame must be mutable or Canvas
     * throws. Only keys present after drawing are masked; keys found only before drawing are
     * ignored.
     */
    fun maskSensitiveViews(
        frame: Bitmap,
        preDrawSensitiveViews: Map<ViewMapKey, Rect>,
        afterDrawSensitiveViews: Map<ViewMapKey, Rect>
    ): Bitmap {
        val canvas = Canvas(frame)

        // A view present in both maps gets the rect ScreenNames.intersect returns for its two
        // rects; if that is null, or the view has no earlier entry, the after-draw rect is used.
        val maskRects = afterDrawSensitiveViews.map { afterEntry ->
            findMatchingRect(afterEntry, preDrawSensitiveViews) ?: afterEntry.value
        }

        maskRects.forEach { rect ->
            canvas.drawRect(rect, sensitiveViewPaint)
        }
        return frame
    }

    /**
     * Linear scan comparing view and index, the same fields that make up ViewMapKey equality; the
     * first match wins.
     */
    private fun findMatchingRect(entry: Map.Entry<ViewMapKey, Rect>, searchedMap: Map<ViewMapKey, Rect>): Rect? {
        for (beforeEntry in searchedMap) {
            if (entry.key.view == beforeEntry.key.view && entry.key.index == beforeEntry.key.index) {
                val beforeVisibleRect = beforeEntry.value
                val afterVisibleRect = entry.value
                return ScreenNames.intersect(beforeVisibleRect, afterVisibleRect)
            }
        }
        return null
    }

    /**
     * Later sources overwrite earlier ones for equal keys. Indexed web element keys never collide
     * with whole-view keys, whose index is null. Whitelisting runs last so it can remove entries
     * from every source.
     */
    fun collectSensitiveViews(
        rootView: View,
        blacklistedViews: List<WeakReference<View>>,
        whitelistedViews: List<WeakReference<View>>,
        blacklistedClasses: List<Class<*>>
    ): MutableMap<ViewMapKey, Rect> {
        val result = mutableMapOf<ViewMapKey, Rect>()

        result.putAll(collectBlacklistedViews(rootView, blacklistedViews))
        result.putAll(collectViewsByClass(rootView, blacklistedClasses))
        result.putAll(collectWebViewRects(rootView, blacklistedClasses))
        excludeWhitelistedViews(rootView, whitelistedViews, result)

        return result
    }


    /**
     * rootView must be a ViewGroup, or the cast throws. Cleared weak references and views that
     * findChildView does not return are dropped. INVISIBLE and GONE views are skipped.
     */
    private fun collectBlacklistedViews(rootView: View, blacklistedViews: List<WeakReference<View>>): MutableMap<ViewMapKey, Rect> {
        val result = mutableMapOf<ViewMapKey, Rect>()

        val validViews = blacklistedViews.mapNotNull { ref -> ref.get() }
        val actualRefs = validViews.mapNotNull { view -> ScreenNames.findChildView(rootView as ViewGroup, view) }
        actualRefs.forEach { view ->
            if (view.visibility == View.VISIBLE) {
                result[ViewMapKey(view)] = ScreenNames.getRect(view)
            }
        }

        return result
    }

    private fun collectViewsByClass(
        view: View,
        blacklistedClasses: List<Class<*>>
    ): MutableMap<ViewMapKey, Rect> {
        val result = mutableMapOf<ViewMapKey, Rect>()

        blacklistedClasses.forEach { clazz ->
            ScreenNames.viewFinder.findViewsOfClass(view, clazz).forEach { view ->
                if (view.visibility == View.VISIBLE) {
                    result[ViewMapKey(view)] = ScreenNames.getRect(view)
                }
            }
        }
        
        return result
    }

    /**
     * When WebView itself is a blacklisted class, collectViewsByClass already masks whole
     * WebViews, so per-element rects are skipped. The check is exact class equality, so
     * blacklisting a WebView subclass does not skip this step.
     */
    private fun collectWebViewRects(
        view: View,
        blacklistedClasses: List<Class<*>>
    ): Map<ViewMapKey, Rect> {
        val result = mutableMapOf<ViewMapKey, Rect>()

        val isWebViewBlacklisted = blacklistedClasses.any { it == WebView::class.java }
        if (isWebViewBlacklisted) {
            return emptyMap()
        }

        ScreenNames.viewFinder.findViewsOfClass(view, WebView::class.java).forEach { webView ->
            webView as WebView
            val webViewElementRects = WebElementRects.instance.findHiddenRects(webView)
            // Each element rect gets its own key from its list index, so several rects from one
            // WebView can share the map.
            webViewElementRects.forEachIndexed { index, rect ->
                result[ViewMapKey(webView, index)] = rect
            }
        }

        return result
    }

    /**
     * Whitelisted views pass through the same lookup as blacklisted ones, so only visible views
     * found under rootView are exempted. Every key for such a view is removed, including its
     * indexed web element rects.
     */
    private fun excludeWhitelistedViews(
        rootView: View,
        whitelistedViews: List<WeakReference<View>>,
        maskedRects: MutableMap<ViewMapKey, Rect>
    ) {
        val collectedWhitelistedViewsRects: MutableMap<ViewMapKey, Rect> =
            collectBlacklistedViews(rootView, whitelistedViews)

        for (whitelistedView in collectedWhitelistedViewsRects.entries) {
            // Keys are gathered first and removed afterwards, because removing from maskedRects
            // while iterating it would throw ConcurrentModificationException.
            val viewsWithSameReference = mutableMapOf<ViewMapKey, Rect>()
            for (maskedEntry in maskedRects.entries) {
                if (maskedEntry.key.view == whitelistedView.key.view) {
                    viewsWithSameReference[maskedEntry.key] = maskedEntry.value
                }
            }
            viewsWithSameReference.forEach { maskedRects.remove(it.key) }
        }
    }

    /**
     * rotation is in degrees. Only 90 and 270 make a new rotated bitmap; any other value returns
     * the input frame itself.
     */
    fun rotateFrame(frame: Bitmap, rotation: Int): Bitmap {
        if (!(rotation == 90 || rotation == 270)) {
            // Do not rotate for {0, 180} orientations
            return frame
        }

        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())

        return Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
    }

    fun scaleFrame(frame: Bitmap, videoSize: IntPoint) =
        Bitmap.createScaledBitmap(frame, videoSize.x, videoSize.y, true)

    /**
     * point must be non-null, or each !! throws NullPointerException.
     */
    fun computeMaxVideoSize(): IntPoint {
        val screenLifecycleHandler = ServiceLocator.getScreenLifecycleHandlerStatic()
        // Each axis is the handler's point scaled by 200 over the screen size on that axis. For
        // example, a point x of 1080 on a 1080-wide screen gives 200. A quarter turn swaps the
        // axes.
        val maxVideoSize = when (DeviceInfo.rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                IntPoint(
                    (screenLifecycleHandler.point!!.x / DeviceInfo.screenWidth.toFloat() * 200).toInt(),
                    (screenLifecycleHandler.point!!.y / DeviceInfo.screenHeight.toFloat() * 200).toInt()
                )
            }
            else -> {
                // Rotated a quarter turn or unknown rotation: swap the axes
                IntPoint(
                    (screenLifecycleHandler.point!!.y / DeviceInfo.screenHeight.toFloat() * 200).toInt(),
                    (screenLifecycleHandler.point!!.x / DeviceInfo.screenWidth.toFloat() * 200).toInt()
                )
            }
        }

        Logger.log(TAG, "Max video size: ${maxVideoSize.let { LogHelper.format(it) }}")
        return maxVideoSize
    }

    /**
     * Keeps the frame's aspect ratio within maxVideoSize. Example: max 200x200 and a 1080x1920
     * frame give ratioFrame 0.5625 and ratioDisplay 1.0. Width becomes 112 and height stays 200,
     * and alignment then yields 112x192.
     */
    fun fitVideoSize(maxVideoSize: IntPoint, frame: Bitmap): IntPoint {
        val ratioFrame = frame.width / frame.height.toFloat()
        val ratioDisplay = maxVideoSize.x / maxVideoSize.y.toFloat()

        var videoWidth = maxVideoSize.x
        var videoHeight = maxVideoSize.y

        if (ratioDisplay > ratioFrame) {
            videoWidth = (maxVideoSize.y * ratioFrame).toInt()
        } else {
            videoHeight = (maxVideoSize.x / ratioFrame).toInt()
        }

        return alignToMacroblocks(videoWidth, videoHeight)
    }

    /**
     * Rounds odd values up to even, then down to a multiple of 16. For example, 113 becomes 114
     * and then 112. Values that end up below 16, such as 14, become 0.
     */
    private fun alignToMacroblocks(videoWidth: Int, videoHeight: Int): IntPoint {
        // Align width and height to macro blocks (multiples of 16)
        var targetWidth = videoWidth
        var targetHeight = videoHeight

        // Make sure width and height is even
        (if (targetWidth % 2 == 1) 1 else 0).let { targetWidth += it }
        (if (targetHeight % 2 == 1) 1 else 0).let { targetHeight += it }

        targetWidth -= (targetWidth % 16)
        targetHeight -= (targetHeight % 16)

        return IntPoint(targetWidth, targetHeight)
    }

    /**
     * Whole views use a null index; web element rects use their position in the WebView's element
     * list.
     */
    data class ViewMapKey(val view: View, val index: Int? = null)
}
