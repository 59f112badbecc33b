/*
 * Drives the step where a forum being created is tied either to a community (a Feed) or to a
 * category, and picks which of the view's category, community or select modes to show. The main
 * category monitor feeds the drop-down, listing either the general categories or those of the
 * attached feed. A second, prefetch monitor watches the chosen feed's own categories so that
 * nextStep can attach its single general category without asking. setup should run before
 * startPresenter, because the monitor choice there reads forum and useFeedCategories.
 * stopPresenter closes the main monitor, parks the prefetch monitor and disposes the prefetch
 * subscription.
 */
package com.aldenix.core.mvp.presenter.forum;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHCategoryManager;
import com.aldenix.core.managers.utils.comparators.CategoryComparator;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.view.contract.CreateForumCategoryView;
import com.aldenix.core.ui.navigation.actions.ActionToEditGroup;
import com.aldenix.core.ui.navigation.actions.ActionToForumCategory;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CreateForumCategoryPresenter extends PresenterBase{
    private final String TAG = CreateForumCategoryPresenter.class.getSimpleName();
    private SHCategoryManager.CategoryMonitorWrap categoriesMonitor = null;
    private SHCategoryManager.CategoryMonitorWrap prefetchMonitor = null;
    private Forum forum = null;
    /**
     * When true the screen lists the attached feed's categories and always shows category mode;
     * when false it lists the general categories (watched with a null feed id).
     */
    private Boolean useFeedCategories = false;
    private List<Category> categories = null;
    private Disposable prefetchDisposable = null;
    /**
     * Set by the prefetch subscription only when the chosen feed has exactly one category and it
     * is the feed's general one; nextStep then attaches it instead of opening the feed's category
     * picker.
     */
    private Category autoSelect = null;

    public CreateForumCategoryPresenter(CreateForumCategoryView view) {
        super(view);
    }

    public void setup(Forum forum, boolean useFeedCategories){
        this.forum = forum;
        this.useFeedCategories = useFeedCategories;
        updateView();
    }

    private void updateView(){
        CreateForumCategoryView view = (CreateForumCategoryView)getViewAs();
        if(view == null)
            return;

        // Mode rule: feed-category mode always shows category mode; otherwise an attached feed
        // wins over an attached category, and with neither the user still has to choose.
        if(useFeedCategories) {
            view.showCategoryMode(forum);
        } else {
            if (forum.getAttachedFeed() != null) {
                view.showCommunityMode(forum);
            } else if(forum.getAttachedCategory() != null){
                view.showCategoryMode(forum);
            } else {
                view.showSelectMode(forum);
            }
        }
    }

    /**
     * Undoes one selection level per back press: it clears an attached category and refreshes the
     * mode, or pops the screen when nothing is attached; with an attached feed outside
     * feed-category mode it clears feed and category and returns to select mode.
     */
    public void onViewBack(){
        if(useFeedCategories || forum.getAttachedFeed() == null){
            if (forum.getAttachedCategory() != null){
                forum.setAttachedCategory(null);
                updateView();
                CreateForumCategoryView view = (CreateForumCategoryView) getViewAs();
                if(view == null)
                    return;

                // In feed-category mode a one-entry list pops the screen as well as clearing the
                // category.
                if(useFeedCategories && categories.size() == 1){
                    view.popBack();
                }
            } else { // inner category & no category
                CreateForumCategoryView view = (CreateForumCategoryView) getViewAs();
                if(view == null)
                    return;
                view.popBack();
            }
        } else { // attached feed is not null && not on category mode
            forum.setAttachedFeed(null);
            forum.setAttachedCategory(null);
            updateView();
        }
    }

    /**
     * Uses the forum argument, not the field; it goes straight to group editing unless a feed is
     * attached outside feed-category mode, where the prefetched general category, if any, is
     * attached so the feed's category screen is skipped.
     */
    public void nextStep(Forum forum) {
        if (useFeedCategories || forum.getAttachedFeed() == null) {
            getView().navigate(new ActionToEditGroup(forum, CreateEditFlow.CREATE));
        } else {
            if(autoSelect == null){
                getView().navigate(new ActionToForumCategory(forum, CreateEditFlow.CREATE, true));
            } else {
                forum.setAttachedCategory(autoSelect);
                getView().navigate(new ActionToEditGroup(forum, CreateEditFlow.CREATE));
            }
        }
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);
        //Weak reference so the subscriptions don't keep the presenter alive
        WeakReference<CreateForumCategoryPresenter> self = new WeakReference<>(this);

        CreateForumCategoryView creationView = (CreateForumCategoryView)getViewAs();
        if(creationView == null)
            return;

        // The main monitor is created only once and reused across restarts until stopPresenter
        // clears it; the prefetch monitor starts here only when a feed is already attached outside
        // feed-category mode.
        if (categoriesMonitor == null) {
            //Bind to category list observervable
            Feed attachedFeed = null;
            if (forum != null) {
                attachedFeed = forum.getAttachedFeed();
            }

            if(useFeedCategories && attachedFeed != null) {
                categoriesMonitor = SHCategoryManager.getInstance()
                        .watchForCategoriesWrap(attachedFeed.getId(), true);
            } else {
                categoriesMonitor = SHCategoryManager.getInstance()
                        .watchForCategoriesWrap(null, true);
                if(attachedFeed!=null){
                    prefetchMonitor = SHCategoryManager.getInstance()
                            .watchForCategoriesWrap(attachedFeed.getId(), true);
                }

            }

        }


        boolean canAutoSelect = true;
        // With nothing stored yet, auto-select is turned off for this start, and the presenter
        // waits for the first READY state; a timeout shows the connection error and pops the
        // screen.
        if(!categoriesMonitor.getValue().get().hasStored()) {
            canAutoSelect = false;
            baseCompositeSubscription.add(categoriesMonitor.getValue().get().getStateEventSource()
                    .filter(type -> type == Monitor.StateEvent.READY)
                    .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .firstOrError()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(creationView.getOperationHelper().getComposeSingle())
                    .subscribe(
                            (type) -> {


                            },
                            (e) -> {

                                // Callbacks go through the weak reference and stop quietly once
                                // the presenter or its view is gone.
                                CreateForumCategoryPresenter localSelf = self.get();
                                if (localSelf == null)
                                    return;

                                CreateForumCategoryView localView = (CreateForumCategoryView)localSelf.getViewAs();
                                if (localView == null)
                                    return;

                                if (e instanceof TimeoutException) {
                                    localView.showInternetConnectionErrorDialog();
                                    localView.popBack();

                                }

                                e.printStackTrace();
                            }));
        }
        boolean finalCanAutoSelect = canAutoSelect;
        //Subscribe to category list emissions
        baseCompositeSubscription.add(
                categoriesMonitor.getValue().get().getCategories(new CategoryComparator(CategoryComparator.Mode.NAME_GENERAL_FIRST, CategoryComparator.Type.ASC))

                .observeOn(AndroidSchedulers.mainThread())

                .doOnNext(l -> {
                    CreateForumCategoryPresenter s = self.get();
                    if(s == null)
                        return;

                    // Cached for selectCategory's index lookup and onViewBack's size check.
                    s.categories = l;

                    CreateForumCategoryView lv = (CreateForumCategoryView) s.getViewAs();

                    if(lv == null)
                        return;

                    lv.updateDropDownList(l);

                    //Auto-select only when there is exactly one category to display and no community was chosen
                    if(finalCanAutoSelect && l.size() == 1 && s.forum.getAttachedFeed() == null){
                        s.selectCategory(0);
                    }
                })

                .subscribe());


        bindPrefetch();
    }

    /**
     * Rebinds the prefetch subscription: the old one is disposed and autoSelect reset first, so a
     * stale value from a previous feed never survives. Each emission resets autoSelect again and
     * keeps it only when the list has exactly one non-null entry whose value is the feed's general
     * category; errors are ignored and leave it null.
     */
    private void bindPrefetch(){
        if(prefetchDisposable!=null){
            prefetchDisposable.dispose();
            prefetchDisposable = null;
        }

        autoSelect = null;

        if(prefetchMonitor!=null){
            prefetchDisposable = prefetchMonitor.getValue().get().getEventCollectionSourceUi()
                    .subscribe(event -> {

                        autoSelect = null;

                        if(event.size() != 1)
                            return;

                        if(event.get(0) == null)
                            return;

                        Category f = event.get(0).getValue();
                        if(f != null) {
                            if (f.isFeedGeneral()) {
                                autoSelect = f;
                            }
                        }
                    }, e-> {
                        //Ignore
                    });
        }
    }

    @Override
    public void stopPresenter() throws Throwable {
        super.stopPresenter();

        if(categoriesMonitor!=null) {
            categoriesMonitor.getValue().close();
            categoriesMonitor = null;
        }

        if(prefetchMonitor!=null) {
            // The prefetch monitor is parked rather than closed like the main one.
            prefetchMonitor.getValue().park(10000);
            prefetchMonitor = null;
        }

        if(prefetchDisposable!=null){
            prefetchDisposable.dispose();
            prefetchDisposable = null;
        }
    }

    /**
     * Copies the feed's id, name, images, palette and thumbnail into the forum and gives it the
     * category id "feed_" plus the feed id, for example "feed_42" for feed id 42. Any category is
     * cleared, and the prefetch monitor is swapped for one on this feed so autoSelect follows the
     * new choice.
     */
    public void selectFeed(Feed feed){
        if(forum == null) return;
        forum.setFeedId(feed.getId());
        forum.setFeedName(feed.getName());
        forum.setGroupImage(feed.getGroupImage());
        forum.setBackgroundImage(feed.getBackgroundImage());
        if(feed.getPalette()!=null)
            forum.setPalette(feed.getPalette().getCombinedPalette());

        forum.setThumb64(feed.getThumb64());
        forum.setCategoryId("feed_"+feed.getId());
        forum.setCategory(null);
        forum.setAttachedFeed(feed);
        forum.setAttachedCategory(null);

        CreateForumCategoryView view = (CreateForumCategoryView) getViewAs();
        // Without a view the method stops here, so the prefetch monitor is swapped only while a
        // view is attached.
        if(view == null)
            return;

        view.showCommunityMode(forum);


        if(prefetchMonitor!=null) {
            prefetchMonitor.getValue().park(10000);
            prefetchMonitor = null;
        }

        prefetchMonitor = SHCategoryManager.getInstance().watchForCategoriesWrap(feed.getId(), true);
        bindPrefetch();
    }

    /**
     * Out-of-range indexes and a not-yet-loaded list are ignored without feedback.
     */
    public void selectCategory(int index){
        if(forum == null) return;
        if(categories == null) return;

        if(index >= 0 && index < categories.size()){
            Category selected = categories.get(index);
            forum.setCategoryId(selected.getUid());
            forum.setGroupImage(selected.getIcon());
            forum.setThumb64(selected.getThumb64());

            forum.setCategory(selected.getName());
            forum.setAttachedCategory(selected);

            // For general categories the feed data is dropped so the forum belongs to the category
            // alone; in feed-category mode the feed is kept alongside it.
            if(!useFeedCategories){
                forum.setAttachedFeed(null);
                forum.setFeedName(null);
                forum.setFeedId(null);
            }
            CreateForumCategoryView view = (CreateForumCategoryView) getViewAs();
            if(view == null)
                return;

            view.showCategoryMode(forum);
        }
    }
}
