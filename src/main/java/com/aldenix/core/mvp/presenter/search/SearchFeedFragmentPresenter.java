/*
 * Feed search screen. setup records the mode flags, fills an empty provider stack with tabs that
 * match them, and binds the stack through the base class. On top of the base wiring,
 * updateStackTop listens for feed or hashtag selections from the selected provider and turns them
 * into navigation. A podcast-flavored selection opens that feed's podcasts and a hashtag opens
 * hashtag results. Any other feed either opens a chat or, in pick mode, is packed into a Bundle
 * and returned to the caller. search forwards typed text to the base searchSubject unless the base
 * presenter is writing a restored query.
 */
package com.aldenix.core.mvp.presenter.search;

import android.os.Bundle;

import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.view.contract.search.SearchFeedFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToFeedPodcasts;
import com.aldenix.core.ui.navigation.actions.ActionToHashtagResults;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;

import kotlin.Pair;

public class SearchFeedFragmentPresenter extends SearchBaseFragmentPresenter {
    private final String TAG = SearchFeedFragmentPresenter.class.getSimpleName();

    private boolean isPickMode = false;
    private boolean isPodcastSearch = false;
    private boolean isPodcastSeparate = false;

    public SearchFeedFragmentPresenter(SearchFeedFragmentView view) {
        super(view);
    }

    @Override
    public void search(String query) {
        // lockText is true only inside the base updateStackTop while it writes back a saved query,
        // so that echo is not taken as new input.
        if (lockText) return;

        searchSubject.onNext(query);
    }

    /**
     * The flags must be set before initStackIfNeeded, which reads them to choose the tabs.
     */
    public void setup(SHSearchManager.ProviderStack providerStack, boolean isPickMode, boolean isPodcastSearch, boolean isPodcastSeparate) {
        this.isPickMode = isPickMode;
        this.isPodcastSearch = isPodcastSearch;
        this.isPodcastSeparate = isPodcastSeparate;

        initStackIfNeeded(providerStack);
        bindToStack(providerStack);
    }

    /**
     * Nothing is pushed when the view is gone or the stack already has levels, so a reused stack
     * keeps its levels. Pick mode first pushes a level of top and latest community feeds. One more
     * level is then pushed. If podcasts are separate, it is podcasts alone for a podcast search,
     * or feeds plus hashtags otherwise; both pass 0 as the first argument. If they are not
     * separate, it is hashtags, feeds and podcasts, passing 1.
     */
    private void initStackIfNeeded(SHSearchManager.ProviderStack providerStack) {
        SearchFeedFragmentView view = (SearchFeedFragmentView)getViewAs();
        if (view == null) return;

        if(providerStack.count() != 0) return;

        // In pick mode the top tab lists community feeds. The same topProvider instance is reused
        // in the separate, non-podcast level and in the combined level.
        SHSearchManager.FeedProvider topProvider = isPickMode ?
                new SHSearchManager.FeedProvider(view.getTopFeedTitle(), SHSearchManager.FeedProvider.Mode.TopCommunity) :
                new SHSearchManager.FeedProvider(view.getTopFeedTitle(), SHSearchManager.FeedProvider.Mode.Top);

        if(isPickMode) {

            providerStack.push(
                    null,
                    Arrays.asList(
                            topProvider,
                            new SHSearchManager.FeedProvider(
                                    view.getLatestFeedTitle(),
                                    isPickMode ? SHSearchManager.FeedProvider.Mode.LatestCommunity : SHSearchManager.FeedProvider.Mode.Latest)
                    )
            );
        }

        if(isPodcastSeparate) {
            if(isPodcastSearch) {
                providerStack.push(
                        0,
                        null,
                        Collections.singletonList(
                                new SHSearchManager.FeedProvider(view.getPodcastFeedTitle(), SHSearchManager.FeedProvider.Mode.Podcasts)
                        )
                );
            } else {
                // [feeds][hashtags]
                providerStack.push(
                        0,
                        null,
                        Arrays.asList(
                                topProvider,
                                new SHSearchManager.HashTagProvider(view.getHashTagsTitle())
                        )
                );
            }
        } else {
            // [hashtags][feeds][podcasts]
            providerStack.push(
                    1,
                    null,
                    Arrays.asList(
                            new SHSearchManager.HashTagProvider(view.getHashTagsTitle()),
                            topProvider,
                            new SHSearchManager.FeedProvider(view.getPodcastFeedTitle(), SHSearchManager.FeedProvider.Mode.Podcasts)
                    )
            );
        }
    }

