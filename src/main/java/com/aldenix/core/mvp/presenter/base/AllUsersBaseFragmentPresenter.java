/*
 * Abstract base presenter for a list of users tied to one stream. It keeps the view's title equal
 * to the stream name, first in setup and then on each channel event once startPresenter has opened
 * a watch. It also routes a tapped user to a chat: a stream attachment opens directly, while a
 * subscription or like attachment fetches the user remotely and then their feed before navigating.
 * Subclasses supply the user proxy, and stopPresenter parks the watch.
 */
package com.aldenix.core.mvp.presenter.base;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Likes;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AllUsersBaseFragmentPresenter extends PresenterBase
{
    private final String TAG = AllUsersBaseFragmentPresenter.class.getSimpleName();
    /**
     * Set by setup; while it is null, startPresenter opens no watch.
     */
    private StreamBase base;

    private SHChannelManager.ChannelMonitorWrap monitor = null;

    public AllUsersBaseFragmentPresenter(AllUsersFragmentView view)
    {
        super(view);
    }

    /**
     * The type argument is not read here.
     */
    public void setup(StreamBase base, ChannelType type)
    {
        this.base = base;
        updateBase(base);
    }

    /**
     * Only a Channel can be a dialog; any other stream kind reports false.
     */
    public boolean isDialog()
    {
        if (base instanceof Channel)
        {
            Channel channel = (Channel) base;
            return channel.getIsDialog();
        }

        return false;
    }

    private void openFeedFromId(String accountId)
    {
        AllUsersFragmentView myView = (AllUsersFragmentView) getViewAs();
        if (myView == null) return;

        // A null account id and an offline device both lead to the connection error dialog.
        if (accountId != null && SHConnectivityManager.isNetworkAvailable())
        {
            // A user without a feed fails the chain and shows the global error
            Disposable disposable = SHUserManager.getInstance().getRemoteUser(accountId, true).flatMap(user ->
            {
                if (user.getFeedId() == null)
                {
                    // A user with no feed id fails the chain with an Error, which is not a
                    // TimeoutException, so the global error dialog is shown.
                    throw new Error();
                }
                return SHChannelManager.getInstance().getRemoteChannel(user.getFeedId(), ChannelType.FEED);
            })
            .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(myView.getOperationHelper().getComposeMaybe())
            .subscribe(fetchedBase -> getView().navigate(new ActionGoChat(fetchedBase, ActionGoChat.Type.FROM_CHAT)),
                       error ->
                       {
                           if (error instanceof TimeoutException)
                           {
                               getView().showInternetConnectionErrorDialog();
                           }
                           else
                           {
                               getView().showGlobalErrorDialog();
                           }
                       });

            baseCompositeSubscription.add(disposable);
        }
        else
            myView.showInternetConnectionErrorDialog();
    }

    public void openUserGroup(User me)
    {
        // Attachment kinds are checked in this order; any other kind, or null, does nothing.
        if (me.getAttachment() instanceof StreamBase)
        {
            StreamBase channel = (StreamBase) me.getAttachment();
            getView().navigate(new ActionGoChat(channel, ActionGoChat.Type.FROM_CHAT));
        }
        else if (me.getAttachment() instanceof Subscription)
        {
            Subscription subscription = (Subscription) me.getAttachment();
            String userId = subscription.getUserId();
            openFeedFromId(userId);

        }
        else if (me.getAttachment() instanceof Likes)
        {
            Likes likes = (Likes) me.getAttachment();
            String userId = likes.getUser_id();
            openFeedFromId(userId);
        }
    }

    public abstract CollectionMonitorProxy<String, User> getProxy();

    @Override
    public void startPresenter(IBaseUiView view)
    {
        super.startPresenter(view);

        // The null check keeps a repeated startPresenter without a stop from opening a second
        // watch.
        if (monitor == null && base != null)
        {
            monitor = SHChannelManager.getInstance().watchForChannelWrap(base, true);

            baseCompositeSubscription.add(monitor.getValue().get().getEventSourceUi().subscribe(
                    channelEvent -> updateBase(channelEvent.getValue())));
        }
    }

    protected void updateBase(StreamBase base)
    {
        AllUsersFragmentView myView = (AllUsersFragmentView) getViewAs();
        if (myView == null) return;
        // A null stream leaves the title unchanged.
        if (base != null)
            myView.setTitle(base.getName());
    }

    @Override
    public void stopPresenter() throws Throwable
    {
        super.stopPresenter();
        if (monitor != null)
        {
            // Clearing the field after parking lets the next startPresenter open a fresh watch.
            monitor.getValue().park(10000);
            monitor = null;
        }
    }

}
