/*
 * Tooltip click provider that returns null, meaning no listener, for any tag.
 */
package com.aldenix.core.fragment.podcast

import com.aldenix.core.guide.Guide
import com.aldenix.core.ui.guide.GuideManager

class PrepareGuideTooltipClickProvider : GuideManager.TooltipClickProvider {
    override fun getClickListener(tag: String): Guide.TooltipListener? =
        null

}
