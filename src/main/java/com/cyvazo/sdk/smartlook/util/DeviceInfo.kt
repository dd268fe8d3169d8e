package com.cyvazo.sdk.smartlook.util

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import kotlin.math.sqrt

/**
 * The device's screen as it stands now: size in pixels in the current orientation, rotation and
 * density. Each value is read again on every call, so it follows rotation.
 */
object DeviceInfo {

    private val displayMetrics
        get() = AppContextHelper.applicationContext.resources.displayMetrics

    @JvmStatic
    val screenWidth: Int
        get() = displayMetrics.widthPixels

    @JvmStatic
    val screenHeight: Int
        get() = displayMetrics.heightPixels

    /**
     * The screen diagonal in pixels.
     */
    @JvmStatic
    val screenSize: Double
        get() = sqrt(screenWidth.toDouble() * screenWidth + screenHeight.toDouble() * screenHeight)

    @JvmStatic
    val density: Float
        get() = displayMetrics.density

    /**
     * One of Surface.ROTATION_0, _90, _180 and _270.
     */
    @JvmStatic
    val rotation: Int
        get() = (AppContextHelper.applicationContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .getDisplay(Display.DEFAULT_DISPLAY).rotation

    /**
     * The same values as screenWidth and screenHeight, as Float.
     */
    @JvmStatic
    fun width(): Float = screenWidth.toFloat()

    @JvmStatic
    fun height(): Float = screenHeight.toFloat()
}
