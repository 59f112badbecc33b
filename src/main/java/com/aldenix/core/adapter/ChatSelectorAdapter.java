/*
 * Shows a store of streams from a CollectionMonitorProxy as selectable rows, and in UNSELECTED
 * mode puts a header row before each run of names that share an upper-cased first letter. In that
 * mode each proxy event makes rebuildIndex build a fresh position table and triggers a full
 * refresh. Every position lookup (view type, count, binding, letter jump) then goes through that
 * table. In any other mode adapter positions map straight to store positions and events go to the
 * base class. Until the first proxy event the table is empty, so the UNSELECTED count is zero.
 */
package com.aldenix.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.ui.CollectionMonitorAdapter;
import com.aldenix.core.viewholders.ChatSelectorViewHolder;
import com.aldenix.core.viewholders.LetterViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatSelectorAdapter extends CollectionMonitorAdapter<String, StreamBase, RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LETTER = 0;

    /**
     * Position table for UNSELECTED mode: a value of zero or more is a store position, and a
     * negative value -k is a header for letters.get(k - 1). For names "Anna", "Alex", "Bob" it
     * holds [-1, 0, 1, -2, 2] with letters [A, B].
     */
    private List<Integer> itemIndex = new ArrayList<>();
    /**
     * One entry per header, in the order the headers appear; getLetters hands out this live list,
     * which rebuildIndex clears and refills.
     */
    private List<Character> letters = new ArrayList<>();


    /**
     * Held weakly; this same reference is passed on to each ChatSelectorViewHolder.
     */
    private WeakReference<ChatSelectorViewHolder.ChatSelectorItemListener> listItemListener;

    private ChatSelectorViewHolder.SelectorMode mode;

    public ChatSelectorAdapter(CollectionMonitorProxy<String, StreamBase> storeMonitorProxy, ChatSelectorViewHolder.ChatSelectorItemListener listItemListener, ChatSelectorViewHolder.SelectorMode mode) {
        super(storeMonitorProxy);
        this.listItemListener = new WeakReference<>(listItemListener);
        this.mode = mode;
    }

    public List<Character> getLetters() { return letters; }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LETTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_viewholder_layout, parent, false);
            return new LetterViewHolder(v, parent);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_item_adapter, parent, false);
            return new ChatSelectorViewHolder(v, listItemListener, mode);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionLetter(position))
            return TYPE_LETTER;
        return TYPE_ITEM;
    }

    public boolean isPositionLetter(int position) {
        // Headers exist only in UNSELECTED mode, so other modes never read itemIndex here.
        return mode == ChatSelectorViewHolder.SelectorMode.UNSELECTED && (itemIndex.get(position) < 0);
    }


    private int posToStore(int pos) {
        if (mode == ChatSelectorViewHolder.SelectorMode.UNSELECTED)
            return itemIndex.get(pos);
        return pos;
    }

    private int posToLetter(int pos) {
        if (mode == ChatSelectorViewHolder.SelectorMode.UNSELECTED)
            return -itemIndex.get(pos) - 1;
        return pos;
    }

    // return position in Search Adapter for letter
    public int getLetterPosition(char letter) {
        // Both scans run from the end, so an exact match returns the last header for that letter.
        // Failing that, the last header whose letter is at or below the requested one wins: asking
        // for 'C' with headers A and B gives B's position. The result is -1 outside UNSELECTED
        // mode or when no header qualifies.
        if (mode == ChatSelectorViewHolder.SelectorMode.UNSELECTED) {
            //exact search
            for (int i = itemIndex.size() - 1; i >= 0; i--) {
                int curId = itemIndex.get(i);
                if (curId < 0)
                    if (letters.get(-curId - 1) == letter)
                        return i;
            }
            //less search
            for (int i = itemIndex.size() - 1; i >= 0; i--) {
                int curId = itemIndex.get(i);
                if (curId < 0)
                    if (letters.get(-curId - 1) <= letter)
                        return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (mode == ChatSelectorViewHolder.SelectorMode.UNSELECTED)
            return itemIndex.size();
        return super.getItemCount();
    }

    private void rebuildIndex() {
        letters.clear();
        itemIndex.clear();
        // Starting from char 0 means the first named record always opens a header.
        char lastLetter = 0;
        int lettersCount = 0;
        int pos = 0;
        for (CollectionMonitor.Record<String, StreamBase> record : getProxy().getStore()) {
            StreamBase el = record.getValue();
            // Records with no value or with a null or empty name get no row, but pos still
            // advances below, so later entries keep pointing at their true store positions.
            if (el != null && el.getName() != null && !el.getName().isEmpty()) {
                // Only consecutive records are compared, so a letter that returns after a
                // different letter gets a second header.
                char cur = el.getName().toUpperCase(Locale.getDefault()).charAt(0);
                if (cur != lastLetter) {
                    letters.add(cur);
                    lettersCount++;
                    // lettersCount is incremented first, so the header for letters.get(n) is
                    // stored as -(n + 1) and can never equal store position 0.
                    itemIndex.add(-lettersCount);
                    lastLetter = cur;
                }
                itemIndex.add(pos);
            }
            pos++;
        }
    }

    @Override
    protected void onProxyEvent(CollectionMonitorProxy.Event event) {
        if (mode == ChatSelectorViewHolder.SelectorMode.UNSELECTED) {
            // The whole table is rebuilt, so every event costs a full pass over the store and a
            // full refresh, whatever changed.
            rebuildIndex();
            notifyDataSetChanged();
        } else
            super.onProxyEvent(event);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int positionV) {
        if (holder instanceof ChatSelectorViewHolder) {

            ChatSelectorViewHolder h = (ChatSelectorViewHolder) holder;
            // posToStore turns the adapter position into a store index, which in UNSELECTED mode
            // steps past header rows.
            StreamBase item = getProxy().getStore().get(posToStore(positionV)).getValue();
            // A record without a value is hidden, so it shows and reports no earlier payload.
            h.itemView.setVisibility(item != null ? View.VISIBLE : View.INVISIBLE);
            if (item != null) {
                // Only Channel items carry an online flag; other stream types bind as offline.
                boolean isOnline = false;
                if(item instanceof Channel)
                    isOnline = ((Channel) item).getIsOnline();
                h.bind(item, item.getName(), item.getLinkOptimized().groupImage, item.getFollowers() > 2, isOnline);
            }
        } else if(holder instanceof LetterViewHolder) {
            LetterViewHolder h = (LetterViewHolder) holder;
            Character item = letters.get(posToLetter(positionV));
            h.bind(item);
        }
    }
}
