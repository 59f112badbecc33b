/*
 * Carries a phone number and an auth flag as plain navigation arguments; the destination reads
 * them back with the companion getters.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionSignUpToCode(val phone: String, val customAuth: Boolean) : NavigationAction() {

	companion object {
		private const val KEY_PHONE = "KEY_PHONE"
		private const val KEY_USE_CUSTOM_AUTH = "KEY_USE_CUSTOM_AUTH"

		@JvmStatic
		fun getPhone(args: Bundle?) = args?.getString(KEY_PHONE)

		@JvmStatic
		fun isCustomAuth(args: Bundle?) = args?.getBoolean(KEY_USE_CUSTOM_AUTH, true) ?: true
	}

	override fun getArguments(): Bundle? =
		Bundle().apply {
			putString(KEY_PHONE, phone)
			putBoolean(KEY_USE_CUSTOM_AUTH, customAuth)
		}

	override fun getAction(): Int = R.id.action_signUp_to_code
}
