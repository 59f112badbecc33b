/*
 * Paints a soft shadow before this FrameLayout's own background and children are drawn. Setters
 * and onSizeChanged only raise the invalidateGeometry flag and request a redraw. checkInvalidate
 * then rebuilds the clamped corner radius, the inset rounded path and the shaders on the next
 * shadow draw. In FULL mode the shadow is made of four edge strips, each filled by a
 * one-pixel-high gradient bitmap that a local matrix rotates or mirrors, plus four corner squares
 * that share one radial bitmap mirrored per corner; the other modes fill the whole view with one
 * gradient. Gradient shaders are cached in companion LRU caches shared by every instance.
 */
package com.aldenix.core.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.util.LruCache
import android.widget.FrameLayout
import com.aldenix.core.R
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sqrt

class ShadowView : FrameLayout {

    /**
     * FULL surrounds the inset rounded rectangle; every other value paints a single gradient
     * across the whole view, and with those values bgPath is not built and shadowClip has no
     * effect.
     */
    enum class Mode {
        FULL,
        TOP,
        LEFT,
        BOTTOM,
        RIGHT,
    }

    /**
     * BAR sets the radius to half the shorter inner side, which makes the inner shape a pill.
     */
    enum class CornerMode {
        DEFAULT,
        BAR,
    }

    /**
     * If enabled mode is BAR, cornerRadius is ignored.
     */
    var cornerMode = CornerMode.DEFAULT
        set(value) {
            // Only a real change rebuilds geometry; the other setters invalidate on every
            // assignment.
            val v = field
            field = value
            if (v != value) {
                invalidateGeometry()
            }
        }

    /**
     * cornerRadius after checkInvalidate clamps it so both arcs fit inside the inset rectangle;
     * the drawing code uses this value, not cornerRadius.
     */
    private var actualCornerRadius: Float = 0f
    /**
     * Set while drawWrap runs, so a nested wrapped call skips a second shadow and only runs its
     * drawing.
     */
    private var isWrappped: Boolean = false

    /**
     * Full view bounds from onSizeChanged; bgRect is this rect inset by the floored shadowRadius,
     * and bgPath is bgRect rounded, used for clipping out and for shadowClip.
     */
    private val rect = RectF()
    private val bgRect = RectF()
    private val bgPath = Path()

    private var bgPaint = Paint()
    private var bmpPaint = Paint()
    private var borderPaint = Paint()

    /**
     * Shared by every shader's local matrix; each drawing step resets it or builds on the previous
     * state before applying it.
     */
    private var tempMatrix = Matrix()

    /**
     * Starts true so the first shadow draw builds the geometry.
     */
    private var invalidateGeometry = true

    var shadowColor: Int = Color.argb(120, 0, 0, 0)
        set(value) {
            field = value
            // The cached bitmaps are white with varying alpha, so the MULTIPLY filter turns each
            // pixel into shadowColor scaled by that pixel's alpha.
            val filter: ColorFilter = PorterDuffColorFilter(value, PorterDuff.Mode.MULTIPLY)
            bmpPaint.colorFilter = filter
            borderPaint.colorFilter = filter
            // Plain shadow color for the inner fill drawn when fillInside is set.
            bgPaint.color = value
            invalidate()
        }

