/*
 * Shows a bitmap rotated by an angle, scaled to fit the view and then zoomed, with a chosen bitmap
 * point placed at the view center. Every input (bitmap, zoom, center, angle, size) recomputes the
 * whole image matrix through updateMatrix. updateMatrix also stores the fit scale that pixelScale
 * and getZoomFor depend on. getZoomFor uses that fit scale and the cached sine and cosine to find
 * the zoom that makes a bitmap-space rect fill the view minus padding.
 */
package com.aldenix.core.kropper.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import com.aldenix.core.kropper.base.KropperImageBase
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class KropperDefaultImage : ImageView, KropperImageBase {
    companion object {
        private const val TAG = "devTag"
    }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // The MATRIX scale type makes ImageView draw with imageMatrix, which updateMatrix rebuilds
        // on every change.
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        updateMatrix()
        invalidate()
        return super.setFrame(l, t, r, b)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateMatrix()
        invalidate()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Fit scale from bitmap pixels to view pixels at zoom 1; getZoomFor uses it to convert rects
     * into view pixels.
     */
    private var imageScale = 1.0f

    // Fits the rotated bitmap into the view, then applies zoom around the chosen center.
    private fun updateMatrix() {
        val matrix = imageMatrix
        matrix.reset()
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // Bounding box of the bitmap after rotation: a 400x300 bitmap at 90 degrees gives 300 by
        // 400.
        val imageWidth = abs(bitmapSize.x * cosA) + abs(bitmapSize.y * sinA)
        val imageHeight = abs(bitmapSize.x * sinA) + abs(bitmapSize.y * cosA)
        // With no bitmap or no laid-out size, the matrix stays identity and both scales reset to
        // 1, so no division by zero happens.
        if (imageWidth <= 0f || imageHeight <= 0f || viewWidth <= 0f || viewHeight <= 0f) {
            imageMatrix = matrix
            pixelScale = 1.0f
            imageScale = 1.0f
            return
        }
        val cx = viewWidth * 0.5f
        val cy = viewHeight * 0.5f

        Log.i(TAG, "viewWidth  $viewWidth  viewHeight $viewHeight")
        Log.i(TAG, "imageWidth  $imageWidth  imageHeight $imageHeight")

        // Takes the smaller fit so the whole rotated box stays inside the view. A 300x400 box in a
        // 600x600 view compares 1 with 0.75, takes the else branch and gets s = 600 / 400 = 1.5.
        var s = if (viewWidth / viewHeight < imageWidth / imageHeight)
            viewWidth / imageWidth else viewHeight / imageHeight

        val sz = s * zoom
        Log.i(TAG, "scale  $sz")

        imageScale = s
        // pixelScale is the reciprocal, bitmap pixels per view pixel at zoom 1, and does not
        // include zoom.
        pixelScale = 1 / s
        // Moves the bitmap point center to the origin, rotates and scales about it, then places it
        // at the view center, so center stays fixed on screen while angle and zoom change.
        matrix.postTranslate(-center.x, -center.y)
        matrix.postRotate(angle)
        matrix.postScale(sz, sz)
        matrix.postTranslate(cx, cy)

        imageMatrix = matrix
    }

    override fun setBitmap(bitmap: Bitmap?) {
        setImageBitmap(bitmap)
        if (bitmap != null)
            bitmapSize.set(bitmap.width * 1.0f, bitmap.height * 1.0f)
        else
            bitmapSize.set(0f, 0f)
        updateMatrix()
        invalidate()
    }

    override var zoom: Float = 1.0f
        set(v) {
            field = v
            updateMatrix()
            invalidate()
        }

    override val center = PointF(0f, 0f)
    private val bitmapSize = PointF(0f, 0f)

    override var pixelScale = 1.0f
        private set

    override fun setCenter(x: Float, y: Float) {
        center.x = x
        center.y = y
        updateMatrix()
        invalidate()
    }

    private var angle = 0f
    /**
     * Cached from angle for the bounding-box sums here and in getZoomFor; setAngle recomputes both
     * together.
     */
    private var sinA = 0f
        private var cosA = 1.0f

    override fun setAngle(angle: Float) {
        this.angle = angle
        val rad = angle * Math.PI / 180.0
        sinA = sin(rad).toFloat()
        cosA = cos(rad).toFloat()

        updateMatrix()
        invalidate()
    }

    /**
     * Scales rect by imageScale into view pixels at zoom 1 and compares its rotated bounding box,
     * src by dst, with the view's aspect. The tighter side, less padding at both ends, gives the
     * zoom. A 200x100 rect with imageScale 1.5, angle 0, a 600x600 view and padding 50 gives src
     * 300, dst 150 and (600 - 100) / 300 ≈ 1.67.
     */
    override fun getZoomFor(rect: RectF, padding: Float): Float {
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // A degenerate rect or a view with no size returns zoom 1.
        if (rect.height() <= 0f || viewHeight <= 0f || rect.width() <= 0f || viewWidth <= 0f) {
            return 1.0f
        }

        val w = rect.width() * imageScale
        val h = rect.height() * imageScale
        val src = abs(w * cosA) + abs(h * sinA)
        val dst = abs(w * sinA) + abs(h * cosA)

        val p2 = padding * 2.0f
        return if (viewWidth / viewHeight < src / dst)
            (viewWidth - p2) / src else (viewHeight - p2) / dst
    }
}
