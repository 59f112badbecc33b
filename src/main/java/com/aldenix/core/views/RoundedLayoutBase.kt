/*
 * Gives a view shared rounding and outline properties: each public setter stores its value in a
 * p-prefixed backing field, copies it to canvasRounder and, once initializedRounded is true, calls
 * invalidateRound and, for shape changes, refreshes the outline. init reads the XML attributes
 * through those same setters, so no redraw happens while it runs. It then marks the view
 * initialized and installs an outline provider built by canvasRounder.
 */
package com.aldenix.core.views

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.aldenix.core.R

/**
 * The interface that all views that support the cornerRadius property
 * should implement.
 */
interface RoundedLayoutBase {
	var canvasRounder: CanvasRounder


	/**
	 * Raw storage read by the getters; writing these directly skips canvasRounder and every
	 * invalidation.
	 */
	var pStrokeColor: Int
	var pStrokeWidth: Float
	var pCornerInset: Float
	var pCornerRadius: Float
	var pRoundEnabled: Boolean
	var pRoundMode: CanvasRounder.Mode
	var pOutlineDx: Int
	var pOutlineDy: Int
	var pOutlineAlpha: Float

	var strokeColor: Int
		get() = pStrokeColor
		set(value) {
			pStrokeColor = value
			canvasRounder.cornerStrokeColor = value
			if (initializedRounded) {
				invalidateRound()
			}
		}
	var strokeWidth: Float
		get() = pStrokeWidth
		set(value) {
			pStrokeWidth = value
			canvasRounder.cornerStrokeWidth = value
			if (initializedRounded) {
				invalidateRound()
			}
		}
	var cornerInset: Float
		get() = pCornerInset
		set(value) {
			pCornerInset = value
			canvasRounder.cornerInset = value
			if (initializedRounded) {
				// Inset, radius, enable and mode change the shape, so the view outline is
				// refreshed along with the drawing, unlike stroke color and width.
				invalidateRound()
				invalidateOutlinePrivate()
			}
		}
	var cornerRadius: Float
		get() = pCornerRadius
		set(value) {
			pCornerRadius = value
			canvasRounder.cornerRadius = value
			if (initializedRounded) {
				invalidateRound()
				invalidateOutlinePrivate()
			}
		}
	var roundEnabled: Boolean
		get() = pRoundEnabled
		set(value) {
			pRoundEnabled = value
			canvasRounder.enabled = value
			if (initializedRounded) {
				invalidateRound()
				invalidateOutlinePrivate()
			}
		}

	var roundMode: CanvasRounder.Mode
		get() = pRoundMode
		set(value) {
			pRoundMode = value
			canvasRounder.mode = value
			if (initializedRounded) {
				invalidateRound()
				invalidateOutlinePrivate()
			}
		}

	var outlineDx: Int
		get() = pOutlineDx
		set(value) {
			pOutlineDx = value
			// Before init finishes no provider exists yet, so the value waits in the backing field
			// until setOutlinePrivate copies it.
			if (!initializedRounded) {
				return
			}
			if (Build.VERSION.SDK_INT >= 21) {
				// Null when the view holds a provider of another type; the value is then only
				// stored, but the outline is still invalidated.
				run { this.outlineProvider }?.outlineDx = value
				invalidateOutlinePrivate()
			}
		}

	var outlineDy: Int
		get() = pOutlineDy
		set(value) {
			pOutlineDy = value
			if (!initializedRounded) {
				return
			}
			if (Build.VERSION.SDK_INT >= 21) {
				run { this.outlineProvider }?.outlineDy = value
				invalidateOutlinePrivate()
			}
		}

	var outlineAlpha: Float
		get() = pOutlineAlpha
		set(value) {
			pOutlineAlpha = value
			if (!initializedRounded) {
				return
			}
			if (Build.VERSION.SDK_INT >= 21) {
				run { this.outlineProvider }?.outlineAlpha = value
				invalidateOutlinePrivate()
			}
		}

	/**
	 * False until init completes, which keeps every setter from invalidating a view still being
	 * set up.
	 */
	var initializedRounded: Boolean

	/**
	 * Initialize the round corner attributes if they are
	 * included in the XML definition for the view.
	 */
	fun init(context: Context, attributeSet: AttributeSet?, defStyle: Int) {
		// Each attribute is read by index into the RoundedLayout styleable and falls back to the
		// current backing value when absent.
		val attrs: TypedArray = context.obtainStyledAttributes(
				attributeSet,
				R.styleable.RoundedLayout,
				defStyle, 0
		)
		try {
			strokeColor = attrs.getColor(7, pStrokeColor)
			strokeWidth = attrs.getDimension(8, pStrokeWidth)
			cornerRadius = attrs.getDimension(6, pCornerRadius)
			cornerInset = attrs.getDimension(1, pCornerInset)
			roundEnabled = attrs.getBoolean(0, pRoundEnabled)
			// Any value other than 1 or 2, including 0 for a missing attribute, selects DEFAULT.
			val roundMode = attrs.getInt(2, 0)
			this.roundMode = when (roundMode) {
				1 -> {
					CanvasRounder.Mode.OVAL
				}
				2 -> {
					CanvasRounder.Mode.BAR
				}
				else -> {
					CanvasRounder.Mode.DEFAULT
				}
			}
			// The dimension is truncated toward zero, so 3.7px becomes 3.
			outlineDx = attrs.getDimension(4, outlineDx.toFloat()).toInt()
			outlineDy = attrs.getDimension(5, pOutlineDy.toFloat()).toInt()
			outlineAlpha = attrs.getFloat(3, outlineAlpha)
		} catch (e: Exception) {
			// A failed read keeps the values set so far, later attributes keep their defaults, and
			// the view still becomes initialized.
			e.printStackTrace()
		} finally {
			attrs.recycle()
		}
		initializedRounded = true
		// This runs after the flag is set, so the provider picks up the final dx, dy and alpha
		// values.
		setOutlinePrivate()
	}

	fun invalidateRound()

	private fun setOutlinePrivate() {
		if (this !is View) {
			return
		}
		val view: View = this as View
		// Outline providers need API 21; below it the outline properties are only stored.
		if (Build.VERSION.SDK_INT >= 21) {
			val outlineProvider: CanvasRounder.OutlineProvider = canvasRounder.createOutlineProvider()
			outlineProvider.outlineDx = pOutlineDx
			outlineProvider.outlineDy = pOutlineDy
			outlineProvider.outlineAlpha = pOutlineAlpha
			view.outlineProvider = outlineProvider as ViewOutlineProvider
		}
	}

	private fun invalidateOutlinePrivate() {
		if (this !is View) {
			return
		}
		val view: View = this as View
		if (Build.VERSION.SDK_INT >= 21) {
			view.invalidateOutline()
		}
	}

	private val outlineProvider: CanvasRounder.OutlineProvider?
		get() {
			if (this !is View) {
				return null
			}
			val view: View = this as View
			return if (view.outlineProvider is CanvasRounder.OutlineProvider) {
				view.outlineProvider as CanvasRounder.OutlineProvider
			} else {
				null
			}
		}

}
