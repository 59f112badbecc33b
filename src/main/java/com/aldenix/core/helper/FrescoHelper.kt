/*
 * Wraps the Fresco image pipeline to load images into Drawee views, prefetch images into the
 * bitmap cache, and fetch decoded bitmaps synchronously, through RxJava, or with compression,
 * palette and thumbnail extras. String URLs pass through getUrl, which turns null or unparseable
 * input into Uri.EMPTY, and every String overload then delegates to its Uri counterpart. loadInto
 * returns a Builder: its load() can first block on a fetch to warm the cache, then installs a
 * controller with an optional low-res thumbnail and listener on the view. The LoadOptions variant
 * of loadBitmap goes through loadBitmapCb, which either waits on the calling thread or, when that
 * thread has a Looper, delivers results through a Handler on it. MergeControllerListener fans
 * controller events out to several listeners, and VisibleController shows or hides views as those
 * events arrive.
 */
package com.aldenix.core.helper

import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.palette.graphics.Palette

import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSources
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.DraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.BasePostprocessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

import io.reactivex.Completable
import io.reactivex.Single

import java.lang.ref.WeakReference
import java.util.concurrent.Executor

@Suppress("unused")
object FrescoHelper {

    @JvmStatic
    fun loadInto(drawee: DraweeView<GenericDraweeHierarchy>): Builder {
        return Builder(drawee)
    }

    /**
     * Null input and any exception thrown by Uri.parse both become Uri.EMPTY, so callers always
     * get a non-null Uri to build requests from.
     */
    private fun getUrl(url: String?): Uri = try {
        if (url != null) Uri.parse(url) else Uri.EMPTY
    } catch (e: Exception) {
        Uri.EMPTY
    }

    /**
     * Overloads without a cache choice use CacheChoice.DEFAULT.
     */
    @JvmStatic
    fun prefetchImage(url: String?) = prefetchImage(getUrl(url), ImageRequest.CacheChoice.DEFAULT)

    @JvmStatic
    fun prefetchImageRx(url: String?) = prefetchImageRx(getUrl(url), ImageRequest.CacheChoice.DEFAULT)

    @JvmStatic
    fun prefetchImage(url: String?, cacheChoice: ImageRequest.CacheChoice) = prefetchImage(getUrl(url), cacheChoice)

    @JvmStatic
    fun prefetchImageRx(url: String?, cacheChoice: ImageRequest.CacheChoice) = prefetchImageRx(getUrl(url), cacheChoice)

    @JvmStatic
    fun prefetchImage(uri: Uri?) = prefetchImage(uri, ImageRequest.CacheChoice.DEFAULT)

    @JvmStatic
    fun prefetchImageRx(uri: Uri?) = prefetchImageRx(uri, ImageRequest.CacheChoice.DEFAULT)

    @JvmStatic
    fun prefetchImage(uri: Uri?, cacheChoice: ImageRequest.CacheChoice): DataSource<Void?> {
        val rq = ImageRequestBuilder.newBuilderWithSource(uri ?: Uri.EMPTY)
                .setCacheChoice(cacheChoice)
                .build()
        // The !! turns a null data source into a NullPointerException, which lets the return type
        // stay non-null.
        return Fresco.getImagePipeline().prefetchToBitmapCache(rq, null)!!
    }

    @JvmStatic
    fun prefetchImageRx(uri: Uri?, cacheChoice: ImageRequest.CacheChoice): Completable {
        // Each subscription starts its own prefetch, because the data source is created inside the
        // create block.
        return Completable.create { em ->
            val dataSource = prefetchImage(uri, cacheChoice)
            dataSource.subscribe(object : DataSubscriber<Void?> {
                override fun onFailure(dataSource: DataSource<Void?>) {
                    // When the pipeline reports no cause, a plain Error is emitted so the
                    // Completable still terminates with an error.
                    em.onError(dataSource.failureCause ?: Error())
                }

                override fun onNewResult(dataSource: DataSource<Void?>) {
                    // The result type is Void, so any new result counts as completion.
                    em.onComplete()
                }

                override fun onCancellation(dataSource: DataSource<Void?>) {}
                override fun onProgressUpdate(dataSource: DataSource<Void?>) {}
            }, CallerThreadExecutor.getInstance())

            // Disposing the Completable closes the data source.
            em.setCancellable { dataSource.close() }
        }
    }

