/*
 * Declares a view that shows a link, switches admin mode and copies or shares a link for a given
 * ChannelType.
 */
package com.aldenix.core.mvp.view.contract

import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.managers.enums.ChannelType

interface DeepLinkFragmentView: IBaseUiView {

    /**
     * The link is nullable, so implementations must accept being given no link.
     */
    fun setDeepLink(link: String?)
    fun setAdminMode(adminMode: Boolean)
    fun copyLink(link: String, type: ChannelType)
    fun shareLink(link: String, type: ChannelType)

}
