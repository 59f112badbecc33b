/*
 * Contract for the phone sign-up step: callers set country list visibility and the country code
 * text, reach the view's RecyclerView, hide the keyboard, and read phone error texts.
 */
package com.aldenix.core.mvp.view.contract;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.base.IBaseUiView;

public interface SignUpPageFragmentV1View extends IBaseUiView
{
    void setCountryListVisibility(int visibility);

    RecyclerView getReturnView();

    void countryCodeTextSet(String name);

    void hideKeyboard();

    String getPhoneNumberError();

    String getInvalidPhoneNumberError();
}
