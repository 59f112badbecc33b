/*
 * Runs the verification-code step of sign-up for the phone number passed in the arguments.
 * onCreateView registers a receiver for SMS Retriever broadcasts, binds the widgets, then picks
 * one of two presenters by ActionSignUpToCode.isCustomAuth and calls setup with the phone;
 * onDestroyView unregisters the receiver. The presenter drives the screen through the view
 * contract: it starts SMS retrieval, toggles input and the resend and call-me controls, and fills
 * in the code field. A retrieved SMS reaches presenter.processSmsContent either straight from the
 * broadcast or, after a consent activity, through onActivityResult. Typing, resend, call and
 * finish actions each forward to the presenter.
 */
package com.aldenix.core.fragment.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.mvp.presenter.sign.SignUpPageVerificationCodeFragmentBasePresenter;
import com.aldenix.core.mvp.presenter.sign.SignUpPageVerificationCodeFragmentCustomPresenter;
import com.aldenix.core.mvp.presenter.sign.SignUpPageVerificationCodeFragmentFirebasePresenter;
import com.aldenix.core.mvp.view.contract.SignUpPageVerificationFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionSignUpToCode;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;

public class SignUpPageVerifyCodeFragment extends BaseFragment implements SignUpPageVerificationFragmentView {
    /**
     * Typed as the shared base so both presenter variants fit; set in onCreateView.
     */
    private SignUpPageVerificationCodeFragmentBasePresenter presenter;
    private EditText et_code;
    private Button tvFinish;
    private TextView tv_send_code, tv_call_code;
    /**
     * A field initializer, so the receiver exists before onCreateView registers it and is the same
     * instance that onDestroyView unregisters.
     */
    private final BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        // A weak reference, so a late broadcast does not keep a dead fragment alive; a cleared
        // reference makes the receiver ignore the broadcast.
        final WeakReference<SignUpPageVerifyCodeFragment> wSelf = new WeakReference<>(SignUpPageVerifyCodeFragment.this);
        @Override
        public void onReceive(Context context, Intent intent) {
            SignUpPageVerifyCodeFragment self = wSelf.get();
            if( self == null ) {
                return;
            }
            if( intent == null ) {
                return;
            }

            // Only SMS Retriever broadcasts are handled, and of those only a SUCCESS status below;
            // every other status code is ignored.
            if(SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if( extras == null ) {
                    return;
                }

                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if( status == null ) {
                    return;
                }
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        try {
                            // Hands the message text to the presenter, which works out the code
                            // from it.
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            self.presenter.processSmsContent(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If reading or processing the message throws, the same extras are
                            // searched for a consent intent. It is started with
                            // SMS_CONSENT_REQUEST, so its result returns to onActivityResult; a
                            // missing intent, or no activity to handle it, ends quietly.
                            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                            if( consentIntent == null ) {
                                return;
                            }
                            try {
                                self.startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                            } catch (ActivityNotFoundException ignored) {

                            }
                        }
                        break;
                }

            }
        }
    };
    private static final int SMS_CONSENT_REQUEST = 2;  // Set to an unused request code
    private static final String TAG = SignUpPageVerifyCodeFragment.class.getCanonicalName();

    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The permission argument limits delivery to senders holding SmsRetriever.SEND_PERMISSION,
        // and the last argument chooses the Handler whose thread runs onReceive.
        requireContext().registerReceiver(smsVerificationReceiver, filter, SmsRetriever.SEND_PERMISSION, handler);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sign_up_verify_code_fragment, container, false);
        String mobile = ActionSignUpToCode.getPhone(getArguments());
        bindWidgetView(view);
        // When isCustomAuth from the arguments is true, the custom presenter is chosen; otherwise
        // the other variant is.
        setPresenterBase(createPresenter(ActionSignUpToCode.isCustomAuth(getArguments())));
        presenter = (SignUpPageVerificationCodeFragmentBasePresenter) getPresenterBase();
        // Called after bindWidgetView, so any view-contract call made during setup finds the
        // widgets assigned.
        presenter.setup(mobile);
        return view;
    }

    private SignUpPageVerificationCodeFragmentBasePresenter createPresenter(boolean isCustomAuth) {
        if( isCustomAuth ) {
            return new SignUpPageVerificationCodeFragmentCustomPresenter(this);
        } else {
            return new SignUpPageVerificationCodeFragmentFirebasePresenter(this);
        }
    }

    @Override
    public FragmentActivity findActivity() {
        // Throws if the fragment is not attached to an activity.
        return requireActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        et_code = null;
        tvFinish = null;
        tv_send_code = null;
        tv_call_code = null;
        // Matches the registration in onCreateView, so each created view registers and removes the
        // receiver once.
        requireContext().unregisterReceiver(smsVerificationReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the consent request started from the receiver is handled here; any result other
        // than RESULT_OK, such as declined consent, is ignored.
        if (requestCode == SMS_CONSENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Get SMS message content
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                presenter.processSmsContent(message);
            }
        }
    }

    public void bindWidgetView(View view) {
        WeakReference<SignUpPageVerifyCodeFragment> wSelf = new WeakReference<>(this);

        et_code = view.findViewById(R.id.et_code);
        tvFinish = view.findViewById(R.id.tvFinsih);
        ImageView llBack = view.findViewById(R.id.llBack);
        tv_send_code = view.findViewById(R.id.tv_send_code);
        tv_call_code = view.findViewById(R.id.tv_call_code);

        TextWatcherListener textWatcher = new TextWatcherListener(this);
        et_code.addTextChangedListener(textWatcher);

        tv_send_code.setOnClickListener(v -> {
            SignUpPageVerifyCodeFragment self = wSelf.get();
            // Disabled links are checked here too, so a click on an inactive resend does nothing;
            // false asks for the code again by message.
            if( self == null || !v.isEnabled() ) {
                return;
            }
            self.presenter.reSendCode(false);
        });

        tv_call_code.setOnClickListener(v -> {
            SignUpPageVerifyCodeFragment self = wSelf.get();
            if( self == null || !v.isEnabled() ) {
                return;
            }
            // true asks for the code by phone call, the same request the call dialog sends.
            self.presenter.reSendCode(true);
        });

        tvFinish.setOnClickListener(v -> {
            SignUpPageVerifyCodeFragment self = wSelf.get();
            if( self == null ) {
                return;
            }
            // The raw field text is passed on without any check here.
            self.presenter.completeSignUp(self.et_code.getText().toString());
        });

        llBack.setOnClickListener(v -> {
            SignUpPageVerifyCodeFragment self = wSelf.get();
            if( self == null ) {
                return;
            }
            self.hideKeyboard();
            // Hides the keyboard before popping back to the previous step.
            self.popBack();
        });
    }

    @Override
    public void startSmsReceiver() {
        // Starts SMS Retriever listening. Success and failure are only logged; the message itself
        // arrives later through smsVerificationReceiver.
        SmsRetrieverClient client = SmsRetriever.getClient(requireContext());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d(TAG, "SmsRetriever.getClient(requireContext()).startSmsRetriever");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "SmsRetriever.getClient(requireContext()).startSmsRetriever: Err: " + e);
            }
        });
    }

    @Override
    public void showCallDialog() {
        WeakReference<SignUpPageVerifyCodeFragment> wSelf = new WeakReference<>(this);

        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.call_me_message))
                .button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.call_me), (d)-> {
                    SignUpPageVerifyCodeFragment self = wSelf.get();
                    if( self == null ) {
                        return true;
                    }

                    // Confirming the dialog requests the call-based resend.
                    self.presenter.reSendCode(true);
                    return true;
                })
                .button( getString(R.string.cancel))
                .build()).show();
    }

    @Override
    public void onInternetAvailable(boolean hasInternet) {
        View view = getView();
        if( view == null ) return;
        View message_bar = view.findViewById(R.id.message_bar);
        if( message_bar == null ) return;

        message_bar.setVisibility(hasInternet ? View.GONE : View.VISIBLE);
        // Offline shows the bar and disables Finish; online hides it and enables Finish.
        tvFinish.setEnabled(hasInternet);
    }

    @Override
    public void hideKeyboard() {
        UiUtil.hideKeyboard(getContext(), et_code);
    }

    @Override
    public void enableInput(boolean enable, boolean showKeyboard) {
        et_code.setEnabled(enable);
        // The keyboard is shown only when input is enabled and the caller asks for it; disabling
        // input does not hide it here.
        if(showKeyboard && enable) {
            UiUtil.showKeyboard(getContext(), et_code);
        }
    }

    @Override
    public void setEditTextCode(String code) {
        et_code.setText(code);
    }

    @Override
    public void setResendActive(boolean active) {
        tv_send_code.setEnabled(active);
        // Inactive controls stay visible at half opacity; hiding them entirely is left to
        // setResendVisible.
        tv_send_code.setAlpha(active ? 1.f : 0.5f);
    }


    @Override
    public void setResendVisible(boolean visible) {
        tv_send_code.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCallMeVisible(boolean visible) {
        tv_call_code.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCallMeActive(boolean active) {
        tv_call_code.setEnabled(active);
        tv_call_code.setAlpha(active ? 1.f : 0.5f);
    }

    @Override
    public String getUnknownAuthErrorText() {
        return getString(R.string.authentication_error);
    }

    @Override
    public String getTooManyErrorText() {
        return getString(R.string.authentication_too_many_error);
    }

    @Override
    public String getTooManyErrorTextHavePhone() {
        return getString(R.string.authentication_too_many_error_have_phone);
    }

    @Override
    public String getInvalidPhoneText() {
        return getString(R.string.invalid_phone);
    }

    @Override
    public String getValidationIncorrectText() {
        return getString(R.string.verification_code_is_incorrect);
    }

    @Override
    public String getPleaseEnterCodeText() {
        return getString(R.string.please_enter_code);
    }

    /**
     * Static and holding a weak reference, so the field's listener does not keep the fragment
     * alive.
     */
    private static class TextWatcherListener implements TextWatcher {
        private final WeakReference<SignUpPageVerifyCodeFragment> weakReference;

        TextWatcherListener(SignUpPageVerifyCodeFragment reference) {
            this.weakReference = new WeakReference<>(reference);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SignUpPageVerifyCodeFragment reference = weakReference.get();
            if(reference == null) {
                return;
            }
            // Every edit goes to the presenter, deletions included, and any non-empty text enables
            // and selects Finish.
            reference.presenter.onTextChange(s.toString());
            if (s.length() > 0) {
                reference.tvFinish.setEnabled(true);
                reference.tvFinish.setSelected(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
