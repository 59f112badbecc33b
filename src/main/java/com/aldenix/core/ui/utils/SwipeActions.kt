/*
 * Adds swipe-to-reveal action buttons to RecyclerView rows. One object acts as an item decoration
 * that draws the buttons and moves rows, as a child-attach listener, and, through inner objects,
 * as a touch interceptor and an adapter observer, all wired by attachToRecyclerView. Per-row state
 * lives in Holder objects tracked as touchItem (row being dragged), activeItem (row left open) and
 * animateItems (rows settling). Movement past the touch slop selects a row, applyMovement offsets
 * it, and on release cancelTouch snaps it open or closed; taps on an open row's buttons reach
 * Action listeners.
 */
package com.aldenix.core.ui.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.graphics.withClip
import androidx.core.graphics.withTranslation
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Lets an Int bit set take a Direction, so sums chain: LEFT + DOWN gives 1 or 4 = 5, and 5 + UP
 * gives 13.
 */
infix operator fun Int.plus(directions: SwipeActions.Direction) =
    this or directions.value

/*
 * On touch, see if active or swipe activity is required
 *  Active - the swipable area is open and the view is fully in that direction
 *  Swipe Activity - the user is in the process of swiping the view in a direction
 *
 * Maintain two item references to keep track of these two states
 *  active item and touch item (may be the same)
 */
open class SwipeActions(private val directions:Int = Direction.HORIZONTAL.value) : RecyclerView.ItemDecoration(), RecyclerView.OnChildAttachStateChangeListener {
    /**
     * Single bits for the four directions plus two unions; test checks for any shared bit, so
     * HORIZONTAL test LEFT is true.
     */
    enum class Direction(val value:Int) {
        NONE(0),

        LEFT(1 shl 0),
        RIGHT(1 shl 1),
        DOWN(1 shl 2),
        UP(1 shl 3),

        HORIZONTAL(LEFT.value or RIGHT.value),
        VERTICAL(DOWN.value or UP.value);

        infix operator fun plus(other:Direction) = value or other.value
        infix operator fun plus(other:Int) = other or value

        infix fun test(other:Int) = (other and this.value) != 0
        infix fun test(other:Direction) = (other.value and this.value) != 0
    }

    /**
     * Both default to null, meaning no actions on that side; setActionProvider holds the provider
     * only weakly.
     */
    interface ActionProvider {
        fun provideLeftActions(actions:SwipeActions, recyclerView: RecyclerView, position:Int):List<Action>? = null
        fun provideRightActions(actions:SwipeActions, recyclerView: RecyclerView, position:Int):List<Action>? = null
    }

