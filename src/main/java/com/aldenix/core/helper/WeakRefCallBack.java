/*
 * Adapts an RxJava Observer to CallerListener callbacks while holding the caller only weakly, so
 * results for a caller that has been collected are dropped. onNext goes to onSuccess, errors go to
 * onException and then onFailure, and completion is ignored.
 */
package com.aldenix.core.helper;

import com.aldenix.core.face.CallerListener;

import io.reactivex.Observer;

import java.lang.ref.WeakReference;

/**
 * Observer that forwards results to the caller only while it is still referenced.
 */
public abstract class WeakRefCallBack<CallerType, ResultType> implements Observer<ResultType>, CallerListener<CallerType, ResultType> {
    private WeakReference<CallerType> weakReference;

    public WeakRefCallBack(CallerType activity) {
        this.weakReference = new WeakReference<>(activity);
    }

    @Override
    public void onComplete() {
        // ignored
    }

    @Override
    public void onError(Throwable throwable) {
        final CallerType activity = weakReference.get();
        if (activity == null) return;

        if (throwable != null) {
            // One level of wrapping is removed: onException gets the cause, while onFailure still
            // gets the outer throwable's message.
            if (throwable.getCause() != null) {
                onException(activity, throwable.getCause());
            }
            else onException(activity, throwable);
        }

        onFailure(activity, throwable.getMessage());
    }

    @Override
    public void onNext(ResultType o) {
        final CallerType activity = weakReference.get();
        if (activity == null) return;

        onSuccess(activity, o);
    }

    protected void onException(CallerType caller, Throwable throwable) {
    }
}