    /**
     * The base wiring runs first and clears currentStackDisposable. The selection subscriptions
     * added here go into that same holder, so they are dropped at the next top change. A provider
     * that is both a FeedSelector and a HashTagSelector gets both subscriptions.
     */
    @Override
    protected void updateStackTop(SHSearchManager.ProviderStack.Update update) {
        super.updateStackTop(update);

        WeakReference<SearchFeedFragmentPresenter> weak = new WeakReference<>(this);

        SHSearchManager.Provider provider = providerStack.getTopSelected();
        if(provider == null) return;

        if(provider instanceof SHSearchManager.FeedSelector) {
            SHSearchManager.FeedSelector selector = (SHSearchManager.FeedSelector)provider;
            // The flavor is captured at subscription time. PODCAST routes selections to
            // selectPodcast and every other flavor to selectFeed. Selection errors are ignored.
            final SHSearchManager.FeedSelector.Flavor flavor = selector.getFlavor();
            currentStackDisposable.add(selector.getFeedSelection().subscribe(feed -> {
                SearchFeedFragmentPresenter pres = weak.get();
                if (pres == null) return;

                if(flavor == SHSearchManager.FeedSelector.Flavor.PODCAST)
                    pres.selectPodcast(feed);
                else
                    pres.selectFeed(feed);
            }, th -> {

            }));
        }

        if(provider instanceof SHSearchManager.HashTagSelector) {
            SHSearchManager.HashTagSelector selector = (SHSearchManager.HashTagSelector)provider;
            currentStackDisposable.add(selector.getHashTagSelection().subscribe(tag -> {
                SearchFeedFragmentPresenter pres = weak.get();
                if (pres == null) return;

                pres.selectTag(tag);
            }, th -> {

            }));
        }
    }

    private void selectTag(Pair<String, Integer> tag) {
        SearchFeedFragmentView view = (SearchFeedFragmentView)getViewAs();
        if (view == null) return;

        // Only the tag text, the first element of the pair, is passed on; the Integer is not used.
        view.navigate(new ActionToHashtagResults(tag.getFirst()));
    }

    private void selectPodcast(Feed feed) {
        SearchFeedFragmentView view = (SearchFeedFragmentView)getViewAs();
        if (view == null) return;

        // Feeds that allow podcast categories open in CATEGORY_LIST mode with a null third
        // argument. Other feeds use the one-argument ActionToFeedPodcasts constructor.
        if(feed.getAllowPodcastCategories()) {
            view.navigate(new ActionToFeedPodcasts(feed, ActionToFeedPodcasts.Mode.CATEGORY_LIST, null));
        } else {
            view.navigate(new ActionToFeedPodcasts(feed));
        }
    }

    private void selectFeed(Feed feed) {
        SearchFeedFragmentView view = (SearchFeedFragmentView)getViewAs();
        if (view == null) return;

        // In pick mode the feed is packed into a new Bundle through ChannelUtils.pack and returned
        // with popBackWithResult instead of opening a chat.
        if(isPickMode) {
            Bundle extra = new Bundle();
            ChannelUtils.pack(feed, extra);

            view.popBackWithResult(extra);
        } else {
            view.navigate(new ActionGoChat(feed, ActionGoChat.Type.JUST_OPEN));
        }
    }
}
