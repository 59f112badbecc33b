/*
 * Lists selected users in a grid whose cell width comes from the screen width, and users in the
 * protected set get cells that cannot be deleted. updateSelectedUserList replaces the user list,
 * the new-user set and the protected set together and redraws. A null user list leaves all three
 * unchanged. The remove listener goes to every holder.
 */
package com.aldenix.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.User;
import com.aldenix.core.viewholders.users.SelectedUsersViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectedUsersAdapter extends RecyclerView.Adapter<SelectedUsersViewHolder> {

    private static final String TAG = "SelectedUsersAdapter";
    private Set<String> newUsers = new HashSet<>();
    private Set<String> protectedUsers = new HashSet<>();
    private List<User> users;
    private ChannelType type;
    private UsersListListenerSelected listener;

    public SelectedUsersAdapter(ChannelType type, UsersListListenerSelected listener) {
        this.type = type;
        this.listener = listener;
        this.users = new ArrayList<>();
    }

    @NonNull
    @Override
    public SelectedUsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_user_item_adapter, parent, false);
        return new SelectedUsersViewHolder(v, parent, listener);
    }

    @Override
    public int getItemCount() {
        if (users == null) {
            return 0;
        } else {
            return users.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedUsersViewHolder holder, int position) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        int totalWidth = holder.itemView.getResources().getDisplayMetrics().widthPixels;
        float manualSpacing = holder.itemView.getResources().getDimension(R.dimen.add_user_horizontal_spacing);
        float minWidth = holder.itemView.getResources().getDimension(R.dimen.add_user_min_width);
        // Columns are the screen width over the minimum width plus spacing on both sides, floored
        // and never below 2. Example: 1080 px wide with a minimum of 200 and spacing of 10 gives
        // 1080 / 220 = 4.9, so 4 columns.
        int calculatedColumnsWidth = (int) Math.max(2, Math.floor(totalWidth / (minWidth + 2 * manualSpacing)));
        // Each cell is an equal share minus both spacings; in the example 1080 / 4 - 20 = 260 px.
        lp.width = (int) (totalWidth * 1.0f / calculatedColumnsWidth - 2 * manualSpacing);
        holder.itemView.setLayoutParams(lp);
        User user = users.get(position);
        // The protected set holds the moderator uids passed to updateSelectedUserList.
        boolean canDelete = !protectedUsers.contains(user.getUid());
        holder.bind(position, user, type, canDelete);
    }

    public void updateSelectedUserList(List<User> users, Set<String> newUsers, Set<String> moderators) {
        // A null list returns before anything changes, so the old sets are kept too.
        if (users == null) {
            return;
        }
        if (newUsers == null) {
            // Null sets become empty sets, so lookups during bind never see null.
            this.newUsers = new HashSet<>();
        } else {
            this.newUsers = newUsers;
        }
        if (moderators == null) {
            this.protectedUsers = new HashSet<>();
        } else {
            this.protectedUsers = moderators;
        }
        this.users = users;
        notifyDataSetChanged();
    }

    public interface UsersListListenerSelected {
        void onRemoveItem(User user, int index);
    }
}
