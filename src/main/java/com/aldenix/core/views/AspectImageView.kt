/*
 * Positions an image through the ImageView matrix so that its aspect ratio is kept while it fills,
 * fits or matches one side of the padded content area. The mode comes from the first styleable
 * attribute or from the mode property, and the mode setter and size changes both rebuild the
 * matrix. updateMatrix picks one of two helpers: one matches the content height and the other
 * matches the width, and each centers the image on the other axis. calculateZoom in the companion
 * makes the same choice and reports the resulting scale relation.
 */
package com.aldenix.core.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.aldenix.core.R

class AspectImageView : AppCompatImageView {
    enum class Mode {
        FILL,
        FIT_WIDTH,
        FIT_HEIGHT,
        FIT
    }

    private val TAG = AspectImageView::class.java.simpleName
    private var isInit = false
    var mode : Mode
        get() = _mode
        set(value) {
            _mode = value
            updateMatrix()
        }
    /**
     * How far the scaled image reaches across the content along the axis that was not matched, or
     * 1 when there is no drawable.
     */
    val zoom : Float
        get() = drawable?.let { calculateZoom(this, it, mode) } ?: 1f
    private var _mode: Mode = Mode.FILL

    constructor(context: Context): super(context) {
        init(context, null, 0)
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(context, attrs, 0)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }


