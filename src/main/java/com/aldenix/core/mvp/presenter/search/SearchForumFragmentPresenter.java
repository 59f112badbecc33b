/*
 * Drives forum search over a stack of provider levels in providerStack, and turns picks in the
 * results into navigation. Every level pushed here is a pair of Top and Latest forum providers.
 * setup seeds an empty stack and then binds to it. search pushes or pops a temporary level
 * depending on the top tag and the text. updateStackTop subscribes to the selection stream of the
 * selected top provider: picking a category pushes a level scoped to that category, while picking
 * a forum or feed navigates away.
 */
package com.aldenix.core.mvp.presenter.search;

import androidx.annotation.NonNull;

import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.mvp.view.contract.search.SearchForumFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToFeedForums;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SearchForumFragmentPresenter extends SearchBaseFragmentPresenter {

    private final String TAG = SearchForumFragmentPresenter.class.getSimpleName();

    /**
     * Tags record why a level was pushed. With ROOT on top, typing pushes a CLEAR_POP level, and a
     * CLEAR_POP level is popped again when the text is cleared. search leaves NORMAL levels alone.
     */
    enum Tags{
        ROOT,
        CLEAR_POP,
        NORMAL
    }

    public SearchForumFragmentPresenter(SearchForumFragmentView view) {
        super(view);
    }

    @Override
    public void search(String text) {

        // The view supplies the provider titles, so nothing happens without it.
        SearchForumFragmentView view = getViewAs();

        if ( view == null )
            return;

        // While lockText is set, text is dropped entirely and never reaches searchSubject.
        if ( lockText )
            return;

        // The cast expects every tag on this stack to be a Tags value or null.
        Tags top = (Tags) providerStack.getTopTag();

        // Example: at ROOT, typing "a" pushes a CLEAR_POP level and runs "a" on it. Deleting back
        // to "" then finds CLEAR_POP on top and pops it, returning to ROOT. More typing while
        // CLEAR_POP is on top only reaches searchSubject.
        if ( top == Tags.ROOT && !text.isEmpty() ){
            SHSearchManager.Provider topForumProvider = new SHSearchManager.ForumProvider( view.getTopForumTitle(), SHSearchManager.ForumProvider.Mode.Top);
            SHSearchManager.Provider latestForumProvider = new SHSearchManager.ForumProvider(view.getLatestForumTitle(), SHSearchManager.ForumProvider.Mode.Latest);
            providerStack.push(Tags.CLEAR_POP, Arrays.asList(topForumProvider,latestForumProvider));
            providerStack.searchTop(text);
        }
        else if ( top == Tags.CLEAR_POP && text.isEmpty() ){
            providerStack.pop();
        }

        // Reached on every path past the guards, including right after a push or pop.
        searchSubject.onNext(text);

    }

    /**
     * The stack is filled before binding, so whenever the view exists the bind sees at least one
     * level.
     */
    public void setup(@NonNull SHSearchManager.ProviderStack providerStack) {
        initStackIfNeeded(providerStack);
        bindToStack(providerStack);
    }

    private void initStackIfNeeded(@NonNull SHSearchManager.ProviderStack providerStack){
        SearchForumFragmentView view = getViewAs();

        if ( view == null )
            return;

        // Only an empty stack is seeded, so existing levels are kept. If the view is gone, the
        // stack stays empty.
        if ( providerStack.count() == 0){

            SHSearchManager.Provider topForumProvider = new SHSearchManager.ForumProvider(view.getTopForumTitle(), SHSearchManager.ForumProvider.Mode.Top);
            SHSearchManager.Provider latestForumProvider = new SHSearchManager.ForumProvider(view.getLatestForumTitle(), SHSearchManager.ForumProvider.Mode.Latest);
            providerStack.push(Tags.NORMAL, Arrays.asList(topForumProvider,latestForumProvider));
        }
    }

    @Override
    protected void updateStackTop(SHSearchManager.ProviderStack.Update update) {

        // The base handling runs first, then this subscribes to the selected top provider's
        // selection stream.
        super.updateStackTop(update);

        SHSearchManager.Provider topProvider = providerStack.getTopSelected();

        if ( topProvider == null )
            return;

        // Subscribers hold the presenter weakly and do nothing once it has been collected. Errors
        // from the selection streams are ignored.
        WeakReference<SearchForumFragmentPresenter> selfRef = new WeakReference<>(this);

        // The three type checks are independent, so a provider matching several of them gets one
        // subscription per match, each kept in currentStackDisposable.
        if ( topProvider instanceof SHSearchManager.BaseCategoryProvider ){

            SHSearchManager.BaseCategoryProvider provider = (SHSearchManager.BaseCategoryProvider) topProvider;

            Disposable d = provider.getCategorySelection().subscribe(
                    category -> {

                        SearchForumFragmentPresenter self = selfRef.get();
                        if ( self == null )
                            return;

                        self.selectCategory(category);
                    },

                    error -> {}
            );

            currentStackDisposable.add(d);


        }

        if ( topProvider instanceof SHSearchManager.FeedProvider ){

            SHSearchManager.FeedProvider provider = (SHSearchManager.FeedProvider) topProvider;

            Disposable d = provider.getFeedSelection().subscribe(
                    feed -> {

                        SearchForumFragmentPresenter self = selfRef.get();
                        if ( self == null )
                            return;

                        self.selectFeed(feed);
                    },

                    error -> {}
            );

            currentStackDisposable.add(d);


        }

        if ( topProvider instanceof SHSearchManager.ForumProvider){

            SHSearchManager.ForumProvider provider = (SHSearchManager.ForumProvider) topProvider;

            Disposable d = provider.getForumSelection().subscribe(
                    forum -> {

                        SearchForumFragmentPresenter self = selfRef.get();
                        if ( self == null )
                            return;

                        self.selectForum(forum);
                    },

                    error -> {}
            );

            currentStackDisposable.add(d);


        }
    }

    /**
     * Drilling into a category pushes a NORMAL level of Top and Latest providers limited to
     * category.getUid(), with fixed titles rather than the view's. The empty search loads it at
     * once, and the NORMAL tag stops search from popping it when the text is empty.
     */
    private void selectCategory(Category category){
        SHSearchManager.Provider topForumProvider = new SHSearchManager.ForumProvider("Top", SHSearchManager.ForumProvider.Mode.Top, category.getUid(), null);
        SHSearchManager.Provider latestForumProvider = new SHSearchManager.ForumProvider("Latest", SHSearchManager.ForumProvider.Mode.Latest, category.getUid(), null);
        providerStack.push(Tags.NORMAL, Arrays.asList(topForumProvider,latestForumProvider));
        providerStack.searchTop("");

        SearchForumFragmentView view = getViewAs();
        if ( view == null )
            return;

        // Runs after the push, so a missing view skips only this step.
        view.setSearchText("");

    }

    /**
     * Opens the chosen forum's chat with type JUST_OPEN.
     */
    private void selectForum(Forum forum){
        getView().navigate(new ActionGoChat(forum, ActionGoChat.Type.JUST_OPEN));
    }

    /**
     * Opens the forum list of the chosen feed.
     */
    private void selectFeed(Feed feed){
        getView().navigate(new ActionToFeedForums( feed) );
    }
}