    /**
     * One button drawn inside a revealed strip. listener gets the action and a callback and
     * returns whether it consumed the tap; calling the callback with true asks to close the row.
     */
    class Action private constructor(
            private val title:String?,
            private val titleColor:Int,
            private val titleSize:Float,
            private val titleTypeface:Typeface,

            private val icon:Drawable?,
            private val iconSize:Float,
            private val iconSpacing:Float,
            private val iconColorFilter:ColorFilter?,

            private val padding:Float,
            private val background:Drawable?,

            val listener:(Action, (canDeactivate:Boolean)->Unit)->Boolean
            ) {
        class Builder {
            private var title:String? = null
            private var titleSize:Float = 30f
            private var titleTypeface:Typeface = Typeface.DEFAULT
            private var titleColor:Int = Color.BLACK

            private var icon:Drawable? = null
            private var iconSize:Float = 30f
            private var iconSpacing:Float = 10f
            private var iconColorFilter:ColorFilter? = null

            private var padding:Float = 5f
            private var background:Drawable? = null

            /**
             * The default listener consumes every tap and asks to close the row straight away.
             */
            private var listener:(Action, (canDeactivate:Boolean)->Unit)->Boolean = { _, cb -> cb(true); true }

            fun setTitle(t:String?) = apply { title = t }
            fun setTitleSize(t:Float) = apply { titleSize = t }
            fun setIconSize(t:Float) = apply { iconSize = t }
            fun setIconSpacing(t:Float) = apply { iconSpacing = t }
            fun setIconColorFilter(filter:ColorFilter) = apply { iconColorFilter = filter }
            fun setPadding(t:Float) = apply { padding = t }
            fun setTitleTypeface(t:Typeface) = apply { titleTypeface = t }
            fun setTitleColor(t:Int) = apply { titleColor = t }
            fun setIcon(t:Drawable?) = apply { icon = t }
            fun setBackground(t:Drawable?) = apply { background = t }
            fun setListener(t:(Action, (canDeactivate:Boolean)->Unit)->Boolean) = apply { listener = t }

            fun build() = Action(
                title, titleColor, titleSize, titleTypeface,
                icon, iconSize, iconSpacing, iconColorFilter,
                padding, background, listener
            )
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }

        private val textPaint = Paint()
        private val tmpRect = Rect()
        /**
         * Set to the full cell, padding included, on every draw, in the same coordinates as
         * RecyclerView touch events; handleTouch hit-tests against it, so it reflects only the
         * last drawn frame.
         */
        val clickableRect = RectF()
        private val rect = RectF()
        init {
            textPaint.typeface = titleTypeface
            textPaint.color = titleColor
            textPaint.textSize = titleSize
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.isAntiAlias = true

            icon?.colorFilter = iconColorFilter
        }

        /**
         * Fills the whole cell with the background, then lays out the icon above the title as one
         * vertically centered group inside the padded area, clipped to that area.
         */
        fun draw(canvas:Canvas, inRect:RectF) {
            rect.set(inRect)
            clickableRect.set(inRect)
            rect.inset(padding, padding)
            if (rect.isEmpty) return

            val localTitle = title
            val localIcon = icon

            canvas.withTranslation(inRect.left, inRect.top) {
                if (background != null) {
                    tmpRect.set(0, 0, inRect.width().toInt(), inRect.height().toInt())
                    background.bounds = tmpRect
                    background.draw(canvas)
                }
            }

            canvas.withTranslation(rect.left, rect.top) {
                rect.set(0f, 0f, rect.width(), rect.height())
                canvas.withClip(rect) {
                    var tH = 0f
                    var tW = 0f
                    if (localTitle.isNullOrEmpty() == false) {
                        textPaint.getTextBounds(localTitle, 0, localTitle.length, tmpRect)
                        tH = tmpRect.height().toFloat()
                        tW = tmpRect.width().toFloat()
                    }

                    val sp = if (localIcon != null && localTitle.isNullOrEmpty() == false) iconSpacing else 0f
                    var iH = 0f
                    var iW = 0f
                    if (localIcon != null && localIcon.intrinsicHeight > 0 && localIcon.intrinsicWidth > 0) {
                        // The icon's longer side becomes iconSize: a 48x24 icon with iconSize 30
                        // gets scale 0.625 and becomes 30x15.
                        val scale = iconSize / max(localIcon.intrinsicHeight, localIcon.intrinsicWidth)
                        iH = localIcon.intrinsicHeight * scale
                        iW = localIcon.intrinsicWidth * scale
                    }

                    // The icon then shrinks to the area's width and, if icon, spacing and title
                    // together are too tall, to the height left after title and spacing; the
                    // aspect ratio is kept in both steps.
                    if (iW > rect.width()) {
                        iH *= rect.width() / iW
                        iW = rect.width()
                    }
                    if (iH + tH + sp > rect.height()) {
                        iW *= (rect.height() - tH - sp).coerceAtLeast(0f) / iH
                        iH = (rect.height() - tH - sp).coerceAtLeast(0f)
                    }

                    if (localIcon != null && localIcon.intrinsicHeight > 0 && localIcon.intrinsicWidth > 0) {
                        val tX = (rect.width() - iW) * 0.5f
                        // Top of the centered group, so the icon starts at (h - iH - sp - tH) / 2.
                        val tY = (rect.height() - iH - sp - tH) * 0.5f
                        val sX = iW / localIcon.intrinsicWidth
                        val sY = iH / localIcon.intrinsicHeight
                        localIcon.setBounds(0, 0, localIcon.intrinsicWidth, localIcon.intrinsicHeight)
                        canvas.withTranslation(tX, tY) {
                            canvas.scale(sX, sY)
                            localIcon.draw(canvas)
                        }
                    }

                    if (localTitle.isNullOrEmpty() == false) {
                        val tX = (rect.width()) * 0.5f
                        // The text baseline goes at the group top plus iH + sp + tH, the bottom of
                        // the group; the centered alignment handles the horizontal position.
                        val tY = (rect.height() + sp + iH + tH) * 0.5f
                        val scale = rect.width() / tW
                        canvas.withTranslation(tX, tY) {
                            // A title wider than the area is scaled down around its anchor point;
                            // a narrower one is never enlarged.
                            if (scale < 1) canvas.scale(scale, scale)
                            canvas.drawText(localTitle, 0f, 0f, textPaint)
                        }
                    }
                }
            }
        }
    }

