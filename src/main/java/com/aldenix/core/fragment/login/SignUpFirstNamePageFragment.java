/*
 * Runs the name step of sign-up on top of the shared edit-profile screen. The base class gets its
 * presenter through getBaseEditPresenter, which builds one for the user passed in the arguments
 * and keeps it in presenter. Next sends the typed name to that presenter. termsQuestion offers
 * either to read the terms, whose screen answers through onPopBackResult, or to agree and continue
 * at once. Acceptance of the terms lives in the presenter and is mirrored in savedAccepted, so it
 * survives view destruction and saved state; back asks to log out instead of leaving.
 */
package com.aldenix.core.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenix.core.R;
import com.aldenix.core.fragment.base.EditProfileBaseFragment;
import com.aldenix.core.mvp.presenter.base.EditProfileBasePresenter;
import com.aldenix.core.mvp.presenter.sign.SignUpFirstNamePageFragmentPresenter;
import com.aldenix.core.mvp.view.contract.SignUpProfileNameView;
import com.aldenix.core.mvp.view.contract.base.EditProfileBaseFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoRegister;
import com.aldenix.core.ui.navigation.actions.ActionToTerms;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;

public class SignUpFirstNamePageFragment extends EditProfileBaseFragment implements SignUpProfileNameView {
    private static final String TAG = "com.aldenix.core.fragment.login.SignUpFirstNamePageFragment";
    private static final String KEY_ACCEPTED = "ACCEPTED";
    /**
     * Assigned only in getBaseEditPresenter; every later use assumes that call has already run.
     */
    private SignUpFirstNamePageFragmentPresenter presenter;
    /**
     * Copy of the presenter's acceptance flag, kept while no view exists; false until it is
     * restored or read back.
     */
    private boolean savedAccepted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            savedAccepted = savedInstanceState.getBoolean(KEY_ACCEPTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if(savedInstanceState != null) {
            savedAccepted = savedInstanceState.getBoolean(KEY_ACCEPTED);
        }
        // Pushes the restored flag into the new presenter, which must already be set by
        // getBaseEditPresenter during super.onCreateView, or this throws. Returning from the back
        // stack gives a null bundle, so the value cached in onDestroyView is the one applied.
        presenter.setAccepted(savedAccepted);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read from the presenter before saving, when it exists, since the agree button and the
        // terms screen change acceptance there and not in the field.
        if(presenter != null) {
            savedAccepted = presenter.getAccepted();
        }
        outState.putBoolean(KEY_ACCEPTED, savedAccepted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Caches the flag before the view goes away, so onCreateView can hand it to the presenter
        // built for the next view.
        savedAccepted = presenter.getAccepted();
        super.onDestroyView();
    }

    @Override
    protected EditProfileBasePresenter getBaseEditPresenter(EditProfileBaseFragmentView self) {
        // A new presenter each time the base asks, bound to the user that ActionGoRegister stored
        // in the arguments.
        presenter = new SignUpFirstNamePageFragmentPresenter(this, ActionGoRegister.getUser(getArguments()));
        return presenter;
    }

    @Override
    public void bindWidgetView(View view) {
        super.bindWidgetView(view);
        // The listener holds only a weak reference, so a pending click cannot keep the fragment
        // alive; a cleared reference makes the click do nothing.
        WeakReference<SignUpFirstNamePageFragment> wSelf = new WeakReference<>(this);
        tvNext.setOnClickListener(v -> {
            SignUpFirstNamePageFragment self = wSelf.get();
            if(self == null ) {
                return;
            }
            self.updateInformation();
        });
        // This step offers no in-screen back button; back goes through backAction.
        llBack.setVisibility(View.GONE);
    }

    private void updateInformation() {
        presenter.updateInformation(edName.getText().toString());
    }

    @Override
    public void onPopBackResult(Bundle result) {
        super.onPopBackResult(result);
        // -1 means the bundle carries no terms answer, as with results from other screens.
        // Example: 1 marks the terms accepted and submits the name; 0 marks them declined and
        // stops there.
        int acceptValue = result.getInt("TERMS_ACCEPT_RESULT", -1);

        if( acceptValue >= 0 ) {
            // yes no action
            presenter.setAccepted(acceptValue > 0);
            if( acceptValue > 0 ) {
                // complete signup
                updateInformation();
            }
        }
    }

    @Override
    public void termsQuestion() {
        WeakReference<SignUpFirstNamePageFragment> wSelf = new WeakReference<>(this);
        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.terms_question))
                .button(getString(R.string.read_terms), (d) -> {
                    SignUpFirstNamePageFragment self = wSelf.get();
                    if(self == null ) {
                        return true;
                    }
                    // Opens the terms screen in accept mode; its answer comes back through
                    // onPopBackResult.
                    self.navigate(new ActionToTerms(ActionToTerms.Request.ACCEPT));
                    return true;
                })
                .button(getString(R.string.agree), (d) -> {
                    SignUpFirstNamePageFragment self = wSelf.get();
                    if(self == null ) {
                        return true;
                    }
                    // Acceptance is set before submitting, so updateInformation sees the terms as
                    // accepted.
                    self.presenter.setAccepted(true);
                    self.updateInformation();
                    return true;
                })
                .build()).show();
    }

    @Override
    public void backAction() {
        logOutDialog();
    }

    public void logOutDialog() {
        WeakReference<SignUpFirstNamePageFragment> wSelf = new WeakReference<>(this);
        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.log_out_pop_up))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.log_out), (d) -> {
                    SignUpFirstNamePageFragment self = wSelf.get();
                    if(self == null ) {
                        return true;
                    }
                    // Logging out is handed to the presenter.
                    self.presenter.logOut();
                    return true;
                })
                .build()).show();
    }

    @Override
    public String getFinishString() {
        return getString(R.string.finish);
    }

    @Override
    public String getNameString() {
        return getString(R.string.name);
    }

    @Override
    public String getEnterYourNameString() {
        return getString(R.string.enter_your_name);
    }

    @Override
    public String getPleaseEnterYourNameString() {
        return getString(R.string.please_enter_your_name);
    }
}
