/*
 * Backs a RecyclerView with the English country list, which is loaded once in the constructor. It
 * inflates one tile layout per row and gives each view holder the listener. The adapter never
 * calls the listener itself.
 */
package com.aldenix.core.countryCodeDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.viewholders.CountryCodeViewHolder;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeViewHolder> {

    public interface CountryCodeListener {
        void onCountryClick(String data);
    }

    private List<CCPCountry> masterCountries = null;
    private Context context = null;
    private CountryCodeAdapter.CountryCodeListener listener = null;

    public CountryCodeAdapter(Context context, final CountryCodeAdapter.CountryCodeListener listener) {
        this.listener = listener;
        this.context = context;
        // The list is fixed from here on, so no change notifications are ever needed and the item
        // count stays constant.
        masterCountries = CCPCountry.getLibraryMasterCountriesEnglish();
    }

    @Override
    public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the tile's layout params resolve while
        // leaving attachment to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_country_tile, parent, false);

        return new CountryCodeViewHolder(v, parent, listener);
    }

    @Override
    public void onBindViewHolder(CountryCodeViewHolder holder, int position) {
        // The holder receives the position and the whole list, not the single country, so it picks
        // its own entry.
        holder.bind(position, masterCountries);
    }

    @Override
    public int getItemCount() {
        return masterCountries.size();
    }
}
