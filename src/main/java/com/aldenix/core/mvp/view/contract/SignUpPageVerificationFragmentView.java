/*
 * Contract for code verification during sign-up: callers start SMS receiving, fill or clear the
 * code input, and toggle the resend and call-me options. They also show a call dialog and read
 * error texts from the view.
 */
package com.aldenix.core.mvp.view.contract;

import androidx.fragment.app.FragmentActivity;

import com.aldenix.core.base.IBaseUiView;

public interface SignUpPageVerificationFragmentView extends IBaseUiView
{
    void startSmsReceiver();

    void setEditTextCode(String code);

    void enableInput(boolean enabled, boolean clear);

    void setResendVisible(boolean visible);

    void setResendActive(boolean resendActive);

    void setCallMeVisible(boolean visible);

    void setCallMeActive(boolean callMeActive);

    /**
     * Returns the FragmentActivity hosting the view, for callers that need an activity.
     */
    FragmentActivity findActivity();

    void hideKeyboard();

    String getInvalidPhoneText();

    String getValidationIncorrectText();

    String getUnknownAuthErrorText();

    String getPleaseEnterCodeText();

    String getTooManyErrorText();

    String getTooManyErrorTextHavePhone();

    void showCallDialog();
}
