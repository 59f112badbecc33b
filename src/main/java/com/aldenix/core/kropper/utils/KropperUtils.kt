/*
 * Decodes images from content URIs into bitmaps sized to the device's graphics limits, fixes their
 * orientation from the EXIF tag, crops them with a rotation, and writes them back out. loadBitmap
 * drives the main path: a bounds-only decode, a clamp of the target size to maxTextureSize, a
 * power-of-two sample size from calculateInSampleSize, a full decode that retries with coarser
 * sampling when it fails, and then rotateBitmap, which reads the tag through getExifOrientation.
 * The object holds no state, and each call opens and closes its own streams.
 */
package com.aldenix.core.kropper.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.os.Build
import android.net.Uri
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import kotlin.jvm.JvmStatic

object KropperUtils {
    @Suppress("MemberVisibilityCanPrivate")
    @JvmStatic
    fun cropBitmap(
        bitmap: Bitmap,
        rect: Rect,
        angle: Float,
    ): Bitmap? {
        // Any exception, such as a rect reaching past the source bounds, turns into a null result
        // instead of propagating.
        return try {
            val left = rect.left
            val top = rect.top
            val width = rect.width()
            val height = rect.height()
            val matrix = Matrix()
            // The pivot is the centre of the whole source bitmap, not of the rect. createBitmap
            // cuts the rect from the unrotated source first and then applies this matrix with
            // filtering.
            matrix.postRotate(angle, bitmap.width * 0.5f, bitmap.height * 0.5f)
            Bitmap.createBitmap(bitmap, left, top, width, height, matrix, true)
        } catch (ignore: Exception) {
            null
        }
    }

    @Suppress("MemberVisibilityCanPrivate", "unused")
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun saveBitmap(
        context: Context,
        bitmap: Bitmap,
        uri: Uri,
        format: Bitmap.CompressFormat,
        quality: Int,
    ): Boolean {
        var stream: OutputStream? = null
        try {
            // A FileNotFoundException from opening the stream propagates to the caller. The
            // finally block closes the stream whether compress returns or throws, and it ignores
            // errors from close.
            stream = context.contentResolver.openOutputStream(uri)
            return bitmap.compress(format, quality, stream)
        } finally {
            if (stream != null) {
                try {
                    stream.close()
                } catch (ignore: Exception) {
                }
            }
        }
    }

