/*
 * Handles the sign-up name page. A non-empty name is checked against a photo prompt and then
 * against terms acceptance before createUser is called, and each unmet step shows its prompt and
 * stops. accepted is set from outside through setAccepted, and allowSignUp blocks a second request
 * while one is running.
 */
package com.aldenix.core.mvp.presenter.sign;

import android.text.TextUtils;

import com.aldenix.core.Manager.AuthManagerFirebase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.config.Limits;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.base.EditProfileBasePresenter;
import com.aldenix.core.mvp.view.contract.SignUpProfileNameView;
import com.aldenix.core.ui.guide.GuideManager;
import com.aldenix.core.ui.navigation.actions.ActionFadeMain;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;
import com.aldenix.core.ui.navigation.actions.ActionSignUp;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

public class SignUpFirstNamePageFragmentPresenter extends EditProfileBasePresenter
{
	private final String TAG = SignUpFirstNamePageFragmentPresenter.class.getSimpleName();
	/**
	 * Cleared just before createUser and set back in doFinally, so it is restored after both
	 * success and error.
	 */
	private boolean allowSignUp = true;
	private boolean accepted = false;
	private User user;

	public SignUpFirstNamePageFragmentPresenter(SignUpProfileNameView view, @Nullable User user)
	{
		super(view);
		this.user = user;
	}

	private void signUpUser(String firstName)
	{
		SignUpProfileNameView view = (SignUpProfileNameView) getViewAs();

		if (view == null)
			return;

		if (!allowSignUp)
			return;

		// selectedImage and skipNoImage are inherited from EditProfileBasePresenter; with no image
		// and no skip, the photo prompt is shown and sign-up stops.
		if (selectedImage == null && !skipNoImage)
		{
			view.showPhotoQuestion();
			return;
		}

		// ask for T&C agreement
		if (!accepted)
		{
			view.termsQuestion();
			return;
		}
		view.hideKeyboard();
		allowSignUp = false;

		// The timeout is the long one only when an image must be uploaded with the new user.
		baseCompositeSubscription.add(SHOperationManager.getInstance().createUser(user, firstName, selectedImage)
						.timeout(null != selectedImage ? Configs.LONG_OPERATION_TIMEOUT : Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.compose(view.getOperationHelper().getComposeCompletable())
						.doFinally(() -> allowSignUp = true)
						.subscribe(
									() -> {
										view.navigate(new ActionFadeMain().hint(ActionGoMain.Hint.AFTER_SIGN_UP));
										// Guides are cleared after navigation is requested, so the
										// new account starts with none.
										GuideManager.getInstance().cleanAllGuides();
									},
									e -> {
										if (e instanceof TimeoutException)
											view.showInternetConnectionErrorDialog();
										else
											view.showGlobalErrorDialog();
									}
						)
		);
	}

	@Override
	public void setupProfileImage()
	{}

	/**
	 * TextUtils.isEmpty is true for null or "", so a name of only spaces passes this check and
	 * reaches signUpUser as "" after trim.
	 */
	@Override
	public void updateInformation(String newName)
	{
		SignUpProfileNameView view = (SignUpProfileNameView) getViewAs();

		if (view == null)
			return;

		if (TextUtils.isEmpty(newName))
			view.showErrorDialog(view.getPleaseEnterYourNameString());
		else
			signUpUser(newName.trim());
	}

	@Override
	protected void setUpTitle()
	{
		SignUpProfileNameView view = (SignUpProfileNameView) getViewAs();

		if (view == null)
			return;

		view.setTitleProfilePage(view.getEnterYourNameString());
		view.editTextSetHintName(view.getNameString());
		view.setSubTitle("");
		view.setButtonText(view.getFinishString());
		view.setInputLimit(Limits.GROUP_PROFILE_NAME_LIMIT);
	}

	public boolean getAccepted()
	{
		return accepted;
	}

	public void setAccepted(boolean accepted)
	{
		this.accepted = accepted;
	}

	/**
	 * Signs out of Firebase first, then returns to the sign-up screen.
	 */
	public void logOut()
	{
		AuthManagerFirebase.getInstance().signOut();
		getView().navigate(new ActionSignUp());
	}
}
