/*
 * Turns URIs into typed media records, measures them, encodes still images and thumbnails,
 * transcodes audio and video, and removes or relocates temporary files. A URI is classified by
 * resolving an extension, mapping it to a MIME type and then to "photo", "video" or "audio". Each
 * MediaData may carry an additional MediaData, such as audio attached to a photo, and an optional
 * FilterPipeline. The pipeline is applied when encoding, measuring or transcoding. Most work
 * returns RxJava Singles scheduled on BackgroundExecutor, and deletion, copying and measuring all
 * walk the additional chain recursively.
 */
package com.aldenix.core.managers.utils

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import com.aldenix.baseutils.UriUtils
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.filters.FilterPipeline
import com.aldenix.core.filters.renderer.FrescoFilterPostprocessor
import com.aldenix.core.filters.renderer.OffscreenImageRenderer
import com.aldenix.core.helper.BitmapHelper
import com.aldenix.core.helper.FileUtils
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.video.TranscoderFilterFactory
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.progress.ProgressControl
import com.aldenix.core.model.MimeType
import com.aldenix.gpuimage.GPUImageCreator
import com.aldenix.gpuimage.filter.GPUImageFilter
import com.aldenix.gpuimage.util.Size
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object MediaUtils {
    /**
     * Edge length used both as Fresco's thumbSize and for generateThumb64 on video frames, so
     * photo and video thumbnails share one size.
     */
    const val THUMB64_SIZE = 15

    /**
     * Keys of the per-stage progress maps built by progressForMediaData.
     */
    const val PROGRESS_THUMBNAIL_UPLOAD = "PROGRESS_THUMBNAIL_UPLOAD"
    const val PROGRESS_CONTENT_CONVERT = "PROGRESS_CONTENT_CONVERT"
    const val PROGRESS_CONTENT_UPLOAD = "PROGRESS_CONTENT_UPLOAD"
    const val PROGRESS_ADDITIONAL_CONTENT_UPLOAD = "PROGRESS_ADDITIONAL_CONTENT_UPLOAD"

    /**
     * Lets Java callers reach the object through a static accessor; it returns the singleton
     * itself.
     */
    @JvmStatic
    fun getInstance(): MediaUtils = this

    /**
     * Type values produced in this file are "photo", "video", "audio" and "linkPreview". The temp
     * flag marks files that deleteMedia may remove, and additional forms a chain that other
     * methods recurse through.
     */
    data class MediaData @JvmOverloads constructor(
            val uri: Uri,
            val type: String,
            val mimeType: String,
            val temp: Boolean,
            var additional: MediaData? = null,
            var pipeline: FilterPipeline? = null
    ) : Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them. Null strings become "", and
         * a pipeline is rebuilt from its Bundle only when one was written.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(Uri::class.java.classLoader) as Uri,
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readByte() == 1.toByte(),
                parcel.readParcelable(MediaData::class.java.classLoader),
                parcel.readBundle(FilterPipeline::class.java.classLoader)?.let {
                    FilterPipeline().apply { restoreState(it) }
                }
        )

        /**
         * The field order here must stay in step with the Parcel constructor, or reading shifts
         * every later field.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(uri, flags)
            parcel.writeString(type)
            parcel.writeString(mimeType)
            // The boolean is stored as byte 1 or 0, and the constructor treats only 1 as true.
            parcel.writeByte(if (temp) 1 else 0)
            parcel.writeParcelable(additional, flags)
            // A null pipeline writes a null Bundle, which the reader turns back into a null
            // pipeline.
            parcel.writeBundle(pipeline?.let {
                Bundle().apply { it.saveState(this) }
            })
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only the GIF MIME type counts as animated; other image types return false.
         */
        fun isAnimated(): Boolean {
            return mimeType == MimeType.GIF.toString()
        }

        /**
         * Only a photo whose additional item resolves to "audio" becomes "audioPhoto". A video
         * with attached audio stays "video", and the check recurses, so the attached item's own
         * type decides.
         */
        val extendedType: String
            get() {
                if (type == "photo") {
                    if (additional?.extendedType == "audio") {
                        return "audioPhoto"
                    }
                }
                return type
            }

        /**
         * Uses this record's uri for video or audio; otherwise it searches down the additional
         * chain. A photo with no additional yields null.
         */
        val playableUri: Uri?
            get() = if (type == "video" || type == "audio")
                uri else
                    additional?.playableUri

        /**
         * Mirrors playableUri for visual types. An audio record with a photo attached returns the
         * photo's uri.
         */
        val imageLikeUri: Uri?
            get() = if (type == "video" || type == "photo")
                uri else
                    additional?.imageLikeUri

        /**
         * Deep-copies the additional chain but shares the same pipeline instance with the
         * original.
         */
        fun copy(): MediaData {
            return MediaData(uri, type, mimeType, temp, additional?.copy(), pipeline)
        }

        /**
         * An attached audio item decides first, so an audioPhoto reports whether its audio needs
         * converting. Otherwise only an "audio" record whose MIME type is not in the list
         * converts: "audio/ogg" gives true, "audio/mpeg" gives false, and any photo without audio
         * gives false.
         */
        fun shouldConvertAudio(): Boolean {
            additional?.let {
                if (it.type == "audio") {
                    return it.shouldConvertAudio()
                }
            }

            if (this.type != "audio") return false

            return when (mimeType) {
                "audio/mpeg" -> false
                "audio/mp4" -> false
                "audio/mpeg3" -> false
                "audio/x-mpeg-3" -> false
                "audio/m4a" -> false
                else -> true
            }
        }

        fun isLink(): Boolean {
            return type == "linkPreview"
        }

        /**
         * Parcelable factory that delegates to the Parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<MediaData> {
            override fun createFromParcel(parcel: Parcel): MediaData {
                return MediaData(parcel)
            }

            override fun newArray(size: Int): Array<MediaData?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Duration comes from MediaMetadataRetriever's duration key, which is in milliseconds, and is
     * 0 for photos. Width and height are 0 when they could not be measured.
     */
    data class MediaInfo(
            val data: MediaData,
            val width: Int,
            val height: Int,
            val duration: Long
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(MediaData::class.java.classLoader) as MediaData,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(data, flags)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeLong(duration)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MediaInfo> {
            override fun createFromParcel(parcel: Parcel): MediaInfo {
                return MediaInfo(parcel)
            }

            override fun newArray(size: Int): Array<MediaInfo?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Chooses upload stages by extendedType and weights them. Video weights sum to .2 + .4 + .4 =
     * 1.0, and a converting audioPhoto sums to .1 + .3 * 3 = 1.0. The convert stage appears only
     * when shouldConvertAudio is true, and "linkPreview" or unknown types get an empty map.
     */
    fun progressForMediaData(mediaData: MediaData): Map<String, ProgressControl> {
        return when (mediaData.extendedType) {
            "audio" ->
                if (mediaData.shouldConvertAudio()) {
                    mapOf(
                            PROGRESS_CONTENT_CONVERT to ProgressControl(),
                            PROGRESS_CONTENT_UPLOAD to ProgressControl()
                    )
                } else {
                    mapOf(PROGRESS_CONTENT_UPLOAD to ProgressControl())
                }
            "photo" ->
                mapOf(
                        PROGRESS_THUMBNAIL_UPLOAD to ProgressControl(.2f),
                        PROGRESS_CONTENT_UPLOAD to ProgressControl(.8f)
                )
            "video" -> mapOf(
                    PROGRESS_THUMBNAIL_UPLOAD to ProgressControl(.2f),
                    PROGRESS_CONTENT_CONVERT to ProgressControl(.4f),
                    PROGRESS_CONTENT_UPLOAD to ProgressControl(.4f)
            )
            "audioPhoto" ->
                if (mediaData.shouldConvertAudio()) {
                    mapOf(
                            PROGRESS_THUMBNAIL_UPLOAD to ProgressControl(.1f),
                            PROGRESS_CONTENT_CONVERT to ProgressControl(.3f),
                            PROGRESS_ADDITIONAL_CONTENT_UPLOAD to ProgressControl(.3f),
                            PROGRESS_CONTENT_UPLOAD to ProgressControl(.3f)
                    )
                } else {
                    mapOf(
                            PROGRESS_THUMBNAIL_UPLOAD to ProgressControl(.2f),
                            PROGRESS_ADDITIONAL_CONTENT_UPLOAD to ProgressControl(.4f),
                            PROGRESS_CONTENT_UPLOAD to ProgressControl(.4f)
                    )
                }
            else -> mapOf()
        }
    }

    /**
     * No scheduler is set, so classification runs on the subscribing thread. In RxJava 2 a null
     * from map fails the Single, so an unrecognized uri ends in an error rather than a null value.
     */
    fun mediaDataRx(uri: Uri, temp: Boolean = false): Single<MediaData?> {
        return Single.just(uri).map { mediaData(it, temp) }
    }

    /**
     * Photos go through Fresco with the pipeline as a postprocessor, and videos go through a
     * grabbed frame. Every other type, audio and links included, fails with Error().
     */
    fun encodeImageFor(
            mediaData: MediaData,
            compressFormat: Bitmap.CompressFormat,
            quality: Int,
            resize: BitmapHelper.Resize? = null,
            thumb: Boolean): Single<FrescoHelper.LoadResult> {
        return when (mediaData.type) {
            "photo" -> FrescoHelper.loadBitmap(
                    mediaData.uri,
                    FrescoHelper.LoadOptions.compress(compressFormat, quality)
                            .postProcessor(FrescoFilterPostprocessor(mediaData.pipeline?.buildPipeline(false)))
                            .resizeOption(resize)
                            .generateThumb(thumb)
                            .thumbSize(THUMB64_SIZE)
            )
                    .subscribeOn(BackgroundExecutor.getScheduler())
            "video" -> videoThumbnail(mediaData, compressFormat, quality, resize, thumb)
            else -> Single.error(Error())
        }
    }

    /**
     * Grabs one frame, optionally filters it on the GPU, then encodes it. The retriever is
     * released in finally even when setDataSource throws, and a null frame becomes a
     * NullPointerException error. No subscribeOn is applied, so the extraction runs on whichever
     * thread subscribes.
     */
    private fun videoThumbnail(
            mediaData: MediaData,
            compressFormat: Bitmap.CompressFormat,
            quality: Int,
            resize: BitmapHelper.Resize? = null,
            thumb: Boolean): Single<FrescoHelper.LoadResult> {
        return Single.create<Bitmap> { emitter ->
            try {
                val retriever = MediaMetadataRetriever()
                val frame = try {
                    retriever.setDataSource(AldenixBuddyApplication.getInstance(), mediaData.uri)
                    // Per the platform API, a negative time asks the retriever for a
                    // representative frame rather than one at a fixed position.
                    retriever.getFrameAtTime(-1)
                } finally {
                    retriever.release()
                }
                if (frame != null) {
                    emitter.onSuccess(frame)
                } else {
                    emitter.onError(NullPointerException())
                }
            } catch (error: Exception) {
                emitter.onError(error)
            }
        }.let {
            // GPU rendering is moved onto OffscreenImageRenderer's executor and then back to
            // BackgroundExecutor for encoding. Without a pipeline, the frame passes straight
            // through.
            mediaData.pipeline?.let { pipeline ->
                it.observeOn(Schedulers.from(OffscreenImageRenderer.executor))
                        .map { bitmap ->
                            val creator = GPUImageCreator()
                            // The creator is started, given its input and filter, rendered and
                            // ended in this order. The input bitmap is recycled once render has
                            // produced the separate output, which continues down the chain.
                            creator.begin()
                            creator.setBitmap(bitmap)
                            creator.setFilter(pipeline.buildPipeline(false))

                            val source = creator.render()

                            bitmap.recycle()
                            creator.end()

                            source
                        }
                        .observeOn(BackgroundExecutor.getScheduler())
            } ?: it
        }.map {
            val bytes = BitmapHelper.bitmapToBytes(it, compressFormat, quality, resize)

            // The reported size is the size after resize, when one is given, so it matches the
            // encoded bytes rather than the raw frame.
            val sourceSize = BitmapHelper.BitmapInfo(it.width, it.height)
            val info = resize?.apply(sourceSize) ?: sourceSize
            val result = FrescoHelper.LoadResult(info, bytes, BitmapHelper.bitmapExtension(compressFormat))

            if (thumb) {
                result.thumb64 = BitmapHelper.generateThumb64(it, THUMB64_SIZE)
            }

            // Recycled only after the bytes and the optional thumb64 have both been produced from
            // it.
            it.recycle()
            return@map result
        }
    }

    /**
     * Transcodes into a new temp file: video or audio by isVideo, stereo audio at 128000 bit/s,
     * and video through the pipeline's resizer. Pass-through is allowed only when there is no
     * filter, so filtered video is always re-encoded. Listener callbacks drive the emitter and
     * progressControl.
     */
    fun convertMedia(mediaData: MediaData, isVideo: Boolean, progressControl: ProgressControl?): Single<Uri> {
        val appContext = AldenixBuddyApplication.getInstance()
        return Single.create<Uri> { emitter ->
            val completeFlag = AtomicBoolean(false)
            // If the temp file cannot be created, the Single errors before any transcoder work
            // begins.
            val rxOutputFile = try {
                if (isVideo) {
                    FileUtils.createTempVideoFile(appContext)
                } else {
                    FileUtils.createTempAudioFile(appContext)
                }
            } catch (error: Exception) {
                emitter.onError(error)
                return@create
            }
            // A built pipeline that is not a GPUImageFilter becomes null here, which disables
            // filtering and enables pass-through.
            val pipeline = mediaData.pipeline?.buildPipeline(false) as? GPUImageFilter

            val rxTask = Transcoder
                            .into(rxOutputFile.path)
                            .addDataSource(appContext, mediaData.uri)
                            .setDecoderIOFactory(TranscoderFilterFactory(pipeline))
                            .setAudioTrackStrategy(DefaultAudioStrategy.builder()
                                    .bitRate(128000)
                                    .channels(2)
                                    .build())
                            .setVideoTrackStrategy(
                                    DefaultVideoStrategy.resizer(
                                            TranscoderFilterFactory.Resizer(pipeline, 1280)
                                    ).allowPassThrough(pipeline == null)
                                            .build()
                            ).setListener(object : TranscoderListener {
                                // A cancelled run deletes its partial output and does not signal
                                // the emitter.
                                override fun onTranscodeCanceled() {
                                    rxOutputFile.delete()
                                }

                                override fun onTranscodeProgress(progress: Double) {
                                    // Truncates to thousandths: 0.45678 becomes 456, then 0.456.
                                    progressControl?.progress = (1000.0 * progress).toInt() * 0.001f
                                }

                                // Progress is forced to exactly 1 before success is emitted with
                                // the output file's uri.
                                override fun onTranscodeCompleted(successCode: Int) {
                                    progressControl?.progress = 1f
                                    emitter.onSuccess(rxOutputFile.toUri())
                                    completeFlag.set(true)
                                }

                                // The incomplete output file is deleted before the failure is
                                // passed on.
                                override fun onTranscodeFailed(exception: Throwable) {
                                    rxOutputFile.delete()
                                    emitter.onError(exception)
                                }
                            }).transcode()

            // On disposal, cancel(true) is called on the transcode task returned by transcode(),
            // unless completeFlag has been set.
            emitter.setCancellable { if (!completeFlag.get()) rxTask.cancel(true) }
        }
                .subscribeOn(BackgroundExecutor.getScheduler())
                .observeOn(BackgroundExecutor.getScheduler())
    }

    /**
     * Returns an extension, not a MIME type. For a decoded "…?mimeType=image/png&x=1", the value
     * runs from after "mimeType=" to the next "&", giving "image/png" and then "png". Without a
     * "&", it runs to the end of the string.
     */
    private fun inputWorkaround(uri: Uri): String? {
        // Falls back to a "mimeType=" parameter embedded in the uri
        val uriString = Uri.decode(uri.toString())

        val from = uriString.indexOf("mimeType=")

        if (from < 0) return null

        val start = from + "mimeType=".length
        val to = uriString.indexOf("&", from)

        val mimeType = if (to < 0) {
            uriString.substring(start)
        } else {
            uriString.substring(start, to)
        }

        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }

    /**
     * Never temp, so deleteMedia(MediaData) never removes a link's uri.
     */
    fun linkMediaData(uri: Uri): MediaData {
        return MediaData(uri, "linkPreview", "video/*", false)
    }

    /**
     * Resolves the uri to an extension, then a MIME type, then a typed record; a failure at any
     * step returns null. For example, "mp4" maps to "video/mp4", which gives a "video" record. The
     * query-string workaround is tried only when normal extension lookup finds nothing.
     */
    fun mediaData(uri: Uri, temp: Boolean = false): MediaData? {
        var extension = getExtension(uri)

        if (extension == null) {
            // try workaround
            extension = inputWorkaround(uri)
        }

        if (extension != null) {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (mimeType != null) {
                return mediaData(uri, mimeType, temp)
            } else {
                return null
            }
        } else {
            return null
        }
    }

    /**
     * Content uris are resolved through the ContentResolver's reported type; all other schemes go
     * through UriUtils.
     */
    fun getExtension(uri: Uri): String? {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(
                    AldenixBuddyApplication.getInstance().contentResolver.getType(uri))
        } else {
            UriUtils.getExtension(uri)
        }
    }

    /**
     * After MimeTypeMap, two fallbacks apply: any MIME type containing "m4a", such as
     * "audio/x-m4a", gives "m4a", and the non-standard "image/jpg" gives "jpg".
     */
    fun getExtension(mimeType: String): String? {
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        if (ext != null) {
            return ext
        }

        return when {
            mimeType.contains("m4a") -> "m4a"
            mimeType == "image/jpg" -> "jpg"
            else -> null
        }
    }

    /**
     * Maps a type back to a wildcard MIME type. Null or unknown types, "linkPreview" included,
     * give "text/plain".
     */
    fun mimeType(type: String?): String {
        return when (type) {
            "photo" -> "image/*"
            "video" -> "video/*"
            "audio" -> "audio/*"
            else -> "text/plain"
        }
    }

    /**
     * Uses substring checks in this order, so "image/" wins over later patterns. "application/ogg"
     * is also treated as audio, and any other MIME type returns null.
     */
    fun mediaData(uri: Uri, mimeType: String, temp: Boolean = false): MediaData? {
        val type = when {
            mimeType.contains("image/") -> "photo"
            mimeType.contains("video/") -> "video"
            mimeType.contains("audio/") || mimeType.contains("application/ogg") -> "audio"
            else -> null
        }

        return if (type != null) {
            MediaData(uri, type, mimeType, temp)
        } else {
            null
        }
    }

    /**
     * Parse and delete failures are silently ignored. A plain path string parses to a scheme-less
     * Uri and takes the FileProvider branch below.
     */
    fun deleteMedia(data: String?) {
        if (data == null) return
        return try {
            deleteMedia(Uri.parse(data))
        } catch (error: Exception) {
        }
    }

    /**
     * Content uris are deleted directly. Other uris are wrapped through the "com.aldenix.core"
     * FileProvider from their path and deleted through the resolver. Failures are printed, not
     * rethrown; for example, a file outside the provider's configured paths makes getUriForFile
     * throw IllegalArgumentException.
     */
    fun deleteMedia(uri: Uri?) {
        if (uri == null) return
        return try {
            val appContext = AldenixBuddyApplication.getInstance()
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                appContext.contentResolver.delete(uri, null, null)
            } else {
                appContext.contentResolver.delete(
                        FileProvider.getUriForFile(appContext, "com.aldenix.core", File(uri.path!!)),
                        null, null)
            }
            // Makes the try branch evaluate to Unit, as the catch branch does, so the expression
            // matches the function's Unit return type instead of the Int from delete.
            Unit
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Deletes only temp, non-link uris, then recurses into the additional chain, so attached temp
     * files go too.
     */
    fun deleteMedia(mediaData: MediaData) {
        if (mediaData.temp && !mediaData.isLink()) {
            deleteMedia(mediaData.uri)
        }

        if (mediaData.additional != null) {
            deleteMedia(mediaData.additional!!)
        }
    }

    /**
     * Moves a temp file under the cache directory into a newly created permanent file of the same
     * type, deletes the cache copy, and returns a record pointing at the new file. In every other
     * case it returns a rebuilt record with the same fields. Both branches recurse into
     * additional.
     */
    fun copyMediaIfNeed(mediaData: MediaData): MediaData {
        if (mediaData.temp && mediaData.uri.scheme == "file") {
            val path = mediaData.uri.path

            if (path != null) {
                AldenixBuddyApplication.getInstance().let {
                    // Only the external cache directory is compared when it exists, so temp files
                    // in the internal cacheDir are then left in place.
                    val cacheDir = it.externalCacheDir ?: it.cacheDir

                    if (path.startsWith(cacheDir.absolutePath)) {
                        val tempFile = File(path)
                        try {
                            when (mediaData.type) {
                                "photo" -> FileUtils.createImageFile(it)
                                "video" -> FileUtils.createVideoFile(it)
                                "audio" -> FileUtils.createAudioFile(it)
                                else -> null
                            }
                        } catch (e: Exception) {
                            // Creation failures and unknown types both yield null and fall through
                            // to the unchanged record below.
                            null
                        }?.let { realTemp ->
                            FileUtils.copy(tempFile, realTemp)
                            // Deletes by path string, which reaches the FileProvider branch of
                            // deleteMedia(Uri).
                            deleteMedia(path)

                            // The copy stays temp = true, so deleteMedia(MediaData) can still
                            // remove it later.
                            return MediaData(
                                    realTemp.toUri(),
                                    mediaData.type,
                                    mediaData.mimeType,
                                    true,
                                    mediaData.additional?.let {
                                        copyMediaIfNeed(it)
                                    },
                                    mediaData.pipeline
                            )
                        }
                    }
                }
            }
        }

        return MediaData(
                mediaData.uri,
                mediaData.type,
                mediaData.mimeType,
                mediaData.temp,
                mediaData.additional?.let {
                    copyMediaIfNeed(it)
                },
                mediaData.pipeline
        )
    }

    /**
     * Never errors for a known record: failed measurements give zero sizes. Photos are measured
     * through Fresco with the pipeline applied, falling back to a bounds-only decode. Other types
     * use MediaMetadataRetriever. Any additional item is measured as well and fills in missing
     * values.
     */
    fun mediaInfo(mediaData: MediaData): Single<MediaInfo> {
        val pipeline = mediaData.pipeline?.buildPipeline(false)
        val mediaInfo = if (mediaData.type == "photo") {

            FrescoHelper.loadBitmap(
                    mediaData.uri,
                    FrescoHelper.LoadOptions.info()
                            .postProcessor(FrescoFilterPostprocessor(pipeline))
            ).subscribeOn(BackgroundExecutor.getScheduler())
                    .map { MediaInfo(mediaData, it.info.width, it.info.height, 0) }
                    .onErrorResumeNext { _: Throwable ->
                            Single.create<MediaInfo> { emitter ->
                                val appContext = AldenixBuddyApplication.getInstance()
                                val rotated = try {
                                    // The InputStream constructor of android.media.ExifInterface
                                    // exists only from API 24. Older devices read by path, which
                                    // works for file uris.
                                    val exif = if (Build.VERSION.SDK_INT >= 24) {
                                        ExifInterface(appContext.contentResolver.openInputStream(mediaData.uri)!!)
                                    } else {
                                        ExifInterface(mediaData.uri.path!!)
                                    }
                                    val rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                                    // Orientations of 90 or 270 swap the dimensions, so 4000x3000
                                    // bounds become 3000x4000.
                                    rotation == ExifInterface.ORIENTATION_ROTATE_90 ||
                                            rotation == ExifInterface.ORIENTATION_ROTATE_270
                                } catch (err: Exception) {
                                    false
                                }

                                val options = BitmapFactory.Options()
                                var w = 0
                                var h = 0

                                try {
                                    val stream = appContext.contentResolver
                                            .openInputStream(mediaData.uri)
                                    // Only the outWidth and outHeight bounds are decoded, and no
                                    // pixel memory is allocated.
                                    options.inJustDecodeBounds = true
                                    BitmapFactory.decodeStream(stream, null, options)
                                    h = options.outHeight
                                    w = options.outWidth
                                    if (rotated)
                                        w = h.also { h = w }
                                    mediaData.pipeline?.let {
                                        // The size reported after the filter chain replaces the
                                        // raw bounds.
                                        it.buildPipeline(false).getOutputSize(Size(w, h)).apply {
                                            w = width
                                            h = height
                                        }
                                    }
                                } catch (err: Exception) {
                                }
                                // Emits success even if every step above failed, leaving w and h
                                // at 0.
                                emitter.onSuccess(MediaInfo(mediaData, w, h, 0))
                            }
                    }
        } else {
            Single.create<MediaInfo> {
                val appContext = AldenixBuddyApplication.getInstance()
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(appContext, mediaData.uri)
                    val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            ?: "0"
                    var w = 0
                    var h = 0
                    try {
                        // The first frame is decoded only for its size and recycled at once; audio
                        // without a frame leaves 0x0.
                        retriever.getFrameAtTime(0).let { bitmap ->
                            bitmap?.let {
                                w = bitmap.width
                                h = bitmap.height

                                try {
                                    bitmap.recycle()
                                } catch (err: Exception) {
                                }
                            }
                        }
                    } catch (err: Exception) {
                    }

                    pipeline?.apply {
                        getOutputSize(Size(w, h))?.apply {
                            w = width
                            h = height
                        }
                    }

                    // A duration string that does not parse throws here and is caught below.
                    it.onSuccess(MediaInfo(mediaData, w, h, duration.toLong()))
                } catch (err: Exception) {
                    // Any failure, including setDataSource, yields 0x0 with duration 0 rather than
                    // an error.
                    it.onSuccess(MediaInfo(mediaData, 0, 0, 0))
                } finally {
                    try {
                        retriever.release()
                    } catch (err: Exception) {
                    }
                }
            }.subscribeOn(BackgroundExecutor.getScheduler())
        }

        
        // Values from the additional item fill gaps in the primary one. A photo at 1080x720 with
        // audio lasting 185000 gives 1080x720 and 185000. An audio record at 0x0 takes its
        // attached photo's size. The result always refers to the outer record.
        return mediaData.additional?.let {
            Single.zip(
                    mediaInfo,
                    mediaInfo(it),
                    BiFunction<MediaInfo, MediaInfo, Pair<MediaInfo, MediaInfo>> { media, additional ->
                        Pair(media, additional)
                    }
            ).map {
                var w = it.first.width
                var h = it.first.height
                var d = it.first.duration

                // Both dimensions are replaced together whenever either is zero, so the width and
                // height always come from one source.
                if (w == 0 || h == 0) {
                    w = it.second.width
                    h = it.second.height
                }

                if (d == 0L) {
                    d = it.second.duration
                }

                MediaInfo(mediaData, w, h, d)
            }
        } ?: mediaInfo
    }

    /**
     * Fails with Error() when the uri cannot be classified by mediaData.
     */
    fun mediaInfo(uri: Uri) : Single<MediaInfo> {
        return mediaData(uri)?.let { data ->
            return mediaInfo(data)
        } ?: Single.error(Error())
    }
}
