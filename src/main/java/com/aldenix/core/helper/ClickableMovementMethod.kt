/*
 * Movement method that makes ClickableSpan links in a TextView respond to touch without allowing
 * arbitrary text selection. A press on a link highlights its span through the selection, and a
 * release on it fires the link's onClick. Touches elsewhere clear the selection. instance returns
 * one shared object, created on first use.
 */
package com.aldenix.core.helper

import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import kotlin.jvm.JvmStatic

class ClickableMovementMethod : BaseMovementMethod() {

    override fun canSelectArbitrarily(): Boolean {
        return false
    }

    override fun initialize(widget: TextView, text: Spannable) {
        Selection.removeSelection(text)
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are shifted by padding and scroll into the text layout's space
            // before the character offset under the finger is looked up.
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            // When spans overlap, only the first one found at the offset is used.
            val links = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget)
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                }
                // Returning true consumes the event; other actions and touches off a link return
                // false.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        return false
    }

    companion object {
        private var sInstance: ClickableMovementMethod? = null

        @JvmStatic
        val instance: ClickableMovementMethod
            get() {
                var copy = sInstance
                if(copy==null) {
                    copy = ClickableMovementMethod()
                    sInstance = copy
                }
                return copy
            }
    }
}
