/*
 * Lists users in a RecyclerView for forwarding, giving every ForwardItemViewHolder the same
 * listener so a row can report its user through shareUser. updateUserList replaces the list and
 * redraws all rows.
 */
package com.aldenix.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.model.User;
import com.aldenix.core.viewholders.ForwardItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter  extends RecyclerView.Adapter<ForwardItemViewHolder> {

    private List<User> users;
    /**
     * Held strongly, unlike the weak references in the other adapters, so the adapter keeps the
     * listener alive.
     */
    private ForwardItemListener listener;

    public ForwardAdapter(ForwardItemListener listener) {
        this.listener = listener;
        this.users = new ArrayList<>();
    }

    @NonNull
    @Override
    public ForwardItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.forward_item_adapter, parent, false);
        return new ForwardItemViewHolder(v, parent, listener);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ForwardItemViewHolder holder, int position) {
        holder.bind(position, users.get(position));
    }

    /**
     * A null list is ignored and the current users stay; otherwise the list is used as given,
     * without copying.
     */
    public void updateUserList(List<User> t) {
        if (t == null)
            return;
        users = t;
        notifyDataSetChanged();
    }

    public interface ForwardItemListener {
        void shareUser(User user);
    }

}
