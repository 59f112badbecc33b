/*
 * Renders a string into a bound TextView, styled and made tappable from SpanInfo entries supplied
 * by an ObjectDetector. Spans may replace a range of text, attach a clickable object and add extra
 * span objects. When readMoreLimit is positive and the text is not expanded, it is shortened
 * through StringUtils.ellipsize and a tappable "read more" suffix is appended that calls expand().
 * The TextView and detector are held only weakly, so bindTo and setDetector must come before
 * setText. The enabled flag blocks setText and update.
 */
package com.aldenix.core.helper.tagging

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.aldenix.core.R
import com.aldenix.core.config.Limits
import com.aldenix.core.helper.LongClickableMovementMethod
import com.aldenix.core.helper.StringUtils
import java.lang.ref.WeakReference

/**
 * When visibilityControl is true, rendering hides the view if the result is blank. A readMoreLimit
 * of zero or less turns shortening off.
 */
open class TextController @JvmOverloads constructor(private val visibilityControl: Boolean = false, var readMoreLimit: Int = Limits.READMORE_LIMIT) {

    constructor(limit: Int) : this(false, limit)

    private var wTextView = WeakReference<TextView?>(null)
    private var wDetector = WeakReference<ObjectDetector?>(null)
    private var text: String? = null
    private var expanded = false
    private var enabled = true

    /**
     * The controller is stored in the view's tag, so code holding only the view can reach it.
     */
    fun bindTo(textView: TextView?) {
        wTextView = WeakReference(textView)
        if (textView?.tag !== this) {
            textView?.tag = this
        }
    }

    /**
     * expand and collapse re-render through update, so while disabled they change the flag but
     * draw nothing.
     */
    fun expand() {
        expanded = true
        update()
    }

