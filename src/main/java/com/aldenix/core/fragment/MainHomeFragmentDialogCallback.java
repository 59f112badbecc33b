/*
 * Adapts a one-argument function callback: when invoked with a dialog, it passes that dialog,
 * along with the fragment, weak reference, flag, stream and callback captured at construction, to
 * the fragment's handleDialogResult and returns that method's result.
 */
package com.aldenix.core.fragment;

import android.app.Dialog;

import com.aldenix.core.model.base.StreamBase;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function1;

public final class MainHomeFragmentDialogCallback implements Function1 {
    public final MainHomeFragment fragment;
    public final WeakReference reference;
    public final boolean flag;
    public final StreamBase streamBase;
    public final Function1 callback;

    public MainHomeFragmentDialogCallback(MainHomeFragment fragment, WeakReference reference, boolean flag, StreamBase streamBase, Function1 callback) {
        this.fragment = fragment;
        this.reference = reference;
        this.flag = flag;
        this.streamBase = streamBase;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object dialog) {
        // The argument is cast to Dialog, so invoking with any other non-null type throws
        // ClassCastException.
        return fragment.handleDialogResult(reference, flag, streamBase, callback, (Dialog) dialog);
    }
}
