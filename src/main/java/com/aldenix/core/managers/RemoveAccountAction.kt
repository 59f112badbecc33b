package com.aldenix.core.managers

import com.aldenix.core.Manager.AuthManagerFirebase
import com.aldenix.core.model.User

import io.reactivex.functions.Action

internal class RemoveAccountAction( private val user: User) : Action {

    /**
     * Local data is dropped first; the account is deleted before signing out.
     */
    override fun run() {
        SHMediaLibraryManager.dropAll()
        SHUserManager.clearUser(user.uid)
        AuthManagerFirebase.getInstance().deleteAccountUser()
        AuthManagerFirebase.getInstance().signOut()
    }

}
