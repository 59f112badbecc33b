/*
 * Contract a presenter uses to drive its screen: progress, stock dialogs, connectivity changes,
 * navigation through NavigationAction or back-stack pops, returning a Bundle to the previous
 * screen, opening a Uri, clipboard copy, and access to the download manager and OperationHelper.
 */
package com.aldenix.core.base;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.IdRes;

import com.aldenix.core.helper.OperationHelper;
import com.aldenix.core.helper.RxDownloadManager;
import com.aldenix.core.ui.navigation.NavigationAction;

public interface IBaseUiView {

    void removeProgressBar();

    void showProgressBar();

    void showSuccessDialog(String message);

    void showErrorDialog(String message);

    void showGlobalErrorDialog();

    void showReportSuccessDialog();

    void showInternetConnectionErrorDialog();

    void onInternetAvailable(boolean available);

    void navigate(NavigationAction prevAction);

    void popBack();

    void intentViewUri(Uri requestedUri);

    /**
     * Pops to the first listed destination found on the back stack. Returns whether any pop
     * happened.
     */
    boolean popBackTo(@IdRes int... ids);

    boolean popBackTo(boolean inclusive, @IdRes int... ids);

    void popBackWithResult(Bundle bundle);

    RxDownloadManager getRxDownloadManager();

    void copyTextToClipboard(String text, String label);

    OperationHelper getOperationHelper();
}
