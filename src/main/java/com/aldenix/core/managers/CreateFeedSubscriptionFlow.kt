/*
 * Copies the feed's name, images and id, plus a subscription id, into the user's database record.
 * It then subscribes the user to the feed and caches the feed's remote subscription. The emitted
 * Feed argument is ignored; the captured feed and user are used throughout.
 */
package com.aldenix.core.managers

import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Feed
import com.aldenix.core.model.User
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class CreateFeedSubscriptionFlow(private val feed: Feed, private val user: User) : Function<Feed, CompletableSource> {

    override fun apply(it: Feed): CompletableSource {
        // The subscription id joins the user uid and the feed id with an underscore, so uid u1 and
        // feed f9 give u1_f9.
        val data = hashMapOf(
                "feedName" to feed.name,
                "feedImage" to feed.groupImage,
                "feedThumb64" to feed.thumb64,
                "feedId" to feed.id,
                "feedSubscriptionId" to "${user.uid}_${feed.id}")
        return RxFbUtils.updateExistingChildValues(FireBaseManager.returnUserDataBaseReference().child(user.uid),
                data, false).map {
            // If the returned value cannot be read as a User, the exception is printed and the
            // captured user is used instead.
            try {
                return@map it.getValue(User::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@map user
        }.flatMapCompletable {
            // The subscription fetch starts only after subscribeUser completes, and any error from
            // that fetch is turned into completion.
            SHSubscriptionManager.subscribeUser(feed, it).andThen(
                    SHSubscriptionManager.getRemoteSubscription(feed, user).doOnSuccess { subscription -> feed.subscription = subscription }.ignoreElement().onErrorComplete())
        }
    }
}
