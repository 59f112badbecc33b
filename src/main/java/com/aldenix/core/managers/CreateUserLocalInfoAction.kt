/*
 * Resets the local user info by clearing four notified flags and setting the dashboard mode to
 * zero. It also sets the help-popup mask to ChannelType.allIndexMask() with bit 0x40 added.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import io.reactivex.functions.Action

object CreateUserLocalInfoAction : Action {

    override fun run() {
        SHUserManager.getInstance().modifyLocalUserInfo {
            setNotifiedAboutFeed(false)
            setNotifiedAboutForum(false)
            setNotifiedAboutLeave(false)
            setNotifiedAboutDialogWp(false)
            shouldShowHelpPopup = ChannelType.allIndexMask() or 0x40
            dashboardMode = 0
            true
        }
    }

}
