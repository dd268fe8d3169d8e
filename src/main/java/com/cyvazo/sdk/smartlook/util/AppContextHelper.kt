/*
 * Reaches the process's Application through reflection once, when the object is first used, and
 * logs whether that worked. Callers either read its application context or walk a Context's
 * wrapper chain to find the Activity behind it, checking each link for an Activity or for an
 * internal DecorContext that points to one.
 */
package com.cyvazo.sdk.smartlook.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import java.lang.ref.WeakReference

@SuppressLint("PrivateApi")
object AppContextHelper {

    private val tag = AppContextHelper::class.java.simpleName

    /**
     * Any exception from the reflective lookup leaves this null rather than failing object
     * initialization.
     */
    private val application: Application? = try {
        ReflectionHelper.getStaticValue(
            "android.app.ActivityThread",
            "currentApplication",
            Application::class.java
        )
    } catch (exception: Exception) {
        null
    }

    init {
        if (application == null) {
            Logger.d(tag, "Cannot obtain application context!")
        } else {
            Logger.v(tag, "Application context obtained")
        }
    }

    @JvmStatic
    val applicationContext: Context
        get() = application!!.applicationContext

    @JvmStatic
    fun findActivity(context: Context): Activity? {
        var currentContext: Context? = context
        while (currentContext != null) {
            when (currentContext) {
                is Activity -> return currentContext
                else -> {
                    try {
                        // DecorContext holds a weak reference to its activity
                        val decorContextClass = Class.forName("com.android.internal.policy.DecorContext")
                        // Only an exact class match counts; where the class is missing, the
                        // exception is caught and unwrapping continues.
                        if (currentContext.javaClass == decorContextClass) {
                            val activityWeakReference =
                                ReflectionHelper.getFieldValue(
                                    "mActivityContext",
                                    currentContext
                                ) as WeakReference<*>
                            val activityRef = activityWeakReference.get()
                            // A cleared reference falls through to ordinary unwrapping.
                            if (activityRef != null && activityRef is Activity) {
                                return activityRef
                            }
                        }
                    } catch (e: Exception) {
                    }

                    // Application is itself a ContextWrapper, so it is excluded to end the walk
                    // there with null rather than descend into its base.
                    if (currentContext is ContextWrapper && currentContext !is Application) {
                        currentContext = currentContext.baseContext
                    } else {
                        return null
                    }
                }
            }
        }
        return null
    }
}
