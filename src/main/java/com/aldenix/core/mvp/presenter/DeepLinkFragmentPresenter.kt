/*
 * Manages a stream's invite link. setup stores the stream, and update works out whether the cached
 * user administers it, then pushes that flag and the link to the view. Share and copy pass the
 * current link and its channel type to the view, with GROUP as the fallback type. Create, reset
 * and disable run a SHOperationManager link operation with a timeout and call update again on
 * success. A timeout shows a connection error and any other failure shows a generic error. Every
 * handler returns silently when the stream or view is missing, and share and copy also return
 * silently when there is no link.
 */
package com.aldenix.core.mvp.presenter

import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.config.Configs
import com.aldenix.core.managers.SHOperationManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.mvp.view.contract.DeepLinkFragmentView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class DeepLinkFragmentPresenter(view: IBaseUiView) : PresenterBase(view) {
    private var base: StreamBase? = null
    private var isAdmin = false

    fun setup(base: StreamBase?) {
        this.base = base

        update()
    }

    /**
     * Makes no view changes when there is no stream, no view of the expected type, or no cached
     * user.
     */
    fun update() {
        val base = this.base ?: return

        val view = getViewAs<DeepLinkFragmentView>() ?: return

        val user = SHUserManager.getCachedUser() ?: return

        // A user whose uid equals adminId is admin. But for a Forum with a non-empty feedId, only
        // a matching user feedId counts, and that result replaces the uid check.
        isAdmin = user.uid == base.adminId

        if (base is Forum && !base.feedId.isNullOrEmpty()) {
            isAdmin = user.feedId == base.feedId
        }

        view.setAdminMode(isAdmin)
        view.setDeepLink(base.inviteLink)
    }

    fun handleShare() {
        val base = this.base ?: return
        val view = getViewAs<DeepLinkFragmentView>() ?: return

        // With no invite link there is nothing to share, so nothing happens.
        val link = base.inviteLink ?: return
        val type = ChannelUtils.channelType(base)

        view.shareLink(link, type ?: ChannelType.GROUP)
    }

    /**
     * Reset has no operation of its own and creates a link the same way as handleCreate.
     */
    fun handleReset() {
        handleCreate()
    }

    fun handleCopy() {
        val base = this.base ?: return
        val view = getViewAs<DeepLinkFragmentView>() ?: return

        val link = base.inviteLink ?: return
        val type = ChannelUtils.channelType(base)

        view.copyLink(link, type ?: ChannelType.GROUP)
    }

    fun handleDisable() {
        val base = this.base ?: return
        val view = getViewAs<DeepLinkFragmentView>() ?: return

        // Results arrive on the main thread, so update and the dialogs touch the view there. The
        // timeout is counted in seconds.
        baseCompositeSubscription.add(
                SHOperationManager
                        .deleteDynamicLink(base)
                        .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(view.operationHelper.getComposeCompletable())
                        .subscribe(Action {
                            update()
                        }, Consumer {
                            // A timeout is treated as a connectivity problem, and any other error
                            // gets the generic dialog.
                            when (it) {
                                is TimeoutException -> view.showInternetConnectionErrorDialog()

                                else -> view.showGlobalErrorDialog()
                            }
                        })
        )
    }

    fun handleCreate() {
        val base = this.base ?: return
        val view = getViewAs<DeepLinkFragmentView>() ?: return

        // Follows the same flow as handleDisable but creates the link. Success calls update so the
        // view shows the current link.
        baseCompositeSubscription.add(
                SHOperationManager
                        .createDynamicLink(base)
                        .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(view.operationHelper.getComposeCompletable())
                        .subscribe(Action {
                            update()
                        }, Consumer {
                            when (it) {
                                is TimeoutException -> view.showInternetConnectionErrorDialog()

                                else -> view.showGlobalErrorDialog()
                            }
                        })
        )
    }
}
