/*
 * Runs the phone-number step of sign-up. onCreateView creates the presenter, restores the chosen
 * country code, binds the widgets and then calls presenter.setup. The country code comes from
 * saved state when present and otherwise from automatic country detection; a failed detection
 * opens the country list for a manual choice. Picks from the list go through onCountryClick to the
 * presenter, which writes the code back through countryCodeTextSet. The phone field accepts only
 * digits, Next hands its text to presenter.moveToStep2, and connectivity changes show or hide a
 * message bar and enable or disable Next.
 */
package com.aldenix.core.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.Manager.CountryDetectionManager;
import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.countryCodeDialog.CountryCodeAdapter;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.mvp.presenter.sign.SignUpPageFragmentV1Presenter;
import com.aldenix.core.mvp.view.contract.SignUpPageFragmentV1View;

import java.lang.ref.WeakReference;

public class SignUpPageFragment_v1 extends BaseFragment
        implements SignUpPageFragmentV1View, CountryCodeAdapter.CountryCodeListener {

    private SignUpPageFragmentV1Presenter presenter;
    private RecyclerView countryList;
    private TextView counterCode;
    private EditText phoneLayout;
    private Button tvNext ;
    /**
     * Country code last shown. It is saved with the state so a recreated view restores it instead
     * of detecting again; null means none has been chosen yet.
     */
    private String code = null;

    private static final String SAVED_CODE = "SAVED_CODE";
    private static final String TAG = "SignUpPageFragment_v1";

    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sign_up_fragment_v1, container, false);
        setPresenterBase(new SignUpPageFragmentV1Presenter(this));
        // Read back from the base so the typed field holds the same object the base stores.
        presenter = (SignUpPageFragmentV1Presenter)getPresenterBase();

        // Must be read before bindWidgetView, which decides on this value between restoring and
        // auto-detection.
        if (savedInstanceState != null) {
            code = savedInstanceState.getString(SAVED_CODE);
        }

        bindWidgetView(view);

        // Runs last, so whatever the presenter does first finds the widgets bound.
        presenter.setup();
        return view;
    }

    @Override
    public void onInternetAvailable(boolean hasInternet) {
        View view = getView();
        // Returns without effect when no view exists or the layout has no message bar.
        if (view == null) return;
        View message_bar = view.findViewById(R.id.message_bar);
        if (message_bar == null) return;

        // Offline shows the bar and disables Next; online hides it and enables Next again.
        message_bar.setVisibility(hasInternet ? View.GONE : View.VISIBLE);
        tvNext.setEnabled(hasInternet);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(SAVED_CODE, code);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment does not hold the old widgets after its view
        // is destroyed.
        phoneLayout = null;
        countryList = null;
        counterCode = null;
        tvNext = null;
    }

    @Override
    public void hideKeyboard() {
        UiUtil.hideKeyboard(getLifecycleActivity(), phoneLayout);
    }

    public void bindWidgetView(View view) {
        // The watcher holds the fragment weakly, so the field's listener list does not keep the
        // fragment alive.
        TextWatcherListener textWatcher = new TextWatcherListener(this);

        counterCode = view.findViewById(R.id.counter_code);
        phoneLayout = view.findViewById(R.id.et_phone_number);
        phoneLayout.addTextChangedListener(textWatcher);
        countryList = view.findViewById(R.id.countryCodeList);
        tvNext = view.findViewById(R.id.tvNext);
        ImageView llBack = view.findViewById(R.id.llBack);

        setRecyclerViewLayoutManager(countryList);
        CountryCodeAdapter adapter = new CountryCodeAdapter(getLifecycleActivity(),this);
        countryList.setAdapter(adapter);

        tvNext.setOnClickListener((v) -> {
            signUp();
        });

        llBack.setOnClickListener((v) -> {
            // Back closes the whole activity rather than popping a fragment.
            requireActivity().finish();
        });

        counterCode.setOnClickListener(d -> {
            presenter.onCountryCodeClick();
            hideKeyboard();
        });

        phoneLayout.setOnFocusChangeListener((v, hasFocus) -> {
            presenter.phoneFocus(hasFocus);
        });

        // Keeps only the digits of each inserted text. Returning null accepts the input unchanged;
        // otherwise the digit-only text replaces it. Example: pasting "+1 (555)" yields "1555",
        // while typing "7" passes straight through.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder(end - start);
            boolean onlyDigits = true;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isDigit(c)) {
                    sb.append(c);
                } else {
                    onlyDigits = false;
                }
            }

            if (onlyDigits) {
                return null;
            } else {
                //noinspection SimplifiableIfStatement
                if (source instanceof Spanned) {
                    SpannableString dest2 = new SpannableString(sb);
                    TextUtils.copySpansFrom((Spanned) source,
                            start,
                            sb.length(),
                            null,
                            dest2,
                            0);
                    return dest2;
                } else {
                    return sb;
                }
            }
        };
        phoneLayout.setFilters(new InputFilter[]{filter});

        // With no saved code, automatic detection picks the default; a saved code is applied
        // through the same presenter path as a manual pick.
        if(code==null) {
            CountryDetectionManager.getInstance().setAutoDetectedCountry(getLifecycleActivity(), new CountryDetectionManager.OnCountryChangeListener() {
                @Override
                public void onCountrySelectedSuccess(String countryCode) {
                    presenter.setCountryDefault(countryCode);
                }

                @Override
                public void onCountryAutoDetectionFailed() {
                    // Detection failed, so the list is shown for the user to choose a country.
                    countryList.setVisibility(View.VISIBLE);
                }
            });
        } else {
            presenter.onCountryCodeTextClick(code);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtil.showKeyboard(getContext(), phoneLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home item does anything, yet true is returned for every item, so none of them
        // reaches other handlers.
        if (id == android.R.id.home) {
            requireActivity().finish();
        }
        return true;
    }

    @Override
    public void setCountryListVisibility(int visibility) {
        countryList.setVisibility(visibility);
    }

    @Override
    public RecyclerView getReturnView() {
        return countryList;
    }

    @Override
    public void countryCodeTextSet(String code) {
        // Kept in code so onSaveInstanceState can store the current choice.
        this.code = code;
        counterCode.setText(code);
    }

    @Override
    public void onCountryClick(String countryCode) {
        presenter.onCountryCodeTextClick(countryCode);
        // After a pick, focus returns to typing the number.
        UiUtil.showKeyboard(getLifecycleActivity(), phoneLayout);
    }

    @Override
    public String getPhoneNumberError() {
        return  getString(R.string.please_enter_a_phone_number);
    }

    @Override
    public String getInvalidPhoneNumberError() {
        return  getString(R.string.please_enter_a_valid_number);
    }

    private void setRecyclerViewLayoutManager(RecyclerView RecyclerView) {
        RecyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
    }

    public void signUp() {
        presenter.moveToStep2(phoneLayout.getText().toString());
    }

    /**
     * Static and holding a weak reference, so the watcher keeps no hidden link to the fragment.
     */
    private static class TextWatcherListener implements TextWatcher {
        private final WeakReference<SignUpPageFragment_v1> weakReference;

        TextWatcherListener(SignUpPageFragment_v1 reference) {
            this.weakReference = new WeakReference<>(reference);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SignUpPageFragment_v1 reference = weakReference.get();
            if(reference == null) {
                return;
            }
            // Any non-empty number enables and selects Next.
            if (s.length() > 0) {
                reference.tvNext.setEnabled(true);
                reference.tvNext.setSelected(true);
            } else {
                reference.tvNext.setSelected(false);
                reference.tvNext.setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
