/*
 * Base for a single navigation-graph move. A subclass supplies the action id and may add
 * arguments, extras and options, and perform() fires the move on a NavController. Before
 * navigating, perform() copies the extra-args bundle into the arguments. It also parks any weak
 * args in a process-wide map under a fresh random key. The destination reads both back through the
 * companion getters, and can read weak args only once.
 */
package com.aldenix.core.ui.navigation

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs
import java.util.UUID

abstract class NavigationAction {

	companion object {
		private const val NAVIGATION_EXTRA_ARGS_KEY = "NAVIGATION_EXTRA_ARGS_KEY"
		private const val NAVIGATION_WEAK_ARGS_KEY = "NAVIGATION_WEAK_ARGS_KEY"
		// Weak args stay in memory only; the navigation arguments carry just a key, removed on first read
		private val weakArgsStore = HashMap<String, Bundle>()
		private val EMPTY_EXTRA_ARGS = ActionExtraArgs(null)

		@JvmStatic
		fun getExtraArgs(args: Bundle?): ActionExtraArgs {
			// Falls back to the shared empty instance when args is null or holds no extras bundle,
			// so callers never get null.
			return if (args != null) with(args.getBundle(NAVIGATION_EXTRA_ARGS_KEY)) { if (this != null) ActionExtraArgs(this) else null } ?: EMPTY_EXTRA_ARGS
			else EMPTY_EXTRA_ARGS
		}

		@JvmStatic
		fun getWeakArgs(args: Bundle?): Bundle? {
			// Because remove() is used, this read works once: a second call with the same args
			// returns null.
			return if (args != null) args.getString(NAVIGATION_WEAK_ARGS_KEY)?.let { key -> weakArgsStore.remove(key) } else null
		}
	}

	@IdRes
	abstract fun getAction(): Int

	@CallSuper
	open fun getArguments(): Bundle? = null

	@get:CallSuper
	open val navExtras: Navigator.Extras?
		get() = null

    private var extraArgs: ActionExtraArgs = EMPTY_EXTRA_ARGS
    protected var weakArgs: Bundle = Bundle()

    fun extraArgs(extraArgs: ActionExtraArgs?) = apply { this.extraArgs = extraArgs ?: EMPTY_EXTRA_ARGS }

	open fun getNavOptions(original: NavOptions?): NavOptions? = null

	fun perform(navController: NavController?) {
		var args = getArguments()
		if (extraArgs.bundle != null)
			(args ?: Bundle()).apply {
				putBundle(NAVIGATION_EXTRA_ARGS_KEY, extraArgs.bundle)
				args = this
			}
		if (!weakArgs.isEmpty)
			(args ?: Bundle()).apply {
				val key = UUID.randomUUID().toString()
				putString(NAVIGATION_WEAK_ARGS_KEY, key)
				weakArgsStore[key] = weakArgs
				args = this
			}
		// The current destination's options for this action are passed to getNavOptions, so
		// overrides can reuse its animations.
		val navOptions = navController?.currentDestination?.getAction(getAction())?.navOptions
		navController?.navigate(getAction(), args, getNavOptions(navOptions), navExtras)
	}

	override fun toString(): String = "${this.javaClass.canonicalName}, action: ${getAction()}, args:${getArguments()}, weakargs: $weakArgs"
}
