/*
 * Opens a stream screen and picks the graph action from the stream's runtime type, with back-stack
 * popping chosen by a Type. Builder calls store a message id, a join flag and a hint in weakArgs,
 * so they travel through the base class's in-memory store rather than the navigation arguments.
 * The destination must therefore pass the bundle returned by getWeakArgs to the companion getters.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavOptions
import com.aldenix.core.R
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionGoChat(chat: StreamBase, private val actionType: Type) : BaseStreamAction(chat) {

	companion object {
		private const val KEY_MESSAGE_STICK_ID = "KEY_MESSAGE_STICK_ID"
		private const val KEY_JOIN = "KEY_JOIN"
		private const val KEY_HINT = "KEY_HINT"

		@JvmStatic
		fun getMessageStickId(args: Bundle?) = args?.getString(KEY_MESSAGE_STICK_ID)

		@JvmStatic
		fun getJoinAfter(args: Bundle?) = args?.getBoolean(KEY_JOIN, false) ?: false

		@JvmStatic
		fun getHint(args: Bundle?) = args?.getInt(KEY_HINT, -1)?.takeIf { it >= 0 }?.let { Hint.values()[it] }
	}

	@IdRes
	private var popDestination: Int? = null

	fun setPopDestination(@IdRes destination: Int) = apply { popDestination = destination }

	/**
	 * A null id removes the key instead of storing null.
	 */
	fun stickAfter(messageId: String?) = apply { messageId?.let { weakArgs.putString(KEY_MESSAGE_STICK_ID, it) } ?: weakArgs.remove(KEY_MESSAGE_STICK_ID) }

	fun joinAfter(join: Boolean) = apply { if (join) weakArgs.putBoolean(KEY_JOIN, true) else weakArgs.remove(KEY_JOIN) }

	fun hint(hint: Hint?) = apply { hint?.let { weakArgs.putInt(KEY_HINT, it.ordinal) } ?: weakArgs.remove(KEY_HINT) }

	override fun getNavOptions(original: NavOptions?): NavOptions? =
			NavOptions.Builder()
					.apply {
						when (actionType) {
							Type.FROM_MAIN -> setPopUpTo(R.id.mainHomeFragment, false)
							Type.FROM_CHAT -> setPopUpTo(popDestination ?: R.id.mainHomeFragment, false)
							// CLEAR_CHAT pops inclusively unless the target is the main home
							// fragment, which stays. With no target it pops to home and keeps it.
							// JUST_OPEN sets no pop.
							Type.CLEAR_CHAT -> popDestination?.let { setPopUpTo(it, it != R.id.mainHomeFragment) } ?: setPopUpTo(R.id.mainHomeFragment, false)
							else -> {
							}
						}
					}
					.apply { original?.let { setEnterAnim(it.enterAnim) } }
					.apply { original?.let { setExitAnim(it.exitAnim) } }
					.apply { original?.let { setPopEnterAnim(it.popEnterAnim) } }
					.apply { original?.let { setPopExitAnim(it.popExitAnim) } }
					.build()

	/**
	 * Unrecognized stream types fall back to the main-screen action.
	 */
	override fun getAction(): Int =
		when (chat) {
			is Channel -> R.id.action_to_groupFragment
			is Forum -> R.id.action_to_forumFragment
			is Feed -> R.id.action_to_feedFragment
			else -> R.id.action_goMain
		}

	enum class Type {
		FROM_MAIN,
		FROM_CHAT,
		CLEAR_CHAT,
		JUST_OPEN
	}

	enum class Hint {
		AFTER_CREATE,
		AFTER_CREATE_WITH_WP,
		AFTER_EDIT,
		AFTER_SET_WALLPAPER,
		AFTER_CLEAR_WALLPAPER,
		AFTER_ENABLE_FEED_FORUMS,
		AFTER_DISABLE_FEED_FORUMS,
		AFTER_DELETE_FEED_FORUMS,
		IGNORE_GUIDE
	}
}
