/*
 * Presents the comment stream under one tweet in a feed. setup stores the tweet before calling the
 * parent setup. setStreamBase casts the stream to a Feed and sets the join button and toolbar from
 * its subscription state. The tweet must be set before getParentId, watchForMessages or
 * startPresenter run, because each reads its id. startPresenter also watches the tweet itself:
 * each update refreshes the comment count and is passed to the message proxy as a record keyed by
 * the tweet id. stopPresenter parks that watch.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.view.contract.TweetCommentFragmentView;
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraOnboarding;

import io.reactivex.disposables.Disposable;

public class TweetCommentPresenter extends MediaMessagePresenter
{
    private final String TAG = TweetCommentPresenter.class.getSimpleName();

    /**
     * Watch on the tweet itself, opened in startPresenter and parked and cleared in stopPresenter.
     */
    private SHMessageManager.MessageMonitorWrap tweetMonitor = null;
    private Feed feed;
    private com.aldenix.core.model.Message tweet;

    /**
     * Extra palette merged into the parent's palette in fixedPalette; no method in this class
     * changes it after construction.
     */
    private StreamPalette paletteTemp = new StreamPalette();

    public TweetCommentPresenter(TweetCommentFragmentView view, BaseToolbarPresenter baseToolbarPresenter, ProxyStore proxyStore)
    {
        super(view, baseToolbarPresenter, proxyStore);
    }


    @Override
    protected ChannelType getChannelType()
    {
        return ChannelType.FEED;
    }

    // Comments are keyed to the tweet they belong to
    @Override
    public String getParentId()
    {
        return tweet.getId();
    }

    @Override
    protected StreamPalette fixedPalette(StreamBase streamBase)
    {
        StreamPalette palette = super.fixedPalette(streamBase);
        // A null palette from the parent is returned as null; otherwise it is combined with
        // paletteTemp, with both flags passed as true.
        if (palette != null)
        {
            palette = palette.getCombinedPalette(paletteTemp, true, true);

        }

        return palette;
    }

    @Override
    public void setStreamBase(StreamBase streamBase)
    {
        super.setStreamBase(streamBase);
        // Any stream base that is not a Feed throws ClassCastException here. The cast feed is
        // later read by setActionButtons, openSettingFragment, startPresenter and onJoinClick.
        this.feed =(Feed) streamBase;

        setActionButtons();
    }

    public void setup(StreamBase streamBase, com.aldenix.core.model.Message tweet)
    {
        this.tweet = tweet;
        // The tweet is assigned first so that any override reading it during the parent setup
        // finds it set.
        super.setup(streamBase);
        setupTweetHeaderInformation();
    }

    private void setActionButtons()
    {
	    Subscription subscription = feed.getSubscription();
        if (subscription == null)
        {
	        // Not subscribed: show the join button and hide the toolbar
	        setActionButton(true);
	        toggleJoin(true);
	        toggleToolbar(false);
        }
        else
        {
	        setActionButton(false);
        	// Hide the join button and enable the toolbar unless the feed is removed
	        // or protected for admins only.
	        toggleJoin(false);
	        // A feed that is not removed and has getOnlyAdminProtect below 2 enables the toolbar
	        // for everyone. At 2 or above, only admins get it; a removed feed never enables it.
	        toggleToolbar(!feed.isRemoved() && (feed.getOnlyAdminProtect() < 2 || isAdmin()));
        }
    }

    @Override
    SHChannelManager.ChannelMonitorWrap watchForStreamBase(String streamId)
    {
        return SHChannelManager.getInstance().watchForChannelWrap(streamId, ChannelType.FEED, true);
    }

    @Override
    SHMessageManager.MessagesMonitorWrap watchForMessages(String streamId)
    {
        // Unlike watchForStreamBase, this also passes the tweet id, so it fails with
        // NullPointerException if setup has not stored a tweet.
        return SHMessageManager.getInstance().watchForMessagesWrap(streamId, tweet.getId(), ChannelType.FEED, true);
    }

    private void setupTweetHeaderInformation()
    {
        TweetCommentFragmentView myView = (TweetCommentFragmentView)getViewAs();
        // With no attached view nothing is updated; the count shown is the stored tweet's comment
        // count.
        if (myView == null) return;
        if (tweet != null)
            myView.setComments(tweet.getCommentsCount());
    }

    @Override
    public void openSettingFragment()
    {
        // Settings open only when the user is subscribed to the feed.
        if (feed.getSubscription() != null)
            super.openSettingFragment();
    }

    @Override
    public void startPresenter(IBaseUiView view)
    {
        super.startPresenter(view);

        // Needs both feed and tweet set, so setStreamBase and setup must have run before this.
        tweetMonitor = SHMessageManager.getInstance().watchForMessageWrap(feed.getId(), tweet.getId(), ChannelType.FEED, true);

        baseCompositeSubscription.add(tweetMonitor.getValue().get().getEventSourceUi().subscribe(
                messageEvent ->
                {
                    Message tempTweet = messageEvent.getValue();
                    // A null event value keeps the last known tweet and count.
                    if (tempTweet != null)
                    {
                        tweet = tempTweet;
                        setupTweetHeaderInformation();
                    }
                }
        ));

        // The tweet key is read once, here, and captured by the mapping lambda below.
        String tweetId = tweetMonitor.getValue().get().getKey();

        // Each tweet event keeps its type but has its value wrapped in a CollectionMonitor.Record
        // keyed by the tweet id, which is the shape the message proxy takes.
        getMessageProxy().subscribe(
                tweetMonitor.getValue().get().getEventSourceUi()
                .map((event) -> {
                    return new Monitor.Event<>(event.getType(), new CollectionMonitor.Record(tweetId, event.getValue()));
                }), 2);
    }

    @Override
    public void stopPresenter() throws Throwable
    {
        super.stopPresenter();
        if (tweetMonitor != null)
        {
            // Parks the watch rather than just dropping it; clearing the field makes a second stop
            // do nothing.
            tweetMonitor.getValue().park(10000);
            tweetMonitor = null;
        }
    }

	@Override
	public void onJoinClick()
	{
		TweetCommentFragmentView myView = (TweetCommentFragmentView)getViewAs();
		if (myView == null) return;

		// Checks run in order: no network shows the connection dialog, no cached user ends
		// silently, and a user without a feed goes to onboarding; only then is the join attempted.
		if (!SHConnectivityManager.isNetworkAvailable())
		{
			myView.showInternetConnectionErrorDialog();
			return;
		}

		User user = SHUserManager.getInstance().getCachedUser();

		if (user == null) return;

		String myFeedId = user.getFeedId();
		if (myFeedId == null || myFeedId.isEmpty())
		{
			// Passes this feed and tweet as post-join extras to the onboarding screen.
			openOnBoardingFeed();
			return;
		}

		// On completion the join button is hidden and a success dialog is shown; any error shows
		// its message. The disposable joins the presenter's other subscriptions in
		// baseCompositeSubscription.
		Disposable disposable = SHOperationManager.getInstance().joinChannel(feed)
		.doOnComplete(() ->
		{
			setActionButton(false);
			myView.joinFeedSuccessDialog();

		})
		.doOnError(error -> myView.showErrorDialog(error.getMessage()))
		.compose(myView.getOperationHelper().getComposeCompletable())
		.subscribe();

		baseCompositeSubscription.add(disposable);
	}

    private void openOnBoardingFeed()
    {
       getView().navigate(ActionEntries.onboardingFeed(false).extraArgs(ActionExtraOnboarding.makePostJoin(feed, tweet)));
    }
}
