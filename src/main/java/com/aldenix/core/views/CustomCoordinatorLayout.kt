package com.aldenix.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * A CoordinatorLayout whose nested scrolling can be switched off, so its behaviours (an app bar
 * that collapses, for example) stay put while the content scrolls.
 */
class CustomCoordinatorLayout : CoordinatorLayout {
    var passScrolling = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Returning false declines the nested scroll, so no behaviour receives its scroll events while
     * passScrolling is off.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        return passScrolling && super.onStartNestedScroll(child, target, axes, type)
    }

    /**
     * The older overload is overridden too, because children that use the legacy nested-scroll API
     * call this one.
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return passScrolling && super.onStartNestedScroll(child, target, nestedScrollAxes)
    }
}
