/*
 * Maps a session key and record number onto a fixed folder tree under the app's files directory.
 * It reads and writes text, JSON and JPEG files there, and checks how much space that tree uses.
 * Every path getter funnels into buildFile, which joins SESSIONS_PATH with the string parts and,
 * when asked, creates the folders first, so writes through writeContent find their parent in
 * place. Cached objects and event lists go through Gson as JSON. Storage checks share one lazily
 * made FolderSizeFile, whose size is cached through SdkPreferences and refreshed on a background
 * pool.
 */
package com.cyvazo.sdk.smartlook.util

import android.graphics.Bitmap
import android.os.StatFs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvazo.sdk.smartlook.analytics.capture.VideoRecorder
import com.cyvazo.sdk.smartlook.analytics.events.model.Event
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

object SessionStorage {

    private val TAG = SessionStorage::class.java.simpleName
    @JvmField
    val SEPARATOR: String = File.separator
    @JvmField
    val BASE_PATH: String = AppContextHelper.applicationContext.filesDir.toString()
    /**
     * Root of every path buildPath makes; all session folders and files sit below it.
     */
    @JvmField
    val SESSIONS_PATH = "$BASE_PATH${SEPARATOR}sessions"

    /**
     * Made on the first hasEnoughStorage call and kept, so its executor and pending task are
     * reused by later calls.
     */
    private var folderSizeFile: FolderSizeFile? = null

    /* files */

