package com.aldenix.core.managers

import com.aldenix.core.Manager.AuthManagerFirebase
import com.aldenix.core.model.User

import io.reactivex.functions.Action

internal class LogOutAction(private val user: User) : Action {

    /**
     * Local media and user data are cleared before signing out, while the uid is still known.
     */
    override fun run() {
        SHMediaLibraryManager.dropAll()
        SHUserManager.clearUser(user.uid)
        AuthManagerFirebase.getInstance().signOut()
    }

}
