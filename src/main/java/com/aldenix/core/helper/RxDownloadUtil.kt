/*
 * Downloads a URL with OkHttp and streams the response body into a file chosen by the caller from
 * the response content type. The blocking work runs inside Single.fromCallable on the
 * BackgroundExecutor scheduler, and progress is reported as the fraction of bytes written. On a
 * failure while copying, the partial file is deleted and the error is rethrown. The Completable
 * overload writes to a fixed file and drops the result.
 */
package com.aldenix.core.helper

import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.progress.ProgressControl
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

/**
 * Util used to download files
 */
object RxDownloadUtil {

    private val client = OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build()

    /**
     * Download file into the path given by [fileProvider]. Allows to have [ProgressControl], which
     * will be used to report processing progress.
     * Note: dest path will be overwritten
     */
    fun download(url: String, progressControl: ProgressControl? = null, fileProvider : (contentType: String) -> File?): Single<File> {
        return Single.fromCallable {
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                // The response is closed before throwing; its status code stays readable for the
                // message.
                throw IOException("Unexpected response code ${response.code}")
            }
            // A success response without a body fails with Error rather than IOException.
            val body = response.body ?: throw Error()

            // OkHttp returns -1 here when the server sends no length.
            val length = body.contentLength()
            val source = body.source()

            val contentType = body.contentType()?.toString() ?: "application/data"
            val file = fileProvider(contentType)
            requireNotNull(file) { "Destination file is not provided" }

            // Opening the sink creates or truncates the file, so existing contents are
            // overwritten.
            val sink = file.sink().buffer()
            // Reading straight into the sink's own buffer and then emitting avoids a separate copy
            // per chunk.
            val buf = sink.buffer

            var bytesReaded = 0L
            progressControl?.progress = 0F
            try {
                while (true) {
                    // Reads at most 8192 bytes per pass; -1 marks the end of the body.
                    val read = source.read(buf, 8192L)
                    if (read == -1L) {
                        break
                    }

                    sink.emit()
                    bytesReaded += read

                    // With a length of 16384, progress is 0.5 after the first full 8192-byte
                    // chunk.
                    progressControl?.progress = (bytesReaded.toDouble() / length).toFloat()

                }
                sink.flush()
            } catch (e : Exception) {
                // Errors thrown before the try, such as a null destination, leave no file to
                // delete and skip this step.
                file.delete() // In case of error, we should remove partially created file
                throw e
            } finally {
                sink.close()
                source.close()
            }

            progressControl?.progress = 1F
            return@fromCallable file
        }.subscribeOn(BackgroundExecutor.getScheduler())
    }

    /**
     * The provider ignores the content type and always returns destFile; ignoreElement keeps only
     * completion or error.
     */
    fun download(url: String, destFile: File, progressControl: ProgressControl? = null): Completable
            = download(url,progressControl = progressControl) { destFile }.ignoreElement()
}
