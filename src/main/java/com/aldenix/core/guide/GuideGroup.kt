/*
 * Manages one highlight step of a guide overlay: it keeps weak references to the target views and
 * to the guide, caches the targets' bounds in the guide's coordinates, places a tooltip around
 * them with FrameLayout gravity and margins, and draws the targets onto the guide's canvas.
 * updatePosCache fills the per-view rects and their union `rect`; updateTooltip and draw read
 * those caches, so updatePosCache has to run first after any layout change. updateTooltip reports
 * through isStable whether its last pass left the tooltip's layout params unchanged. Builder
 * gathers the settings, and build() resolves ids through the guide, inflates the tooltip, converts
 * dp offsets to pixels and wires the tooltip click.
 */
package com.aldenix.core.guide

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.graphics.withTranslation
import androidx.core.view.ViewCompat
import java.lang.ref.WeakReference

/**
 * Guide handler
 */
class GuideGroup private constructor() {

    /**
     * Held weakly. Once the guide is collected, hide and updateTooltip do nothing, and
     * updatePosCache only clears `rect`.
     */
    private var guide: WeakReference<Guide> = WeakReference(null)

    /**
     * Written only by updateTooltip. It becomes true when the recomputed params match the
     * tooltip's current ones and false when new params had to be assigned. It starts out false.
     */
    internal var isStable: Boolean = false

    /**
     * Listener for receiving notification when GuideGroup enter or exits
     */
    open class GuideGroupListener {
        /**
         * Called when Guide failed to be created
         */
        open fun onGuideFailed() {}
        /**
         * Called right after Guide shows
         */
        open fun onGuideShow() {}
        /**
         * Called right before guide is hidden
         */
        open fun onGuideHidden() {}

        /**
         * Called when a view is clicked outside GuideGroup
         */
        open fun onGuideOutside() {}
    }

    /**
     * Copied from Builder.setListener by build().
     */
    internal var listener: GuideGroupListener? = null

    // views to be highlighted

    @Suppress("MemberVisibilityCanBePrivate")
    class ViewStore(view: View) {
        /**
         * Weak, so the group does not keep a target alive. Every loop below skips entries whose
         * view has been cleared.
         */
        val view: WeakReference<View> = WeakReference(view)
        /**
         * This view's drawing rect in guide coordinates, filled by updatePosCache. It is empty
         * when the view is GONE, and draw skips empty entries.
         */
        val rect = Rect()
    }

    /**
     * The views passed to onViews come first, then the views found for onIds, in argument order.
     */
    private var views: List<ViewStore> = emptyList()

    // tooltip

    internal var tooltip: View? = null
    /**
     * The three animations are copied from the Builder as given, and this class does not read
     * them.
     */
    internal var tooltipEnterAnimation: Animation? = null
    internal var tooltipExitAnimation: Animation? = null
    internal var tooltipAnimation: Animation? = null
    internal var tooltipAlignment = Guide.TooltipAlignment.TOP

    // action compositeRect, action is where tooltip is response for clicking action

    internal var actionAlignment = Guide.ActionAlignment.WINDOW_CENTER
    /**
     * Pixels; build() converts dp input using the display density.
     */
    internal var actionOffset = Point()

    // cache position of views

    internal val rect = Rect()
    /**
     * The tooltip's on-screen bounds in guide coordinates. It stays empty when there is no
     * tooltip, no guide, or an empty target union.
     */
    internal val tooltipRect = Rect()
    /**
     * updatePosCache seeds this with the target union. When the union is non-empty, updateTooltip
     * replaces it with the tooltip bounds stretched vertically over the targets.
     */
    internal val tooltipActionRect = Rect()

    /**
     * Pixels, already density-scaled by build(). In updateTooltip x shifts horizontally and y
     * shifts vertically, each added away from the target.
     */
    internal val tooltipOffset = Point(0, 0)
    internal var tooltipSizePolicy = Guide.TooltipSizePolicy.DEFAULT

    internal var tooltipOnClickListener: Guide.TooltipListener? = null
    /**
     * The click handler set up in build() uses the value captured at build time, so changing this
     * field afterwards does not change click behaviour.
     */
    internal var tooltipOnClickDismiss = true

