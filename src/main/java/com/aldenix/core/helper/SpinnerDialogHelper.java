/*
 * Shows and hides one process-wide indeterminate spinner dialog through a lazily created singleton
 * that keeps the dialog only through a weak reference. A show call builds the dialog when none is
 * held and reuses it until a hide or cancel dismisses it and drops the reference, so the next show
 * builds a fresh one for the new activity.
 */
package com.aldenix.core.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

import com.aldenix.core.R;

import java.lang.ref.WeakReference;

public class SpinnerDialogHelper {
    private static SpinnerDialogHelper dialogHelper = null;
    /**
     * Null between a hide and the next show; can also hold a cleared reference once the dialog is
     * garbage collected.
     */
    private WeakReference<ProgressDialog> mProgressDialog;

    public static SpinnerDialogHelper getInstance() {
        if (dialogHelper == null) {
            dialogHelper = new SpinnerDialogHelper();
        }
        return dialogHelper;
    }

    /**
     * Show/Hide Progress Dialog
     *
     * @param show
     * @param isCancelable - Is Cancelable dialog Touch Event
     */
    public void showProgressAnimation(Activity ctx, boolean show, boolean isCancelable) {
        if (ctx == null) return;
        // A finishing activity's window can no longer show a dialog, so the call is ignored.
        if (ctx.isFinishing()) return;
        if (show) {
            // isCancelable is applied only when the dialog is built, so later show calls with
            // another value change nothing until a hide resets it.
            if (mProgressDialog == null) {
                mProgressDialog = createProgressDialog(ctx, isCancelable);
            }
            if (mProgressDialog.get() != null && !mProgressDialog.get().isShowing()) {
                if (!ctx.isFinishing()) mProgressDialog.get().show();
            }
        } else {
            try {
                // A cleared weak reference makes isShowing() throw here; the catch swallows it and
                // finally still resets the field.
                if (mProgressDialog != null && mProgressDialog.get().isShowing()) {
                    mProgressDialog.get().dismiss();
                }
            } catch (Exception ignored) {
            } finally {
                mProgressDialog = null;
            }
        }
    }
    private WeakReference<ProgressDialog> createProgressDialog(Context context, boolean isCancelable) {
        WeakReference<ProgressDialog> mProgressDialog = new WeakReference<>(new ProgressDialog(context, R.style.MyTheme));
        mProgressDialog.get().setIndeterminate(true);
        mProgressDialog.get().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key can always cancel; isCancelable only governs touches outside the dialog.
        mProgressDialog.get().setCancelable(true);
        mProgressDialog.get().getWindow().setGravity(Gravity.CENTER);
        mProgressDialog.get().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.get().setCanceledOnTouchOutside(isCancelable);
        return mProgressDialog;
    }
    public void cancelProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.get().isShowing()) {
                mProgressDialog.get().dismiss();
            }

        } catch (Exception ignored) {
        } finally {
            mProgressDialog = null;
        }
    }
}