    /**
     * @param context caller context
     * @param uri file to load
     * @return null if error while loading file
     * @throws FileNotFoundException if URI is incorrect
     */
    @Suppress("MemberVisibilityCanPrivate")
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun loadBitmap(
        context: Context,
        uri: Uri,
    ): Bitmap? {
        var bitmap: Bitmap? = null
        val options = BitmapFactory.Options()
        var stream: InputStream?
        stream = context.contentResolver.openInputStream(uri)
        if (stream != null) {
            // The first pass reads only the header into options.outWidth and outHeight, so no
            // pixels are allocated before the size is known.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream, null, options)
            try {
                // Decoding consumed this stream, so the full decode in the loop below opens a
                // fresh one from the same uri.
                stream.close()
            } catch (ignore: Exception) {
            }
            if (options.outHeight <= 0 || options.outHeight <= 0) {
                return null
            }

            // Prepare bitmap size and inSampleSize
            var width = options.outWidth
            var height = options.outHeight
            // The clamp keeps this aspect ratio by fixing the longer side to maxSize and deriving
            // the other side. For example, 6000x4000 with a maxSize of 4096 gives ratio 1.5, a
            // width of 4096 and a height of (4096 / 1.5).toInt() = 2730.
            val ratio = width * 1f / height

            // Bitmap can be limited by GPU texture size
            val maxSize: Int = maxTextureSize
            if (ratio > 1) {
                if (maxSize < width) {
                    width = maxSize
                    height = (width / ratio).toInt()
                }
            } else {
                if (maxSize < height) {
                    height = maxSize
                    width = (height * ratio).toInt()
                }
            }
            // The clamped size is only the target handed to calculateInSampleSize. The decoder
            // then scales by that power-of-two factor and never resizes to these exact numbers.
            var inSampleSize = calculateInSampleSize(options, width, height)
            bitmap = null
            // Each pass decodes at the current inSampleSize. A successful decode or a null stream
            // exits, and a throw, such as an OutOfMemoryError, retries at half the resolution.
            while (true) {
                try {
                    val decodeOptions = BitmapFactory.Options()
                    decodeOptions.inSampleSize = inSampleSize
                    decodeOptions.inJustDecodeBounds = false
                    try {
                        stream?.close()
                    } catch (ignore: Exception) {
                    }
                    // If the resolver returns null here, the loop exits and bitmap stays null.
                    stream = context.contentResolver.openInputStream(uri) ?: break
                    bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions)
                    break
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // Doubling the sample size halves each decoded dimension. Retries stop once
                    // either original side divided by the sample falls below 1 pixel, and bitmap
                    // then stays null.
                    inSampleSize *= 2
                    if (options.outWidth / inSampleSize < 1 || options.outHeight / inSampleSize < 1) {
                        break
                    }
                } finally {
                    try {
                        // This runs after every pass, successful or not, so no stream stays open
                        // between retries or after the loop.
                        stream?.close()
                    } catch (ignore: Exception) {
                    }
                }
            }
            if (bitmap != null) {
                // rotateBitmap may recycle the decoded bitmap and return a new one, so the result
                // must replace the reference.
                bitmap = rotateBitmap(context, uri, bitmap)
            }
        }
        return bitmap
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
    ): Int {
        // For a 8000x6000 source with a 2000x1500 request, the halves are 4000 and 3000. The
        // sample becomes 2, then 4, because 3000/2 = 1500 and 4000/2 = 2000 still meet the
        // request. It stops at 4 because 3000/4 = 750 is below 1500, so the decode is 2000x1500.
        val (height: Int, width: Int) = options.outHeight to options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight &&
                halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * @return max bitmap size to not crash on canvas operations
     */
    private val maxTextureSize: Int
        get() {
            // 2048 is the floor and the fallback. Any exception during the EGL queries leaves this
            // value in place.
            var maxSize = 2048
            try {
                val egl = EGLContext.getEGL() as EGL10
                val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
                val version = IntArray(2)
                egl.eglInitialize(display, version)
                val totalConfigurations = IntArray(1)
                // The first call passes no array and only fills in the count, which then sizes the
                // array for the second call.
                egl.eglGetConfigs(display, null, 0, totalConfigurations)
                val configurationsList = arrayOfNulls<EGLConfig>(totalConfigurations[0])
                egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations)
                val textureSize = IntArray(1)
                var maximumTextureSize = 0
                for (i in 0 until totalConfigurations[0]) {
                    // The loop keeps the largest EGL_MAX_PBUFFER_WIDTH reported across all
                    // configurations.
                    egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize)
                    if (maximumTextureSize < textureSize[0]) {
                        maximumTextureSize = textureSize[0]
                    }
                }
                egl.eglTerminate(display)
                // A result below 2048, including 0 when no configuration reports a width, is
                // raised back to 2048.
                maxSize = Math.max(maximumTextureSize, 2048)
            } catch (ignore: Exception) {
            }
            return maxSize
        }

    /**
     * Rotate the given bitmap based on the EXIF orientation of the loaded file
     * @param context context whose resolver reads the uri
     * @param uri uri of a loaded file
     * @param bitmap bitmap to rotate
     * @return rotated bitmap or initial object, if rotation wasn't needed
     */
    private fun rotateBitmap(
        context: Context,
        uri: Uri,
        bitmap: Bitmap,
    ): Bitmap {
        try {
            // Each non-normal case builds a new bitmap through the matrix and recycles the input,
            // so the input must not be used once a rotated result is returned.
            when (getExifOrientation(context, uri)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    val matrix = Matrix()
                    matrix.setRotate(90f)
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    bitmap.recycle()
                    return rotatedBitmap
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    val matrix = Matrix()
                    matrix.setRotate(180f)
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    bitmap.recycle()
                    return rotatedBitmap
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    val matrix = Matrix()
                    matrix.setRotate(-90f)
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    bitmap.recycle()
                    return rotatedBitmap
                }
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                    val matrix = Matrix()
                    matrix.setScale(-1f, 1f)
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    bitmap.recycle()
                    return rotatedBitmap
                }
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    val matrix = Matrix()
                    matrix.setRotate(180f)
                    // Rotating 180 degrees maps (x, y) to (-x, -y), and the horizontal mirror then
                    // gives (x, -y), which is a vertical flip.
                    matrix.postScale(-1f, 1f)
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    bitmap.recycle()
                    return rotatedBitmap
                }
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    val matrix = Matrix()
                    matrix.setRotate(90f)
                    // A 90-degree rotation followed by a horizontal mirror, and below a -90-degree
                    // rotation with the same mirror, produce the two diagonal reflections for
                    // transpose and transverse.
                    matrix.postScale(-1f, 1f)
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    bitmap.recycle()
                    return rotatedBitmap
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    val matrix = Matrix()
                    matrix.setRotate(-90f)
                    matrix.postScale(-1f, 1f)
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    bitmap.recycle()
                    return rotatedBitmap
                }
                ExifInterface.ORIENTATION_NORMAL -> return bitmap
                else -> return bitmap
            }
        } catch (outOfMemoryError: OutOfMemoryError) {
            outOfMemoryError.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * @param uri loaded image URI
     * @return EXIF orientation from the Exif for a given image
     * @throws IOException if EXIF metadata is wrong
     */
    @Throws(IOException::class)
    private fun getExifOrientation(context: Context, uri: Uri): Int {
        // API 24 and above read EXIF from the resolver's stream, so content uris work there; older
        // APIs need a file path.
        val exif = if (Build.VERSION.SDK_INT >= 24) {
            // use closes the stream once ExifInterface has read it. A null stream makes !! throw,
            // and rotateBitmap catches that.
            context.contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
        } else {
            ExifInterface(uri.path!!)
        }
        // Files without an orientation tag report ORIENTATION_NORMAL, and rotateBitmap leaves
        // those unchanged.
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    }
}
