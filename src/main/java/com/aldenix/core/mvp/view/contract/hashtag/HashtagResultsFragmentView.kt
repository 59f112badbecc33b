/*
 * Declares a view for a message list. Its caller adds or replaces single messages, signals full
 * refreshes, pins or restores scroll, and asks it to open links, email or phone intents and a
 * share dialog.
 */
package com.aldenix.core.mvp.view.contract.hashtag

import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.model.Message

interface HashtagResultsFragmentView: IBaseUiView {

    fun stickToMessage(message: Message)
    /**
     * replaceOrAdd lets a single call either update an existing entry or insert a new one.
     */
    fun newMessageCome(message: Message, replaceOrAdd: Boolean)
    fun messagesUpdated()
    fun shareMultiDialog(message: Message)
    fun restoreScroll()
    fun setTitle(chatTitle: String)
    fun getTextSorryThisFeedNo(): String
    fun openLinkHtmlPage(url: String)
    fun openEmailIntent(value: String)
    fun openPhoneIntent(value: String)

}
