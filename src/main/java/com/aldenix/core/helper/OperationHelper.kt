/*
 * Counts overlapping operations and tells a weakly held listener only when the count goes from
 * zero to one and from one back to zero. start and stop change the count on the main thread,
 * posting the change there when called from another thread, so listener callbacks run on the main
 * thread. The transformer factories hook start to subscription and stop to doFinally, so any
 * composed Rx stream counts as one operation while it runs.
 */
package com.aldenix.core.helper

import android.os.Looper
import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.FlowableTransformer
import io.reactivex.MaybeTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference

class OperationHelper {

    /**
     * Held weakly so this helper does not keep the listener alive; once it is collected,
     * notifications are silently dropped.
     */
    private var listener = WeakReference<Listener?>(null)
    private var activeOperations = 0

    fun setListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    // The listener is notified only when the first operation starts
    @Synchronized
    private fun startInternal() {

        if (activeOperations > 0) {
            activeOperations++
        } else {
            activeOperations = 1
            listener.get()?.onStartOperation(this)
        }

    }

    // The listener is notified only when the last operation stops
    @Synchronized
    private fun stopInternal() {

        // A stop with no matching start clamps the count back to 0 and still fires
        // onStopOperation.
        activeOperations--

        if (activeOperations <= 0) {
            activeOperations = 0
            listener.get()?.onStopOperation(this)
        }

    }

    fun start() {

        // Off the main thread the count changes later, after start has already returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startInternal()
        } else {
            Completable.fromAction {
                startInternal()
            }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }

    }

    fun stop() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            stopInternal()
        } else {
            Completable.fromAction {
                stopInternal()
            }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }

    }

    fun <T : Any> getComposeFlowable(): FlowableTransformer<T, T> {
        return FlowableTransformer {
            // With two composed streams running, the first subscription fires onStartOperation and
            // the second only raises the count to 2. onStopOperation fires after both end, because
            // doFinally runs on completion, error or disposal.
            it.doOnSubscribe { start() }
                .doFinally { stop() }
        }
    }

    fun <T : Any> getComposeObservable(): ObservableTransformer<T, T> {
        return ObservableTransformer {
            it.doOnSubscribe { start() }
                .doFinally { stop() }
        }
    }

    fun <T : Any> getComposeSingle(): SingleTransformer<T, T> {
        return SingleTransformer {
            it.doOnSubscribe { start() }
                .doFinally { stop() }
        }
    }

    fun <T : Any> getComposeMaybe(): MaybeTransformer<T, T> {
        return MaybeTransformer {
            it.doOnSubscribe { start() }
                .doFinally { stop() }
        }
    }

    fun getComposeCompletable(): CompletableTransformer {
        return CompletableTransformer {
            it.doOnSubscribe { start() }
                .doFinally { stop() }
        }
    }

    interface Listener {

        fun onStartOperation(helper: OperationHelper)

        fun onStopOperation(helper: OperationHelper)

    }

}
