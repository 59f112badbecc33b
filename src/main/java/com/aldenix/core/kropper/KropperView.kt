/*
 * A crop-selection view that lets the user pan, pinch-zoom and drag corner handles over a bitmap,
 * then settles the selection into a valid region with a short animation. It inflates a layout and
 * finds an image child, a dimmer child and a control child, each optional. Touch and handle events
 * move cropRect, the region on screen now, and targetCropRect, the region it should settle on,
 * both in bitmap pixel coordinates. normalizeCrop clamps the target to the image, the minimum size
 * and the shape's aspect ratio, and adjustImageView and adjustShapes push the results to the
 * children. Work is deferred to dispatchDraw through needUpdate, and when interaction ends
 * TargetAnimation interpolates cropRect and zoom toward the target.
 */
package com.aldenix.core.kropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import com.aldenix.core.R
import com.aldenix.core.kropper.base.KropperControlBase
import com.aldenix.core.kropper.base.KropperDimmerBase
import com.aldenix.core.kropper.base.KropperImageBase
import com.aldenix.core.kropper.base.KropperShapingBase
import com.aldenix.core.kropper.shapes.Circle
import com.aldenix.core.kropper.shapes.Rectangle
import com.aldenix.core.kropper.shapes.Shape
import java.lang.ref.WeakReference
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Receives handle callbacks from its own control child as KropperControlBase.Listener.
 */
class KropperView : FrameLayout, KropperControlBase.Listener {
    /**
     * Each child is null if the inflated layout lacks that id or the view there is not of the
     * expected type, so every use goes through a safe call.
     */
    private var vControlBase: KropperControlBase? = null
    private var vDimmerBase: KropperDimmerBase? = null
    private var vImageBase: KropperImageBase? = null

    /**
     * angle stays a multiple of 90 in 0..270; sinA and cosA hold the sine and cosine of -angle in
     * radians and rotate screen deltas into bitmap axes.
     */
    private var angle: Int = 0
    private var sinA = 0.0f
    private var cosA = 1.0f

    private var velocityTime = 0L
    private var prevMoveTime = 0L
    /**
     * True from a one-finger ACTION_DOWN until up, cancel, or a second pointer arriving.
     */
    private var isDrag = false

    private var _layoutId: Int = R.layout.kropper_layout
    private var showGrid : Boolean = true
    private var showControls : Boolean = true

    /**
     * Passed to the image child's getZoomFor; init overwrites this start value unless reading
     * attributes fails before that assignment.
     */
    private var shapePadding : Float = 150.0f
    private var resistanceOffset : Float = 250.0f


    private var shape: Shape? = null

    /**
     * True between onStartControl and onStopControl; while set, onTouchEvent declines every event,
     * so panning and handle dragging never overlap.
     */
    private var isControlled = false
    private var isScale = false

    private var vShaping: List<KropperShapingBase> = listOf()

    private var targetAnimation = TargetAnimation(this)

    /**
     * cropRect is what is shown right now, targetCropRect is where it should end up; they differ
     * after handle drags and while TargetAnimation runs.
     */
    private val cropRect = RectF(0.0f, 0.0f, 0.0f, 0.0f)
    private val targetCropRect = RectF(0.0f, 0.0f, 0.0f, 0.0f)
    /**
     * setBitmap sets this to 5% of each bitmap dimension, but never below 1 pixel.
     */
    private val minSize = PointF(0.0f, 0.0f)

    private val imageRect = RectF(0.0f, 0.0f, 0.0f, 0.0f)
    private val imageSize = Point(0, 0)

    /**
     * Image-child zoom that matches cropRect, always obtained from zoomFor rather than set freely.
     */
    private var zoom = 1.0f
    private var targetZoom = 1.0f

    private val prevMove = PointF()
    private val currentMove = PointF()
    private val velocity = PointF()

