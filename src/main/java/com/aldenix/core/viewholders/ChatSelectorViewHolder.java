/*
 * Shows one selectable chat entry: a name, a default icon and then a loaded image, an online dot,
 * and a remove icon that appears only in SELECTED mode. The mode and the weak listener are fixed
 * in the constructor. The click handler set there reads the payload field when clicked, so each
 * click reports the payload from the latest bind together with that fixed mode.
 */
package com.aldenix.core.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.UiUtil;

import java.lang.ref.WeakReference;

public class ChatSelectorViewHolder extends RecyclerView.ViewHolder {

    private WeakReference<ChatSelectorItemListener> listener;
    private SelectorMode mode;
    private int thumbnailSize;

    private TextView tvName;
    private SimpleDraweeView ivImage;
    private ImageView ivIconRemove;
    private Object payload;
    private ImageView onlineIcon;

    public ChatSelectorViewHolder(@NonNull View itemView, WeakReference<ChatSelectorItemListener> listener, SelectorMode mode) {
        super(itemView);

        this.mode = mode;
        this.listener = listener;

        // Square thumbnail edge in pixels, used for both dimensions of the image resize.
        thumbnailSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);

        // Registered once for the life of the holder. payload is read at click time, so a click
        // before the first bind reports null. If the listener has been collected, the click is
        // ignored.
        itemView.setOnClickListener(view -> {
            ChatSelectorViewHolder.ChatSelectorItemListener currentListener = this.listener.get();
            if (currentListener != null) {
                currentListener.onSelected(payload, mode);
            }
        });

        ivImage = itemView.findViewById(R.id.ivImage);
        ivIconRemove = itemView.findViewById(R.id.ivIconRemove);
        tvName = itemView.findViewById(R.id.tv_name);
        onlineIcon = itemView.findViewById(R.id.online_icon);
    }


    public void bind(Object payload, String title, String preset, boolean multyGroup, boolean online) {
        this.payload = payload;
        tvName.setText(title);

        // The default icon is chosen by multyGroup and set before the image request for preset
        // starts.
        if (multyGroup) {
            UiUtil.setDraweeBothIcons(R.drawable.ic_multi_icon_default, ivImage);
        } else {
            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivImage);
        }
        FrescoHelper.loadInto(ivImage)
                .cache(ImageRequest.CacheChoice.SMALL)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .uri(preset)
                .load();

        // The remove icon depends only on the mode given at construction, not on anything passed
        // to bind.
        ivIconRemove.setVisibility(mode == SelectorMode.SELECTED ? View.VISIBLE : View.GONE);
        onlineIcon.setVisibility(online ? View.VISIBLE : View.GONE);
    }

    public enum SelectorMode {
        SELECTED, UNSELECTED;
    }

    /**
     * The room argument is the Object given to bind, so the receiver must know its real type.
     */
    public interface ChatSelectorItemListener {
        void onSelected(Object room, SelectorMode mode);
    }
}
