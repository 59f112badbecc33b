/*
 * Writes an updated stream's name, image, thumbnail and id onto the user's own database node as
 * feed fields, along with a subscription id built as uid_feedId, e.g. "u1_f7". ignoreElement drops
 * the update's result, so the returned source only completes or fails.
 */
package com.aldenix.core.managers

import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

private class UpdateUserFeedFunction(private val user: User) : Function<StreamBase, CompletableSource> {
    override fun apply(updatedFeed: StreamBase): CompletableSource {
        val map = hashMapOf(
            "feedName" to updatedFeed.name,
            "feedImage" to updatedFeed.groupImage,
            "feedThumb64" to updatedFeed.thumb64,
            "feedId" to updatedFeed.id,
            "feedSubscriptionId" to  user.uid+"_"+updatedFeed.id
        )
        return RxFbUtils.updateExistingChildValues(
            FireBaseManager.returnUserDataBaseReference().child(user.uid),
            map,
            false
        )
            .ignoreElement()
    }
}
