/*
 * Bitmap utilities for compressing to bytes or a file, building a Base64 PNG data URI thumbnail,
 * cropping to a circle and scaling down. Resize computes the target size as a BitmapInfo and
 * creates a new bitmap only when it differs from the source. bitmapToBytes and generateThumb64
 * compare by identity, so they recycle only that scaled copy and leave the caller's bitmap alone.
 */
package com.aldenix.core.helper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max

object BitmapHelper {

    @JvmStatic
    fun bitmapExtension(format: Bitmap.CompressFormat) : String {
        return when(format) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> "webp"
        }
    }

    @JvmStatic
    fun bitmapToBytes(bitmap:Bitmap, format:Bitmap.CompressFormat,
                      quality:Int, resize: Resize?=null) : ByteArray{
        val out = ByteArrayOutputStream()
        val bmp = resize?.apply(bitmap) ?: bitmap
        bmp.compress(format, quality, out)
        // Only the scaled copy made here is recycled; the bitmap passed in stays owned by the
        // caller.
        if(bmp!==bitmap) bmp.recycle()
        return out.toByteArray()
    }

    @JvmStatic
    fun generateThumb64(bitmap:Bitmap, size:Int) : String{
        val rBmp = Resize(Resize.Type.MAX, size)
            .apply(bitmap)
        // PNG is lossless, so the quality of 0 does not reduce image quality.
        val bytes = bitmapToBytes(rBmp, Bitmap.CompressFormat.PNG, 0)
        val encoded = Base64Util.encBase64(bytes)
        if(rBmp!==bitmap) rBmp.recycle()
        return "data:image/png;base64,$encoded"
    }

    @JvmStatic
    fun saveBitmap(
            file:File,
            bitmap: Bitmap,
            format:Bitmap.CompressFormat= Bitmap.CompressFormat.PNG,
            quality_:Int=100
    ):Boolean {
        return try {
            FileOutputStream(file).use {
                bitmap.compress(format,quality_,it)
            }
            true
        }
        catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun getRoundBitmap(bitmap:Bitmap, recycle: Boolean=true): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rectToDraw = Rect(0, 0, bitmap.width, bitmap.height)
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = 0xff424242.toInt()

        // The circle is centred on the bitmap with a radius of half its width; SRC_IN then keeps
        // bitmap pixels only where the circle was painted and leaves the rest transparent.
        canvas.drawCircle(
                bitmap.width / 2f,
                bitmap.height / 2f,
                bitmap.width / 2f,
                paint
            )

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rectToDraw, rectToDraw, paint)
        // With the default recycle=true, the source bitmap cannot be used after this call.
        if(recycle) bitmap.recycle()
        return output
    }

    class Resize(val type:Type, val size:Int){
        fun apply(info:BitmapInfo):BitmapInfo {
            val currentSize = when(type){
                Type.MAX -> max(info.width, info.height)
                Type.WIDTH -> info.width
                Type.HEIGHT -> info.height
            }
            // Never scales up: a target larger than the measured side returns the dimensions
            // unchanged.
            if(size > currentSize) return info
            // Example: 4000x3000 with MAX and size 1000 gives ratio 0.25 and 1000x750; each side
            // is kept at 1 pixel or more.
            val ratio = size*1f/currentSize
            return BitmapInfo(
                max(info.width*ratio, 1f).toInt(),
                max(info.height*ratio, 1f).toInt()
            )
        }

        fun apply(bitmap:Bitmap) : Bitmap {
            val current = BitmapInfo(bitmap.width, bitmap.height)
            return apply(current)
                .let {
                    // BitmapInfo is a data class, so equal dimensions return the same bitmap
                    // object instead of a scaled copy.
                    if(it==current) bitmap else {
                       Bitmap.createScaledBitmap(bitmap, it.width, it.height, true)
                    }
                }
        }

        enum class Type{
            MAX,
            WIDTH,
            HEIGHT
        }
    }

    data class BitmapInfo(val width:Int, val height:Int)
}
