/*
 * Describes a UI action on a message as an action kind, the message it concerns, and an untyped
 * extra value.
 */
package com.aldenix.core.mvp.model

import com.aldenix.core.model.Message

class MessageUiEvent(val type: Type, val payload: Message?, val extra: Any?) {
    /**
     * Builds an event that has no extra value; `extra` is then null.
     */
    constructor(type: Type, payload: Message?) : this(type, payload, null)

    enum class Type {
        ASK_NEXT,
        OBJECT_SELECTED,
        HIGHLIGHT,
        OPEN_FULL_LINK,
        SHOW_TOOL,
        HIDE_TOOL,
        DELETE,
        REPLY,
        FORWARD,
        FORWARD_FROM,
        COMMENT,
        LIKE_SET,
        LIKE_UNSET,
        LIKES,
        SHARE,
        SHARE_MULTI,
        DETAILS,
        DETAILS_REPLY,
        ACTIONS,
        FEED_DETAILS,
        MUTE,
        MUTE_VIDEO,
        FREE_PLAYER,
        ASK_PLAYER,
        SAW_USERS,
        ERROR_RETRY,
        EDIT_DELETE,
        ERROR_REMOVE,
    }
}
