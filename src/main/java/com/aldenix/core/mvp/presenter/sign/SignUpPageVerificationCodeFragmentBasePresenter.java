/*
 * Abstract base for verification-code presenters, declaring the steps a subclass must supply:
 * setup with the phone number, resending the code, reading SMS content, completing sign-up with a
 * code and reacting to code edits. The constructor only hands the view to PresenterBase.
 */
package com.aldenix.core.mvp.presenter.sign;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.mvp.view.contract.SignUpPageVerificationFragmentView;

public abstract class SignUpPageVerificationCodeFragmentBasePresenter extends PresenterBase
{
	abstract public void setup(String phone);
	abstract public void reSendCode(boolean isResend);
	abstract public void processSmsContent(String data);
	abstract public void completeSignUp(String code);
	abstract public void onTextChange(String etCode);

	public SignUpPageVerificationCodeFragmentBasePresenter(SignUpPageVerificationFragmentView view)
	{
		super(view);
	}
}