    @JvmStatic
    fun writeContent(content: String, file: File) {
        Logger.d(TAG, "Writing file to path=[${file.path}]")
        Logger.v(TAG, "Content to write:\n$content")

        // createNewFile leaves an existing file alone, and writeText then overwrites it whole. A
        // missing parent folder makes these calls throw, which is only logged, so callers build
        // the path with createIfNotExists first.
        try {
            file.createNewFile()
            file.writeText(content)
        } catch (e: IOException) {
            Logger.e("writeContentToFile: ${file.path} FAILED")
        }
    }

    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, quality: Int, file: File) {
        // use closes the stream even when compress fails, but unlike writeContent any IOException
        // reaches the caller.
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            out.flush()
        }
    }

    @JvmStatic
    fun readContent(fileToRead: File): String? {
        Logger.d(TAG, "Reading file from path=[${fileToRead.path}")

        // Null covers both a missing file and any read error, so callers cannot tell them apart.
        val content = try {
            if (fileToRead.exists()) {
                fileToRead.readText()
            } else {
                null
            }
        } catch (e: Exception) {
            LogHelper.logError(TAG, e)

            null
        }

        Logger.v(TAG, "Content read:\n$content")

        return content
    }

    /* cache */

    @JvmStatic
    fun <T> loadFromCache(cacheFile: File, desiredClass: Class<T>): T? {
        // Returns null when the file is missing, unreadable or not parseable as desiredClass.
        readContent(cacheFile)?.let {

            Logger.d("Cache", "Load object from cache: desiredClass=[${desiredClass.simpleName}] filePath=[${cacheFile.path}]")
            Logger.v("Cache", "Cached object content:\n$it")

            return try {
                Gson().fromJson(it, desiredClass)
            } catch (e: Exception) {
                LogHelper.logError(TAG, e)

                null
            }
        }

        return null
    }

    @JvmStatic
    fun saveEventsToCache(file: File, events: ArrayList<Event>) {
        Logger.d("Cache", "Save analytics events to cache: path=[${file.path}]")
        // The whole list becomes one JSON array, replacing the file's earlier content rather than
        // appending to it.
        val textToWrite = Gson().toJson(events)
        writeContent(textToWrite, file)
    }

    @JvmStatic
    fun loadEventsFromFolder(folder: File): ArrayList<Event> {
        val events = ArrayList<Event>()

        Logger.d("Cache", "Load analytics events from folder=[${folder.path}]")

        try {
            // listFiles gives null when the folder is missing or not a directory, which yields an
            // empty list.
            val files = folder.listFiles() ?: return events

            // Each file must hold a JSON array of events, and the lists are concatenated in
            // listFiles order, which is not sorted. One bad file ends the loop through the catch,
            // keeping the events read before it.
            files.forEach {
                readContent(it)?.let { rawEventList ->
                    events.addAll(Gson().fromJson(rawEventList, object : TypeToken<List<Event>>() {}.type))
                }
            }
        } catch (e: Exception) {
            LogHelper.logError("Cache", e)
        }

        return events
    }

    /* deleting */

    @JvmStatic
    fun deleteFile(file: File) {
        try {
            if (file.exists()) {
                // deleteRecursively removes a folder with all its contents; its Boolean result is
                // not checked.
                file.deleteRecursively()
            }
        } catch (e: Exception) {
            LogHelper.logError(TAG, e)
        }
    }

    @JvmStatic
    fun deleteFiles(files: Array<File>?) {
        try {
            if (files == null) return

            // deleteFile already catches its own errors, so the outer catch only guards the loop
            // itself.
            files.forEach { file -> deleteFile(file) }
        } catch (e: Exception) {
            LogHelper.logError(TAG, e)
        }
    }

    /* paths */

    @JvmStatic
    fun getSessionDir(endWithSeparator: Boolean, createIfNotExists: Boolean, sessionKey: String, vararg suffixes: String): File {
        // Gives the session root, SESSIONS_PATH/sessionKey, followed by any suffixes.
        return buildFile(endWithSeparator, createIfNotExists, sessionKey, suffixes)
    }

    @JvmStatic
    fun getSessionDataDir(endWithSeparator: Boolean, createIfNotExists: Boolean, sessionKey: String, vararg suffixes: String): File {
        // The sibling getters differ only in the fixed folder name placed after the session key;
        // buildPath flattens the suffixes array.
        return buildFile(endWithSeparator, createIfNotExists, sessionKey, "session", suffixes)
    }

    @JvmStatic
    fun getSessionSettingDir(endWithSeparator: Boolean, createIfNotExists: Boolean, sessionKey: String, vararg suffixes: String): File {
        return buildFile(endWithSeparator, createIfNotExists, sessionKey, "session_setting", suffixes)
    }

    @JvmStatic
    fun getVideoImagesDir(endWithSeparator: Boolean, createIfNotExists: Boolean, sessionKey: String, vararg suffixes: String): File {
        return buildFile(endWithSeparator, createIfNotExists, sessionKey, "video_images", suffixes)
    }

    @JvmStatic
    fun getAnalyticsDir(endWithSeparator: Boolean, createIfNotExists: Boolean, sessionKey: String, vararg suffixes: String): File {
        return buildFile(endWithSeparator, createIfNotExists, sessionKey, "analytics", suffixes)
    }

    @JvmStatic
    fun getSessionAnalyticsDir(endWithSeparator: Boolean, createIfNotExists: Boolean, sessionKey: String, vararg suffixes: String): File {
        // Two fixed folders give SESSIONS_PATH/sessionKey/session/analytics/…, inside the folder
        // getSessionDataDir returns.
        return buildFile(endWithSeparator, createIfNotExists, sessionKey, "session", "analytics", suffixes)
    }

    /* session (record) files */

    @JvmStatic
    fun getSessionRecordFile(createIfNotExists: Boolean, sessionKey: String, recordKey: Int): File {
        return getSessionRecordFile(createIfNotExists, sessionKey, recordKey.toString())
    }

    @JvmStatic
    fun getSessionRecordFile(createIfNotExists: Boolean, sessionKey: String, recordNumber: String): File {
        // Example: sessionKey "abc" and record 3 give SESSIONS_PATH/abc/session/3/session.txt.
        // With createIfNotExists only the folder …/3/ is made, not the file.
        return getSessionDataDir(false, createIfNotExists, sessionKey, recordNumber, "session.txt")
    }

    @JvmStatic
    fun getSessionInitInfoFile(createIfNotExists: Boolean, sessionKey: String): File {
        return getSessionSettingDir(false, createIfNotExists, sessionKey, "session_init_info.txt")
    }

    @JvmStatic
    fun getSessionRecordingInfoFile(createIfNotExists: Boolean, sessionKey: String, key: String): File {
        // key adds one folder level between session_setting and the file name.
        return getSessionSettingDir(false, createIfNotExists, sessionKey, key, "session_recording_info.txt")
    }

    /* data (image/video) files */

    @JvmStatic
    fun getRecordVideoFile(createIfNotExists: Boolean, sessionKey: String, recordKey: Int): File {
        return getRecordVideoFile(createIfNotExists, sessionKey, recordKey.toString())
    }

    @JvmStatic
    fun getRecordVideoFile(createIfNotExists: Boolean, sessionKey: String, recordNumber: String): File {
        // A record's video, images and config files share the folder video_images/recordNumber.
        return getVideoImagesDir(false, createIfNotExists, sessionKey, recordNumber, "session_record.mp4")
    }

    @JvmStatic
    fun getRecordImageFile(createIfNotExists: Boolean, sessionKey: String, recordKey: Int, imageKey: Int): File {
        // The image name is the numeric key, e.g. 7.jpg.
        return getVideoImagesDir(false, createIfNotExists, sessionKey, recordKey.toString(), "$imageKey.jpg")
    }

    @JvmStatic
    fun getConfigFile(createIfNotExists: Boolean, sessionKey: String, recordKey: Int): File {
        return getVideoImagesDir(false, createIfNotExists, sessionKey, recordKey.toString(), "config.txt")
    }

    @JvmStatic
    fun getRawConfigFile(createIfNotExists: Boolean, sessionKey: String, recordKey: Int): File {
        // config_raw.txt holds the JSON array of frame info that storeRenderState reads.
        return getVideoImagesDir(false, createIfNotExists, sessionKey, recordKey.toString(), "config_raw.txt")
    }

    @JvmStatic
    fun getDurationFile(createIfNotExists: Boolean, sessionKey: String, recordKey: Int): File {
        return getDurationFile(createIfNotExists, sessionKey, recordKey.toString())
    }

    @JvmStatic
    fun getDurationFile(createIfNotExists: Boolean, sessionKey: String, recordNumber: String): File {
        return getVideoImagesDir(false, createIfNotExists, sessionKey, recordNumber, "config_duration.txt")
    }

    /**
     * A rendered record is marked by its duration file, which holds the record's length in ms: the
     * sum of the frame durations in config_raw.txt. Without it the record is not uploaded.
     */
    @JvmStatic
    fun storeRenderState(rendered: Boolean, createIfNotExists: Boolean, sessionKey: String, recordNumber: String) {
        // Getting the file first also makes its folder when createIfNotExists is set, before
        // writeContent needs it.
        val durationFile = getDurationFile(createIfNotExists, sessionKey, recordNumber)
        if (!rendered) {
            deleteFile(durationFile)
            return
        }
        // recordNumber must be numeric, or toInt throws out of this method. The value written is
        // the sum of every frame's startTime: 0, 40 and 80 give "120". If the raw config is
        // missing or not parseable, nothing is written and an existing duration file stays as it
        // was.
        loadFromCache(getRawConfigFile(false, sessionKey, recordNumber.toInt()), Array<VideoRecorder.FrameInfo>::class.java)
            ?.let { frames -> writeContent(frames.sumOf { it.startTime }.toString(), durationFile) }
    }

    /* analytics files */

    @JvmStatic
    fun getAnalyticsDataFile(createIfNotExists: Boolean, sessionKey: String, recordKey: Int): File {
        return getAnalyticsDataFile(createIfNotExists, sessionKey, recordKey.toString())
    }

    @JvmStatic
    fun getAnalyticsDataFile(createIfNotExists: Boolean, sessionKey: String, recordNumber: String): File {
        // This folder path ends in a separator, so createIfNotExists makes the record folder
        // itself.
        val dir = getAnalyticsDir(true, createIfNotExists, sessionKey, recordNumber)

        // The name counts the folder's current entries, so with two files present the new one is
        // 2_analytics_data. countFiles yields 0 when the folder does not exist. The file itself is
        // not created here.
        return File(dir, "${countFiles(dir)}_analytics_data")
    }

    @JvmStatic
    fun getSessionAnalyticsDataFile(createIfNotExists: Boolean, sessionKey: String, recordNumber: String): File {
        val dir = getSessionAnalyticsDir(true, createIfNotExists, sessionKey, recordNumber)

        // Named the same way as in getAnalyticsDataFile, but the file sits inside
        // session/analytics.
        return File(dir, "${countFiles(dir)}_analytics_data")
    }

    @JvmStatic
    fun getSessionAnalyticsDataFile(createIfNotExists: Boolean, sessionKey: String, recordKey: Int): File {
        return getSessionAnalyticsDataFile(createIfNotExists, sessionKey, recordKey.toString())
    }

    fun buildFile(endWithSeparator: Boolean, createIfNotExists: Boolean, vararg pathParts: Any): File {
        // The folders are made before the File is returned, whether or not the caller later writes
        // to it.
        return buildPath(endWithSeparator, pathParts.asList())
            .also { path ->
                if (createIfNotExists) {
                    ensureDirectory(endWithSeparator, path)
                }
            }
            .let { path -> File(path) }
    }

    fun buildPath(endWithSeparator: Boolean, pathParts: List<Any>): String {
        return StringBuilder()
            .apply {
                append(SESSIONS_PATH)

                // Only String parts count, and an Int part is dropped silently, which is why
                // callers convert record keys with toString first.
                pathParts.filterStrings().forEach { append(SEPARATOR).append(it) }

                if (endWithSeparator) {
                    // A trailing separator tells resolvePath that the path is a folder.
                    append(SEPARATOR)
                }
            }.toString()
    }

    // Flattens the parts into strings; nested arrays contribute their string items.
    private fun List<Any>.filterStrings(): Array<String> {
        val filteredParts = ArrayList<String>()

        forEach {
            when (it) {
                is String     -> filteredParts.add(it)
                is Array<*> -> {
                    // Only one level of nesting is opened, which matches a vararg array passed as
                    // a part; non-String items inside it are dropped.
                    it.forEach { item ->
                        if (item is String) {
                            filteredParts.add(item)
                        }
                    }
                }
            }
        }

        return filteredParts.toTypedArray()
    }

    /* directories */

    private fun ensureDirectory(endWithSeparator: Boolean, path: String) {
        try {
            val folder = File(resolvePath(endWithSeparator, path))
            if (!folder.exists()) {
                // mkdirs also makes every missing parent level.
                folder.mkdirs()
            }
        } catch (e: Exception) {
            LogHelper.logError(TAG, e)
        }
    }

    // A path without a trailing separator points to a file, so its parent folder is used.
    private fun resolvePath(endWithSeparator: Boolean, path: String): String {
        return when (endWithSeparator) {
            // Example: …/abc/session/3/session.txt becomes …/abc/session/3/.
            true -> path
            else -> path.substringBeforeLast(SEPARATOR) + SEPARATOR
        }
    }

    /* storage */

    // True while the SDK folder takes less than 40 % of the free space.
    @JvmStatic
    fun hasEnoughStorage(): Boolean {
        // The instance is made once here and kept in folderSizeFile.
        val storage = folderSizeFile ?: FolderSizeFile(SESSIONS_PATH)

        folderSizeFile = storage

        val folderSize = storage.size
        val freeSpace = freeSpace()
        // Example: 200 MB used with 1000 MB free gives 20, which passes. With zero free space the
        // division gives Infinity, or NaN when the folder is empty too, and both fail the check.
        val folderSizePercentOfFreeSpace = folderSize / (freeSpace / 100.0f)

        return (folderSizePercentOfFreeSpace < 40.0f).also {
            val storageInfo = LogHelper.formatStorageInfo(folderSize, freeSpace, folderSizePercentOfFreeSpace, it)
            Logger.d(TAG, storageInfo)
        }
    }

    @JvmStatic
    fun folderSize(folder: File?): Long {
        var sizeBytes: Long = 0

        try {
            if (folder != null && folder.exists()) {
                // walkTopDown includes the folder and its subfolders as entries, so their length()
                // values are added too. An error midway keeps the partial sum.
                folder.walkTopDown().forEach { sizeBytes += it.length() }
            }
        } catch (e: Exception) {
            LogHelper.logError(TAG, e)
        }

        return sizeBytes
    }

    @JvmStatic
    fun totalSpace(): Long {
        val stat = StatFs(BASE_PATH)
        // Bytes are the block count times the block size on the filesystem holding BASE_PATH.
        val totalBytes = StatFsHelper.getTotalBlocks(stat) * StatFsHelper.getBlockSize(stat)

        Logger.i("Memory", "Total memory [${LogHelper.formatSize(totalBytes)}]")

        return totalBytes
    }

    @JvmStatic
    private fun freeSpace(): Long {
        val stat = StatFs(BASE_PATH)
        // Same product as totalSpace, using the free block count.
        val availableBytes = StatFsHelper.getFreeBlocks(stat) * StatFsHelper.getBlockSize(stat)

        Logger.i("Memory", "Free memory [${LogHelper.formatSize(availableBytes)}]")

        return availableBytes
    }

    @JvmStatic
    fun fileExists(file: File): Boolean {
        return try {
            Logger.d(TAG, "Check if file exists: file=[${file.name} (${file.path})] exists=[${file.exists()}]")

            // exists() is called again after the log line, so the returned value comes from a
            // separate check.
            file.exists()
        } catch (e: Exception) {
            LogHelper.logError(TAG, e)

            false
        }
    }

    @JvmStatic
    fun isFolderWorthHandling(folder: File): Boolean {
        return try {
            // True only for an existing folder with at least one entry. A plain file gives null
            // from listFiles and therefore false.
            val worthHandling = folder.exists() && folder.listFiles()?.isNotEmpty() == true
            Logger.d(TAG, "Check if folder is worth handling: folder=[${folder.path}] worthHandling=[$worthHandling]")

            worthHandling
        } catch (e: Exception) {
            LogHelper.logError(TAG, e)

            false
        }
    }

    /* helpers */

    private fun countFiles(dir: File): Any = dir.listFiles()?.size ?: 0L

    /**
     * A size together with the time it was measured. The timestamp defaults to the creation time,
     * and isCacheStale compares against it.
     */
    data class FolderSize(var size: Long, var timestamp: Long = System.currentTimeMillis())

    /**
     * A File on SESSIONS_PATH whose size is served from a 30-second cache.
     */
    private class FolderSizeFile(folderPath: String) : File(folderPath) {

        // Served from the cached value while it is fresh, refreshed in the background.
        val size: Long
            get() {
                val cached = folderSize

                cached?.let {
                    // Example: a value stored at t=0 and read at t=20 s is returned at once. A new
                    // background walk then replaces it with a value stamped about t=20 s, so
                    // regular reads keep the cache fresh.
                    if (!isCacheStale(it)) {
                        cancelPending()
                        pendingFuture = executor.submit(task)

                        return it.size.also {
                            Logger.v("[Fast] SDK folder size loaded from cache: ${LogHelper.formatSize(it)}")
                        }
                    }
                }

                // No cache or a stale one: any queued refresh is dropped, and the walk runs on the
                // calling thread. Its result is stored with a new timestamp.
                cancelPending()

                return (SessionStorage.folderSize(this@FolderSizeFile))
                    .also {
                        folderSize = FolderSize(it)
                        Logger.v("[Slow] SDK folder size calculated: ${LogHelper.formatSize(it)}")
                    }
            }

        companion object {
            private val CACHE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30)
        }

        /**
         * Kept through SdkPreferences rather than in a field. A null assignment is ignored, so the
         * stored value is never cleared here.
         */
        private var folderSize: FolderSize?
            get() = SdkPreferences.getFolderSize()
            set(value) {
                value?.let { SdkPreferences.setFolderSize(it) }
            }

        private var pendingFuture: Future<*>? = null
        /**
         * Two threads per instance; since hasEnoughStorage keeps a single instance, all its calls
         * share these threads.
         */
        private val executor = Executors.newFixedThreadPool(2)
        /**
         * One Runnable is reused for every submission.
         */
        private val task = createTask()

        private fun cancelPending() {
            // Cancelling with interruption and clearing the reference means at most one submitted
            // refresh is tracked at a time.
            pendingFuture?.apply {
                cancel(true)
                pendingFuture = null
            }
        }

        private fun isCacheStale(folderSize: FolderSize): Boolean {
            // The comparison is strictly greater, so a value exactly 30 000 ms old still counts as
            // fresh.
            return (System.currentTimeMillis() - folderSize.timestamp) > CACHE_TIMEOUT_MS
        }

        private fun createTask(): Runnable {
            return Runnable { folderSize = FolderSize((SessionStorage.folderSize(this@FolderSizeFile))) }
        }
    }
}
