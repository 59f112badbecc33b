/*
 * Shows users from a monitored key/value store as list rows, inflating one item layout per row and
 * binding each user with the adapter's fixed channel type. An optional listener decides, per user,
 * whether a row shows a remove icon, and it receives row taps. The adapter holds that listener
 * only weakly, so it does not keep it alive. With no listener set, or once it has been collected,
 * rows show no remove icon and taps do nothing.
 */
package com.aldenix.core.adapter.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.aldenix.core.R;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.User;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.ui.CollectionMonitorAdapter;
import com.aldenix.core.viewholders.users.UserGroupViewHolder;

import java.lang.ref.WeakReference;

public class UsersGroupAdapter extends CollectionMonitorAdapter<String, User, UserGroupViewHolder> {
    private static final String TAG = UsersGroupAdapter.class.getSimpleName();

    private ChannelType channelType;
    /**
     * Starts as an empty reference so that get() returns null before any listener is set, and the
     * bind code never has to null-check the field itself.
     */
    private WeakReference<OnUserSelectedListener> listener = new WeakReference<>(null);

    public interface OnUserSelectedListener {
        void onUserSelected(User user);
        boolean showDisplayRemoveIcon(User user);
    }

    public UsersGroupAdapter(CollectionMonitorProxy<String, User> proxy, final ChannelType channelType){
        super(proxy);
        this.channelType = channelType;
    }


    public void setUserSelectedListener(OnUserSelectedListener listener){
        this.listener = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public UserGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View v = layoutInflater.inflate(R.layout.user_item_adapter, parent,false);
        return new UserGroupViewHolder(v, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull UserGroupViewHolder holder, int position) {
        // The user is looked up by position in the proxy's store at bind time, so the store must
        // hold at least position + 1 entries when the row is bound.
        User user = getProxy().getStore().get(position).getValue();

        OnUserSelectedListener selectedListener = listener.get();
        boolean showDisplayRemoveIcon = selectedListener != null && selectedListener.showDisplayRemoveIcon(user);
        holder.bind(user, channelType, showDisplayRemoveIcon);

        // Captures the reference current at bind time: a later setUserSelectedListener swaps the
        // field, but rows bound earlier keep calling the old listener until they are bound again.
        WeakReference<OnUserSelectedListener> weakListener = this.listener;
        holder.itemView.setOnClickListener((v)->{
            OnUserSelectedListener listener = weakListener.get();
            if(listener != null){
                listener.onUserSelected(user);
            }
        });
    }
}
