/*
 * Builds MediaStore queries for images, videos, audio and the folders (buckets) that hold them,
 * runs them off the caller's thread and turns the rows into Album values. Each query is described
 * by a Query object and passes through load, which emits one open Cursor through RxJava on the
 * BackgroundExecutor scheduler. Item queries filter by media type, by non-zero size and optionally
 * by one bucket, with the newest items first. Album queries group those item rows into an
 * in-memory cursor that has a leading all-media row and then one row per bucket. cursorToAlbums
 * and cursorToAlbum read that cursor shape back into Album objects.
 */
package com.aldenix.core.managers.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.provider.MediaStore
import com.aldenix.core.managers.executor.BackgroundExecutor
import io.reactivex.Single

/** Column values by name; null for a missing column or a null value. */
private operator fun Cursor.get(column: String): Long? = getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getLong(it) }

private fun Cursor.getInt(column: String): Int? = getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getInt(it) }

private fun Cursor.getString(column: String): String? = getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }

object ContentUtils {

    /**
     * Marks "no single bucket". As a loadMedia bucketId it drops the bucket filter. In the album
     * cursor it fills BUCKET_ID of the leading all-media row, and also its _ID when nothing
     * matched.
     */
    const val ALL_ID = -1L

    /**
     * Name of the extra per-row item count column that loadAlbums adds and cursorToAlbum reads.
     */
    private const val COLUMN_COUNT = "column_count"

    /**
     * One bucket as read by cursorToAlbum. id is the bucket id, or ALL_ID for the all-media row.
     * cover points at the bucket's newest item, count is its number of matching items, and type is
     * that item's media type.
     */
    data class Album(
        val id: Long,
        val cover: Uri?,
        val name: String,
        val count: Int,
        val type: Int?
    )

    /**
     * Holder for the ContentResolver.query arguments. load reads the fields only when its Single
     * is subscribed, so changes made before subscription still take effect.
     */
    class Query(internal val contentUri: Uri) {
        internal var projection: Array<String> = emptyArray()
        internal var selection: String? = null
        internal var selectionArgs: Array<String> = emptyArray()
        internal var sortOrder: String? = null

        companion object {
            @JvmStatic
            fun create(contentUri: Uri) = Query(contentUri)
        }
    }

    enum class LoadType { PHOTO, VIDEO, AUDIO, PHOTO_AND_VIDEO }

    @JvmStatic
    fun load(contentResolver: ContentResolver, query: Query): Single<Cursor> {
        return Single.create<Cursor> { emitter ->
            val cancellationSignal = CancellationSignal()
            var data: Cursor? = null
            var error: Exception? = null
            // Disposing while the query is still running cancels it through the signal. Once a
            // cursor exists, the disposed check below handles it instead.
            emitter.setCancellable { if (data == null) cancellationSignal.cancel() }
            try {
                data = contentResolver.query(
                    query.contentUri, query.projection, query.selection,
                    query.selectionArgs, query.sortOrder, cancellationSignal
                )
            } catch (exception: Exception) {
                // A cancelled or failing query ends up here and is reported through onError unless
                // the subscriber has already disposed. A null result with no exception is reported
                // as a bare Error.
                error = exception
            }
            when {
                // A result that arrives after disposal has no receiver, so it is closed here, and
                // any close error is ignored.
                emitter.isDisposed -> try { data?.close() } catch (exception: Exception) {}
                data != null -> emitter.onSuccess(data)
                else -> emitter.onError(error ?: Error())
            }
        }.subscribeOn(BackgroundExecutor.getScheduler())
    }

    @JvmStatic
    fun cursorToAlbums(cursor: Cursor): List<Album> {
        val list = ArrayList<Album>()
        // Rewind so the loop below starts at the first row
        cursor.moveToFirst()
        cursor.moveToPrevious()

        while (cursor.moveToNext()) {
            // For a loadAlbums cursor the first result is the all-media album with id ALL_ID,
            // followed by one album per bucket in newest-item order.
            val album = cursorToAlbum(cursor)
            if (album != null) {
                list.add(album)
            }
        }
        return list
    }