    /**
     * Set by needUpdate and consumed by dispatchDraw, so many events within one frame cost a
     * single update.
     */
    private var needUpdate = true


    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle)
    }

    private lateinit var detector: ScaleGestureDetector

    /**
     * Styled attributes are read by index, so indices 0..4 must follow the order of the
     * KropperView styleable: show controls, show grid, layout, shape, padding.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        var shapeId = 0
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.KropperView, defStyle, 0
        )

        try {
            _layoutId = a.getResourceId(2, _layoutId)
            showGrid = a.getBoolean(1, true)
            showControls = a.getBoolean(0, true)
            shapeId = a.getInt(3, 0)
            // Padding defaults to 50 density-independent pixels when the attribute is absent.
            shapePadding = a.getDimension(4, 50.0f * context.resources.displayMetrics.density)
        }
        catch (e: Exception) {
            e.printStackTrace()
        } finally {
            a.recycle()
        }

        LayoutInflater.from(context).inflate(_layoutId, this)

        vControlBase = findViewById<View>(R.id.kropper_control) as? KropperControlBase
        vDimmerBase = findViewById<View>(R.id.kropper_dimmer) as? KropperDimmerBase
        vImageBase = findViewById<View>(R.id.kropper_image) as? KropperImageBase

        // Dimmer first, then control; nulls are dropped so the shape loops only reach existing
        // children.
        vShaping = listOfNotNull(vDimmerBase, vControlBase)

        // The gesture listener reaches the view through this reference and returns early if it has
        // been collected.
        val wSelf = WeakReference(this)

        detector = ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Focus from the previous scale event, so moving the fingers while pinching also
                // pans.
                private val prevFocus = PointF()

                override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                    val self = wSelf.get() ?: return false
                    prevFocus.set(detector.focusX, detector.focusY)
                    self.isScale = true
                    self.userInteractionStart()

                    return true
                }

                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val self = wSelf.get() ?: return false
                    // Vector from the view centre to the pinch focus in screen pixels, used to
                    // zoom about the focus.
                    val pixVecX = detector.focusX - self.width * 0.5f
                    val pixVecY = detector.focusY - self.height * 0.5f

                    // Pan by how far the focus moved, then zoom; prevFocus is refreshed afterwards
                    // so each event applies only its own delta.
                    self.drag(prevFocus.x - detector.focusX, prevFocus.y - detector.focusY)
                    self.zoomTo(detector.scaleFactor, pixVecX, pixVecY)
                    prevFocus.set(detector.focusX, detector.focusY)

                    return true
                }

                override fun onScaleEnd(detector: ScaleGestureDetector) {
                    val self = wSelf.get() ?: return
                    self.isScale = false
                    velocity.set(0.0f, 0.0f)
                    self.userInteractionEnd()
                }
            })
        vControlBase?.setListener(this)
        vControlBase?.setShowGrid(showGrid)
        vControlBase?.setShowControls(showControls)

        // Shape attribute 0 gives a Rectangle; any other value gives a Circle.
        when (shapeId) {
            0 -> setShape(Rectangle())
            else -> setShape(Circle())
        }
    }

    override fun onStartControl(control: KropperControlBase) {
        isControlled = true
        userInteractionStart()
    }

    /**
     * userInteractionEnd runs before isControlled is cleared, so touches are still declined while
     * the target is being normalized.
     */
    override fun onStopControl(control: KropperControlBase) {
        userInteractionEnd()
        isControlled = false
    }

    override fun onMoveControl(
        control: KropperControlBase,
        point: KropperControlBase.AnchorPoint,
        dx: Float,
        dy: Float
    ) {
        if (!isControlled) return

        // Converts screen deltas to bitmap pixels, e.g. pixelScale 2 and zoom 4 turn a 10-pixel
        // handle move into 5 bitmap pixels; the result is added straight onto bitmap axes.
        val scale = (pixelScale() / zoom)
        var dx1 = dx * scale
        var dy1 = dy * scale

        // Only targetCropRect moves, so the shape outline shifts against the unchanged image until
        // the end-of-interaction animation catches cropRect up.
        when (point) {
            KropperControlBase.AnchorPoint.TOP_LEFT -> {
                targetCropRect.left += dx1
                targetCropRect.top += dy1
            }

            KropperControlBase.AnchorPoint.TOP_RIGHT -> {
                targetCropRect.right += dx1
                targetCropRect.top += dy1
            }

            KropperControlBase.AnchorPoint.BOTTOM_LEFT -> {
                targetCropRect.left += dx1
                targetCropRect.bottom += dy1
            }

            KropperControlBase.AnchorPoint.BOTTOM_RIGHT -> {
                targetCropRect.right += dx1
                targetCropRect.bottom += dy1
            }
            else -> {}
        }
        Log.d(TAG, "move: " + point + ", " + dx1 + ", " + dy1)
        needUpdate()
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.onTouchEvent(event)

        // Returning false while a handle is dragged leaves the gesture to the control child.
        if (isControlled) return false

        currentMove.set(event.x, event.y)
        // The scale detector sees every event, including single-finger ones, so it can notice a
        // second pointer.
        val scaled = detector.onTouchEvent(event)

        // During a pinch only the position is recorded; a one-finger drag in progress when a
        // second pointer lands is ended first, with isScale still false at that moment.
        if (detector.isInProgress || event.pointerCount > 1) {
            prevMove.set(currentMove)
            prevMoveTime = event.eventTime

            if (isDrag && !isScale) {
                isDrag = false
                userInteractionEnd()
            }

            return scaled
        }

        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // A repeated ACTION_DOWN while already dragging is rejected.
                if (!isDrag) {
                    isDrag = true
                    userInteractionStart()
                } else {
                    return false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (isDrag) {
                    // Previous minus current: a finger moving 20 pixels right gives -20, shifting
                    // the crop left so the image content follows the finger.
                    velocity.x = prevMove.x - currentMove.x
                    velocity.y = prevMove.y - currentMove.y

                    velocityTime = event.eventTime - prevMoveTime

                    drag(velocity.x, velocity.y)
                }
            }

            // Up and cancel both end the drag and consume the event.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                prevMove.set(currentMove)
                prevMoveTime = event.eventTime
                isDrag = false

                userInteractionEnd()

                return true
            }
        }

        // Stored so the next ACTION_MOVE measures its delta from this event.
        prevMove.set(currentMove)
        prevMoveTime = event.eventTime

        return scaled
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        needUpdate()
    }

    /**
     * Every attach starts from a fresh dimmer and control state, with dimming running and control
     * mode off.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        vDimmerBase?.resetDimming()
        vDimmerBase?.startDimming()
        vControlBase?.resetControlMode()
        vControlBase?.stopControlMode()
    }


    /**
     * Cancelling stops TargetAnimation where it is, so manual changes continue from the cropRect
     * currently shown.
     */
    private fun userInteractionStart() {
        targetAnimation.cancel()
        clearAnimation()

        vDimmerBase?.stopDimming()
        vControlBase?.startControlMode()
    }

    /**
     * update normalizes the target first; the animation and dimming only start once neither a drag
     * nor a pinch is active, and the animation only when the current state differs from the
     * target.
     */
    private fun userInteractionEnd() {
        update()
        if (!isDrag && !isScale) {
            if (cropRect != targetCropRect || zoom != targetZoom) {
                targetAnimation.setState(cropRect, targetCropRect, zoom, targetZoom)
                startAnimation(targetAnimation)
            }
            vDimmerBase?.startDimming()
            vControlBase?.stopControlMode()
        }
    }

    /**
     * Screen pixels per bitmap pixel at zoom 1 as reported by the image child, 1 if there is none.
     */
    private fun pixelScale(): Float {
        return vImageBase?.pixelScale ?: 1.0f
    }

    /**
     * A scale factor above 1 moves the crop toward the focus by the rotated focus vector times
     * (scale - 1) and then shrinks it, e.g. scale 1.1 on a 1000-pixel-wide crop insets each side
     * by 50 to give 900; below 1 it moves away and grows.
     */
    private fun zoomTo(scale: Float, pixVecX: Float, pixVecY: Float) {
        val zoomLevel = (pixelScale() / zoom)

        cropRect.offset(
            ((pixVecX * cosA - pixVecY * sinA) * (zoomLevel)) * (scale - 1.0f),
            ((pixVecX * sinA + pixVecY * cosA) * (zoomLevel)) * (scale - 1.0f)
        )

        val insetX = (scale - 1.0f) * 0.5f * cropRect.width()
        val insetY = (scale - 1.0f) * 0.5f * cropRect.height()

        cropRect.inset(insetX, insetY)
        // zoom is recomputed from the new rect and the target mirrors cropRect, so a pinch leaves
        // nothing to animate until normalization changes the target.
        zoom = zoomFor(cropRect)
        targetCropRect.set(cropRect)

        needUpdate()

        Log.d("TAG", "zoom")
    }

    /**
     * The screen delta is rotated into bitmap axes before scaling; at angle 90, sinA is -1 and
     * cosA about 0, so a pure x delta becomes a negative y offset.
     */
    private fun drag(pixX: Float, pixY: Float) {
         val localZoom = (pixelScale() / zoom)

        cropRect.offset(
            (pixX * cosA - pixY * sinA) * localZoom,
            (pixX * sinA + pixY * cosA) * localZoom
        )

        targetCropRect.set(cropRect)
        needUpdate()

        Log.d("TAG", "drag")
    }

    private fun zoomFor(rect: RectF): Float {
        return vImageBase?.getZoomFor(rect, shapePadding) ?: 1.0f
    }

    /**
     * Moves cropRect toward the target by the squared distance weight: with zr 250 a gap of 125
     * gives weight 0.5 and a move of 31.25, while any gap of at least zr closes fully.
     */
    private fun applyResistance() {
        val zoomLevel = (pixelScale() / zoom)
        val zr = resistanceOffset * zoomLevel

        val dx = targetCropRect.centerX() - cropRect.centerX()
        val dy = targetCropRect.centerY() - cropRect.centerY()

        val wx = min(abs(dx / zr), 1.0f)
        val wy = min(abs(dy / zr), 1.0f)

        cropRect.offset(dx * wx * wx, dy * wy * wy)
    }

    /**
     * Rules are applied in order: inverted edges collapse to their midpoint, the rect grows
     * symmetrically to minSize, then it is fitted inside the image, and finally the shape aspect
     * is enforced.
     */
    private fun normalizeCrop() {
        if (targetCropRect.left > targetCropRect.right) {
            val centerX = (targetCropRect.left + targetCropRect.right) * 0.5f

            targetCropRect.left = centerX
            targetCropRect.right = centerX
        }

        if (targetCropRect.top > targetCropRect.bottom) {
            val centerY = (targetCropRect.top + targetCropRect.bottom) * 0.5f

            targetCropRect.top = centerY
            targetCropRect.bottom = centerY
        }

        if (targetCropRect.width() < minSize.x) {
            val padding = (minSize.x - targetCropRect.width()) * 0.5f

            targetCropRect.left -= padding
            targetCropRect.right += padding
        }

        if (targetCropRect.height() < minSize.y) {
            val padding = (minSize.y - targetCropRect.height()) * 0.5f

            targetCropRect.top -= padding
            targetCropRect.bottom += padding
        }

        val leftViolation = imageRect.left - targetCropRect.left
        val rightViolation = targetCropRect.right - imageRect.right
        val topViolation = imageRect.top - targetCropRect.top
        val bottomViolation = targetCropRect.bottom - imageRect.bottom

        // A rect at least as wide as the image is snapped to the image; otherwise it is shifted
        // back across the left edge, or else across the right one.
        if (imageRect.width() <= targetCropRect.width()) {
            targetCropRect.left = imageRect.left
            targetCropRect.right = imageRect.right
        } else if (leftViolation > 0.0f) {
            targetCropRect.left += leftViolation
            targetCropRect.right += leftViolation
        } else if (rightViolation > 0.0f) {
            targetCropRect.left -= rightViolation
            targetCropRect.right -= rightViolation
        }

        if (imageRect.height() <= targetCropRect.height()) {
            targetCropRect.top = imageRect.top
            targetCropRect.bottom = imageRect.bottom
        } else if (topViolation > 0.0f) {
            targetCropRect.top += topViolation
            targetCropRect.bottom += topViolation
        } else if (bottomViolation > 0.0f) {
            targetCropRect.top -= bottomViolation
            targetCropRect.bottom -= bottomViolation
        }

        val aspect = shape?.aspectRatio()

        if (aspect != null) {
            // Shape aspect ratio as seen in image space, taking the rotation into account
            val shapeAspect = abs((aspect * cosA - sinA) / (aspect * sinA + cosA))
            // With zero image height, shapeAspect + 1 always selects the branch that fixes the
            // height from the width.
            val imageAspect = if (imageRect.height() > 0) imageRect.width() / imageRect.height() else shapeAspect + 1.0f

            // The shape is wider than the image, so width is derived from the current height; if
            // that overflows, the rect spans the image width and the height shrinks instead.
            if (shapeAspect > imageAspect) {
                val w = targetCropRect.height() * shapeAspect

                if (w > imageRect.width()) {
                    targetCropRect.left = imageRect.left
                    targetCropRect.right = imageRect.right

                    val h = targetCropRect.width() / shapeAspect
                    val pad = (targetCropRect.height() - h) * 0.5f

                    targetCropRect.top += pad
                    targetCropRect.bottom -= pad
                } else {
                    // pad can be negative, in which case the rect widens rather than narrows
                    // around its centre.
                    val pad = (targetCropRect.width() - w) * 0.5f

                    targetCropRect.left += pad
                    targetCropRect.right -= pad
                }
            } else {
                val h = targetCropRect.width() / shapeAspect

                if (h > imageRect.height()) {
                    targetCropRect.top = imageRect.top
                    targetCropRect.bottom = imageRect.bottom

                    val w = targetCropRect.height() * shapeAspect
                    val pad = (targetCropRect.width() - w) * 0.5f

                    targetCropRect.left += pad
                    targetCropRect.right -= pad
                } else {
                    val pad = (targetCropRect.height() - h) * 0.5f

                    targetCropRect.top += pad
                    targetCropRect.bottom -= pad
                }
            }

            // Resizing for the aspect may push edges out again, so the rect is shifted back inside
            // without changing its size.
            if (targetCropRect.top < imageRect.top) {
                targetCropRect.offset(0.0f, imageRect.top - targetCropRect.top)
            } else if (targetCropRect.bottom > imageRect.bottom) {
                targetCropRect.offset(0.0f, imageRect.bottom - targetCropRect.bottom)
            }

            if (targetCropRect.left < imageRect.left) {
                targetCropRect.offset(imageRect.left - targetCropRect.left, 0.0f)
            } else if (targetCropRect.right > imageRect.right) {
                targetCropRect.offset(imageRect.right - targetCropRect.right, 0.0f)
            }
        }

        targetZoom = zoomFor(targetCropRect)
        Log.d(TAG, "$targetCropRect $imageRect | $zoom $targetZoom")
    }

    private fun adjustImageView() {
        vImageBase?.setCenter(cropRect.centerX(), cropRect.centerY())
        vImageBase?.zoom = zoom
    }

    /**
     * Converts bitmap pixels back to screen pixels with zoom / pixelScale; the offset is the
     * target centre relative to the centre now shown, so it is zero once the two agree.
     */
    private fun adjustShapes() {
        val localZoom = zoom / pixelScale()

        val dx = (targetCropRect.centerX() - cropRect.centerX()) * localZoom
        val dy = (targetCropRect.centerY() - cropRect.centerY()) * localZoom

        val wcx = targetCropRect.width() * localZoom
        val wcy = targetCropRect.height() * localZoom

        for (vShape in vShaping) {
            vShape.setShapeRect(dx, dy, dx + wcx, dy + wcy)
        }
    }

    /**
     * Jumps straight to the normalized target without animation, cancelling any running one.
     */
    private fun viewToTarget() {
        targetAnimation.cancel()
        clearAnimation()

        normalizeCrop()
        cropRect.set(targetCropRect)
        zoom = targetZoom

        adjustImageView()
        adjustShapes()
        invalidate()
    }

    private fun needUpdate() {
        needUpdate = true

        invalidate()
    }

    /**
     * Normalizes only the target; cropRect is left as it is and catches up through viewToTarget or
     * TargetAnimation.
     */
    private fun update() {
        normalizeCrop()
        adjustImageView()
        adjustShapes()
    }


    /**
     * A new bitmap resets the crop to the full image; null clears every rect to zero size.
     */
    fun setBitmap(bitmap: Bitmap?) {
        vImageBase?.setBitmap(bitmap)

        if (bitmap != null) {
            imageSize.set(bitmap.width, bitmap.height)
            imageRect.set(0.0f, 0.0f, bitmap.width * 1.0f, bitmap.height * 1.0f)
            cropRect.set(0.0f, 0.0f, bitmap.width * 1.0f, bitmap.height * 1.0f)
            minSize.set(max(bitmap.width * 0.05f, 1.0f), max(bitmap.height * 0.05f, 1.0f))
            targetCropRect.set(cropRect)
            viewToTarget()
        } else {
            imageSize.set(0, 0)
            imageRect.set(0.0f, 0.0f, 0.0f, 0.0f)
            cropRect.set(0.0f, 0.0f, 0.0f, 0.0f)
            minSize.set(0.0f, 0.0f)
            targetCropRect.set(cropRect)
            viewToTarget()
        }
    }

    /**
     * Reapplying the target lets the new shape's aspect ratio take effect at once.
     */
    fun setShape(shape: Shape) {
        this.shape = shape

        for (vShape in vShaping) {
            vShape.setShape(shape)
        }
        viewToTarget()
    }

    /**
     * Only the target is renormalized here; the displayed crop follows at the next animation or
     * jump.
     */
    fun setMinSize(width: Int, height: Int) {
        minSize.set(width.toFloat(), height.toFloat())
        update()
    }

    /**
     * Takes bitmap pixel coordinates and applies them after normalization, so the stored rect may
     * differ from the one passed in.
     */
    fun setCropRect(rect: Rect) {
        targetCropRect.set(rect)
        viewToTarget()
    }

    fun setCropRect(rect: RectF) {
        targetCropRect.set(rect)
        viewToTarget()
    }

    fun resetCrop() {
        targetCropRect.set(imageRect)
        viewToTarget()
    }

    fun setShowGrid(show: Boolean) {
        vControlBase?.setShowGrid(show)
    }

    fun setShowControls(show: Boolean) {
        vControlBase?.setShowControls(show)
    }

    /**
     * Returns the normalized target, not the cropRect that may still be animating.
     */
    fun getCropRect(rect: RectF) {
        update()
        rect.set(targetCropRect)
    }

    fun getCropRect(rect: Rect) {
        update()

        // Conversion truncates toward zero, then right and bottom are clamped to the last pixel,
        // e.g. right 1000.0 on a 1000-wide image becomes 999.
        rect.left = targetCropRect.left.toInt()
        rect.right = targetCropRect.right.toInt()
        rect.top = targetCropRect.top.toInt()
        rect.bottom = targetCropRect.bottom.toInt()

        if (rect.top < 0) {
            rect.top = 0
        }

        if (rect.left < 0) {
            rect.left = 0
        }

        if (rect.right >= imageSize.x) {
            rect.right = imageSize.x - 1
        }

        if (rect.bottom >= imageSize.y) {
            rect.bottom = imageSize.y - 1
        }
    }

    fun getImageRect(rect: RectF) {
        update()
        rect.set(imageRect)
    }

    /**
     * Copies imageRect as it is, without running update first.
     */
    fun getImageRect(rect: Rect) {
        rect.left = imageRect.left.toInt()
        rect.right = imageRect.right.toInt()
        rect.top = imageRect.top.toInt()
        rect.bottom = imageRect.bottom.toInt()
    }

    fun getAngle(): Int {
        return angle
    }

    fun rotate(ccw: Boolean) {
        // Adding 360 keeps the sum positive before the modulo, e.g. 0 turned counter-clockwise
        // gives 270.
        angle = (angle + 360 + (if (ccw) -90 else 90)) % 360

        val rad = -angle.toDouble() * PI / 180.0

        sinA = sin(rad).toFloat()
        cosA = cos(rad).toFloat()

        vImageBase?.setAngle(angle.toFloat())
        for (vShape in vShaping) {
            vShape.setAngle(angle.toFloat())
        }

        viewToTarget()

        // Restarting the dimmer makes it react to the new orientation even though no interaction
        // happened.
        vDimmerBase?.stopDimming()
        vDimmerBase?.startDimming()
    }

    /**
     * Pending changes are applied just before the children draw, so they see the updated rects.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (needUpdate) {
            update()
            needUpdate = false
        }
        super.dispatchDraw(canvas)
    }

    companion object {
        val TAG: String = KropperView::class.java.simpleName
    }

    /**
     * Runs through View.startAnimation for 300 ms, writing interpolated values into the view's
     * cropRect and zoom each frame; fillAfter keeps the final state.
     */
    private class TargetAnimation(view: KropperView) : Animation() {
        val wSelf = WeakReference(view)
        val startRect = RectF()
        val endRect = RectF()

        var startZoom = 1.0f
        var endZoom = 1.0f

        init {
            duration = 300
            repeatCount = 0
            fillAfter = true
        }

        /**
         * t runs from 0 to 1, so at t = 0.5 a left edge going from 100 to 300 is at 200.
         */
        override fun applyTransformation(t: Float, transformation: Transformation?) {
            val self = wSelf.get() ?: return

            self.cropRect.left = interp(startRect.left, endRect.left, t)
            self.cropRect.right = interp(startRect.right, endRect.right, t)
            self.cropRect.top = interp(startRect.top, endRect.top, t)
            self.cropRect.bottom = interp(startRect.bottom, endRect.bottom, t)
            self.zoom = interp(startZoom, endZoom, t)

            self.adjustImageView()
            self.adjustShapes()
        }

        /**
         * Values are copied, so later writes to cropRect during the animation cannot move its
         * start point.
         */
        fun setState(start: RectF, end: RectF, sz: Float, ez: Float) {
            startRect.set(start)
            endRect.set(end)
            startZoom = sz
            endZoom = ez
        }

        private fun interp(a: Float, b: Float, t: Float) = a + (b - a) * t
    }
}
