/*
 * Main-screen navigation action that can carry a Hint in weakArgs as its ordinal. The destination
 * decodes it with getHint on the weak-args bundle, where a missing key yields null.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

open class ActionGoMain : NavigationAction() {

	companion object {
		private const val KEY_HINT = "KEY_HINT"

		@JvmStatic
		fun getHint(args: Bundle?) = args?.getInt(KEY_HINT, -1)?.takeIf { it >= 0 }?.let { Hint.values()[it] }
	}

	fun hint(hint: Hint?) = apply { hint?.let { weakArgs.putInt(KEY_HINT, it.ordinal) } ?: weakArgs.remove(KEY_HINT) }

	override fun getAction(): Int = R.id.action_goMain

	enum class Hint {
		AFTER_SIGN_UP,
		AFTER_SET_GROUP_WALLPAPER,
		AFTER_CLEAR_GROUP_WALLPAPER
	}
}