    /**
     * Optional callbacks for a ViewHolder: selected when a drag on it starts, activated when it
     * opens, deactivated when it closes, with force telling an immediate close from an animated
     * one.
     */
    interface SwipeViewHolderSupport {
        fun onSwipeActionsSelected()
        fun onSwipeActionsActivated()
        fun onSwipeActionsDeactivated(force:Boolean)
    }

    /**
     * offset is the row's current translation, base the offset at the start of a drag, itemRect
     * the row bounds at its last draw and rect the part of it showing buttons; active holds a
     * Direction value or NONE.
     */
    internal class Holder(
            val item:RecyclerView.ViewHolder,
            var offset:PointF = PointF(),
            var base:PointF = PointF(),
            var itemRect:Rect = Rect(),
            var rect:Rect = Rect(),
            var active:Int = SwipeActions.Direction.NONE.value,
            var leftActions:MutableList<Action> = mutableListOf(),
            var rightActions:MutableList<Action> = mutableListOf()

    ) {
        private val animator:ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        private var fraction = 0f
        private var sX = 0f
        private var sY = 0f
        private var eX = 0f
        private var eY = 0f

        fun updateTranslate() {
            item.itemView.run {
                translationX = offset.x
                translationY = offset.y
            }
        }
        /**
         * Interpolates linearly between the start and end offsets captured by animateTo.
         */
        internal fun updateAnimation(fr:Float) {
            fraction = fr
            offset.x = sX + (eX - sX) * fr
            offset.y = sY + (eY - sY) * fr
        }
        /**
         * Left actions are revealed by swiping right and right actions by swiping left, hence the
         * swapped bits: a row with only left actions gives RIGHT (2).
         */
        fun directions() = (
                (if(leftActions.isEmpty()) 0 else Direction.RIGHT.value) or
                (if(rightActions.isEmpty()) 0 else Direction.LEFT.value)
        )
        fun leftWidth(pix:Int) = leftActions.size * pix
        fun rightWidth(pix:Int) = rightActions.size * pix

        fun isAnimating() = animator.isRunning

        fun removeAnimation() {
            animator.cancel()
        }
        /**
         * Captures the current offset as the start, then runs the animator. Update and end
         * listeners reach the holder through a weak reference so the animator does not keep it
         * reachable, and block runs when the animation ends.
         */
        fun animateTo(x:Float, y:Float, duration:Long, block:(Holder)->Unit) {
            sX = offset.x
            sY = offset.y
            eX = x
            eY = y
            animator.cancel()
            val wObject = WeakReference(this)
            animator.run {
                addUpdateListener { wObject.get()?.updateAnimation(it.animatedValue as Float) }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        wObject.get()?.run(block)
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                reverse()
                repeatCount = 0
                this.duration = duration
                start()
            }
        }
        /**
         * True only for points in the revealed strip computed by the last draw, not for the rest
         * of the row.
         */
        fun canHandleTouch(x:Int, y:Int) =
            if (rect.contains(x, y) == false) false
            else true

        /**
         * The first action under the point whose listener returns true ends the search and owns
         * the result callback; if none does, result(true) asks to close the row.
         */
        fun handleTouch(x:Int, y:Int, result:(canDeactivate:Boolean)->Unit) {
            val fx = x.toFloat()
            val fy = y.toFloat()
            leftActions.forEach {
                if (it.clickableRect.contains(fx, fy)) {
                    if (it.listener(it, result)) {
                        return
                    }
                }
            }
            rightActions.forEach {
                if (it.clickableRect.contains(fx, fy)) {
                    if (it.listener(it, result)) {
                        return
                    }
                }
            }
            result(true)
        }
    }