    /**
     * Manually hide this group, hideGroup() will be called
     */
    fun hide() {
        // Delegates to the guide's hideGroup. If the guide has been collected, the call does
        // nothing.
        guide.get()?.hideGroup(this)
    }

    /**
     * True when at least one still-alive stored view is among the arguments (matched with
     * contains). With no arguments, or when every stored reference is cleared, it returns false.
     */
    fun checkViews(vararg view: View) = views.find { it.view.get()?.let(view::contains) == true } != null

    /**
     * Registers the same listener on every live target. Pass the same instance to
     * detachLayoutListener to remove it.
     */
    fun attachLayoutListener(layoutChangeListener: View.OnLayoutChangeListener) {
        views.forEach {
            it.view.get()?.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Views collected since attaching are skipped, so their registrations cannot be removed here.
     */
    fun detachLayoutListener(layoutChangeListener: View.OnLayoutChangeListener) {
        views.forEach {
            it.view.get()?.removeOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Recomputes each target's rect and their union. getDrawingRect gives the view's local bounds,
     * and offsetDescendantRectToMyCoords maps them into the guide, which requires the view to be a
     * descendant of the guide. Example: A at (10,20,110,70) and B at (50,100,150,140) give rect
     * (10,20,150,140).
     */
    internal fun updatePosCache() {
        rect.setEmpty()
        guide.get()?.let { g ->
            views.forEach {
                val view = it.view.get()
                if (view != null) {
                    // A GONE view is emptied, so it adds nothing to the union and draw skips it.
                    if (view.visibility == View.GONE) {
                        it.rect.setEmpty()
                    } else {
                        view.getDrawingRect(it.rect)
                        g.offsetDescendantRectToMyCoords(view, it.rect)

                        // The first visible view seeds the union. Later non-empty rects only widen
                        // it through compositeRect.
                        if (rect.isEmpty) {
                            rect.set(it.rect)
                        } else if (!it.rect.isEmpty) {
                            compositeRect(rect, it.rect)
                        }
                    }
                }
            }
            // The action area starts out as the bare union. It is left untouched if the guide is
            // gone.
            tooltipActionRect.set(rect)
        }
    }

    /**
     * calculate tooltip position
     */
    internal fun updateTooltip() {
        tooltipRect.setEmpty()
        guide.get()?.let { g ->
            val containerRect = g.getContainerRect()
            // Returns before touching visibility or params, leaving tooltipRect empty.
            val tooltip = tooltip ?: return

            val tooltipInset = when (tooltip) {
                is Guide.TooltipSupportingView -> tooltip.getTooltipInset()
                else -> 0
            }

            // The existing params object is mutated in place. That is why its values are copied
            // just below: the copies are the only way to tell afterwards whether anything changed.
            val params = (tooltip.layoutParams as? FrameLayout.LayoutParams)
                ?: FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            // These are the sizes from the last measure pass, so they are 0 before the tooltip has
            // been measured.
            var tooltipWidth = tooltip.measuredWidth
            var tooltipHeight = tooltip.measuredHeight
            // save current parameters for later comparison
            val newWidth = params.width
            val newHeight = params.height
            val newTopMargin = params.topMargin
            val newLeftMargin = params.leftMargin
            val newBottomMargin = params.bottomMargin
            val newRightMargin = params.rightMargin
            val newGravity = params.gravity

            var offsetParent = 0
            val tooltipAlignment = tooltipAlignment
            var finalAlignment = tooltipAlignment
            when (tooltipAlignment) {
                Guide.TooltipAlignment.TOP, Guide.TooltipAlignment.BOTTOM -> {

                    if (tooltipAlignment == Guide.TooltipAlignment.TOP) {
                        // bottomMargin = container height − rect.top − offset.y, which puts the
                        // tooltip's bottom edge at the target top. Example: height 1000, rect top
                        // 300, bottom 400, offset 0 gives 700.
                        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        params.topMargin = 0
                        params.bottomMargin = containerRect.height() - rect.bottom + rect.height() -
                                tooltipOffset.y
                    } else {
                        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        // rect.top + rect.height() equals rect.bottom, so the tooltip starts
                        // offset.y below the target.
                        params.topMargin = rect.top + rect.height() + tooltipOffset.y
                        params.bottomMargin = 0
                    }

                    params.rightMargin = 0
                    params.leftMargin = 0

                    // Example: a target width of 200 and an inset of 16 give 232. A measured width
                    // of 180 grows to 232, while a measured width of 300 falls back to
                    // WRAP_CONTENT. The result never exceeds the container width.
                    if (tooltipSizePolicy == Guide.TooltipSizePolicy.GREATER_TARGET) {
                        var newWidth = rect.width() + tooltipInset * 2
                        if (newWidth >= containerRect.width()) {
                            newWidth = containerRect.width()
                        }
                        // only expand, if expand > actual target view width
                        if (tooltipWidth <= newWidth) {
                            tooltipWidth = newWidth
                            params.width = newWidth
                        } else {
                            params.width = FrameLayout.LayoutParams.WRAP_CONTENT
                        }
                    }
                    // This is the slack on each side of a centred tooltip: container 1080 and
                    // tooltip 480 give 300. With no slack, the margins stay 0 and offsetParent
                    // stays 0.
                    val emptySpace = (containerRect.width() - tooltipWidth) / 2

                    if (emptySpace > 0) {
                        // if there's empty space to move tooltip
                        val tooltipOffsetHorizontal = rect.centerX() -
                                containerRect.centerX() + tooltipOffset.x
                        // The shift is capped at the slack, and offsetParent keeps the remainder.
                        // Example: target centre 900, container centre 540 and offset 0 give a
                        // shift of 360, so leftMargin is 300 and offsetParent is 60. A shift of
                        // −100 gives rightMargin 100 and offsetParent 0.
                        if (tooltipOffsetHorizontal > 0) {
                            params.leftMargin = tooltipOffsetHorizontal.coerceAtMost(emptySpace)
                            offsetParent = tooltipOffsetHorizontal - params.leftMargin
                        } else {
                            params.rightMargin = (-tooltipOffsetHorizontal).coerceAtMost(emptySpace)
                            offsetParent = tooltipOffsetHorizontal + params.rightMargin
                        }
                    }
                }
                Guide.TooltipAlignment.LEFT, Guide.TooltipAlignment.RIGHT,
                Guide.TooltipAlignment.START, Guide.TooltipAlignment.END -> {

                    // START and END resolve against the params' layout direction rather than the
                    // view's. LEFT and RIGHT pass through unchanged.
                    if (tooltipAlignment == Guide.TooltipAlignment.START) {
                        finalAlignment =
                            if (params.layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL) {
                                Guide.TooltipAlignment.RIGHT
                            } else {
                                Guide.TooltipAlignment.LEFT
                            }
                    } else if (tooltipAlignment == Guide.TooltipAlignment.END) {
                        finalAlignment =
                            if (params.layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL) {
                                Guide.TooltipAlignment.LEFT
                            } else {
                                Guide.TooltipAlignment.RIGHT
                            }
                    }

                    if (finalAlignment == Guide.TooltipAlignment.LEFT) {
                        params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                        params.leftMargin = 0
                        // rightMargin = container width − rect.left − offset.x, which puts the
                        // tooltip's right edge at the target's left edge.
                        params.rightMargin = containerRect.width() - rect.right + rect.width() -
                                tooltipOffset.x
                    } else {
                        params.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                        params.leftMargin = rect.left + rect.width() + tooltipOffset.x
                        params.rightMargin = 0
                    }

                    params.topMargin = 0
                    params.bottomMargin = 0

                    // This mirrors the width rule on the vertical axis: target height + 2×inset,
                    // capped at the container height, and applied only if the measured height is
                    // not larger.
                    if (tooltipSizePolicy == Guide.TooltipSizePolicy.GREATER_TARGET) {
                        var newHeight = rect.height() + tooltipInset * 2
                        if (newHeight >= containerRect.height()) {
                            newHeight = containerRect.height()
                        }
                        // only expand, if expand > actual target view height
                        if (tooltipHeight <= newHeight) {
                            tooltipHeight = newHeight
                            params.height = newHeight
                        } else {
                            params.height = FrameLayout.LayoutParams.WRAP_CONTENT
                        }
                    }
                    // The same slack-and-remainder logic as the horizontal case, using centreY and
                    // offset.y.
                    val emptySpace = (containerRect.height() - tooltipHeight) / 2

                    if (emptySpace > 0) {
                        // if there's empty space to move tooltip
                        val tooltipOffsetVertical =
                            rect.centerY() - containerRect.centerY() + tooltipOffset.y
                        if (tooltipOffsetVertical > 0) {
                            params.topMargin = tooltipOffsetVertical.coerceAtMost(emptySpace)
                            offsetParent = tooltipOffsetVertical - params.topMargin
                        } else {
                            params.bottomMargin = (-tooltipOffsetVertical).coerceAtMost(emptySpace)
                            offsetParent = tooltipOffsetVertical + params.bottomMargin
                        }
                    }
                }
            }
            (tooltip as? Guide.TooltipSupportingView)?.apply {
                // Receives the resolved side and the part of the shift the margins could not
                // absorb. The value is computed before the clamping below.
                applyTooltipAlignment(finalAlignment, offsetParent)
            }
            // Keeps every margin within 0…container size. For example, a negative bottomMargin
            // from a large offset becomes 0.
            params.leftMargin = params.leftMargin.coerceIn(0, containerRect.width())
            params.rightMargin = params.rightMargin.coerceIn(0, containerRect.width())
            params.bottomMargin = params.bottomMargin.coerceIn(0, containerRect.height())
            params.topMargin = params.topMargin.coerceIn(0, containerRect.height())
            // Assigning layoutParams triggers a new layout, so the params are reassigned only when
            // a value differs from the snapshot. Equality is reported through isStable.
            if (params.gravity == newGravity && params.topMargin == newTopMargin && params.leftMargin == newLeftMargin
                && params.bottomMargin == newBottomMargin && params.rightMargin == newRightMargin
                && params.width == newWidth && params.height == newHeight
            ) {
                isStable = true
            } else {
                tooltip.layoutParams = params
                isStable = false
            }

            // An empty union means every target is GONE or cleared, so the tooltip is hidden.
            if (rect.isEmpty) {
                tooltip.visibility = View.GONE
            } else {
                tooltip.visibility = View.VISIBLE
                // This reads the tooltip's last completed layout, not the params just written.
                tooltip.getDrawingRect(tooltipRect)
                g.offsetDescendantRectToMyCoords(tooltip, tooltipRect)

                tooltipActionRect.set(tooltipRect)
                // The tooltip's horizontal extent is kept and its top/bottom are widened to cover
                // the targets. Example: tooltip (100,50,500,250) and union (200,300,400,400) give
                // (100,50,500,400).
                compositeRect(tooltipActionRect, rect, composeHorizontal = false, composeVertical = true)
            }
        }
    }

    /**
     * Each live target with a cached non-empty rect is drawn with the canvas translated to that
     * rect's left/top, so the view renders at its position within the guide.
     */
    internal fun draw(canvas: Canvas) {
        views.forEach {
            val view = it.view.get() ?: return@forEach

            if (!it.rect.isEmpty) {
                val l = it.rect.left.toFloat()
                val t = it.rect.top.toFloat()

                canvas.withTranslation(l, t) {
                    view.draw(canvas)
                }
            }
        }
    }

    /**
     * A fluent builder in which every setter returns this. Offsets stay as floats until build()
     * converts them with the guide's density.
     */
    class Builder {

        private var views: List<View> = emptyList()
        /**
         * Ids are looked up in the guide only at build time.
         */
        private var ids: List<Int> = emptyList()

        private var tooltip: View? = null
        /**
         * tooltipLayout and tooltip exclude each other, and the last withTooltip call wins.
         */
        private var tooltipLayout: Int? = null
        private var tooltipParam: Guide.TooltipParam? = null

        private var tooltipAlignment = Guide.TooltipAlignment.TOP
        private var tooltipOffset = PointF(0f, 0f)
        private var tooltipOffsetInDp: Boolean = false
        private var tooltipEnterAnimation: Animation? = null
        private var tooltipExitAnimation: Animation? = null
        private var tooltipAnimation: Animation? = null
        private var tooltipSizePolicy = Guide.TooltipSizePolicy.DEFAULT
        private var tooltipOnClickListener: Guide.TooltipListener? = null
        private var tooltipOnClickDismiss = true

        private var actionAlignment = Guide.ActionAlignment.WINDOW_CENTER
        private var actionOffsetInDp: Boolean = false
        private var actionOffset = PointF(0f, 0f)

        private var listener: GuideGroupListener? = null

        fun setListener(groupListener: GuideGroupListener) : Builder {
            listener = groupListener
            return this
        }

        /**
         * Specify views to be highlighted, can be multiple views, all views will be highlighted
         */
        fun onIds(vararg id: Int): Builder {
            // Replaces earlier ids instead of appending to them. onViews behaves the same way.
            ids = id.asList()
            return this
        }

        /**
         * Specify views to be highlighted, can be multiple views, all views will be highlighted
         */
        fun onViews(vararg view: View): Builder {
            views = view.asList()
            return this
        }

        /**
         * Manually set tooltip view
         */
        fun withTooltip(view: View): Builder {
            tooltipLayout = null
            tooltip = view
            return this
        }

        /**
         * Specify tooltip layout, and its [Guide.TooltipParam]
         */
        @JvmOverloads
        fun withTooltip(@LayoutRes layout: Int, param: Guide.TooltipParam? = null): Builder {
            tooltipLayout = layout
            tooltip = null
            tooltipParam = param
            return this
        }

        fun tooltipListener(listener: Guide.TooltipListener?): Builder {
            tooltipOnClickListener = listener
            return this
        }

        fun tooltipOnClickDismiss(dismiss: Boolean): Builder {
            tooltipOnClickDismiss = dismiss
            return this
        }

        fun animateEnterTooltip(animation: Animation): Builder {
            tooltipEnterAnimation = animation
            return this
        }

        fun animateExitTooltip(animation: Animation): Builder {
            tooltipExitAnimation = animation
            return this
        }

        fun animateTooltip(animation: Animation): Builder {
            tooltipAnimation = animation
            return this
        }

        /**
         * Align tooltip against the compositeRect, by default [Guide.TooltipAlignment.TOP]
         * @see Guide.TooltipAlignment
         */
        fun alignTooltip(alignment: Guide.TooltipAlignment): Builder {
            tooltipAlignment = alignment
            return this
        }

        /**
         * Align action against the compositeRect, by default [Guide.ActionAlignment.WINDOW_CENTER]
         * @see Guide.ActionAlignment
         */
        fun alignAction(alignment: Guide.ActionAlignment): Builder {
            actionAlignment = alignment
            return this
        }

        /**
         * Offset the tooltip action to the given offset
         */
        fun offsetAction(offset: PointF): Builder {
            // PointF.set copies the coordinates, so later changes to the argument have no effect.
            actionOffset.set(offset)
            actionOffsetInDp = false
            return this
        }

        /**
         * Offset the tooltip action to the given offset
         */
        fun offsetAction(x: Float, y: Float): Builder {
            actionOffset.set(x, y)
            actionOffsetInDp = false
            return this
        }

        /**
         * Offset the tooltip action to the given offset, in dp
         */
        fun offsetActionDp(x: Float, y: Float): Builder {
            actionOffset.set(x, y)
            actionOffsetInDp = true
            return this
        }

        /**
         * Tooltip size policy
         */
        fun sizePolicy(policy: Guide.TooltipSizePolicy): Builder {
            tooltipSizePolicy = policy
            return this
        }

        /**
         * Offset the tooltip to the given offset
         */
        fun offsetTooltip(offset: PointF): Builder {
            tooltipOffset.set(offset)
            tooltipOffsetInDp = false
            return this
        }

        /**
         * Offset the tooltip to the given offset
         */
        fun offsetTooltip(x: Float, y: Float): Builder {
            tooltipOffset.set(x, y)
            tooltipOffsetInDp = false
            return this
        }

        /**
         * Offset the tooltip to the given offset, in dp
         */
        fun offsetTooltipDp(x: Float, y: Float): Builder {
            tooltipOffset.set(x, y)
            tooltipOffsetInDp = true
            return this
        }

        /**
         * The same Builder can build several groups, but the tooltip view passed to
         * withTooltip(view) would then be shared by those groups.
         */
        fun build(guide: Guide): GuideGroup {
            val group = GuideGroup()
            // Example: 8dp at density 2.75 becomes 22px. Conversion truncates, so 5dp becomes 13
            // rather than 13.75.
            val density = guide.context.resources.displayMetrics.density
            group.guide = WeakReference(guide)

            val viewStores = views.map { ViewStore(it) }
            val extraViews = ArrayList<View>()
            ids.forEach { id ->
                guide.findViewById<View>(id)?.let {
                    extraViews.add(it)
                }
            }
            group.views = viewStores + extraViews.map { ViewStore(it) }

            group.tooltip = tooltip
            if (tooltipLayout != null) {
                // The inflated layout replaces any view from withTooltip; it is inflated against
                // the guide for layout params but not attached.
                group.tooltip = LayoutInflater.from(guide.context).inflate(tooltipLayout!!, guide, false)
                (group.tooltip as? Guide.TooltipSupportingView)?.apply {
                    // tooltipParam is applied only to an inflated layout that implements
                    // TooltipSupportingView.
                    tooltipParam?.let { applyTooltipParam(it) }
                }
            }

            // The click handler reaches the group only through this weak reference, so the tooltip
            // view does not keep the group reachable. After collection, clicks do nothing.
            val reference = WeakReference(group)

            group.tooltipOnClickListener = tooltipOnClickListener
            group.tooltipOnClickDismiss = tooltipOnClickDismiss

            // Captured as a local, so the handler runs the user listener first and then hides only
            // if dismissal was enabled at build time.
            val needToDismiss = tooltipOnClickDismiss
            group.tooltip?.setOnClickListener {
                reference.get()?.let { group2 ->
                    group2.tooltipOnClickListener?.onClick(group2)
                    if (needToDismiss) {
                        group2.hide()
                    }
                }
            }

            group.tooltipAlignment = tooltipAlignment
            if (tooltipOffsetInDp) {
                // This is indexed-assignment syntax that calls Point.set(x, y), not an array
                // write.
                group.tooltipOffset[(tooltipOffset.x * density).toInt()] = (tooltipOffset.y * density).toInt()
            } else {
                group.tooltipOffset[tooltipOffset.x.toInt()] = tooltipOffset.y.toInt()
            }

            group.actionAlignment = actionAlignment
            if (actionOffsetInDp) {
                group.actionOffset[(actionOffset.x * density).toInt()] = (actionOffset.y * density).toInt()
            } else {
                group.actionOffset[actionOffset.x.toInt()] = actionOffset.y.toInt()
            }

            group.listener = listener
            group.tooltipSizePolicy = tooltipSizePolicy

            group.tooltipAnimation = tooltipAnimation
            group.tooltipEnterAnimation = tooltipEnterAnimation
            group.tooltipExitAnimation = tooltipExitAnimation

            return group
        }
    }

    /**
     * Static helper that grows a rect in place to include another.
     */
    companion object {
        /**
         * Calculate the widest compositeRect of two rectangles
         */

        private fun compositeRect(rect: Rect, other: Rect, composeHorizontal: Boolean = true, composeVertical: Boolean = true) {
            // Each edge moves only outward, and only on the enabled axes. Example: rect
            // (10,10,50,50) with other (0,20,80,40) and only the horizontal axis enabled becomes
            // (0,10,80,50).
            if (composeHorizontal && other.left < rect.left) {
                rect.left = other.left
            }

            if (composeHorizontal && other.right > rect.right) {
                rect.right = other.right
            }

            if (composeVertical && other.top < rect.top) {
                rect.top = other.top
            }

            if (composeVertical && other.bottom > rect.bottom) {
                rect.bottom = other.bottom
            }
        }
    }
}
