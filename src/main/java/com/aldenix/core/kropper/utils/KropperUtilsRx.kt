package com.aldenix.core.kropper.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException
import kotlin.jvm.JvmStatic

object KropperUtilsRx {
    /**
     * Rx wrapper for crop functionality
     * @param bitmap bitmap to crop
     * @param rect crop bounds
     * @param angle rotation angle for the crop
     * @see KropperUtils.cropBitmap
     */
    @JvmStatic
    fun cropBitmap(
        bitmap: Bitmap,
        rect: Rect,
        angle: Float,
    ): Single<Bitmap> {
        // Exceptions thrown inside create, such as FileNotFoundException, reach subscribers
        // through onError.
        return Single.create { emitter: SingleEmitter<Bitmap> ->
            val cropped = KropperUtils.cropBitmap(bitmap, rect, angle)
            if (emitter.isDisposed) {
                // Nobody can receive the result after disposal, so it is recycled here so it does
                // not leak.
                cropped?.recycle()
                return@create
            }
            if (cropped == null) {
                // A null from the crop becomes an IOException, so subscribers always see a
                // failure, never a null.
                emitter.onError(IOException())
            } else {
                emitter.onSuccess(cropped)
            }
        }
    }

    /**
     * Rx wrapper for saving functionality
     * @param context caller context
     * @param bitmap bitmap to save
     * @param uri uri to save it
     * @param format desired format of the output
     * @param quality desired quality of the output
     */
    @JvmStatic
    fun saveBitmap(
        context: Context,
        bitmap: Bitmap,
        uri: Uri,
        format: Bitmap.CompressFormat,
        quality: Int,
    ): Single<Uri> {
        return Single.create { emitter: SingleEmitter<Uri> ->
            val successful = KropperUtils.saveBitmap(context, bitmap, uri, format, quality)
            // By this point the file has already been written; disposal only suppresses the
            // notification.
            if (emitter.isDisposed) {
                return@create
            }
            if (successful) {
                emitter.onSuccess(uri)
            } else {
                emitter.onError(IOException())
            }
        }
    }

    /**
     * Rx wrapper for loading the given URI
     * @param context caller context
     * @param uri file to load
     * @see KropperUtils.loadBitmap
     */
    @JvmStatic
    fun loadBitmap(
        context: Context,
        uri: Uri,
    ): Single<Bitmap> {
        return Single.create { emitter: SingleEmitter<Bitmap> ->
            val bitmap = KropperUtils.loadBitmap(context, uri)
            if (emitter.isDisposed) {
                // The decoded bitmap has no owner after disposal, so it is freed here.
                bitmap?.recycle()
                return@create
            }
            if (bitmap == null) {
                emitter.onError(IOException())
            } else {
                emitter.onSuccess(bitmap)
            }
        }
    }
}