    var shadowRadius: Float = 0f
        set(value) {
            field = value
            invalidateGeometry()
        }
    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidateGeometry()
        }
    var shadowEnabled: Boolean = true
        set(value) {
            field = value
            invalidate()
        }
    var fillInside: Boolean = true
        set(value) {
            field = value
            invalidate()
        }
    var shadowClip: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    var shadowMode: Mode = Mode.FULL
        set(value) {
            field = value
            invalidateGeometry()
        }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.ShadowView, defStyle, 0
        )
        try {
            // Assigning shadowColor runs its setter even when the attribute is absent, and that is
            // what installs the color filters; the property initializer alone does not run the
            // setter.
            shadowColor = a.getColor(R.styleable.ShadowView_shadow_color, shadowColor)
            shadowRadius = a.getDimension(R.styleable.ShadowView_shadow_radius, shadowRadius)
            cornerRadius = a.getDimension(R.styleable.ShadowView_shadow_cornerRadius, cornerRadius)
            shadowEnabled = a.getBoolean(R.styleable.ShadowView_shadow_enabled, shadowEnabled)
            fillInside = a.getBoolean(R.styleable.ShadowView_shadow_fill, fillInside)
            shadowClip = a.getBoolean(R.styleable.ShadowView_shadow_clip, shadowClip)
            // Attribute values 1 to 4 map to TOP, LEFT, BOTTOM and RIGHT; any other value, or
            // none, gives FULL.
            shadowMode = when (a.getInt(R.styleable.ShadowView_shadow_mode, 0)) {
                1 -> Mode.TOP
                2 -> Mode.LEFT
                3 -> Mode.BOTTOM
                4 -> Mode.RIGHT
                else -> Mode.FULL
            }
            cornerMode = when (a.getInt(R.styleable.ShadowView_shadow_cornerMode, 0)) {
                1 -> CornerMode.BAR
                else -> CornerMode.DEFAULT
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The typed array is released whether or not reading it failed.
            a.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The origin is 0,0, so all shadow drawing is in the view's own coordinates.
        rect.set(0f, 0f, w.toFloat(), h.toFloat())
        invalidateGeometry()
    }

    private fun invalidateGeometry() {
        invalidateGeometry = true
        invalidate()
    }

    private fun checkInvalidate() {
        if (invalidateGeometry) {
            if (shadowMode == Mode.FULL) {
                val sr = floor(shadowRadius)
                // Caps the radius at half the shorter inner side, e.g. a 100 by 60 view with
                // shadowRadius 8.7 floors to 8, giving min(84, 44) * 0.5 = 22.
                val maxRoundCorner = floor(min(rect.width() - 2 * sr, rect.height() - 2 * sr) * 0.5f)
                if (cornerMode == CornerMode.BAR) {
                    actualCornerRadius = maxRoundCorner
                } else {
                    actualCornerRadius = cornerRadius
                    if (actualCornerRadius > maxRoundCorner)
                        actualCornerRadius = maxRoundCorner
                }
                // Shaders are keyed by truncated ints, so fractional radii share the bitmap of
                // their integer part.
                bmpPaint.shader = shaderForCorner(
                    actualCornerRadius.toInt(),
                    shadowRadius.toInt()
                )
                borderPaint.shader = shaderForBorder(shadowRadius.toInt())
                bgRect.set(rect)
                val cr = floor(actualCornerRadius)
                bgRect.inset(sr, sr)
                bgPath.reset()
                bgPath.addRoundRect(bgRect, cr, cr, Path.Direction.CW)
                bgPath.close()
            } else {
                // Side modes size the gradient to the whole dimension the shadow crosses, so it
                // fades across the full view instead of across shadowRadius.
                if (shadowMode == Mode.TOP || shadowMode == Mode.BOTTOM) {
                    borderPaint.shader = shaderForBorder(rect.height().toInt())
                } else {
                    borderPaint.shader = shaderForBorder(rect.width().toInt())
                }
            }
            // Cleared only inside a shadow draw, so changes made while the shadow is disabled are
            // applied on the next enabled draw.
            invalidateGeometry = false
        }
    }

    /**
     * 1. Draw shadow
     * 2. Clip to the background path (if shadowClip)
     * 3. Draw content
     */
    fun drawWrap(canvas: Canvas?, drawFunction: (canvas: Canvas?) -> Unit) {
        if (isWrappped) {
            drawFunction(canvas)
            return
        }
        isWrappped = true
        if (canvas != null && shadowEnabled) {
            drawShadow(canvas)
            // Clipping needs bgPath, which is built only in FULL mode; save and restoreToCount
            // keep the clip from outlasting the content.
            if (shadowClip && shadowMode == Mode.FULL) {
                val count = canvas.save()
                canvas.clipPath(bgPath)
                try {
                    drawFunction(canvas)
                } finally {
                    canvas.restoreToCount(count)
                }
            } else {
                drawFunction(canvas)
            }
        } else {
            drawFunction(canvas)
        }
        isWrappped = false
    }

    /**
     * dispatchDraw and draw share one wrapper: whichever is reached first paints the shadow, and
     * the other, when nested inside it, only runs its drawing.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        drawWrap(canvas) {
            super.dispatchDraw(canvas)
        }
    }

    override fun draw(canvas: Canvas?) {
        drawWrap(canvas) {
            super.draw(canvas)
        }
    }

    private fun drawShadow(canvas: Canvas) {
        checkInvalidate()
        if (shadowMode == Mode.FULL) {
            drawFullShadow(canvas)
        } else {
            drawSideShadow(canvas)
        }
    }

    private fun drawSideShadow(canvas: Canvas) {
        // Each bitmap is exactly as long as the view in the direction it fades, so the REPEAT
        // tiling maps a rotated or mirrored gradient back onto the view without a translate.
        tempMatrix.reset()
        when (shadowMode) {
            Mode.TOP -> {
                tempMatrix.preRotate(90f)
            }
            Mode.BOTTOM -> {
                tempMatrix.preRotate(-90f)
            }
            Mode.RIGHT -> {
                tempMatrix.preScale(-1f, 1f)
            }
            else -> {
            }
        }
        borderPaint.shader?.setLocalMatrix(tempMatrix)
        canvas.drawRect(rect, borderPaint)
    }

    private fun drawFullShadow(canvas: Canvas) {
        // Truncating matches the integer-sized bitmaps, so strips and corners meet on whole
        // pixels.
        val cornerRadius = actualCornerRadius.toInt().toFloat()
        val shadowRadius = shadowRadius.toInt().toFloat()
        // A zero shadow also yields null shaders, so nothing is drawn, not even the inner fill.
        if (shadowRadius <= 0)
            return
        val full = cornerRadius + shadowRadius
        val count = canvas.save()
        // Clipping out bgPath after the fill stops the corner squares, which reach inside the
        // rounded area, from darkening the fill a second time.
        if (fillInside) {
            canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutPath(bgPath)
            } else {
                canvas.clipPath(bgPath, Region.Op.DIFFERENCE)
            }
        }

        // top border
        tempMatrix.reset()
        // Rotating by 90 degrees maps the gradient's x onto device y, so alpha grows from 0 at the
        // top edge to full at y = shadowRadius, next to the fill.
        tempMatrix.preRotate(90f)
        borderPaint.shader?.setLocalMatrix(tempMatrix)
        // Edge strips stop full pixels from each end so they meet the corner squares without
        // overlap; drawRectValidate drops them when the view is under 2 * full long.
        drawRectValidate(canvas, full, 0f, rect.width() - full, shadowRadius, borderPaint)

        // bottom border
        tempMatrix.reset()
        // Translating by the height before rotating by -90 gives device y = height - x, so the
        // fade rises from the bottom edge toward the fill.
        tempMatrix.preTranslate(0f, rect.height())
        tempMatrix.preRotate(-90f)
        borderPaint.shader?.setLocalMatrix(tempMatrix)
        drawRectValidate(canvas, full, rect.height() - shadowRadius, rect.width() - full, rect.height(), borderPaint)

        // left border
        tempMatrix.reset()
        // Identity already fades left to right, toward the fill.
        borderPaint.shader?.setLocalMatrix(tempMatrix)
        drawRectValidate(canvas, 0f, full, shadowRadius, rect.height() - full, borderPaint)


        // right border
        tempMatrix.reset()
        // Device x = width - x mirrors the left strip onto the right edge.
        tempMatrix.preTranslate(rect.width(), 0f)
        tempMatrix.preScale(-1f, 1f)
        borderPaint.shader?.setLocalMatrix(tempMatrix)
        drawRectValidate(canvas, rect.width() - shadowRadius, full, rect.width(), rect.height() - full, borderPaint)


        // top-left corner
        tempMatrix.reset()
        // The ring centre sits at the bitmap's far corner, which lands at (full, full), the centre
        // of bgPath's top-left arc.
        bmpPaint.shader?.setLocalMatrix(tempMatrix)
        drawRectValidate(canvas, 0f, 0f, full, full, bmpPaint)


        // top-right corner
        tempMatrix.preTranslate(rect.width(), 0f)
        tempMatrix.preScale(-1f, 1f)
        bmpPaint.shader?.setLocalMatrix(tempMatrix)
        drawRectValidate(canvas, rect.width() - full, 0f, rect.width(), full, bmpPaint)


        // bottom-left corner
        tempMatrix.reset()
        tempMatrix.preTranslate(0f, rect.height())
        // Mirroring y about the height puts the ring centre at (full, height - full).
        tempMatrix.preScale(1f, -1f)
        bmpPaint.shader?.setLocalMatrix(tempMatrix)
        drawRectValidate(canvas, 0f, rect.height() - full, full, rect.height(), bmpPaint)


        // bottom-right corner
        tempMatrix.reset()
        tempMatrix.preTranslate(rect.width(), rect.height())
        // Mirroring both axes puts the ring centre at (width - full, height - full).
        tempMatrix.preScale(-1f, -1f)
        bmpPaint.shader?.setLocalMatrix(tempMatrix)
        drawRectValidate(canvas, rect.width() - full, rect.height() - full, rect.width(), rect.height(), bmpPaint)

        canvas.restoreToCount(count)
    }

    companion object {
        private fun drawRectValidate(canvas: Canvas, l: Float, t: Float, r: Float, b: Float, paint: Paint) {
            // Skips empty or inverted rects, which occur when the view is smaller than the shadow
            // plus corners.
            if (l >= r || t >= b)
                return
            canvas.drawRect(l, t, r, b, paint)
        }

        /**
         * Static, 32 entries each, shared by all instances.
         */
        private val borderCache = LruCache<Long, Shader>(32)
        private val cornerCache = LruCache<Long, Shader>(32)

        /**
         * Radial falloff for one corner: a ring starting at cornerRadius
         * from the inner corner and shadowRadius pixels wide.
         */
        private fun shaderForCorner(cornerRadius: Int, shadowRadius: Int): Shader? {
            if (shadowRadius < 0 || cornerRadius < 0)
                return null
            // E.g. (4, 3) packs to 4 shl 32 or 3; the negative check above keeps the low half from
            // sign-extending over the high half.
            val key: Long = (cornerRadius.toLong() shl 32) or shadowRadius.toLong()
            val value = cornerCache.get(key)
            if (value != null)
                return value
            val full = (cornerRadius + shadowRadius)
            if (full <= 0 || full <= 0 || shadowRadius <= 0) {
                return null
            }
            val bitmap = Bitmap.createBitmap(full, full, Bitmap.Config.ARGB_8888)
            for (i in 0 until full) {
                for (y in 0 until full) {
                    // x and x2 are the offsets of column y and row i from the last pixel, which is
                    // the ring centre.
                    val x = full - y * 1f - 1f
                    val x2 = full - i * 1f - 1f
                    // Distance past the arc, rounded up; e.g. cornerRadius 4, shadowRadius 3, full
                    // 7, column 1, row 6: x = 5, x2 = 0, so distance = 1.
                    val distance = Math.ceil((sqrt(x * x + x2 * x2) - cornerRadius).toDouble()).toFloat()

                    if (distance >= 0f && distance <= shadowRadius - 1f) {
                        // Alpha is full at the arc and falls to 0 at distance shadowRadius - 1;
                        // the example pixel gives interpolate(0.5) = 0.325, i.e. alpha 82.
                        val alpha = interpolate((shadowRadius - distance - 1f) / (shadowRadius - 1))
                        bitmap.setPixel(y, i, Color.argb((alpha * 255).toInt(), 255, 255, 255))
                    } else {
                        bitmap.setPixel(y, i, Color.argb(0, 0, 0, 0))
                    }
                }
            }
            val shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            cornerCache.put(key, shader)
            return shader
        }

        private fun shaderForBorder(shadowRadius: Int): Shader? {
            if (shadowRadius <= 0)
                return null
            val key = shadowRadius.toLong()
            val value = borderCache.get(key)
            if (value != null)
                return value
            // One row, alpha rising with i; shadowRadius 3 gives alphas 0, 82 and 255.
            val bitmap = Bitmap.createBitmap(shadowRadius, 1, Bitmap.Config.ARGB_8888)
            for (i in 0 until shadowRadius) {
                val alpha = interpolate(i * 1f / (shadowRadius - 1))
                bitmap.setPixel(i, 0, Color.argb((alpha * 255).toInt(), 255, 255, 255))
            }
            val shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            borderCache.put(key, shader)
            return shader
        }

        private fun interpolate(input: Float): Float {
            val factor = 0.7f // 有点近似组贝塞尔曲线的效果
            val i = input
            // Blends 70 percent of a square curve with 30 percent of a straight line: 0 maps to 0,
            // 1 maps to 1, and 0.5 maps to 0.175 + 0.15 = 0.325.
            return 1f * i * i * factor + i * (1f - factor)
        }
    }
}
