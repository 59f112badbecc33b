/*
 * Binds one country row of a list: handleBinding takes the entry at the given position and writes
 * its name and phone code into a weakly held view.
 */
package com.aldenix.core.mvp.presenter;

import android.view.View;

import com.aldenix.core.countryCodeDialog.CCPCountry;
import com.aldenix.core.mvp.view.contract.CountryCodeView;

import java.lang.ref.WeakReference;
import java.util.List;

public class CountryCodeViewPresenter {
    private WeakReference<CountryCodeView> view;

    public CountryCodeViewPresenter(CountryCodeView view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Out-of-range positions and a view that has already been collected both return early;
     * position 0 hides the divider, and a null entry leaves name and code untouched.
     */
    public void handleBinding(int position, List<CCPCountry> countryList) {
        if (position >= countryList.size()) return;

        CCPCountry country = countryList.get(position);

        CountryCodeView view = this.view.get();
        if (view == null) return;

        if(position == 0) {
            view.setDividerVisibility(View.GONE);
        }

        if(country != null) {
            view.setCountryName(country.getName());
            view.setCountryCode(country.getPhoneCode());
        }
    }
}
