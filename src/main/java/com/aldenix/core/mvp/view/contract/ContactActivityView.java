/*
 * Contact flow host: shows step one or two, a progress bar and send outcomes.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface ContactActivityView extends IBaseUiView {
    void displayStepOneFragment();

    void displayStepTwoFragment();

    void SuccessSendDialog();

    void showProgressBar(boolean visible);

    void messageSend();

    /**
     * Redeclared from IBaseUiView.
     */
    @Override
    void showErrorDialog(String message);
}