    /**
     * Per-gesture state: pointerId and touchX/touchY are the tracked pointer and its down
     * position. processingTouch is a down on an open row's buttons waiting to be resolved as a
     * tap. pendingRelease is a down elsewhere on a known row, which closes that row on release.
     */
    private val touchListener = object : RecyclerView.OnItemTouchListener {
        var wActions:WeakReference<SwipeActions> = WeakReference(null)
        var pointerId:Int = MotionEvent.INVALID_POINTER_ID
        var touchX = 0f
        var touchY = 0f
        var processingTouch:Holder? = null
        var pendingRelease:Holder? = null

        // when intercepting we want to detect a swipe event start or a tap on an opened viewholder
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val actions = wActions.get() ?: return false

            var result = false
            try {
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        pointerId = e.getPointerId(0)
                        if (pointerId == MotionEvent.INVALID_POINTER_ID) return false
                        touchX = e.getX(pointerId)
                        touchY = e.getY(pointerId)
                        val item = findHolder(touchX.toInt(), touchY.toInt())
                        if (item != null) {
                            result = true
                            if (item.canHandleTouch(touchX.toInt(), touchY.toInt())) {
                                // the start location is a click able location
                                // so we want to process the click when there is no movement
                                // so push it off until the next touch event and
                                // check what click it is
                                processingTouch = item
                                // Re-opening in the current direction cancels any settle animation
                                // so the row holds still while the tap is decided.
                                actions.activateItem(item, false, item.active)
                            } else {
                                pendingRelease = item
                            }
                        } else {
                            // A down outside every known row closes the open one and consumes the
                            // down, so the tap does not also reach the list.
                            pendingRelease = null
                            activeItem?.run {
                                actions.deactivateItem(this, false)
                                result = true
                            }
                        }
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        pointerId = MotionEvent.INVALID_POINTER_ID
                        processingTouch = null
                    }

                    else -> {
                        // Any other event with a tracked pointer counts as movement: pending tap
                        // and release state is dropped and a swipe is attempted from the down
                        // position.
                        if (pointerId != MotionEvent.INVALID_POINTER_ID) {
                            processingTouch = null
                            pendingRelease = null
                            if (e.findPointerIndex(pointerId) >= 0) {
                                val x = e.getX(pointerId)
                                val y = e.getY(pointerId)
                                actions.selectItemForSwipe(touchX, touchY, x, y)
                            }
                        }
                    }
                }
            } catch (ex:Exception) {
                result = false
                processingTouch = null
                pendingRelease = null
            }
            // Keeps intercepting while a tap or release is pending or a row is being dragged, so
            // the following events come to onTouchEvent.
            return result || pendingRelease != null || processingTouch != null || actions.touchItem != null
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val actions = wActions.get() ?: return
            if (pointerId == MotionEvent.INVALID_POINTER_ID) {
                return
            }

            val action = e.actionMasked

            val pointerIndex = e.findPointerIndex(pointerId)
            if (pointerIndex >= 0) {
                val x = e.getX(pointerIndex)
                val y = e.getY(pointerIndex)

                // A pending tap is resolved on the first event after it that is not a move within
                // the touch slop, with that event's position. Moving past the slop starts a swipe
                // instead. The close happens only if this holder is still the open one when the
                // listener reports back.
                val target = processingTouch
                if (target != null && (abs(x - touchX) >= mSlop || abs(y - touchY) >= mSlop)) {
                    processingTouch = null
                } else if (target != null) {
                    if (action == MotionEvent.ACTION_MOVE) return
                    target.handleTouch(x.toInt(), y.toInt() ) { canDeactivate ->
                        wActions.get()?.run {
                            if (canDeactivate) {
                                if (activeItem == target) {
                                    deactivateItem(target, false)
                                }
                            }
                        }
                    }
                    processingTouch = null
                    return
                }

                // Does nothing once a row is already being dragged.
                actions.selectItemForSwipe(touchX, touchY, x, y)
            }

            // Without a dragged row, only a release matters: it closes the row that received the
            // down outside its buttons.
            if (actions.touchItem == null) {
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    pendingRelease?.run {
                        deactivateItem(this, false)
                    }
                    pendingRelease = null
                }
                return
            }
            pendingRelease = null

            when (action) {
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    // A release hands the row to cancelTouch, which snaps it open or closed from
                    // its current offset.
                    actions.cancelTouch(false)
                    pointerId = MotionEvent.INVALID_POINTER_ID
                }

                MotionEvent.ACTION_POINTER_UP -> {
                    val idx = e.actionIndex
                    if (e.getPointerId(idx) == pointerId) {
                        // When the tracked pointer lifts, tracking moves to the other of the first
                        // two pointers. touchX and touchY stay at the original down, so the row
                        // moves by the new pointer's distance from that point.
                        pointerId = e.getPointerId(if(idx == 0) 1 else 0)
                        if(pointerId != MotionEvent.INVALID_POINTER_ID) {
                            val x = e.getX(if(idx == 0) 1 else 0)
                            val y = e.getY(if(idx == 0) 1 else 0)
                            actions.applyMovement(touchX, touchY, x, y)
                        }
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    val x = e.getX(pointerIndex)
                    val y = e.getY(pointerIndex)
                    actions.applyMovement(touchX, touchY, x, y)
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    private val tempRect = RectF()
    /**
     * Keeps holders in step with adapter changes: moved or removed rows are closed at once,
     * changed rows get their actions queried again, and a full change resets everything.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        var wActions:WeakReference<SwipeActions> = WeakReference(null)

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            for (idx in 0 until itemCount) {
                wActions.get()?.cleanupPosition(fromPosition + idx )
            }
        }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            for (idx in 0 until itemCount) {
                wActions.get()?.updatePosition(positionStart + idx )
            }
        }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            for (idx in 0 until itemCount) {
                wActions.get()?.cleanupPosition(positionStart + idx )
            }
        }
        override fun onChanged() {
            super.onChanged()
            cleanupAll()
        }
    }

    /**
     * Forced, so every tracked row snaps shut without animating and stops being drawn with
     * actions.
     */
    private fun cleanupAll() {
        cancelTouch(true)
        activeItem?.run { deactivateItem(this, true) }
        animateItems.toMutableList().forEach {
            deactivateItem(it, true)
        }
        animateItems.clear()
    }

    /**
     * Queries actions again for a changed row. With none left it is closed; otherwise it is
     * snapped back to its open direction unless the finger is dragging it.
     */
    private fun updatePosition(position:Int) {
        val holder = findHolder(position) ?: return
        val view = recyclerView ?: return
        holder.leftActions.clear()
        holder.rightActions.clear()
        val left = provideLeftActions(view, position)
        val right = provideRightActions(view, position)
        if (left.isNullOrEmpty() && right.isNullOrEmpty()) {
            deactivateItem(holder, true)
        } else {
            left?.run { holder.leftActions.addAll(this) }
            right?.run { holder.rightActions.addAll(this) }
            if (holder.active != Direction.NONE.value && holder != touchItem) {
                activateItem(holder, false, holder.active)
            }
            view.invalidate()
        }
    }
    private fun cleanupPosition(position:Int) {
        touchItem?.run { if(item.adapterPosition == position) cancelTouch(true) }
        activeItem?.run { if(item.adapterPosition == position) deactivateItem(this, true) }
        animateItems.toMutableList().forEach {
            if(it.item.adapterPosition == position) {
                deactivateItem(it, true)
            }
        }
    }

    /**
     * Settles the dragged row on release. The threshold is 25% of the revealed side's full width
     * for a closed row and 75% for an open one. Example: two 80 px actions give 160, and an offset
     * of 50 is 0.31, so a closed row opens to the right while an already open row closes.
     */
    internal fun cancelTouch(force:Boolean) {
        val item = touchItem ?: return
        touchItem = null
        if(force == false) {
            val s = if (item.active != Direction.NONE.value) 0.75f else 0.25f
            if (Direction.HORIZONTAL.test(item.directions())) {
                val x = item.offset.x
                val w = if (x > 0) item.leftWidth(actionWidthPx) else item.rightWidth(actionWidthPx)
                if (w > 0) {
                    if (abs(x) / w < s) {
                        deactivateItem(item, force)
                    } else {
                        @Suppress("NON_EXHAUSTIVE_WHEN")
                        when {
                            x > 0 -> activateItem(item, force, Direction.RIGHT.value)
                            x < 0 -> activateItem(item, force, Direction.LEFT.value)
                        }
                    }
                } else {
                    deactivateItem(item, force)
                }
            }
        }
        else {
            deactivateItem(item, force)
        }
    }
    /**
     * Opening LEFT translates by the total width of the right actions, and RIGHT by that of the
     * left actions. Unforced opens animate for 300 ms and stay in animateItems so onDraw keeps
     * drawing them. The previously active row is not closed here.
     */
    internal fun activateItem(holder:Holder, force:Boolean, active:Int) {
        val view = recyclerView ?: return
        val wObject = WeakReference(this)
        cleanupAnimation(holder)
        when {
            Direction.LEFT test active -> {
                val x = holder.rightWidth(actionWidthPx).toFloat()
                if (force) { holder.offset.set(-x, 0f) }
                else {
                    holder.animateTo(-x, 0f, 300L) {
                        it.offset.set(-x, 0f)
                        view.invalidate()
                        wObject.get()?.cleanupAnimation(it)
                    }
                    animateItems.add(holder)
                }
                holder.active = Direction.LEFT.value
            }
            Direction.RIGHT test active -> {
                val x = holder.leftWidth(actionWidthPx).toFloat()
                if (force) { holder.offset.set(x, 0f) }
                else {
                    holder.animateTo(x, 0f, 300L) {
                        it.offset.set(x, 0f)
                        view.invalidate()
                        wObject.get()?.cleanupAnimation(it)
                    }
                    animateItems.add(holder)
                }
                holder.active = Direction.RIGHT.value
            }
        }
        activeItem = holder
        (holder.item as? SwipeViewHolderSupport)?.onSwipeActionsActivated()
        view.invalidate()
    }

    /**
     * Marks the row closed first. Forced closes zero the offset and translation immediately;
     * unforced ones animate to zero and reset the translation when done. activeItem is cleared
     * only if it was this row.
     */
    internal fun deactivateItem(holder: Holder, force:Boolean) {
        val view = recyclerView ?: return
        val wObject = WeakReference(this)
        holder.active = Direction.NONE.value
        cleanupAnimation(holder)
        (holder.item as? SwipeViewHolderSupport)?.onSwipeActionsDeactivated(force)
        if (force) {
            holder.offset.set(0f, 0f)
            holder.updateTranslate()
        }
        else {
            holder.animateTo(0f, 0f, 300L) {
                it.offset.set(0f, 0f)
                it.updateTranslate()
                view.invalidate()
                wObject.get()?.cleanupAnimation(it)
            }
            animateItems.add(holder)
        }
        if (activeItem == holder) activeItem = null
        view.invalidate()
    }

    internal fun cleanupAnimation(holder: Holder) {
        animateItems.remove(holder)
        holder.removeAnimation()
    }


    private var recyclerView:RecyclerView? = null
    private var wProvider:WeakReference<ActionProvider> = WeakReference(null)
    /**
     * Touch slop from ViewConfiguration, set on attach; movement under it on both axes neither
     * starts a swipe nor cancels a tap.
     */
    private var mSlop = 0

    private var actionWidthDp = 80f
    /**
     * Pixel width of one action. It stays 0 until computed from actionWidthDp on attach; an
     * actionWidthDp of -1 means a pixel width was set directly.
     */
    private var actionWidthPx = 0

    private var savedAdapter:WeakReference<RecyclerView.Adapter<*>?> = WeakReference(null)

    /**
     * Starts a drag once movement passes the slop along a direction enabled in the constructor and
     * outweighs the other axis. Example: with HORIZONTAL and slop 8, dx -20 and dy 5 qualify as
     * LEFT; dx -6 with dy 5 does not, being under the slop on both axes.
     */
    internal fun selectItemForSwipe(sx:Float, sy:Float, ex:Float, ey:Float) {
        if (touchItem != null) return
        val view = recyclerView ?: return
        // No drag starts while the list itself is being scrolled by the finger.
        if (view.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) return


        val xSwipeDistance = ex - sx
        val ySwipeDistance = ey - sy
        val xSwipe = abs(xSwipeDistance)
        val ySwipe = abs(ySwipeDistance)
        if (abs(xSwipeDistance) < mSlop && abs(ySwipeDistance) < mSlop) return
        if( !( ((xSwipeDistance < 0) && (Direction.LEFT test directions) && (xSwipe > ySwipe))
                or ((xSwipeDistance > 0) && (Direction.RIGHT test directions) && (xSwipe > ySwipe))
                or ((ySwipeDistance > 0) &&  (Direction.DOWN test  directions) && (ySwipe > xSwipe))
                or ((ySwipeDistance < 0) &&  ((Direction.UP test  directions) && (ySwipe > xSwipe)) )) ) return

        // An already tracked row is reused so an open row keeps its offset; otherwise a new holder
        // is built for the child view under the end point.
        var holder = findHolder(ex.toInt(), ey.toInt())
        holder?.leftActions?.clear()
        holder?.rightActions?.clear()
        val item = holder?.item ?: view.findChildViewUnder(ex, ey)?.let { view.getChildViewHolder(it) }
        item ?: return
        val left = provideLeftActions(view, item.adapterPosition)
        val right = provideRightActions(view, item.adapterPosition)
        // A row without actions is not dragged: a tracked one is snapped shut and any other open
        // row is closed.
        if (left.isNullOrEmpty() && right.isNullOrEmpty()) {
            holder?.run { deactivateItem(this, true) }
            if (activeItem != holder) activeItem?.run { deactivateItem(this, false) }
            return
        }

        if (holder == null) {
            holder = Holder(item)
        }
        left?.run { holder.leftActions.addAll(this) }
        right?.run { holder.rightActions.addAll(this) }

        touchItem = holder
        // The drag continues from where the row already is, so dragging an open row starts at its
        // open offset.
        holder.base.set(holder.offset)
        applyMovement(sx, sy, ex, ey)
        (holder.item as? SwipeViewHolderSupport)?.onSwipeActionsSelected()

        if (activeItem != holder) activeItem?.run { deactivateItem(this, false) }
    }

    open fun provideLeftActions(recyclerView: RecyclerView, position: Int) =
            wProvider.get()?.provideLeftActions(this, recyclerView, position)
    open fun provideRightActions(recyclerView: RecyclerView, position: Int) =
            wProvider.get()?.provideRightActions(this, recyclerView, position)


    private var activeItem:Holder? = null
    private var touchItem:Holder? = null
    private var animateItems = mutableListOf<Holder>()


    private fun findHolder(vh:RecyclerView.ViewHolder):Holder? {
        activeItem?.run { if (item == vh) return activeItem }
        touchItem?.run { if (item == vh) return touchItem }
        animateItems.forEach { if (it.item == vh) return it }
        return null
    }

    /**
     * Hit-tests row bounds as recorded by their last draw, checking the active row first, then the
     * dragged one, then the animating ones.
     */
    internal fun findHolder(x:Int, y:Int):Holder? {
        activeItem?.run { if (itemRect.contains(x, y)) return activeItem }
        touchItem?.run { if (itemRect.contains(x, y)) return touchItem }
        animateItems.forEach { if (it.itemRect.contains(x, y)) return it }
        return null
    }

    private fun findHolder(position: Int):Holder? {
        activeItem?.run { if (item.adapterPosition == position) return activeItem }
        touchItem?.run { if (item.adapterPosition == position) return touchItem }
        animateItems.forEach { if (it.item.adapterPosition == position) return it }
        return null
    }

    /**
     * The offset is base plus finger movement, limited to directions for which the row has
     * actions. Past the full width W, the extra distance o is damped to o / (1 + o/W). Example: W
     * = 200 and a raw offset of 300 give 200 + 100/1.5 ≈ 267, and no drag can pass 2W.
     */
    internal fun applyMovement(sx:Float, sy:Float, ex:Float, ey:Float) {
        val holder = touchItem ?: return

        val xDelta = holder.base.x + ex - sx
        val yDelta = holder.base.y + ey - sy

        val hDir = holder.directions()
        when {
            (xDelta < 0) && (Direction.LEFT test hDir) -> {
                var overshot = 0f
                holder.offset.x = xDelta
                val leftW = (holder.rightActions.size * actionWidthPx).toFloat()
                if (leftW < -holder.offset.x) {
                    overshot = (-holder.offset.x) - leftW
                    overshot /= 1 + overshot / leftW
                    holder.offset.x = -(overshot + leftW)
                }
            }
            (xDelta > 0) && (Direction.RIGHT test hDir) -> {
                var overshot = 0f
                holder.offset.x = xDelta
                val rightW = (holder.leftActions.size * actionWidthPx).toFloat()
                if (rightW < holder.offset.x) {
                    overshot = holder.offset.x - rightW
                    overshot /= 1 + overshot / rightW
                    holder.offset.x = rightW + overshot
                }
            }
        }

        if ( (yDelta > 0) && (Direction.DOWN test hDir) ) {
            holder.offset.y = yDelta
        } else if ( (yDelta < 0) && (Direction.UP test hDir) ) {
            holder.offset.y = yDelta
        }
        // The finger takes over from any settle animation in progress.
        cleanupAnimation(holder)

        recyclerView?.invalidate()
    }

    /**
     * Moving to a different list first force-closes everything and unhooks from the old list. The
     * adapter observer is re-registered whenever the list's adapter differs from the one last
     * seen, which also covers an adapter swap on the same list when this is called again.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        val current = this.recyclerView
        val savedAdapter = savedAdapter.get()
        if (current != recyclerView) {
            cleanupAll()
            current?.removeOnItemTouchListener(touchListener)
            current?.removeOnChildAttachStateChangeListener(this)
            current?.removeItemDecoration(this)
            this.recyclerView = recyclerView

            // The inner touch listener and adapter observer reach back to this object through weak
            // references, set only once.
            if (touchListener.wActions.get() == null) touchListener.wActions = WeakReference(this)

            recyclerView?.run {
                val vc = ViewConfiguration.get(context)
                mSlop = vc.scaledTouchSlop
            }

            recyclerView?.addOnItemTouchListener(touchListener)
            recyclerView?.addOnChildAttachStateChangeListener(this)
            recyclerView?.addItemDecoration(this)
            updateDefaultWidth()
        }
        if (recyclerView?.adapter != savedAdapter) {
            if (adapterObserver.wActions.get() == null) adapterObserver.wActions = WeakReference(this)

            this.savedAdapter = WeakReference(recyclerView?.adapter)
            savedAdapter?.unregisterAdapterDataObserver(adapterObserver)
            recyclerView?.adapter?.registerAdapterDataObserver(adapterObserver)
        }
    }

    /**
     * A pixel width overrides the dp setting until setActionWidthDp is called; dp widths become
     * pixels by display density, so 80 dp at density 2.5 is 200 px.
     */
    fun setActionWidth(pix:Float) { actionWidthPx = pix.toInt(); actionWidthDp = -1f }
    fun setActionWidthDp(dp:Float) { actionWidthDp = dp; actionWidthPx = 0; updateDefaultWidth() }

    private fun updateDefaultWidth() {
        val view = recyclerView
        if (view != null && actionWidthDp >= 0) {
            actionWidthPx = (view.context.resources.displayMetrics.density * actionWidthDp).toInt()
        }
    }

    fun setActionProvider(provider: ActionProvider) {
        wProvider = WeakReference(provider)
    }

    /**
     * Skips rows whose view is no longer in this list. It also applies the row's translation from
     * its offset and records its bounds, which touch hit-testing relies on later.
     */
    private fun drawHolder(holder: Holder, c: Canvas, parent:RecyclerView) {
        val view = holder.item.itemView
        if (view.parent != parent) return

        holder.updateTranslate()

        holder.itemRect.set(view.left, view.top, view.right, view.bottom)
        // A negative offset reveals the right actions at the row's right edge. The strip is
        // min(total width, |offset|) wide, and buttons are spaced by strip width / count, capped
        // at one action width, so partly revealed buttons overlap. Example: two 80 px actions at
        // offset -100 give a 100 px strip with buttons at +0 and +50, each 80 wide and clipped to
        // the strip.
        if (holder.offset.x < 0) {
            val count = holder.rightActions.size.toFloat()
            val width = min(actionWidthPx * count, abs(holder.offset.x))
            holder.rect.set(holder.itemRect)
            holder.rect.left = holder.rect.right - width.toInt()
            tempRect.left = holder.rect.left.toFloat()
            tempRect.top = holder.rect.top.toFloat()
            tempRect.right = tempRect.left + actionWidthPx
            tempRect.bottom = tempRect.top + holder.rect.height()

            val offset = min(actionWidthPx.toFloat(), width / count)

            c.save().run { c.clipRect(holder.rect); try {
                holder.rightActions.forEach {
                    it.draw(c, tempRect)
                    tempRect.left += offset
                    tempRect.right += offset
                }
            }
            finally { c.restoreToCount(this) } }

        } else {
            // Zero or positive offsets use the mirrored layout: left actions start at the strip's
            // right edge and step leftwards.
            val count = holder.leftActions.size.toFloat()
            val width = min(actionWidthPx * count, abs(holder.offset.x))
            holder.rect.set(holder.itemRect)
            holder.rect.right = holder.rect.left + width.toInt()
            tempRect.right = holder.rect.right.toFloat()
            tempRect.top = holder.rect.top.toFloat()
            tempRect.left = tempRect.right - actionWidthPx
            tempRect.bottom = tempRect.top + holder.rect.height()

            val offset = min(actionWidthPx.toFloat(), width / count)

            c.save().run { c.clipRect(holder.rect); try {
                holder.leftActions.forEach {
                    it.draw(c, tempRect)
                    tempRect.left -= offset
                    tempRect.right -= offset
                }
            }
            finally { c.restoreToCount(this) } }

        }
    }
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawTouch = touchItem
        val drawActive = activeItem

        // The dragged row is drawn first, the active row only if it is a different one, and then
        // the animating rows not already drawn.
        drawTouch?.run { drawHolder(this, c, parent) }
        drawActive?.run { if(this != drawTouch) drawHolder(this, c, parent) }

        // keep redrawing while any item is still animating
        var bActive = false
        animateItems.forEach {
            bActive = bActive || it.isAnimating()
            if ((it != drawActive) && (it != drawTouch)) {
                drawHolder(it, c, parent)
            }
        }

        super.onDraw(c, parent, state)

        // The extra frame is needed because animator updates change only offset, and the row's
        // translation is applied only in drawHolder.
        if (bActive) parent.invalidate()
    }

    override fun onChildViewAttachedToWindow(view: View) {}
    /**
     * RecyclerView may reuse a detached row's view for another position, so any tracking for it is
     * dropped without animation.
     */
    override fun onChildViewDetachedFromWindow(view: View) {
        touchItem?.run { if (item.itemView == view) cancelTouch(true) }
        activeItem?.run { if (item.itemView == view) deactivateItem(this, true) }
        animateItems.toMutableList().forEach { if(it.item.itemView == view) deactivateItem(it, true) }
    }
}
