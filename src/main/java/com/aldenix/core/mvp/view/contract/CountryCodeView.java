/*
 * Country row contract: name, code, and divider visibility passed as an int.
 */
package com.aldenix.core.mvp.view.contract;

public interface CountryCodeView {

    void setCountryName(String name);

    void setCountryCode(String code);

    void setDividerVisibility(int visibility);
}
