/*
 * Navigation action from a feed to its category settings screen. It adds the Parceler-wrapped
 * category to the base stream arguments.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import org.parceler.Parcels

class ActionToCategorySettings(val category: Category, feed: Feed): BaseStreamAction(feed) {
    @IdRes
    override fun getAction(): Int = R.id.action_to_CategorySettingFragment

    /**
     * A fresh Bundle replaces a null base result, so the returned bundle always holds the category
     * that getCategory unwraps.
     */
    override fun getArguments(): Bundle = (super.getArguments() ?: Bundle()).apply {
        putParcelable(KEY_CATEGORY, Parcels.wrap(this@ActionToCategorySettings.category))
    }

    companion object {
        private const val KEY_CATEGORY = "KEY_CATEGORY"

        @JvmStatic
        fun getCategory(b: Bundle?): Category? = b?.getParcelable<Parcelable>(KEY_CATEGORY).let { Parcels.unwrap<Category>(it) }
    }
}
