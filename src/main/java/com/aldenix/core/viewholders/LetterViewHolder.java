/*
 * Shows a single letter or short string as a list header, with an optional extra spacer view. The
 * char and single-argument overloads all funnel into bind(String, boolean), so the spacer defaults
 * to hidden.
 */
package com.aldenix.core.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;

public class LetterViewHolder extends RecyclerView.ViewHolder {

    TextView textView;
    View extraSpace;

    public LetterViewHolder(View itemView, ViewGroup parent) {
        super(itemView);

        textView = itemView.findViewById(R.id.tvLetter);
        extraSpace = itemView.findViewById(R.id.extraSpace);
    }

    public void bind(char letter) {
        bind(letter, false);
    }
    public void bind(char letter, boolean displayExtraSpace) {
        bind(String.valueOf(letter), displayExtraSpace);
    }
    public void bind(String letter) {
        bind(letter, false);
    }
    public void bind(String letter, boolean displayExtraSpace) {
        textView.setText(letter);
        // Visibility is set on every bind so that a recycled header does not keep the spacer state
        // from its previous use.
        extraSpace.setVisibility(displayExtraSpace ? View.VISIBLE : View.GONE);
    }
}
