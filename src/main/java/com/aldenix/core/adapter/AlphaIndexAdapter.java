/*
 * Feeds an AdapterView with a list of characters. Each character is drawn as a centred TextView,
 * and a tap reports it to a weakly held Listener. extendAlphabet builds such a list by merging A
 * to Z with extra characters in char-code order, and setAlphabet installs the list and redraws.
 */
package com.aldenix.core.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldenix.core.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * The alphabet column beside a list: one letter a row; tapping a letter reports it.
 */
public class AlphaIndexAdapter extends BaseAdapter {

    public interface Listener {
        void onLetterSelected(char letter);
    }

    private List<Character> alphabet = Collections.emptyList();
    /**
     * Held weakly, so the adapter does not keep the listener alive. Once the listener is
     * collected, taps do nothing.
     */
    private WeakReference<Listener> listener = new WeakReference<>(null);

    /**
     * The letters A to Z together with the given ones (digits, '#', other scripts), sorted.
     */
    public static List<Character> extendAlphabet(List<Character> letters) {
        // TreeSet removes duplicates and sorts by char code, so '#' and digits come before 'A',
        // and letters of other scripts come after 'Z'. For example, ['#', 'Ж', 'B'] gives #, A to
        // Z, then Ж.
        TreeSet<Character> set = new TreeSet<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            set.add(c);
        }
        if (letters != null) {
            set.addAll(letters);
        }
        return new ArrayList<>(set);
    }

    public void setListener(Listener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setAlphabet(List<Character> alphabet) {
        // Null is stored as an empty list, so getCount and getItem need no null checks.
        this.alphabet = alphabet != null ? alphabet : Collections.emptyList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alphabet.size();
    }

    @Override
    public Character getItem(int position) {
        return alphabet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The char code serves as the id, e.g. 'A' gives 65.
        return alphabet.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only TextView rows are reused; anything else is replaced by a new view, which is styled
        // once here.
        TextView view = convertView instanceof TextView ? (TextView) convertView : null;
        if (view == null) {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(11f);
            view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.theme_color));
        }
        final char letter = alphabet.get(position);
        view.setText(String.valueOf(letter));
        // The click listener is set again on every bind, so a recycled view reports the letter it
        // now shows, captured as a final char.
        view.setOnClickListener(v -> {
            Listener l = listener.get();
            if (l != null) {
                l.onLetterSelected(letter);
            }
        });
        return view;
    }
}
