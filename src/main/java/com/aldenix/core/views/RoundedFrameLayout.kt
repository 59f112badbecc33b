package com.aldenix.core.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * RoundedFrameLayout allows the views inside the RoundedFrameLayout to be rounded.
 */
open class RoundedFrameLayout : FrameLayout, RoundedLayoutBase {
	/**
	 * Stroke starts white with zero width. XML attributes or setters replace these values during
	 * init.
	 */
	override var pStrokeColor: Int = Color.WHITE
	override var pStrokeWidth: Float = 0f
	override var pCornerInset: Float = 0f
	override var pCornerRadius: Float = 0f
	/**
	 * Rounding is on unless the XML turns it off, though the radius starts at 0.
	 */
	override var pRoundEnabled: Boolean = true
	/**
	 * The mode and outline values are handed to the rounder through the shared interface.
	 */
	override var pRoundMode: CanvasRounder.Mode = CanvasRounder.Mode.DEFAULT
	override var pOutlineDx: Int = 0
	override var pOutlineDy: Int = 0
	override var pOutlineAlpha: Float = 1f

	/**
	 * The rounder gets this view's size in onSizeChanged, so each view needs its own instance.
	 */
	override var canvasRounder: CanvasRounder = CanvasRounder()
	override var initializedRounded: Boolean = false

	/**
	 * Every constructor runs init after super, so the backing-field defaults below are already
	 * assigned when the XML attributes override them.
	 */
	constructor(context: Context) : super(context) { this.init(context, null, 0) }
	constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) { this.init(context, attributeSet, 0) }
	constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) { init(context, attributeSet, defStyle) }

	/**
	 * A redraw is enough for stroke changes; outline changes are handled by the interface.
	 */
	override fun invalidateRound() { this.invalidate() }

	// Inform the canvas rounder that the size of the view has changed.
	override fun onSizeChanged(currentWidth: Int, currentHeight: Int, oldWidth: Int, oldheight: Int) {
		// The base class handles the size change first. Only then is the new size passed to the
		// rounder.
		super.onSizeChanged(currentWidth, currentHeight, oldWidth, oldheight)
		// The rounder needs the current size before any draw so its clip matches the new bounds.
		canvasRounder.updateSize(currentWidth, currentHeight)
	}

	// Inform the canvas rounder that the inner content is being drawn.
	override fun draw(canvas: Canvas) {
		// Passing true marks the view's own content pass, while dispatchDraw passes false for the
		// children.
		canvasRounder.round(canvas, true) { super.draw(canvas) }
	}

	// Inform the canvas rounder that the child views are being drawn.
	override fun dispatchDraw(canvas: Canvas) {
		// Children are drawn through the rounder too, so they are clipped along with the view's
		// own content.
		canvasRounder.round(canvas, false) { super.dispatchDraw(canvas) }
	}
}
