/*
 * Keeps a library of downloaded media on disk in a "library" folder, with one directory per bucket
 * and key that holds the files and an entry.json, and mirrors the entries in a memory map keyed by
 * key alone. At startup, prepare rebuilds that map by reading every entry.json and deletes
 * directories whose entry fails to load or validate. storeMedia downloads each URL of a map into
 * the key's directory, writes the entry, records it and publishes it on a subject. The removal
 * paths delete the files, drop the map entry and publish the removed entry. A main-thread
 * subscriber asks the message manager to reload any entry whose prefix is "podcast" or "message".
 */
package com.aldenix.core.managers

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.helper.RxDownloadUtil
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.progress.ProgressControl
import com.aldenix.core.managers.utils.progress.ProgressListControl
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.service.RxTaskService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID

object SHMediaLibraryManager {

    @JvmStatic
    fun getInstance(): SHMediaLibraryManager {
        return this
    }

    /**
     * Keyed only by key, so the same key in two buckets overwrites one entry; every read and write
     * goes through the synchronized methods below.
     */
    private val store = HashMap<String, LibraryEntry>()

    /**
     * Serialized because onNext comes from prepare, from download callbacks and from removal
     * actions on other threads; being a PublishSubject, later subscribers see no earlier entries.
     */
    private val subject: Subject<LibraryEntry> = PublishSubject.create<LibraryEntry>().toSerialized()

    /**
     * Subscribed once when the object initializes and never disposed; for messages the bucket is
     * the stream id, so it is passed as the first argument.
     */
    private val disposable = subject.observeOn(AndroidSchedulers.mainThread()).subscribe {
        if (it.prefix == "podcast" || it.prefix == "message") {
            SHMessageManager.getInstance().reloadLocalMessageById(it.bucket, it.key)
        }
    }

    fun updateSubject(): Observable<LibraryEntry> {
        return subject
    }

    /**
     * mkdirs creates the key directory as a side effect, so even removal paths create it just
     * before deleting it.
     */
    internal fun getPathFor(bucket: String, key: String): String {
        val f = File(getBucketPath(bucket), key)
        f.mkdirs()
        return f.path
    }

    internal fun getBucketPath(bucket: String): String {
        val context = AldenixBuddyApplication.getInstance()
        // getExternalFilesDir returns null when external storage is unavailable, so this falls
        // back to internal storage.
        val base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val final = File(File(base.path, "library").path, bucket).path

        return final
    }

