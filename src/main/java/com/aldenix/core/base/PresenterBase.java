/*
 * Base presenter holding its view through a WeakReference, so the presenter does not keep the
 * screen alive. It also holds two CompositeDisposable groups. The base group lives from
 * startPresenter() to stopPresenter() and carries the connectivity subscription. The operation
 * group is for individual operations and is cleared only in destroyPresenter(). clear() disposes
 * the members but leaves the containers usable, so start can follow stop again.
 */
package com.aldenix.core.base;

import android.util.Log;

import com.aldenix.core.managers.SHConnectivityManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public abstract class PresenterBase {
    private final String TAG = this.getClass().getSimpleName();
    /*
     * base subscription
     * for starting presenter self methods
     * and components that require
     * all presenter's lifecycle
     */
    protected CompositeDisposable baseCompositeSubscription;
    /*
     * subscriptions for individual operations
     */
    protected CompositeDisposable operationCompositeSubscription;
    /**
     * get() returns null once the view has been collected or after destroyPresenter().
     */
    public WeakReference<IBaseUiView> baseUiView;

    public PresenterBase(IBaseUiView view) {
        baseUiView = new WeakReference<>(view);
        baseCompositeSubscription = new CompositeDisposable();
        operationCompositeSubscription = new CompositeDisposable();
    }

    public IBaseUiView getView() {
        return baseUiView.get();
    }

    /**
     * The target type is chosen by the caller. Returns null when no view is held.
     */
    @SuppressWarnings("unchecked")
    public <T extends IBaseUiView> T getViewAs() {
        try {
            T v = (T) getView();
            return v;
        } catch (Exception e) {
            return null;
        }
    }

    public CompositeDisposable getBaseCompositeSubscription() {
        return baseCompositeSubscription;
    }

    public CompositeDisposable getOperationCompositeSubscription() {
        return operationCompositeSubscription;
    }

    public void startPresenter(IBaseUiView view) {
        // Rebinds to the given view, then pushes the current connectivity state at once before
        // subscribing to changes.
        baseUiView = new WeakReference<IBaseUiView>(view);

        view.onInternetAvailable(SHConnectivityManager.isNetworkAvailable());

        // Updates arrive on the main thread and go to whichever view is held at that moment.
        // Errors are only printed.
        baseCompositeSubscription.add(SHConnectivityManager.getNetworkStateRx()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(isInternetConnected -> {
                    IBaseUiView baseUiView = getView();
                    if (baseUiView != null) {
                        baseUiView.onInternetAvailable(isInternetConnected);
                    }
                })
                .doOnError(e -> {
                    e.printStackTrace();
                })
                .subscribe());
    }


    public void stopPresenter() throws Throwable {
        android.util.Log.d(TAG, "INITX: : stopPresenter - entered");
        // Only the base group is cleared; operations keep running until destroyPresenter().
        baseCompositeSubscription.clear();
    }

    public void destroyPresenter() {
        operationCompositeSubscription.clear();
        baseCompositeSubscription.clear();
        baseUiView = new WeakReference<>(null);
    }

    public void resume() {

    }

    public void pause() {

    }
}
