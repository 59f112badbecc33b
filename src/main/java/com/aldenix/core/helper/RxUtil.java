/*
 * Reusable RxJava transformers and helpers that set where subscription work runs and where results
 * arrive, pairing the app's background scheduler or the Android main thread with main-thread
 * delivery.
 */
package com.aldenix.core.helper;

import android.util.Log;

import com.aldenix.core.managers.executor.BackgroundExecutor;

import io.reactivex.Completable;
import io.reactivex.CompletableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxUtil {
    public static final String TAG = RxUtil.class.getSimpleName();

    /**
     * Apply with compose(): subscribeOn moves the upstream work onto the background scheduler, and
     * observeOn hands each result to the main thread.
     */
    public static <T> SingleTransformer<T, T> applyBackgroundSubscribeMainThreadSingle() {
        return single -> single
                .subscribeOn(BackgroundExecutor.getScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public static <T> ObservableTransformer<T, T> applyBackgroundSubscribeMainThreadObserver() {
        return observable -> observable.subscribeOn(BackgroundExecutor.getScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same background-then-main pairing for Completable; the Maybe variant below does likewise for
     * Maybe.
     */
    public static <T> CompletableTransformer applyBackgroundSubscribeMainThreadCompletableTransformer() {
        return observable -> observable.subscribeOn(BackgroundExecutor.getScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer applyBackgroundSubscribeMainThreadMaybeTransformer() {
        return observable -> observable.subscribeOn(BackgroundExecutor.getScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both steps target the main thread, so emissions are posted to the main looper and arrive on
     * a later pass rather than inline.
     */
    public static <T> ObservableTransformer<T, T> applyMainThreadSubscriberObserver() {
        return observable -> observable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts r to the main looper, so it runs later even when called on the main thread; a failure
     * in r is logged with the handling thread's name.
     */
    public static void runOnUiThread(Runnable r) {
        Completable.fromAction(r::run
            ).observeOn(AndroidSchedulers.mainThread()
            ).subscribeOn(AndroidSchedulers.mainThread()
            ).doOnError(throwable ->  Log.d(TAG, "CALL  getOneFeed     success" + Thread.currentThread().getName())
            ).subscribe();
    }

    /**
     * Like the method above, but the log names the caller's label and the throwable so a failure
     * can be traced to its call site.
     */
    public static void runOnUiThread(String from, Runnable r) {
        Completable.fromAction(r::run
            ).observeOn(AndroidSchedulers.mainThread()
            ).subscribeOn(AndroidSchedulers.mainThread()
            ).doOnError(throwable ->  {
                Log.d(TAG, "runOnUiThread error from - " + from);
                Log.d(TAG, "error: " + throwable.toString());
            }).subscribe();
    }
}
