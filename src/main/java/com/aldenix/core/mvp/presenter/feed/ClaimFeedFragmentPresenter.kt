/*
 * Drives the screen where the current user submits an email address to claim a feed. setup looks
 * up the user's existing claim for the feed or prepares a new one, keeps it in feedClaim and tells
 * the view which mode and starting email to show. updateClaim depends on setup having run, since
 * it does nothing while feedClaim is null; it validates the trimmed email and saves the claim
 * through SHFeedClaimManager, then reports success and navigates back, or shows a global error.
 */
package com.aldenix.core.mvp.presenter.feed

import android.util.Patterns

import com.aldenix.core.base.PresenterBase
import com.aldenix.core.managers.SHFeedClaimManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.model.Feed
import com.aldenix.core.model.FeedClaim
import com.aldenix.core.mvp.view.contract.ClaimFeedFragmentView
import com.aldenix.core.ui.navigation.actions.ActionBackChat

class ClaimFeedFragmentPresenter
    (claimFeedFragment: ClaimFeedFragmentView) : PresenterBase(claimFeedFragment) {

    private var feedClaim: FeedClaim? = null
    // True when setup found a stored claim; the view uses it to choose between creating and
    // updating.
    private var claimExists: Boolean = false

    fun setup(feed: Feed?) {
        getViewAs<ClaimFeedFragmentView?>()?.let { viewAs ->
            feed?.let {
                val currentUid = SHUserManager.getCurrentUid()
                var claim = SHFeedClaimManager.getClaimForFeed(currentUid, feed.id)
                if (claim != null) {
                    claimExists = true
                }
                else {
                    claimExists = false
                    claim = SHFeedClaimManager.prepareNewClaim(currentUid, feed.id)
                }

                feedClaim = claim

                viewAs.setClaimMode(claimExists)
                viewAs.setEmailText(feedClaim?.email ?: "")
            }
        }
    }

    fun updateClaim(email: String?) {
        feedClaim?.let { feedClaim ->
            val text = email?.trim() ?: ""

            if (text.isEmpty()) {
                view.showErrorDialog(getViewAs<ClaimFeedFragmentView?>()?.pleaseEnterAnEmailText())
                return
            }

            // The trimmed text is written onto the claim before the format check, so a malformed
            // address stays on the in-memory claim after its error dialog.
            feedClaim.email = text

            if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                view.showErrorDialog(getViewAs<ClaimFeedFragmentView?>()?.pleaseEnterValidEmailText())
                return
            }

            // The subscription is kept in baseCompositeSubscription with the presenter's other
            // subscriptions.
            getViewAs<ClaimFeedFragmentView?>()?.let { viewAs ->
                SHFeedClaimManager.updateClaim(feedClaim)
                    .compose(viewAs.operationHelper.getComposeCompletable())
                    .subscribe(
                        {
                            viewAs.showSuccessDialog(viewAs.claimFeedSuccessText())
                            viewAs.hideKeyboard()
                            viewAs.navigate(ActionBackChat())
                        },
                        {
                            viewAs.showGlobalErrorDialog()
                            it.printStackTrace()
                        })
                    .run { baseCompositeSubscription.add(this) }
            }
        }

    }

    // Checks only for non-blank input, not format: "  a " trims to "a" and returns true, null
    // becomes "" and returns false.
    fun checkNextEnable(email: String?): Boolean = !(email?.trim() ?: "").isEmpty()

}
