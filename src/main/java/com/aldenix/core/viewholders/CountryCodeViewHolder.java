/*
 * Renders one country row in the country-code picker. bind installs a click handler that reports
 * the chosen country's phone code, then the presenter fills the name, code and divider through the
 * CountryCodeView setters.
 */
package com.aldenix.core.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.countryCodeDialog.CCPCountry;
import com.aldenix.core.countryCodeDialog.CountryCodeAdapter;
import com.aldenix.core.mvp.presenter.CountryCodeViewPresenter;
import com.aldenix.core.mvp.view.contract.CountryCodeView;

import java.util.List;

public class CountryCodeViewHolder extends RecyclerView.ViewHolder implements CountryCodeView {
    private ViewGroup parentLayout;
    private Context context;
    private CountryCodeAdapter.CountryCodeListener listener;
    private CountryCodeViewPresenter presenter;

    private RelativeLayout relativeLayout_main;
    private TextView textView_name;
    private TextView textView_code;
    private LinearLayout linearFlagHolder;
    private View divider;

    public CountryCodeViewHolder(@NonNull View itemView, ViewGroup parentLayout, CountryCodeAdapter.CountryCodeListener listener) {
        super(itemView);
        this.listener = listener;
        this.parentLayout = parentLayout;
        this.context = itemView.getContext();
        this.presenter = new CountryCodeViewPresenter(this);

        // The item view is cast to RelativeLayout, so inflating any other root type throws
        // ClassCastException when the holder is created.
        this.relativeLayout_main = (RelativeLayout) itemView;
        this.textView_name = relativeLayout_main.findViewById(R.id.textView_countryName);
        this.textView_code = relativeLayout_main.findViewById(R.id.textView_code);
        this.linearFlagHolder = relativeLayout_main.findViewById(R.id.linear_flag_holder);
        this.divider = relativeLayout_main.findViewById(R.id.preferenceDivider);
    }

    /**
     * The handler captures position and the list, and looks up the entry when clicked, so the list
     * must still hold that index at that time. The listener is not null-checked and must be set.
     */
    public void bind( int position, List<CCPCountry> ccpCountrie) {
        itemView.setOnClickListener(view -> {
            listener.onCountryClick(ccpCountrie.get(position).getPhoneCode());
        });
        this.presenter.handleBinding(position,ccpCountrie);
    }

    @Override
    public void setCountryName(String name) {
        textView_name.setText(name);
    }

    @Override
    public void setCountryCode(String code) {
        textView_code.setText(code);
    }

    /**
     * status is a View visibility constant, such as VISIBLE or GONE, and is passed straight
     * through.
     */
    @Override
    public void setDividerVisibility(int status) {
        divider.setVisibility(status);
    }
}