    /**
     * Blocks the calling thread until the pipeline produces a final result.
     */
    @JvmStatic
    fun loadBitmapSync(uri: Uri): Bitmap? {

        val rq = ImageRequestBuilder.newBuilderWithSource(uri).build()
        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(rq, null)
        var bitmapReference: CloseableReference<CloseableImage>? = null
        return try {
            var bitmap: Bitmap? = null
            bitmapReference = DataSources.waitForFinalResult(dataSource)
            if (bitmapReference != null) {
                val image = bitmapReference.get()
                // Decoded images that are not CloseableBitmap produce null rather than an error.
                if (image is CloseableBitmap) {
                    // Bitmap.createBitmap is called before the finally block releases the
                    // reference, so the returned bitmap does not depend on the closed reference.
                    bitmap = Bitmap.createBitmap(image.underlyingBitmap)
                }
            }
            bitmap
        } catch (e: Exception) {
            // Any failure also returns null, so null does not distinguish a failure from a
            // non-bitmap image.
            null
        } finally {
            // These closes run on every path, including early failure, and both calls accept null.
            CloseableReference.closeSafely(bitmapReference)
            dataSource?.close()
        }
    }

    @JvmStatic
    fun loadBitmap(url: String?) = loadBitmap(url, null)

    @JvmStatic
    fun loadBitmap(url: String?, resizeOptions: ResizeOptions?) = loadBitmap(getUrl(url), resizeOptions)

    @JvmStatic
    fun loadBitmap(uri: Uri) = loadBitmap(uri, null)

    @JvmStatic
    fun loadBitmap(uri: Uri, resizeOptions: ResizeOptions?) = Single.create<Bitmap> { em ->
        val builder = ImageRequestBuilder.newBuilderWithSource(uri)
        // The resize is set only when non-null, so the builder default stays otherwise.
        if (resizeOptions != null) builder.resizeOptions = resizeOptions
        // The emitter fires on the thread that loadBitmapCb delivers on. It uses the bitmap inside
        // the callback, while it is still valid.
        loadBitmapCb(builder.build(), { bitmap ->
            if (bitmap != null) em.onSuccess(Bitmap.createBitmap(bitmap)) else em.onError(Error())
        }, { th ->
            em.onError(th)
        })
    }

    /**
     * LoadOptions overloads return a LoadResult instead of a Bitmap.
     */
    @JvmStatic
    fun loadBitmap(url: String?, options: LoadOptions) = loadBitmap(getUrl(url), options)

    private fun loadBitmapCb(request: ImageRequest, cb: (bitmap: Bitmap?) -> Unit, err: (th: Throwable) -> Unit) {

        val dataSource: DataSource<CloseableReference<CloseableImage>>

        try {
            // If creating the fetch throws, err receives the error and nothing is subscribed.
            dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null)
        } catch (th: Throwable) {
            err(th)
            return
        }

        // The looper of the calling thread decides the delivery path. Worker threads usually have
        // none, and the main thread has one.
        val looper = Looper.myLooper()