    fun collapse() {
        expanded = false
        update()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setDetector(detector: ObjectDetector) {
        wDetector = WeakReference(detector)
    }

    fun getText() = text ?: ""

    /**
     * Text equal to the stored text is ignored; update() bypasses this check to re-render, for
     * example after the detector's spans change.
     */
    fun setText(text: String?) {
        if (!enabled) return
        setText(text, false)
    }

    fun update() {
        if (!enabled) return
        setText(text, true)
    }

    open fun getReadMoreText(context: Context): String {
        return "\n" + context.getString(R.string.read_more)
    }

    open fun applyReadMoreSpan(
        context: Context,
        spannableString: SpannableString,
        start: Int,
        end: Int
    ) {
        spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun setText(text: String?, force: Boolean) {
        // With no live TextView the new text is not even stored, so a later update renders the old
        // text.
        val textView = wTextView.get() ?: return
        val origin = text ?: ""
        if (!force && this.text == origin) return
        this.text = origin

        // The returned SpanInfo objects have their indices rewritten in place below, so a detector
        // that keeps them will see shifted or -1 values.
        val spans = wDetector.get()?.onTextControllerGetSpans(this) ?: emptyList()
        var replaced = origin
        // Apply replacements and shift the ranges of later spans; spans overlapping a replaced range are dropped
        for (i in spans.indices) {
            val spanInfo = spans[i]
            val replacement = spanInfo.replacement ?: continue
            if (spanInfo.startIndex < 0) continue
            // Example: replacing range 4..9 (5 chars) with a 2-char string gives diff -3, and a
            // span at 12..15 moves to 9..12.
            val diff = replacement.length - (spanInfo.endIndex - spanInfo.startIndex)
            replaced = replaced.replaceRange(spanInfo.startIndex, spanInfo.endIndex, replacement)
            for (j in spans.indices) {
                val item = spans[j]
                if (i != j && item.startIndex >= spanInfo.startIndex) {
                    // A span starting exactly at the replaced range's end, or inside it, is marked
                    // -1 and dropped. Spans starting before the replaced range are left unshifted.
                    if (item.startIndex > spanInfo.endIndex) {
                        item.startIndex += diff
                        item.endIndex += diff
                    } else {
                        item.startIndex = -1
                        item.endIndex = -1
                    }
                }
            }
            // Afterwards the replaced span covers exactly its replacement text.
            spanInfo.endIndex += diff
        }

        // The spans capture only a weak reference, so text held by the TextView does not keep the
        // controller alive.
        val wController = WeakReference(this)
        val ellipsized =
            if (readMoreLimit > 0 && !expanded) {
                // A null result from ellipsize yields an empty string.
                StringUtils.ellipsize(replaced, readMoreLimit) ?: ""
            } else {
                replaced
            }
        // The comparison is by identity, so the suffix is added whenever ellipsize returns a
        // different String instance.
        val ssb = if ((ellipsized !== replaced) && !expanded) {
            val readMoreText = getReadMoreText(textView.context)
            SpannableString(ellipsized + readMoreText).apply {
                setSpan(
                    object : ClickableSpan(), LongClickableMovementMethod.LongClickable {
                        private var click: Boolean = false
                        override fun onClick(view: View) {
                            wController.get()?.expand()
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            val controller = wController.get() ?: return
                            ds.isUnderlineText = false
                            controller.wTextView.get()?.let { ds.color = it.currentTextColor }
                        }

                        override fun onLongClick(widget: TextView) {
                            val controller = wController.get() ?: return
                            // Long-pressing "read more" reports a null object to the detector.
                            controller.wDetector.get()?.onTextControllerObjectLongClick(controller, null)
                            click = true
                        }

                        // Returns true once after a long click, then resets, so the next query
                        // returns false.
                        override fun cancelsLastClick(): Boolean {
                            val temp = click
                            click = false
                            return temp
                        }
                    },
                    ellipsized.length,
                    ellipsized.length + readMoreText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                applyReadMoreSpan(textView.context, this, ellipsized.length,
                    ellipsized.length + readMoreText.length)
            }
        } else {
            SpannableString(replaced)
        }

        // Object spans are clipped to the visible text, never reaching into the "read more" suffix
        val total = ellipsized.length
        // Example: with visible length 40, a span at 30..50 is clipped to 30..40, and one starting
        // at 45 is skipped.
        spans.forEach { spanInfo ->
            if (spanInfo.startIndex < 0) return@forEach
            val endIndex = if (spanInfo.endIndex > total) total else spanInfo.endIndex
            if (spanInfo.startIndex >= endIndex) return@forEach
            (spanInfo.obj)?.let { objectForTag ->
                val span = object : ClickableSpan(), LongClickableMovementMethod.LongClickable {
                    private var click = false
                    override fun onClick(view: View) {
                        val controller = wController.get() ?: return
                        controller.wDetector.get()
                            ?.onTextControllerObjectSelected(controller, objectForTag)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        val controller = wController.get() ?: return
                        ds.isUnderlineText = false
                        controller.wTextView.get()?.let { ds.color = it.currentTextColor }
                    }

                    override fun onLongClick(widget: TextView) {
                        val controller = wController.get() ?: return
                        controller.wDetector.get()
                            ?.onTextControllerObjectLongClick(controller, objectForTag)
                        click = true
                    }

                    override fun cancelsLastClick(): Boolean {
                        val temp = click
                        click = false
                        return temp
                    }
                }
                // Inclusive flags let the span grow if text is inserted at either edge.
                ssb.setSpan(span, spanInfo.startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            spanInfo.spans.forEach { span ->
                ssb.setSpan(span, spanInfo.startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        // Blank means empty or whitespace only.
        if (visibilityControl) {
            if (ssb.isBlank()) {
                textView.visibility = View.GONE
            } else {
                textView.visibility = View.VISIBLE
            }
        }
        textView.text = ssb
        textView.movementMethod = LongClickableMovementMethod.instance
        // Both flags are cleared after the movement method is assigned, because assigning it can
        // turn them on.
        textView.isClickable = false
        textView.isLongClickable = false
    }

    /**
     * The indices form a half-open range into the text before replacement, and -1 marks a dropped
     * span. A non-null obj gets a clickable span, and each entry in spans is attached as-is over
     * the same range.
     */
    data class SpanInfo(
        val obj: Any?,
        val spans: List<Any>,
        var startIndex: Int,
        var endIndex: Int,
        val replacement: String? = null
    )

    /**
     * Supplies the spans for each render and receives taps. Long clicks pass null when they come
     * from the "read more" suffix.
     */
    interface ObjectDetector {
        fun onTextControllerGetSpans(controller: TextController): List<SpanInfo>
        fun onTextControllerObjectSelected(controller: TextController, obj: Any)
        fun onTextControllerObjectLongClick(controller: TextController, obj: Any?)
    }
}
