/*
 * Buffers analytics events in memory, attaches per-event, session and user properties, writes
 * batches to session storage files and passes them to the uploader. Tracking calls add to the
 * `events` list under this tracker's lock. The first custom event starts a 20-second repeating
 * task that drains the list, writes it to cache, and uploads it when the session has a response
 * and analytics is enabled. `flush` drains and persists, then walks the current session's cached
 * record folders to upload them; a finished session stops the timer and blocks tracking until
 * `resetSessionFinished`.
 */
package com.cyvazo.sdk.smartlook.analytics.events

import android.os.Bundle
import com.cyvazo.sdk.smartlook.analytics.SessionManager
import com.cyvazo.sdk.smartlook.analytics.interaction.model.Selector
import com.cyvazo.sdk.smartlook.analytics.events.model.CrashEvent
import com.cyvazo.sdk.smartlook.analytics.events.model.Event
import com.cyvazo.sdk.smartlook.analytics.events.model.ScreenEvent
import com.cyvazo.sdk.smartlook.analytics.events.model.SelectorEvent
import com.cyvazo.sdk.smartlook.upload.RecordingUploader
import com.cyvazo.sdk.smartlook.model.EventsRequest
import com.cyvazo.sdk.smartlook.core.ServiceLocator
import com.cyvazo.sdk.smartlook.util.JsonFormatter
import com.cyvazo.sdk.smartlook.util.LogHelper
import com.cyvazo.sdk.smartlook.util.Logger
import com.cyvazo.sdk.smartlook.util.SdkPreferences
import com.cyvazo.sdk.smartlook.util.SessionStorage
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EventTracker {

    companion object {

        private val tag = EventTracker::class.java.simpleName

        /**
         * Used as both the initial delay and the period, so the first timed flush runs 20 s after
         * the first custom event.
         */
        private val flushIntervalMillis = TimeUnit.SECONDS.toMillis(20L)

    }

    /**
     * The creation time is kept so `addEvent` can pass it as the third `Event` argument for events
     * whose properties were set in advance.
     */
    class PropertyEntry(val properties: JSONObject?) {
        val timestamp: Long = System.currentTimeMillis()
    }

    /**
     * Resolved lazily, so `ServiceLocator` is first queried on the first call that needs it.
     */
    private val uploadApiHandler: RecordingUploader by lazy { ServiceLocator.getUploadApiHandlerStatic() }
    private val sessionHandler: SessionManager by lazy { ServiceLocator.getSessionHandlerStatic() }

    /**
     * A var because `drainEvents` and `clearSession` swap in a fresh list instead of clearing the
     * shared one.
     */
    private var events = ArrayList<Event>()
    /**
     * Keyed by event name; a later `setEventProperties` for the same name replaces the earlier
     * entry and its timestamp.
     */
    private val eventProperties = HashMap<String, PropertyEntry>()

    /**
     * Null until the first custom event; `stopFlushTimer` sets it back to null so a later event
     * starts a new timer.
     */
    private var flushExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Set only by `flush(true, ...)`; while true, `canTrack` rejects every event type.
     */
    private var sessionFinished: Boolean = false

    private var sessionProperties: JSONObject? = null
    private var userProperties: JSONObject? = null

    fun trackEvent(eventName: String) {
        trackEventWithProperties(eventName, null)
    }

    fun trackBundleEvent(eventName: String, bundle: Bundle) {
        trackEventWithProperties(eventName, JsonFormatter.fromBundle(bundle))
    }

    fun trackEventWithProperties(eventName: String, properties: JSONObject?) {
        Logger.debug(tag, "track(): eventName=[$eventName] canTrack=[${canTrack()}]")
        if (canTrack()) {
            // Property sources are passed in order: per-event, call-site, session, then user.
            addEvent(
                eventName = eventName,
                properties = JsonFormatter.mergeAll(
                    listOf(
                        eventProperties[eventName]?.properties,
                        properties,
                        getSessionProperties(),
                        getUserProperties()
                    ),
                    false
                )
            )

            // Only the first call creates the executor; runnables from later calls are discarded.
            scheduleFlush(createFlushTask())

            // Counts all buffered events, including selector, screen and crash events. For
            // example, the 101st buffered event triggers an immediate flush without waiting for
            // the timer.
            if (events.size > 100) {
                flushEvents()
            }
        }
    }

    fun trackSelectorEvent(type: String, selector: Selector) {
        if (canTrack()) {
            // Selector, screen and crash events neither start the timer nor check the size limit;
            // they are written with the next drain.
            synchronized(this) { events.add(SelectorEvent(type, selector, buildCommonProperties())) }
        }
    }

    fun trackScreenView(id: String, screenName: String, duration: Long, viewType: String, viewState: String) {
        if (canTrack()) {
            // The view state picks the event type, and the view type goes into the properties
            // rather than the event fields.
            synchronized(this) { events.add(ScreenEvent(id, screenName, duration, ScreenEvent.viewStateToEventType(viewState), buildViewTypeProperties(viewType))) }
        }
    }

    fun trackCrash(crashStackTrace: String) {
        if (canTrack()) {
            synchronized(this) { events.add(CrashEvent(crashStackTrace, buildCommonProperties())) }
        }
    }

    private fun buildCommonProperties(): JSONObject? {
        return JsonFormatter.mergeAll(listOf(getSessionProperties(), getUserProperties()), false)
    }

    private fun buildViewTypeProperties(viewType: String): JSONObject? {
        return JsonFormatter.mergeAll(listOf(ScreenEvent.generateViewTypeJson(viewType), getSessionProperties(), getUserProperties()), false)
    }

    fun setEventProperties(eventName: String, properties: JSONObject?) {
        eventProperties[eventName] = PropertyEntry(properties)
    }

    fun resetSessionFinished() {
        sessionFinished = false
    }

    /**
     * Drained events are written to the session's cache file, and events saved earlier for this
     * record are loaded. The drained events are appended, and only custom events are returned.
     */
    fun getSessionEvents(sessionKey: String, recordOrder: Int): ArrayList<Event> {
        Logger.debug(tag, "getWholeSessionEventsStack(): sessionKey=[$sessionKey] recordOrder=[$recordOrder]")
        val eventStack = drainEvents()
        writeSessionEvents(eventStack, sessionKey)

        val fileDir = SessionStorage.getSessionAnalyticsDir(true, false, sessionKey, "$recordOrder")
        val sessionEvents = SessionStorage.loadEventsFromFolder(fileDir)
        // The folder is deleted once it has been read, so a repeat call for the same record does
        // not return those events again.
        SessionStorage.deleteFile(fileDir)

        sessionEvents.addAll(eventStack)

        return ArrayList(sessionEvents.filter(Event::isCustomEvent))
    }

    private fun flushEvents() {
        // The timer fires every 20 s even when idle; this return keeps empty ticks from writing
        // files or uploading.
        if (events.isEmpty()) return
        val eventsStack = drainEvents()

        if (sessionHandler.isRecordingEnabled()) {
            writeSessionEventsTemp(eventsStack, sessionHandler.findSession("").sessionName)
        }

        val cacheDataFile = writeSessionEvents(eventsStack, sessionHandler.findSession("").sessionName)

        if (sessionHandler.hasCurrentResponse() && sessionHandler.isAnalyticsEnabled()) {
            // The cache file written just above is handed to the uploader with the current record
            // counter as text.
            uploadApiHandler.uploadEventsBatch(cacheDataFile, null, EventsRequest(eventsStack), false, sessionHandler.recordCounter.toString())
        }
    }

    fun flush(isSessionFinished: Boolean, isLocalOnly: Boolean, key: String) {
        Logger.debug(tag, String.format("Flushing events: isSessionFinished=[%b]", isSessionFinished))
        // The timer is stopped before draining, so no timed flush can run after this final drain.
        if (isSessionFinished) {
            sessionFinished = true
            stopFlushTimer()
        }

        val eventsStack = drainEvents()
        persistEvents(eventsStack, key)

        val sessionName = sessionHandler.sessionName
        // `listFiles` returns null when the directory does not exist; the safe calls then skip the
        // loop entirely.
        val cachedEventsFileDirs = SessionStorage.getAnalyticsDir(true, true, sessionName).listFiles()

        cachedEventsFileDirs?.indices?.forEach {
            //load presaved events
            val analyticsFolderPath = SessionStorage.getAnalyticsDir(true, true, sessionHandler.sessionName, cachedEventsFileDirs[it].name)
            val prevStackOfEvents = SessionStorage.loadEventsFromFolder(analyticsFolderPath)

            val cachedEventsFiles = arrayListOf<File>()
            cachedEventsFiles.addAll(cachedEventsFileDirs[it].listFiles())

            Logger.debug(tag, "flush(): just before loadAnalyticsEventsFromFolder: isSessionFinished=[$isSessionFinished]")
            // With `isLocalOnly`, events stay on disk and nothing is uploaded. Folders with no
            // saved events are also skipped.
            if (!isLocalOnly && prevStackOfEvents.isNotEmpty()) {
                Logger.debug(tag, "flush(): analyticsFolderPath=[%s]".format(analyticsFolderPath.path))
                LogHelper.logFiles(tag, cachedEventsFiles, "flush(): cachedEventsFiles=[%s]")
                val recordDir = cachedEventsFileDirs[it]
                // The folder name is passed in the same position that `flushEvents` uses for the
                // record counter.
                if (sessionHandler.hasResponseFor(recordDir.name) && sessionHandler.isAnalyticsEnabled()) {
                    // The folder path is passed only when the session is finished; otherwise null
                    // is passed along with the individual files.
                    uploadApiHandler.uploadEventsBatch(
                        if (isSessionFinished) analyticsFolderPath else null,
                        cachedEventsFiles.toTypedArray(),
                        EventsRequest(prevStackOfEvents),
                        false,
                        cachedEventsFileDirs[it].name
                    )
                }
            }
        }
    }

    private fun persistEvents(eventsStack: ArrayList<Event>, key: String) {
        // An empty drain writes nothing, so no empty cache files are created.
        if (eventsStack.isNotEmpty()) {
            if (sessionHandler.isRecordingEnabled()) {
                writeSessionEventsTemp(eventsStack, key)
            }

            writeSessionEvents(eventsStack, key)
        }
    }

    fun clearSession() {
        val sessionName = sessionHandler.sessionName
        SessionStorage.deleteFile(SessionStorage.getAnalyticsDir(true, false, sessionName))
        SessionStorage.deleteFile(SessionStorage.getSessionAnalyticsDir(true, false, sessionName))
        // Buffered events are dropped along with both analytics directories of the current
        // session.
        events = ArrayList()
    }

    private fun scheduleFlush(runnable: Runnable) {
        if (flushExecutor == null) {
            // A two-thread pool running at a fixed rate. The task keeps repeating until
            // `stopFlushTimer` shuts it down.
            flushExecutor = ScheduledThreadPoolExecutor(2).also { executor ->
                executor.scheduleAtFixedRate(runnable, flushIntervalMillis, flushIntervalMillis, TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun stopFlushTimer() {
        // `shutdown` lets a task that is already running finish but stops further periodic runs.
        flushExecutor?.shutdown()
        flushExecutor = null
    }

    private fun createFlushTask() = Runnable { flushEvents() }

    /**
     * Swaps in a fresh list and returns the old contents, so each drained event is written or
     * uploaded once; every add to `events` takes the same lock on this tracker.
     */
    private fun drainEvents(): ArrayList<Event> {
        synchronized(this) {
            val eventsCopy = ArrayList(events)
            events = ArrayList()
            return eventsCopy
        }
    }

    /**
     * Locks on this tracker, the same monitor `drainEvents` and the other track methods use.
     */
    @Synchronized
    private fun addEvent(eventName: String, properties: JSONObject?) {
        val propertyEntry = eventProperties[eventName]
        if (propertyEntry == null) {
            events.add(Event(eventName, properties))
        } else {
            events.add(Event(eventName, properties, propertyEntry.timestamp))
        }
    }

    private fun canTrack(): Boolean {
        // The analytics flag is read on every call, so disabling analytics stops tracking at once.
        return sessionHandler.isAnalyticsEnabled() && !sessionFinished
    }

    private fun writeSessionEvents(eventStack: ArrayList<Event>, sessionKey: String): File {
        // The target file is chosen by the session's name and record counter, and the file is
        // returned so callers can upload it.
        val cacheDataFile = SessionStorage.getAnalyticsDataFile(true, sessionHandler.findSession(sessionKey).sessionName, sessionHandler.findSession(sessionKey).recordCounter)
        SessionStorage.saveEventsToCache(cacheDataFile, eventStack)
        return cacheDataFile
    }

    private fun writeSessionEventsTemp(eventStack: ArrayList<Event>, sessionKey: String): File {
        // Same as `writeSessionEvents`, but uses the per-session analytics data file. It runs only
        // when recording is enabled.
        val cacheDataFile = SessionStorage.getSessionAnalyticsDataFile(true, sessionHandler.findSession(sessionKey).sessionName, sessionHandler.findSession(sessionKey).recordCounter)
        SessionStorage.saveEventsToCache(cacheDataFile, eventStack)
        return cacheDataFile
    }

    fun updateProperties(properties: JSONObject?, userScope: Boolean) {
        // A null argument leaves both stored property sets untouched.
        if (properties == null) return

        val validatedProperties = JsonFormatter.normalize(properties)

        // Normalized keys are merged into either the user set or the session set, then written to
        // preferences. `userScope` is also passed to the merge.
        if (userScope) {
            userProperties = JsonFormatter.merge(getUserProperties(), validatedProperties, userScope)
            saveUserProperties()
        } else {
            sessionProperties = JsonFormatter.merge(getSessionProperties(), validatedProperties, userScope)
            saveSessionProperties()
        }
    }

    private fun saveSessionProperties() {
        SdkPreferences.setAnalyticsGlobalProps(sessionProperties.toString())
    }

    private fun saveUserProperties() {
        SdkPreferences.setAnalyticsGlobalImmutableProps(userProperties.toString())
    }

    /**
     * Returns the cached set if present. Otherwise it parses the stored preference string into the
     * field. A parse failure is logged and null is returned, so the next call tries again.
     */
    private fun getSessionProperties(): JSONObject? = sessionProperties?.also {
    } ?: {
        try {
            SdkPreferences.getAnalyticsGlobalProps()?.let {
                sessionProperties = JSONObject(it)
            }
        } catch (e: Exception) {
            LogHelper.logException(tag, e)
        }
        sessionProperties
    }.invoke()

    /**
     * Same lazy load as `getSessionProperties`, but for the user-scope preference.
     */
    private fun getUserProperties(): JSONObject? = userProperties?.also {
    } ?: {
        try {
            SdkPreferences.getAnalyticsGlobalImmutableProps()?.let {
                userProperties = JSONObject(it)
            }
        } catch (e: Exception) {
            LogHelper.logException(tag, e)
        }
        userProperties
    }.invoke()

    fun removeProperty(propertyKey: String) {
        // Both getters run first, so the key is removed from values loaded from preferences and
        // the saves write them back, not null.
        getSessionProperties()
        getUserProperties()

        sessionProperties?.let {
            it.remove(propertyKey)
            saveSessionProperties()
        }

        userProperties?.let {
            it.remove(propertyKey)
            saveUserProperties()
        }
    }

    fun clearProperties() {
        // The fields are reset so the getters go back to preferences on their next call.
        sessionProperties = null
        userProperties = null
        SdkPreferences.clearGlobalProps()
    }

}