    @JvmStatic
    fun getUri(cursor: Cursor): Uri? {
        return try {
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
            val mediaType =
                cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
            getUri(mediaType, id)
        } catch (exception: Exception) {
            null
        }
    }

    @JvmStatic
    fun getUri(mediaType: Int, fileId: Long): Uri? {
        if (fileId == -1L) {
            return null
        }
        return when (mediaType) {
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ->
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId)
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ->
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileId)
            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ->
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileId)
            else -> null
        }
    }

    @JvmStatic
    fun cursorToAlbum(cursor: Cursor): Album? {
        try {
            cursor.run {
                // Inside run, these calls take column indexes, so they resolve to the Cursor
                // members rather than the name-based readers at the end of this object.
                val id = getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
                val bucketId =
                    getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID))
                val bucketDisplayName =
                    getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME))
                        ?: ""
                val type =
                    getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
                val count = getInt(cursor.getColumnIndex(COLUMN_COUNT))
                // Trace for the leading row when nothing matched: _ID is ALL_ID so the cover is
                // null, the id is ALL_ID, the name is empty and the count is 0.
                val uri = getUri(type, id)

                return Album(bucketId, uri, bucketDisplayName, count, type)
            }
        } catch (exception: Exception) {
        }

        return null
    }

    @JvmStatic
    fun loadMedia(contentResolver: ContentResolver, type: LoadType) =
        loadMedia(contentResolver, MediaStore.Files.getContentUri("external"), type, ALL_ID)

    @JvmStatic
    fun loadMedia(contentResolver: ContentResolver, type: LoadType, bucketId: Long) =
        loadMedia(contentResolver, MediaStore.Files.getContentUri("external"), type, bucketId)

    @JvmStatic
    fun loadMedia(
        contentResolver: ContentResolver, contentUri: Uri, type: LoadType,
        bucketId: Long
    ): Single<Cursor> {
        val query = Query(contentUri)
        query.projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DURATION
        )
        // For example, PHOTO_AND_VIDEO with bucketId 42 gives "(media_type=? OR media_type=?) AND
        // _size > 0 AND bucket_id = ?" with arguments image type, video type and "42". With ALL_ID
        // the last clause and its argument are both dropped.
        query.selection =
            "${
                when (type) {
                    LoadType.PHOTO, LoadType.VIDEO, LoadType.AUDIO ->
                        "${MediaStore.Files.FileColumns.MEDIA_TYPE}=?"
                    LoadType.PHOTO_AND_VIDEO ->
                        "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=?)"
                }
            } AND ${MediaStore.Files.FileColumns.SIZE} > 0${
                if (bucketId != ALL_ID) " AND ${MediaStore.Files.FileColumns.BUCKET_ID} = ?" else ""
            }"
        // The list mixes Int media types with the Long bucket id; all of them become strings for
        // selectionArgs.
        val list = when (type) {
            LoadType.PHOTO -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            LoadType.VIDEO -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            LoadType.AUDIO -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
            LoadType.PHOTO_AND_VIDEO -> listOf(
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            )
        } + if (bucketId != ALL_ID) listOf(bucketId) else emptyList()
        query.selectionArgs = list.map { it.toString() }.toTypedArray()
        query.sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        return load(contentResolver, query)
    }

    @JvmStatic
    fun loadAlbums(contentResolver: ContentResolver, type: LoadType): Single<Cursor> {
        return loadAlbums(
            contentResolver,
            MediaStore.Files.getContentUri("external"),
            type
        )
    }

    @JvmStatic
    fun loadAlbums(contentResolver: ContentResolver, contentUri: Uri, type: LoadType): Single<Cursor> {
        val query = Query(contentUri)
        query.projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        )
        query.selection = "${when (type) {
            LoadType.PHOTO, LoadType.VIDEO, LoadType.AUDIO ->
                "${MediaStore.Files.FileColumns.MEDIA_TYPE}=?"
            LoadType.PHOTO_AND_VIDEO ->
                "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=?)"
        }} AND ${MediaStore.Files.FileColumns.SIZE} > 0"
        query.selectionArgs = when (type) {
            LoadType.PHOTO -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            LoadType.VIDEO -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            LoadType.AUDIO -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
            LoadType.PHOTO_AND_VIDEO -> listOf(
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            )
        }.map { it.toString() }
            .toTypedArray()
        query.sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        // use closes the query cursor once its rows are copied, so only the MatrixCursor reaches
        // the subscriber, which must close it.
        return load(contentResolver, query).map { cursor -> cursor.use {
            // First item seen for a bucket; its id and type become the cover of that bucket's row.
            data class Bucket(
                val id: Long,
                val mediaType: Int,
                val bucketId: Long,
                val bucketName: String
            )

            MatrixCursor(
                arrayOf(
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Files.FileColumns.BUCKET_ID,
                    MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                    COLUMN_COUNT
                )
            ).apply {
                /**
                 * bucketIds counts items per bucket. buckets keeps each bucket once, in order of
                 * first appearance, which is the order of each bucket's newest item.
                 */
                val bucketIds = mutableMapOf<Long, Int>()
                val buckets = mutableListOf<Bucket>()

                var count = 0
                while (it.moveToNext()) {
                    val id = it[MediaStore.Files.FileColumns._ID]
                    val mediaType = it.getInt(MediaStore.Files.FileColumns.MEDIA_TYPE)
                    val bucketId = it[MediaStore.Files.FileColumns.BUCKET_ID]
                    // Rows lacking an id, media type or bucket id are skipped and counted nowhere.
                    // For example, rows A in bucket 1, B in bucket 2 and C in bucket 1 give counts
                    // {1: 2, 2: 1}, buckets [1 via A, 2 via B] and a total of 3.
                    if (id != null && mediaType != null && bucketId != null) {
                        // A known bucket only has its count raised. A new bucket is recorded with
                        // this row and starts at 1.
                        bucketIds[bucketId] = (bucketIds[bucketId]?.plus(1)) ?: run {
                            buckets += Bucket(
                                id = id,
                                mediaType = mediaType,
                                bucketId = bucketId,
                                bucketName = it.getString(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME) ?: ""
                            )
                            1
                        }
                        // Totals every readable item for the leading row, so it equals the sum of
                        // the per-bucket counts.
                        count++
                    }
                }

                // Leading row stands for all media, counting every item
                buckets.firstOrNull().let { bucket ->
                    if (bucket == null) {
                        // With no readable items, the leading row has ALL_ID for both _ID and
                        // BUCKET_ID, an empty name and count 0. Its media type follows the load
                        // type, and PHOTO_AND_VIDEO uses image.
                        addRow(
                            arrayOf(
                                ALL_ID,
                                when (type) {
                                    LoadType.PHOTO, LoadType.PHOTO_AND_VIDEO ->
                                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                                    LoadType.VIDEO -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                                    LoadType.AUDIO -> MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                                },
                                ALL_ID, "", count
                            )
                        )
                    } else {
                        // Otherwise the first bucket's item, which is the newest readable item
                        // overall, serves as cover. The example above gives (A, A's type, ALL_ID,
                        // "", 3).
                        addRow(
                            arrayOf(
                                bucket.id, bucket.mediaType, ALL_ID, "",
                                count
                            )
                        )
                    }
                }

                /**
                 * Then comes one row per bucket in first-seen order. The example gives (A, type,
                 * 1, name, 2) and then (B, type, 2, name, 1).
                 */
                buckets.forEach { bucket ->
                    addRow(
                        arrayOf(
                            bucket.id, bucket.mediaType, bucket.bucketId,
                            bucket.bucketName, bucketIds[bucket.bucketId] ?: 0
                        )
                    )
                }

                /**
                 * Leaves the position before the first row, so a moveToNext loop such as the one
                 * in cursorToAlbums starts at the leading row.
                 */
                moveToFirst()
                moveToPrevious()
            }
        } }
    }

    /**
     * Used by the grouping loop in loadAlbums, where a null result makes the row be skipped.
     */
    private operator fun Cursor.get(column: String): Long? =
        getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getLong(it) }

    /**
     * Int reader used there for MEDIA_TYPE.
     */
    private fun Cursor.getInt(column: String): Int? =
        getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getInt(it) }

    /**
     * String reader used there for the display name; a null there becomes an empty bucket name.
     */
    private fun Cursor.getString(column: String): String? =
        getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }
}
