package com.aldenix.core.guide

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.aldenix.core.R

/**
 * Root of tooltip_layout: the title, body and action of a [Guide.TooltipParam], in that order.
 * The texts lean toward the highlighted views, where an arrow would point.
 */
class TooltipView : LinearLayout, Guide.TooltipSupportingView {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  /**
   * offset is the shift toward the target that the tooltip's margins could not take: along x for
   * TOP and BOTTOM, along y otherwise.
   */
  override fun applyTooltipAlignment(alignment: Guide.TooltipAlignment, offset: Int) {
    // The sign of offset picks the side the texts lean to: positive toward the bottom or right,
    // negative toward the top or left, zero centred.
    val vertical = if (offset > 0) Gravity.BOTTOM else if (offset < 0) Gravity.TOP else Gravity.CENTER_VERTICAL
    gravity = when (alignment) {
      Guide.TooltipAlignment.TOP, Guide.TooltipAlignment.BOTTOM ->
        if (offset > 0) Gravity.RIGHT else if (offset < 0) Gravity.LEFT else Gravity.CENTER_HORIZONTAL
      // GuideGroup resolves START and END to LEFT or RIGHT before calling this.
      Guide.TooltipAlignment.LEFT -> Gravity.RIGHT or vertical
      else -> Gravity.LEFT or vertical
    }
  }

  override fun applyTooltipParam(param: Guide.TooltipParam) {
    show(R.id.tooltip_title, param.title)
    show(R.id.tooltip_body, param.body)
    show(R.id.tooltip_action, param.action)
  }

  /**
   * The padding between the tooltip's edge and its texts, so a GREATER_TARGET tooltip's texts
   * span the target and an action aligned to a side lines up with them.
   */
  override fun getTooltipInset(): Int = paddingLeft

  private fun show(id: Int, text: String?) {
    // An id missing from the layout is skipped.
    findViewById<TextView>(id)?.apply {
      this.text = text
      // Only null hides the view; an empty string still shows it.
      visibility = if (text == null) View.GONE else View.VISIBLE
    }
  }
}