    fun prepare() {
        try {
            val context = AldenixBuddyApplication.getInstance()
            val base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
            val dir = File(base.path, "library")

            // A plain file named "library" would make mkdirs fail, so it is removed first.
            if (!dir.isDirectory && dir.exists()) {
                dir.delete()
            }

            dir.mkdirs()

            // list() returns null on an I/O error, which is treated as empty.
            for (bucket in dir.list() ?: emptyArray()) {
                val bucketFile = File(dir.path, bucket)
                if (bucketFile.isDirectory) {
                    for (key in bucketFile.list() ?: emptyArray()) {
                        val keyFile = File(bucketFile.path, key)
                        if (keyFile.isDirectory) {
                            val item = readEntry(File(keyFile.path, "entry.json"))
                            // Null means the JSON could not be read or its files are gone, so the
                            // whole key directory is discarded.
                            if (item == null) {
                                keyFile.deleteRecursively()
                            } else {
                                // readEntry has already put the entry into the store.
                                subject.onNext(item)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the disk copy only; the in-memory store and subscribers are left as they are.
     */
    fun dropAll() {
        val context = AldenixBuddyApplication.getInstance()
        val base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val dir = File(base.path, "library")
        dir.deleteRecursively()
    }

    private fun readEntry(f: File): LibraryEntry? {

        try {
            // Any exception, such as a missing or malformed entry.json, ends in the null return
            // below.
            val libEntry = Gson().fromJson(InputStreamReader(FileInputStream(f), Charsets.UTF_8), LibraryEntry::class.java)

            return if (libEntry.validate()) {
                putMediaByKey(libEntry.key, libEntry)
                libEntry
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    @Throws(IOException::class)
    internal fun writeEntry(lib: LibraryEntry) {
        // getPathFor creates the directory, so createNewFile can succeed; writeText then replaces
        // any earlier content.
        val f = File(getPathFor(lib.bucket, lib.key), "entry.json")
        f.createNewFile()
        f.writeText(Gson().toJson(lib))
    }

    fun storeMessage(message: Message): Completable {
        val key = message.id
        // Messages without a stream id share the "unknown" bucket.
        val bucket = message.streamId?:"unknown"

        // Field names become the downloadMap keys; blank fields are skipped, so a message with
        // neither field stores an empty entry.
        val linkQueries = HashMap<String, String>()
        message.content?.let {
            if (it.isNotBlank()) {
                linkQueries["content"] = it
            }
        }

        message.additionalContent?.let {
            if (it.isNotBlank()) {
                linkQueries["additionalContent"] = it
            }
        }

        // The prefix follows the message type, and the resulting entry is discarded, leaving only
        // completion or error.
        return storeMedia(if (message.numType == PacketBase.TYPE_PODCAST) { "podcast" } else {"message"}, key, bucket, linkQueries).ignoreElement()

    }

    fun removeMessage(message: Message): Completable {
        val key = message.id
        val bucket = message.streamId?:"unknown"
        return removeMedia(key, bucket)
    }

    /**
     * True only if an entry exists and its prefix matches the type; for example, a podcast whose
     * entry has prefix "message" gives false.
     */
    fun isMessageStored(message: Message): Boolean {
        val prefix = if (message.numType == PacketBase.TYPE_PODCAST) { "podcast" } else {"message"}

        getMediaByKey(message.id)?.let {
            return it.prefix == prefix
        }
        return false
    }

    fun getMessageStore(message: Message): LibraryEntry? {

        getMediaByKey(message.id)?.let {
            return it
        }
        return null
    }

    @Synchronized
    fun getMediaByKey(key: String): LibraryEntry? {
        return store[key]
    }

    @Synchronized
    internal fun putMediaByKey(key: String, entry: LibraryEntry) {
        store[key] = entry
    }

    @Synchronized
    fun getMediaWithPrefix(prefix: String): List<LibraryEntry> {
        return store.values.filter { it.prefix == prefix }
    }

    @Synchronized
    fun getMediaWithBucket(bucket: String): List<LibraryEntry> {
        return store.values.filter { it.bucket == bucket }
    }

    @Synchronized
    internal fun removeMediaByKey(key: String): LibraryEntry? {
        return store.remove(key)
    }

    /**
     * For example, key "42" gives "STORE_42", the id passed to RxTaskService.stickSingle below.
     */
    fun storeMediaTaskId(key: String): String {
        return "STORE_$key"
    }

    fun storeMedia(prefix: String, key: String, bucket: String, downloadMap: Map<String, String>): Single<LibraryEntry> {

        // A blank key or bucket fails at once, without deferring.
        return if (key.isNotBlank() && bucket.isNotBlank()) {

            // Deferred so that the cache check and the download plan are built for each
            // subscription.
            Single.defer {

                val task = RxStoreTask()

                // A cached entry is reused only when the prefix and URL map match and all its
                // files still exist.
                getMediaByKey(key)?.let {
                    if (it.prefix == prefix && it.downloadMap == downloadMap && it.validate()) {
                        return@defer Single.just(it)
                    }
                }

                // The callback receives the MIME type and creates a randomly named file with the
                // mapped extension, or "dat" when unknown; each result becomes a pair of field
                // name and path.
                val all = downloadMap.map {
                    val control = ProgressControl()
                    val single = RxDownloadUtil.download(it.value, control) { mime ->

                        val ext = MediaUtils.getExtension(mime) ?: "dat"

                        val f = File(getPathFor(bucket, key), "${UUID.randomUUID().toString()}.$ext")
                        f.createNewFile()
                        f
                    }.map { file ->
                        Pair(it.key, file.path)
                    }
                    Pair(single, control)
                }

                // One download passes its control straight to the task, several are wrapped in a
                // list control, and an empty map sets none.
                if (!all.isEmpty()) {
                    if (all.size == 1) {
                        task.setProgressControl(all[0].second)
                    } else {
                        task.setProgressControl(ProgressListControl(all.map { it.second }))
                    }
                }

                // Single.merge runs the downloads concurrently and toList gathers the pairs; with
                // an empty map it yields an empty list, so an entry with empty maps is stored.
                return@defer Single.merge(all.map { it.first }).toList().map { entries ->
                    val storedMap = entries.associate { it.first to it.second }

                    val libEntry = LibraryEntry(key, bucket,  prefix, downloadMap, storedMap)
                    writeEntry(libEntry)

                    putMediaByKey(key, libEntry)

                    subject.onNext(libEntry)

                    libEntry

                }.doOnSubscribe {
                    // Clear files left over from an earlier store of this key before downloading
                    File(getPathFor(bucket, key)).deleteRecursively()
                    // Because the entry is dropped on subscribe, a failed download leaves the key
                    // absent from both disk and store.
                    removeMediaByKey(key)
                }.compose(RxTaskService.stickSingle(storeMediaTaskId(key), task))
            }
        } else {
            // Error is emitted on subscribe rather than thrown.
            Single.error(Error("Bad Arguments"))
        }
    }


    fun removeMedia(key: String, bucket: String): Completable {

        return Completable.fromAction {

            // Files go first; subscribers are notified only if the key was in the store.
            File(getPathFor(bucket, key)).deleteRecursively()

            removeMediaByKey(key)?.let {
                subject.onNext(it)
            }
        }
    }

    fun removeMediasByBucket(bucket: String): Completable {

        return Completable.fromAction {

            // Removes every key directory of the bucket in one step.
            File(getBucketPath(bucket)).deleteRecursively()

            // Entries are removed from the in-memory store after the bucket is deleted, and
            // subscribers are notified for each of them.
            getMediaWithBucket(bucket).forEach {
                removeMediaByKey(it.key)
                subject.onNext(it)
            }
        }
    }


    /**
     * Serialized by Gson as entry.json; downloadMap maps fields to URLs and storedMap maps the
     * same fields to local paths.
     */
    data class LibraryEntry(val key: String, val bucket: String, val prefix: String, val downloadMap: Map<String, String>, val storedMap: Map<String, String>) {
        fun validate() : Boolean {
            // Valid when every downloadMap field has a stored path that exists; extra storedMap
            // keys are ignored, and an empty downloadMap is valid.
            for (key in downloadMap.keys) {
                try {
                    val t = storedMap[key]
                    if (t == null || !File(t).exists()) {
                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }
            return true
        }

        /**
         * Returns the stored local path for the field key, or null if none is recorded.
         */
        fun get(key: String, confirm: String? = null) : String? {
            if (confirm != null && downloadMap.containsKey(key) && downloadMap[key] == confirm) {
                return storedMap[key]
            }
            return storedMap[key]
        }
    }

    class RxStoreTask : RxTaskService.RxTask() {

        override fun getContentTitle(context: Context): String {
            // Fixed title supplied to RxTaskService for the store task.
            return "Storing to local library"
        }
    }
}
