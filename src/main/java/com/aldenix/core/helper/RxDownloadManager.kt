/*
 * Downloads a URI through the system DownloadManager and exposes each download as an RxJava Single
 * that emits the local file URI when the download finishes. makeRequest resolves a file name and
 * MIME type, prepares the target folder and builds the request, and enqueue submits it. The
 * emitter is parked in pendingDownloads under the download id until DownloadStatusReceiver sees
 * the completion broadcast, then removed and resolved. register must be called before downloads
 * can complete through this class, and unregister fails every still-pending Single with
 * InterruptedException.
 */
package com.aldenix.core.helper

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.aldenix.baseutils.UriUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID

class RxDownloadManager(context: Context) {

    private val applicationContext = context.applicationContext
    private val downloadManager: DownloadManager =
        applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * Maps each enqueued download id to the emitter waiting on it; entries are added by enqueue
     * and removed by the receiver, by doFinally or by unregister, so each emitter is resolved at
     * most once from here.
     */
    private val pendingDownloads = linkedMapOf<Long, SingleEmitter<String>>()
    private val receiver = DownloadStatusReceiver(this)

    /**
     * Used by the three shorter makeRequest overloads; the default targets the shared public
     * Downloads directory.
     */
    var currentStore: DownloadStore = DownloadStore(Environment.DIRECTORY_DOWNLOADS, true)

    /**
     * Registering without a Handler delivers onReceive on the main thread, the same thread enqueue
     * subscribes on, so pendingDownloads is touched from one thread.
     */
    fun register() {
        applicationContext.registerReceiver(
            receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    fun unregister() {
        applicationContext.unregisterReceiver(receiver)
        // Copied before clearing because onError runs each Single's doFinally, which removes from
        // pendingDownloads and would otherwise change the map while it is iterated.
        val emitters = pendingDownloads.values.toList()
        pendingDownloads.clear()
        emitters.forEach { emitter ->
            emitter.onError(InterruptedException())
        }
    }

    private fun getFileName(uri: Uri): String? {
        var result: String? = null
        // Content URIs ask the provider for their display name; other schemes, or a provider row
        // without one, fall through to the path.
        if (uri.scheme == "content") {
            val cursor = applicationContext.contentResolver.query(uri, null, null, null, null)
            cursor.use { c ->
                if (c != null && c.moveToFirst()) {
                    result = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        if (result == null) {
            // Last path segment, or null when the path has no separator
            result = uri.path?.let {
                // For the path "/files/report.pdf" the last '/' is at index 6, giving
                // "report.pdf".
                val cut = it.lastIndexOf('/')
                if (cut != -1) it.substring(cut + 1) else null
            }
        }
        return result
    }

    private fun getExtension(uri: Uri): String? {
        // Content URIs derive the extension from the provider's MIME type; other URIs take it from
        // the URI itself.
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(applicationContext.contentResolver.getType(uri))
        } else {
            UriUtils.getExtension(uri)
        }
    }

    private fun getMimeType(uri: Uri): String {
        val extension = getExtension(uri)
        return if (extension != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        } else {
            "*/*"
        }
    }

    private fun createFolderIfNeeded(folder: File) {
        with(folder) {
            if (!exists()) {
                if (!mkdirs()) {
                    throw RuntimeException("Can't create directory")
                }
            }
        }
    }

    private fun removeDuplicateFileIfExist(folder: File, fileName: String) {
        with(File(folder, fileName)) {
            if (exists()) {
                if (!delete()) {
                    throw RuntimeException("Can't delete file")
                }
            }
        }
    }

    fun makeRequest(uri: Uri): DownloadManager.Request {
        val mimeType = getMimeType(uri)
        // With no usable name, a random UUID plus the MIME type's extension is used.
        val filename = getFileName(uri)
            ?: UUID.randomUUID().toString() + "." + MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(mimeType)

        return makeRequest(uri, filename, mimeType, currentStore)
    }

    fun makeRequest(url: Uri, filename: String): DownloadManager.Request {
        return makeRequest(url, filename, getMimeType(url), currentStore)
    }

    fun makeRequest(url: Uri, filename: String, mimeType: String): DownloadManager.Request {
        return makeRequest(url, filename, mimeType, currentStore)
    }

    fun makeRequest(
        uri: Uri,
        filename: String,
        mimeType: String,
        store: DownloadStore
    ): DownloadManager.Request {
        // Public stores resolve to shared external storage, private ones to this app's external
        // files directory; the request destination below follows the same choice.
        val folder = if (store.public) {
            Environment.getExternalStoragePublicDirectory(store.dir)
        } else {
            applicationContext.getExternalFilesDir(store.dir)
        }
        createFolderIfNeeded(folder)
        // Any existing file with this name is deleted first, so the new download replaces it
        // rather than sitting beside it.
        removeDuplicateFileIfExist(folder, filename)
        val request = DownloadManager.Request(uri)
        if (store.public) {
            request.setDestinationInExternalPublicDir(store.dir, filename)
        } else {
            request.setDestinationInExternalFilesDir(applicationContext, store.dir, filename)
        }
        request.setDescription(filename)
        request.setMimeType(mimeType)
        request.setVisibleInDownloadsUi(true)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.allowScanningByMediaScanner()

        return request
    }

    fun enqueue(request: DownloadManager.Request): Single<String> {
        // Set inside the create block so doFinally can drop this subscription's entry; it stays
        // null if enqueue throws.
        var downloadId: Long? = null
        return Single.create<String> { e ->
            val id = downloadManager.enqueue(request)
            // An emitter already stored under the same id is failed before being replaced, so no
            // subscriber is left waiting forever.
            pendingDownloads.remove(id)?.onError(InterruptedException())
            pendingDownloads[id] = e
            downloadId = id
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .doFinally { downloadId?.let { pendingDownloads.remove(it) } }
    }


    private class DownloadStatusReceiver(downloader: RxDownloadManager) : BroadcastReceiver() {
        /**
         * Held weakly, so once the manager is collected, broadcasts are ignored instead of keeping
         * it alive.
         */
        val weakReference = WeakReference<RxDownloadManager>(downloader)

        override fun onReceive(context: Context, intent: Intent) {
            weakReference.get()?.run {
                // A missing extra yields 0, which then takes the not-found path unless a download
                // has that id.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val query = DownloadManager.Query().also { it.setFilterById(downloadId) }
                val downloadManager =
                    context.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val cursor = downloadManager.query(query)
                // No row means the download is gone; its emitter fails with IllegalStateException.
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    downloadManager.remove(downloadId)
                    pendingDownloads.remove(downloadId)?.onError(IllegalStateException())
                    return
                }
                val status =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                // The completion broadcast also fires for failed downloads, so any status other
                // than successful removes the download and fails the emitter.
                if (DownloadManager.STATUS_SUCCESSFUL != status) {
                    cursor.close()
                    downloadManager.remove(downloadId)
                    pendingDownloads.remove(downloadId)?.onError(IllegalStateException())
                    return
                }
                val fileUri =
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                cursor.close()

                pendingDownloads.remove(downloadId)?.onSuccess(fileUri)
            }
        }
    }

    /**
     * dir names the directory passed to the Environment or external-files lookups; public selects
     * shared storage over app-specific storage.
     */
    data class DownloadStore(val dir: String, val public: Boolean)

}
