/*
 * Handles the phone-entry step of sign-up. It keeps the chosen dial code in countryCode, from a
 * tap on the list or from a default country, and shows or hides the country list. moveToStep2
 * joins the dial code and the typed number, checks the result and opens code verification with it.
 */
package com.aldenix.core.mvp.presenter.sign;

import android.text.TextUtils;
import android.view.View;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.countryCodeDialog.CCPCountry;
import com.aldenix.core.mvp.view.contract.SignUpPageFragmentV1View;
import com.aldenix.core.ui.navigation.actions.ActionSignUpToCode;
import com.aldenix.core.ui.support.ShUiHelper;

import java.util.List;

public class SignUpPageFragmentV1Presenter extends PresenterBase
{
	private final String TAG = SignUpPageFragmentV1Presenter.class.getSimpleName();

	/**
	 * Dial code, null until onCountryCodeTextClick or a matching setCountryDefault sets it; if it
	 * is still null, string concatenation in moveToStep2 puts the text "null" in front of the
	 * number.
	 */
	private String countryCode = null;

	public SignUpPageFragmentV1Presenter(SignUpPageFragmentV1View view)
	{
		super(view);
	}

	public void onCountryCodeTextClick(String code)
	{
		SignUpPageFragmentV1View view = (SignUpPageFragmentV1View) getViewAs();

		if (view == null)
			return;

		view.countryCodeTextSet(code);
		countryCode = code;
		view.setCountryListVisibility(View.GONE);
	}

	public void moveToStep2(String phone)
	{
		SignUpPageFragmentV1View view = (SignUpPageFragmentV1View) getViewAs();

		if (view == null)
			return;

		// Plain concatenation with no separator: code "1" and phone "5550100" give "15550100",
		// which is both checked and passed on.
		String verifyPhone = countryCode + phone;
		boolean hasError = false;
		boolean empty = false;

		if (TextUtils.isEmpty(phone))
		{
			hasError = true;
			empty = true;
		}
		else if (!ShUiHelper.verifyPhoneNumber(verifyPhone))
		{
			hasError = true;
		}

		if (hasError)
		{
			// An empty field gets the missing-number message, and a filled field that fails
			// verifyPhoneNumber gets the invalid-number message.
			view.showErrorDialog(empty?view.getPhoneNumberError():view.getInvalidPhoneNumberError());
			return;
		}

		view.hideKeyboard();

		getView().navigate(new ActionSignUpToCode(verifyPhone, true));
	}

	/**
	 * Looks up the given name code, case-insensitively, in the English country list. On a match it
	 * stores that country's phone code, shows it and keeps the list hidden; with null or no match
	 * it opens the list for a manual choice.
	 */
	public void setCountryDefault(String countryCode)
	{
		SignUpPageFragmentV1View view = (SignUpPageFragmentV1View) getViewAs();

		if (view == null)
			return;

		if (null != countryCode)
		{
			view.setCountryListVisibility(View.GONE);
			List<CCPCountry> countries = CCPCountry.getLibraryMasterCountriesEnglish();

			for (CCPCountry country : countries)
			{
				if (country.getNameCode().equalsIgnoreCase(countryCode))
				{
					this.countryCode = country.getPhoneCode();
					view.countryCodeTextSet(this.countryCode);

					return;
				}
			}

			view.setCountryListVisibility(View.VISIBLE);
		}
		else
		{
			view.setCountryListVisibility(View.VISIBLE);
		}
	}

	public void setup()
	{
		SignUpPageFragmentV1View view = (SignUpPageFragmentV1View) getViewAs();

		if (view == null)
			return;

		view.setCountryListVisibility(View.GONE);
	}

	public void onCountryCodeClick()
	{
		SignUpPageFragmentV1View view = (SignUpPageFragmentV1View) getViewAs();

		if (view == null)
			return;

		// Toggles the list according to whether the view's return view is currently visible.
		if (view.getReturnView().getVisibility() == View.VISIBLE)
			view.setCountryListVisibility(View.GONE);
		else
			view.setCountryListVisibility(View.VISIBLE);
	}

	public void phoneFocus(boolean focus)
	{
		SignUpPageFragmentV1View view = (SignUpPageFragmentV1View) getViewAs();

		if (view == null)
			return;

		// Gaining focus hides the country list; losing focus leaves it as it is.
		if (focus)
			view.setCountryListVisibility(View.GONE);
	}
}
