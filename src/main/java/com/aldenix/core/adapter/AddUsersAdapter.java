/*
 * Turns a list of users into a flat RecyclerView list in which each run of users with the same
 * first letter is preceded by a letter header. updateUserList walks the users in the order they
 * are given and inserts a header whenever the uppercased first letter of the user's
 * channel-specific name changes. It also records those letters for getLetters and
 * getLetterPosition to use for jumping through the list. In selection mode, each user row is bound
 * with a mode taken from the protected and selected uid sets.
 */
package com.aldenix.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.viewholders.LetterViewHolder;
import com.aldenix.core.viewholders.users.AddUsersViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AddUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AddUsersAdapter";

    private static final int TYPE_LETTER = 0;
    private static final int TYPE_ITEM = 1;

    private ChannelType type;
    /**
     * Null until updateUserList first succeeds; only getRealItemCount checks for that.
     */
    private List<Holder> values;
    private List<Character> letters;
    private UsersListListener listener;
    private Set<String> selectedUsers = new HashSet<>();
    private Set<String> protectedUsers = new HashSet<>();
    private boolean selectionMode = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LETTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_viewholder_layout, parent, false);
            return new LetterViewHolder(view, parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_user_item_adapter, parent, false);
            return new AddUsersViewHolder(view, parent, listener);
        }
    }

    public interface UsersListListener {
        void onAddItem(User user, int position);
    }

    public AddUsersAdapter(ChannelType type, UsersListListener listener) {
        this.type = type;
        this.listener = listener;
    }

    /**
     * Either a user row or a letter header; isUser tells them apart by whether user is set.
     */
    private static class Holder {
        User user;
        char letter;

        Holder(User user) {
            this.user = user;
            this.letter = 0;
        }

        Holder(char letter) {
            this.user = null;
            this.letter = letter;
        }

        boolean isUser() {
            return user != null;
        }
    }

    @Override
    public int getItemCount() {
        return getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return values.get(position).isUser() ? TYPE_ITEM : TYPE_LETTER;
    }

    public boolean isPositionLetter(int position) {
        // An empty list reports false instead of throwing on get(position).
        if (values.isEmpty())
            return false;
        return !values.get(position).isUser();
    }

    private int getRealItemCount() {
        if (values == null)
            return 0;
        return values.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddUsersViewHolder) {
            User user = values.get(position).user;
            int userMode;
            if (!selectionMode) {
                // Modes: -1 means no selection, 2 protected, 1 selected and 0 unselected;
                // protected is checked first, so a uid in both sets binds as protected.
                userMode = -1;
            } else {
                if (protectedUsers.contains(user.getUid()))
                    userMode = 2;
                else if (selectedUsers.contains(user.getUid()))
                    userMode = 1;
                else
                    userMode = 0;
            }
            ((AddUsersViewHolder) holder).bind(position, values.get(position).user, type, userMode);
        } else if (holder instanceof LetterViewHolder){
            ((LetterViewHolder)holder).bind(values.get(position).letter, selectionMode);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Every row is refreshed, because both user rows and letter headers are bound with the
        // selection state.
        notifyDataSetChanged();
    }

    public void updateUserList(List<User> users, Set<String> selectedUsers, Set<String> protectedUsers) {
        // A null list leaves the current rows and sets unchanged.
        if (users == null)
            return;

        List<Character> letters = new ArrayList<>();
        List<Holder> holders = new ArrayList<>();
        this.selectedUsers = (selectedUsers == null) ? new HashSet<>() : selectedUsers;
        this.protectedUsers = (protectedUsers == null) ? new HashSet<>() : protectedUsers;
        // Because last starts at 0, users at the start of the list with empty names (letter 0) get
        // no header.
        char last = 0;
        for (User user : users) {
            char letter = letterForUser(user, type);
            // Only consecutive changes add headers: "ann", "Bob", "bea" give [A, ann, B, Bob,
            // bea], while unsorted "Al", "Bo", "Ax" give A, B and then A again.
            if (letter != last) {
                holders.add(new Holder(letter));
                letters.add(letter);
                last = letter;
            }
            holders.add(new Holder(user));
        }
        this.values = holders;
        this.letters = letters;
        notifyDataSetChanged();
    }

    /**
     * Scanning from the end returns the last header with this letter, for example C at index 3 in
     * [A(0) … C(3) … F(7)].
     */
    public int getLetterPosition(char letter) {
        for (int index = this.values.size() - 1; index >= 0; index--) {
            if (!this.values.get(index).isUser() && this.values.get(index).letter == letter) {
                return index;
            }
        }
        // try to find the closest preceding letter
        for (int index = this.values.size() - 1; index >= 0; index--) {
            if (!this.values.get(index).isUser() && this.values.get(index).letter <= letter) {
                return index;
            }
        }
        // letter not found
        return -1;
    }

    private static char letterForUser(User user, ChannelType type) {
        String name = UserUtils.getUserChannelData(user, type).getName();
        if (name.isEmpty())
            return (char)0;
        // Uppercasing with the default locale makes "ann" and "Ann" fall under the same header.
        return name.toUpperCase(Locale.getDefault()).charAt(0);
    }

    public List<Character> getLetters() {
        return letters;
    }
}
