/*
 * Movement method for TextView that runs ClickableSpan clicks when the finger lifts. For spans
 * implementing LongClickable, it also posts a long click on the main thread once the finger has
 * stayed down for LONG_CLICK_TIME (750 ms). On down it highlights the touched span through the
 * text selection; on up it drops the pending long click and calls onClick, unless the span's
 * cancelsLastClick returns true. A single handler holds the pending callback, so an up, a cancel,
 * or a down or up away from any link clears it.
 */
package com.aldenix.core.helper

import android.os.Handler
import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class LongClickableMovementMethod : BaseMovementMethod() {

	companion object {
		const val LONG_CLICK_TIME = 750L

		/**
		 * Created on first read of instance and reused afterwards.
		 */
		private var sInstance: LongClickableMovementMethod? = null

		@JvmStatic
		val instance: LongClickableMovementMethod
			get() {
				if (sInstance == null)
					sInstance = LongClickableMovementMethod()

				return sInstance!!
			}
	}

	private val handler = Handler(Looper.getMainLooper())

	override fun canSelectArbitrarily(): Boolean {
		return false
	}

	override fun initialize(widget: TextView, text: Spannable) {
		Selection.removeSelection(text)
	}

	override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
		val action = event.actionMasked

		// Only down and up matter; moves fall through and cancels only drop any pending long
		// click, and both return false.
		if (action == MotionEvent.ACTION_CANCEL)
			// Passing null removes every callback pending on this handler, not just one span's.
			handler.removeCallbacksAndMessages(null)

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			var x = event.x.toInt()
			var y = event.y.toInt()

			// Maps the touch into layout coordinates: subtract padding, then add scroll. For
			// example, x 50 with left padding 16 and scrollX 0 gives 34.
			x -= widget.totalPaddingLeft
			y -= widget.totalPaddingTop

			x += widget.scrollX
			y += widget.scrollY

			val layout = widget.layout
			val line = layout.getLineForVertical(y)
			val off = layout.getOffsetForHorizontal(line, x.toFloat())

			val links = buffer.getSpans(off, off, ClickableSpan::class.java)

			if (links.isNotEmpty()) {
				val link = links[0]

				if (action == MotionEvent.ACTION_UP) {
					handler.removeCallbacksAndMessages(null)

					if (link is LongClickable) {
						// A true result suppresses the ordinary click for this lift.
						if (!link.cancelsLastClick())
							link.onClick(widget)
					} else {
						link.onClick(widget)
					}
				} else {
					Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link))

					if (link is LongClickable)
						// Fires after the delay unless the finger lifts or the gesture is
						// cancelled first.
						handler.postDelayed({
							link.onLongClick(widget)
						}, LONG_CLICK_TIME)
				}
				return true
			} else {
				handler.removeCallbacksAndMessages(null)
				Selection.removeSelection(buffer)
			}
		}

		return false
	}

	interface LongClickable {
		fun onLongClick(widget: TextView)
		fun cancelsLastClick(): Boolean
	}
}
