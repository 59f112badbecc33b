/*
 * Drives group search over a stack seeded with one GroupProvider level titled "Subscriptions".
 * Typed text goes straight to searchSubject, and picking a channel opens its chat. setup seeds an
 * empty stack before binding to it, and updateStackTop subscribes to the channel selection of the
 * selected top provider.
 */
package com.aldenix.core.mvp.presenter.search;

import androidx.annotation.NonNull;

import com.aldenix.core.fragment.search.SearchGroupFragment;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.model.Channel;
import com.aldenix.core.mvp.view.contract.search.SearchGroupFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class SearchGroupFragmentPresenter extends SearchBaseFragmentPresenter  {

    public SearchGroupFragmentPresenter(SearchGroupFragment fragment) {
        super(fragment);
    }

    @Override
    public void search(String text) {

        // Text is dropped while lockText is set. Otherwise it is forwarded without touching the
        // stack.
        if (lockText)
            return;

        searchSubject.onNext(text);
    }

    public void setup(@NonNull SHSearchManager.ProviderStack providerStack) {
        initStackIfNeeded(providerStack);
        bindToStack(providerStack);
    }

    private void initStackIfNeeded(@NonNull SHSearchManager.ProviderStack providerStack){
        // The level is pushed with a null tag, and a non-empty stack is left as is.
        if ( providerStack.count() == 0)
            providerStack.push(null, Collections.singletonList(new SHSearchManager.GroupProvider("Subscriptions")));
    }

    @Override
    protected void updateStackTop(SHSearchManager.ProviderStack.Update update) {

        super.updateStackTop(update);

        // The weak reference lets the subscriber do nothing once the presenter has been collected.
        // Stream errors are ignored, and the disposable goes into currentStackDisposable.
        WeakReference<SearchGroupFragmentPresenter> selfRef = new WeakReference<>(this);

        SHSearchManager.Provider top = providerStack.getTopSelected();

        if ( top == null )
            return;

        if ( top instanceof  SHSearchManager.GroupProvider){


            SHSearchManager.GroupProvider provider = (SHSearchManager.GroupProvider) top;

            Disposable d = provider.getChannelSelection().subscribe(
                    channel -> {

                        SearchGroupFragmentPresenter self = selfRef.get();
                        if ( self == null )
                            return;

                        self.selectGroup(channel);
                    },

                    error -> {}
            );

            currentStackDisposable.add(d);
        }
    }

    /**
     * Returns without navigating if the view is gone; otherwise opens the channel's chat in
     * JUST_OPEN mode.
     */
    private void selectGroup(Channel channel){
        SearchGroupFragmentView view= getViewAs();

        if ( view == null )
            return;

        view.navigate( new ActionGoChat( channel, ActionGoChat.Type.JUST_OPEN ));

    }

}