        // Without a looper wait for the result on this thread, otherwise deliver it through the looper
        if (looper == null) {
            var image: CloseableReference<CloseableImage>? = null
            try {
                image = DataSources.waitForFinalResult(dataSource)
                val bitmap = image?.get()
                cb(if (bitmap is CloseableBitmap) bitmap.underlyingBitmap else null)
            } catch (e: Exception) {
                err(e)
            } finally {
                // The bitmap handed to cb is only usable until these closes, so cb must finish with
                // it before returning.
                CloseableReference.closeSafely(image)
                dataSource.close()
            }
        } else {
            // The Handler binds delivery to the caller's looper thread.
            val h = Handler(looper)

            // cb receives the bitmap inside the subscriber callback. As in the blocking branch, it
            // must finish with the bitmap before returning.
            dataSource.subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    cb(bitmap)
                }

                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    // A missing failure cause becomes a plain Error, so err is never given null.
                    val fe = dataSource.failureCause ?: Error()
                    err(fe)
                }
            }, Executor { h.post(it) })
        }
    }

    @JvmStatic
    fun loadBitmap(uri: Uri, options: LoadOptions) = Single.create<LoadResult> { em ->

        val builder = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(options.postProcessor)

        // The catch handles what is thrown on this thread while building the request or setting up
        // the fetch. In the Looper branch, exceptions thrown later inside cb happen on the Handler
        // thread and are not caught here.
        try {
            loadBitmapCb(builder.build(), { bitmap ->
                if (bitmap == null) {
                    em.onError(Error())
                } else {
                    // info starts with the decoded bitmap's own dimensions.
                    var info = BitmapHelper.BitmapInfo(bitmap.width, bitmap.height)

                    // A resize can replace info with the resized dimensions. A null from apply
                    // keeps the original dimensions.
                    options.resizeOptions?.apply(info)?.let {
                        info = it
                    }

                    val compress = options.format
                    val quality = options.quality
                    // Format and quality are both set only by LoadOptions.compress. An info()
                    // options object falls to the else branch and produces no bytes.
                    val result = if (compress != null && quality != null) {
                        LoadResult(
                                info,
                                BitmapHelper.bitmapToBytes(bitmap, compress, quality, options.resizeOptions),
                                BitmapHelper.bitmapExtension(compress)
                        )
                    } else {
                        // This result keeps empty compressed bytes and a null extension.
                        LoadResult(info)
                    }

                    if (options.generatePalette) {
                        // The palette is computed synchronously on the callback thread, while the
                        // bitmap is still valid.
                        result.palette = Palette.from(bitmap).generate()
                    }

                    if (options.generateThumb) {
                        // The thumbnail size comes from thumbSize, which defaults to 10.
                        result.thumb64 = BitmapHelper.generateThumb64(bitmap, options.thumbSize)
                    }

                    em.onSuccess(result)
                }
            }, { th -> em.onError(th) })
        } catch (th: Throwable) {
            em.onError(th)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate", "unused")
    class LoadResult {
        val info: BitmapHelper.BitmapInfo
        val compressed: ByteArray
        val extension: String?
        var thumb64: String? = null
        var palette: Palette? = null

        constructor(info: BitmapHelper.BitmapInfo) {
            this.info = info
            // The info-only constructor uses an empty array rather than null, so compressed is
            // always non-null.
            this.compressed = byteArrayOf()
            this.extension = null
        }

        constructor(info: BitmapHelper.BitmapInfo, compressed: ByteArray, extension: String) {
            this.compressed = compressed
            this.extension = extension
            this.info = info
        }
    }

    /**
     * Both constructors are private, so instances come only from compress() or info() in the
     * companion object.
     */
    class LoadOptions private constructor() {

        var resizeOptions: BitmapHelper.Resize? = null
        var format: Bitmap.CompressFormat? = null
        /**
         * Format and quality are either both set or both null, and the compression check in
         * loadBitmap relies on that.
         */
        var quality: Int? = null

        private constructor(format: Bitmap.CompressFormat, quality: Int) : this() {
            this.format = format
            this.quality = quality
        }

        var generatePalette = false
        var generateThumb = false

        fun generatePalette(generate: Boolean): LoadOptions {
            generatePalette = generate
            return this
        }

        fun generateThumb(generate: Boolean): LoadOptions {
            generateThumb = generate
            return this
        }

        /**
         * The thumbnail edge size passed to BitmapHelper.generateThumb64.
         */
        var thumbSize = 10

        fun resizeOption(resizeOptions: BitmapHelper.Resize?): LoadOptions {
            this.resizeOptions = resizeOptions
            return this
        }

        fun thumbSize(size: Int): LoadOptions {
            thumbSize = size
            return this
        }

        /**
         * The postprocessor is attached to the request, so it runs before the callback sees the
         * bitmap.
         */
        var postProcessor: BasePostprocessor? = null

        fun postProcessor(postProcessor: BasePostprocessor?): LoadOptions {
            this.postProcessor = postProcessor
            return this
        }

        companion object {
            @JvmStatic
            fun compress(format: Bitmap.CompressFormat, quality: Int) = LoadOptions(format, quality)

            @JvmStatic
            fun info() = LoadOptions()
        }
    }

    /**
     * Common open base that the listener classes below extend.
     */
    open class BaseController : BaseControllerListener<ImageInfo>()

    /**
     * Each child receives events after the base call, in the order given. Only the five events
     * overridden here reach the children.
     */
    class MergeControllerListener(vararg val child: BaseControllerListener<ImageInfo>) : BaseController() {

        override fun onSubmit(id: String?, callerContext: Any?) {
            super.onSubmit(id, callerContext)
            for (ch in child) ch.onSubmit(id, callerContext)
        }

        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
            super.onIntermediateImageSet(id, imageInfo)
            for (ch in child) ch.onIntermediateImageSet(id, imageInfo)
        }

        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            super.onFinalImageSet(id, imageInfo, animatable)
            for (ch in child) ch.onFinalImageSet(id, imageInfo, animatable)
        }

        override fun onFailure(id: String?, throwable: Throwable?) {
            super.onFailure(id, throwable)
            for (ch in child) ch.onFailure(id, throwable)
        }

        override fun onRelease(id: String?) {
            super.onRelease(id)
            for (ch in child) ch.onRelease(id)
        }
    }

    /**
     * The views are held through weak references, so the listener does not keep them alive after
     * they go away.
     */
    open class VisibleController : BaseController {

        enum class Mode {
            FINAL, PROGRESS, PROGRESS_THUMB
        }

        /**
         * Views whose references were cleared are skipped when visibility changes.
         */
        private val wRef: List<WeakReference<View>>
        val mode: Mode

        private fun setVisibility(v: Int) {
            // mapNotNull is used only for its side effect. A cleared reference yields null and is
            // ignored.
            wRef.mapNotNull { it.get()?.visibility = v }
        }

        /**
         * Without an explicit mode, the listener acts as a progress indicator in PROGRESS mode.
         */
        constructor(vararg v: View) {
            mode = Mode.PROGRESS
            wRef = v.map { WeakReference(it) }
        }

        constructor(mode: Mode, vararg v: View) {
            this.mode = mode
            wRef = v.map { WeakReference(it) }
        }

        /**
         * PROGRESS shows the views on submit and hides them at the first image, intermediate or
         * final. PROGRESS_THUMB stays visible through the thumbnail and hides at the final image.
         * FINAL hides on submit and shows once any image is set.
         */
        override fun onSubmit(id: String?, callerContext: Any?) {
            super.onSubmit(id, callerContext)
            when (mode) {
                Mode.FINAL -> setVisibility(View.GONE)
                Mode.PROGRESS -> setVisibility(View.VISIBLE)
                Mode.PROGRESS_THUMB -> setVisibility(View.VISIBLE)
            }
        }

        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
            super.onIntermediateImageSet(id, imageInfo)
            when (mode) {
                Mode.FINAL -> setVisibility(View.VISIBLE)
                Mode.PROGRESS -> setVisibility(View.GONE)
                Mode.PROGRESS_THUMB -> setVisibility(View.VISIBLE)
            }
        }

        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            super.onFinalImageSet(id, imageInfo, animatable)
            when (mode) {
                Mode.FINAL -> setVisibility(View.VISIBLE)
                Mode.PROGRESS -> setVisibility(View.GONE)
                Mode.PROGRESS_THUMB -> setVisibility(View.GONE)
            }
        }

        /**
         * Failure hides the views in every mode.
         */
        override fun onFailure(id: String?, throwable: Throwable?) {
            super.onFailure(id, throwable)
            when (mode) {
                Mode.FINAL -> setVisibility(View.GONE)
                Mode.PROGRESS -> setVisibility(View.GONE)
                Mode.PROGRESS_THUMB -> setVisibility(View.GONE)
            }
        }

        /**
         * Release hides the views in every mode, so a reused view starts hidden.
         */
        override fun onRelease(id: String?) {
            super.onRelease(id)
            when (mode) {
                Mode.FINAL -> setVisibility(View.GONE)
                Mode.PROGRESS -> setVisibility(View.GONE)
                Mode.PROGRESS_THUMB -> setVisibility(View.GONE)
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    class Builder(val drawee: DraweeView<GenericDraweeHierarchy>) {

        private var uri: Uri? = null
        private var thumbnail: Uri? = null

        private var cacheChoice = ImageRequest.CacheChoice.DEFAULT
        private var resizeOptions: ResizeOptions? = null

        fun uri(uri: Uri?) = apply { this.uri = uri }
        /**
         * String overloads go through getUrl, so null or bad strings become Uri.EMPTY.
         */
        fun uri(string: String?) = apply { this.uri = getUrl(string) }
        fun thumbnail(uri: Uri?) = apply { this.thumbnail = uri }
        fun thumbnail(string: String?) = apply { this.thumbnail = getUrl(string) }

        /**
         * These flags make load() block on the calling thread before the controller is set.
         */
        private var syncDisc = false
        private var syncLoad = false

        fun syncDisc(syncDisc: Boolean) = apply { this.syncDisc = syncDisc }
        fun syncLoad(syncLoad: Boolean) = apply { this.syncLoad = syncLoad }

        private var postProcessor: BasePostprocessor? = null
        private var thumbPostProcessor: BasePostprocessor? = null

        fun postProcessor(postProcessor: BasePostprocessor?) = apply { this.postProcessor = postProcessor }
        fun thumbPostProcessor(postProcessor: BasePostprocessor?) = apply { this.thumbPostProcessor = postProcessor }
        fun cache(cacheChoice: ImageRequest.CacheChoice) = apply { this.cacheChoice = cacheChoice }
        fun resize(resizeOptions: ResizeOptions?) = apply { this.resizeOptions = resizeOptions }

        private var contListener: BaseControllerListener<ImageInfo>? = null

        fun listener(listener: BaseControllerListener<ImageInfo>?) = apply { this.contListener = listener }

        // Blocks until the image is fetched (or only read from disk cache when diskOnly) so it is cached before display
        private fun doDync(diskOnly: Boolean) {

            val builder = ImageRequestBuilder.newBuilderWithSource(uri ?: Uri.EMPTY)
                    .setPostprocessor(postProcessor)
                    .setCacheChoice(cacheChoice)

            if (diskOnly) {
                // DISK_CACHE as the lowest permitted level stops the fetch from reaching the
                // network, so only images already on disk are warmed.
                builder.lowestPermittedRequestLevel = ImageRequest.RequestLevel.DISK_CACHE
            }

            if (resizeOptions != null) {
                builder.resizeOptions = resizeOptions
            }

            val rq = builder.build()
            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(rq, null)
            try {
                // The result is closed at once, because only the cache side effect matters.
                // Exceptions are swallowed so load() still proceeds.
                CloseableReference.closeSafely(DataSources.waitForFinalResult(dataSource))
            } catch (e: Exception) {
            } finally {
                dataSource?.close()
            }
        }

        fun load() {

            if (syncDisc || syncLoad) {
                // For example, syncLoad=true runs a full fetch. syncDisc=true with syncLoad=false
                // runs doDync(true), which reads from disk only.
                doDync(!syncLoad)
            }

            // The source, cache choice, postprocessor and resize match those in doDync, so the
            // warmed fetch is built from the same settings as this request.
            val builder = ImageRequestBuilder.newBuilderWithSource(uri ?: Uri.EMPTY)
                    .setCacheChoice(cacheChoice)
                    .setPostprocessor(postProcessor)

            if (resizeOptions != null) {
                builder.resizeOptions = resizeOptions
            }

            val controller = Fresco.newDraweeControllerBuilder()

            // Uri.EMPTY is what getUrl returns for null or bad strings, so those thumbnails are
            // skipped as well.
            if (thumbnail != null && thumbnail != Uri.EMPTY) {
                val thumbBuilder = ImageRequestBuilder.newBuilderWithSource(thumbnail)
                        .setPostprocessor(thumbPostProcessor)
                        .setCacheChoice(cacheChoice)

                if (resizeOptions != null) {
                    thumbBuilder.resizeOptions = resizeOptions
                }
                // The thumbnail request uses the main resize and cache choice but its own
                // postprocessor.
                controller.setLowResImageRequest(thumbBuilder.build())
            }

            controller.setAutoPlayAnimations(true)
            controller.imageRequest = builder.build()
            // Passing the view's current controller lets the builder reuse it.
            controller.oldController = drawee.controller
            // The listener is set only when one was given, so the builder's default stays
            // otherwise.
            if (contListener != null) controller.controllerListener = contListener
            drawee.controller = controller.build()
        }
    }
}