    @SuppressLint("CustomViewStyleable")
    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // ImageView only applies the image matrix under ScaleType.MATRIX, so updateMatrix depends
        // on this line.
        scaleType = ScaleType.MATRIX
        val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.AspectImageView, defStyle, 0)
        try {
            // Index 0 defaults to 0. Values 1, 2 and 3 pick FIT_WIDTH, FIT_HEIGHT and FIT, and any
            // other value gives FILL.
            _mode = ta.getInt(0, 0).let {
                when (it) {
                    1 -> Mode.FIT_WIDTH
                    2 -> Mode.FIT_HEIGHT
                    3 -> Mode.FIT
                    else -> Mode.FILL
                }
            }
        } catch(e: Exception) {
            e.printStackTrace()
        } finally {
            ta.recycle()
        }
        isInit = true
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        updateMatrix()
        return super.setFrame(l, t, r, b)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateMatrix()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Scales by vH/dH and centers horizontally. Example: content 200x100 and drawable 100x100 give
     * targetWidth 200 > 100 and diff -50, so source (-50,0,150,100) maps onto the content and the
     * image spans x 50 to 150. A relatively wider drawable takes the else branch, where a negative
     * diff pushes the image past both sides.
     */
    private fun matchToHeight(matrix: Matrix, vW: Float, vH: Float, dW: Float, dH: Float) {
        val damagedRatio = dW/dH
        val targetRatio = vW/vH
        val targetWidth = targetRatio * dH
        if (targetWidth > dW) {
            val diff = (dW - targetWidth) * 0.5f // will be negative
            matrix.setRectToRect(RectF(diff, 0f, dW - diff, dH), RectF(0f, 0f, vW, vH), Matrix.ScaleToFit.FILL)
        } else {
            val diff = (vW - (damagedRatio) * vH) * 0.5f
            matrix.setRectToRect(RectF(0f, 0f, dW, dH), RectF(diff, 0f, vW - diff, vH), Matrix.ScaleToFit.FILL)

        }
    }

    /**
     * Mirrors matchToHeight on the other axis: it scales by vW/dW and centers vertically, which
     * leaves bands above and below or crops the top and bottom.
     */
    private fun matchToWidth(matrix: Matrix, vW: Float, vH: Float, dW: Float, dH: Float) {
        val damagedRatio = dH/dW
        val targetRatio = vH/vW
        val targetHeight = targetRatio * dW
        if (targetHeight > dH) {
            val diff = (dH - targetHeight) * 0.5f // will be negative
            matrix.setRectToRect(RectF(0f, diff, dW, dH - diff), RectF(0f, 0f, vW, vH), Matrix.ScaleToFit.FILL)
        } else {
            val diff = (vH - damagedRatio * vW) * 0.5f
            matrix.setRectToRect(RectF(0f, 0f, dW, dH), RectF(0f, diff, vW, vH - diff), Matrix.ScaleToFit.FILL)
        }
    }

    private fun updateMatrix() {
        val matrix = imageMatrix
        val drawable = drawable ?: return
        val vW = (width - paddingLeft - paddingRight).toFloat()
        val vH = (height - paddingTop - paddingBottom).toFloat()
        val dW = drawable.intrinsicWidth.toFloat()
        val dH = drawable.intrinsicHeight.toFloat()
        // Waits for a drawable with a positive intrinsic size and a positive padded area. Until
        // then the matrix is left as it was.
        if (dH <= 0f || vH <= 0f || dW <= 0f || vW <= 0f) {
            return
        }

        val ratio = dW/dH
        val targetRatio = vW/vH

        when (_mode) {
            // FILL matches the side that leaves no gap. Example: 100x100 in 200x100 has ratio 1 <
            // 2, so the width is matched at scale 2 and 50 px are cropped at top and bottom.
            Mode.FILL -> {
                if (ratio > targetRatio) {
                    matchToHeight(matrix, vW, vH, dW, dH)
                } else {
                    matchToWidth(matrix, vW, vH, dW, dH)
                }
                imageMatrix = matrix
            }
            // The reversed test keeps the whole image visible: the same case matches the height
            // and leaves 50 px empty on each side.
            Mode.FIT -> {
                if (ratio < targetRatio) {
                    matchToHeight(matrix, vW, vH, dW, dH)
                } else {
                    matchToWidth(matrix, vW, vH, dW, dH)
                }
                imageMatrix = matrix
            }
            Mode.FIT_HEIGHT -> {
                matchToHeight(matrix, vW, vH, dW, dH)
                imageMatrix = matrix
            }
            Mode.FIT_WIDTH -> {
                matchToWidth(matrix, vW, vH, dW, dH)
                imageMatrix = matrix
            }
        }

    }

    companion object {
        @JvmStatic
        fun calculateZoom(imageView: ImageView, drawable: Drawable, mode: Mode): Float {
            val dW = drawable.intrinsicWidth.toFloat()
            val dH = drawable.intrinsicHeight.toFloat()
            return calculateZoom(imageView, dW, dH, mode)
        }

        @JvmStatic
        fun calculateZoom(imageView: ImageView, drawableWidth: Float, drawableHeight: Float, mode: Mode): Float {
            val vW = (imageView.width - imageView.paddingLeft - imageView.paddingRight).toFloat()
            val vH = (imageView.height - imageView.paddingTop - imageView.paddingBottom).toFloat()
            val dW = drawableWidth
            val dH = drawableHeight
            val ratio = dW/dH
            val targetRatio = vW/vH
            return when (mode) {
                Mode.FILL -> {
                    if (ratio > targetRatio) {
                        zoomHeight(vW, vH, dW, dH)
                    } else {
                        zoomWidth(vW, vH, dW, dH)
                    }
                }
                Mode.FIT -> {
                    if (ratio < targetRatio) {
                        zoomHeight(vW, vH, dW, dH)
                    } else {
                        zoomWidth(vW, vH, dW, dH)
                    }
                }
                Mode.FIT_HEIGHT -> zoomHeight(vW, vH, dW, dH)
                Mode.FIT_WIDTH -> zoomWidth(vW, vH, dW, dH)
            }
        }

        private fun zoomHeight(vW: Float, vH: Float, dW: Float, dH: Float): Float {
            // Scaled width over content width, (dW*vH/dH)/vW. This gives 0.5 for 100x100 in
            // 200x100, and a value above 1 means the sides are cropped.
            return (dW*vH)/(dH*vW)
        }

        private fun zoomWidth(vW: Float, vH: Float, dW: Float, dH: Float): Float {
            // Scaled height over content height, (dH*vW/dW)/vH. This gives 2 for the same example.
            return (dH*vW)/(dW*vH)
        }
    }
}
