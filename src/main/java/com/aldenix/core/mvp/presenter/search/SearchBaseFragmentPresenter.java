/*
 * A shared base for search screens built on an SHSearchManager.ProviderStack. bindToStack attaches
 * a stack and redraws the view whenever the stack reports an update. updateStackTop connects the
 * selected top provider to the view. Typed text goes into searchSubject through the subclass's
 * search and is sent, debounced per provider, to providerStack.searchTop. stackDisposable listens
 * to the stack itself, while currentStackDisposable holds the per-provider subscriptions and is
 * cleared at every top change. The lifecycle overrides start and stop the stack, and destroy
 * releases both holders.
 */
package com.aldenix.core.mvp.presenter.search;

import android.util.Log;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.mvp.view.contract.search.SearchBaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class SearchBaseFragmentPresenter extends PresenterBase {
    private final String TAG = SearchBaseFragmentPresenter.class.getSimpleName();

    boolean firstTime = true;
    /**
     * True only while updateStackTop writes a restored query into the view.
     * SearchFeedFragmentPresenter.search checks it to ignore that echoed text.
     */
    boolean lockText = false;
    CompositeDisposable currentStackDisposable = new CompositeDisposable();
    SHSearchManager.ProviderStack providerStack;
    private Disposable stackDisposable;
    /**
     * Holds the last pushed query and starts as "", so any new subscriber immediately receives the
     * current query.
     */
    BehaviorSubject<String> searchSubject = BehaviorSubject.createDefault("");

    public SearchBaseFragmentPresenter(SearchBaseFragmentView view) {
        super(view);
    }

    public abstract void search(String query);

    /**
     * A non-empty query is cleared first. With an empty query, back pops one level of the provider
     * stack, and the screen itself closes only when pop reports nothing was applied.
     */
    public void onBackClick() {
        SearchBaseFragmentView view = (SearchBaseFragmentView)getViewAs();
        if (view == null) return;

        String query = searchSubject.getValue();

        view.hideKeyboard();

        if(query != null && !query.isEmpty())
            view.setSearchText("");
        else {
            boolean applied = providerStack.pop();
            if (!applied)
                view.popBack();
        }
    }

    public void selectName(int index) {
        providerStack.select(index);
    }

    /**
     * Any earlier stack listener is disposed first, so only one stack drives the view. The initial
     * POP update draws the current top and reruns its saved query before listening starts. The
     * listener holds the presenter only through a WeakReference, and stack errors are ignored.
     */
    void bindToStack(SHSearchManager.ProviderStack providerStack) {
        WeakReference<SearchBaseFragmentPresenter> weak = new WeakReference<>(this);

        this.providerStack = providerStack;

        if(stackDisposable != null)
            stackDisposable.dispose();

        updateStackTop(SHSearchManager.ProviderStack.Update.POP);

        this.stackDisposable = providerStack.getSubject().subscribe(update -> {
            SearchBaseFragmentPresenter pres = weak.get();
            if (pres == null) return;

            pres.updateStackTop(update);
        }, th -> {

        });
    }

    /**
     * Clearing currentStackDisposable first drops the previous provider's loading and query
     * subscriptions. A POP restores the provider's saved text: it reruns that search and pushes
     * the text into searchSubject and the field, with lockText set. Other updates keep the current
     * query.
     */
    protected void updateStackTop(SHSearchManager.ProviderStack.Update update) {
        WeakReference<SearchBaseFragmentPresenter> weak = new WeakReference<>(this);
        currentStackDisposable.clear();

        SHSearchManager.Provider provider = providerStack.getTopSelected();
        if(provider == null) return;

        SearchBaseFragmentView view = (SearchBaseFragmentView)getViewAs();
        if (view == null) return;

        view.setNames(providerStack.getNames());

        Integer selectedIndex = providerStack.getTopSelectedIndex();
        // A null index falls back to 0. The second argument is true only for a SELECT update.
        view.selectName(selectedIndex == null ? 0 : selectedIndex, update == SHSearchManager.ProviderStack.Update.SELECT);

        lockText = true;
        String query = provider.getText();
        if(update == SHSearchManager.ProviderStack.Update.POP) {
            provider.search(query);
        }

        query = query != null ? query : "";
        if(update == SHSearchManager.ProviderStack.Update.POP) {
            searchSubject.onNext(query);
            view.setSearchText(query);
        }
        lockText = false;

        view.setAdapter(provider.getAdapter());

        currentStackDisposable.add(provider.getLoading().subscribe(state -> {
            SearchBaseFragmentPresenter pres = weak.get();
            if (pres == null) return;

            SearchBaseFragmentView topView = (SearchBaseFragmentView)getViewAs();
            if (topView == null) return;

            // Any state other than IDLE shows progress. LOADING passes true to setProgressPosition
            // and PAGING passes false.
            topView.setProgressVisibility(state != SHSearchManager.Provider.LoadingState.IDLE);
            if(state == SHSearchManager.Provider.LoadingState.LOADING) topView.setProgressPosition(true);
            else if(state == SHSearchManager.Provider.LoadingState.PAGING) topView.setProgressPosition(false);
        }, th -> {

        }));

        // A debounce of 0 or less passes every query straight through. With 300 ms, typing "a",
        // "ab", "abc" quickly sends only "abc". Because searchSubject replays its latest value,
        // the new top is searched with the current query as soon as this subscribes.
        Observable<String> bubleSubject = searchSubject;
        long bounce = provider.getDebounceMs();
        if(provider.getDebounceMs() > 0) bubleSubject = bubleSubject.debounce(bounce, TimeUnit.MILLISECONDS);

        currentStackDisposable.add(bubleSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> Log.d("SEARCH", provider.getName() + ": " + s))
                .subscribe(providerStack::searchTop, th -> {

                }));
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);
        // The stack is started or stopped only after bindToStack has stored one.
        if(providerStack != null) providerStack.start();
    }

    @Override
    public void stopPresenter() throws Throwable {
        super.stopPresenter();
        if(providerStack != null) providerStack.stop();
    }

    /**
     * Disposes the stack listener and clears the provider subscriptions. clear, unlike dispose,
     * leaves currentStackDisposable able to accept new subscriptions.
     */
    @Override
    public void destroyPresenter() {
        super.destroyPresenter();
        if(stackDisposable != null)
            stackDisposable.dispose();

        currentStackDisposable.clear();
    }
}
