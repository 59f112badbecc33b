/*
 * Describes navigation to the forum category selection screen, adding the create/edit flow and a
 * flag for using the feed's category to the base stream arguments. The flag defaults to false, and
 * @JvmOverloads exposes the two-argument constructor to Java callers.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import androidx.annotation.IdRes

import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

class ActionToForumCategory @JvmOverloads constructor(
    chat: StreamBase,
    val flow: CreateEditFlow,
    val useFeedCategory: Boolean = false
) : BaseStreamAction(chat) {

    override fun getArguments(): Bundle? {

        // If the base returns null, nothing is added and null is returned, so the receiver finds
        // neither key.
        return super.getArguments()?.apply {
            flow.pack(this, KEY_FLOW)
            putBoolean(KEY_FEED_CATEGORY, useFeedCategory)
        }
    }

    @IdRes
    override fun getAction(): Int = R.id.action_to_createForumSelectCategoreyFragment

    companion object {

        private const val KEY_FLOW = "KEY_FLOW"
        private const val KEY_FEED_CATEGORY = "KEY_FEED_CATEGORY"

        @JvmStatic
        fun getFlow(b: Bundle?) = CreateEditFlow.unpack(b, KEY_FLOW)

        @JvmStatic
        fun isUseFeedCategory(b: Bundle?) = b?.getBoolean(KEY_FEED_CATEGORY, false) ?: false
    }

}
