/*
 * Extends the edit profile contract for the sign-up name step with a terms question and getters
 * for the name, finish and name prompt texts.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.mvp.view.contract.base.EditProfileBaseFragmentView;

public interface SignUpProfileNameView extends EditProfileBaseFragmentView
{
    void termsQuestion();

    String getNameString();

    String getFinishString();

    String getEnterYourNameString();

    String getPleaseEnterYourNameString();
}
