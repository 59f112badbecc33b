/*
 * A list row for a user who is already selected, with an optional minus icon; a click on the row
 * reports a removal request to the adapter's listener. bind installs the click handler, then lets
 * a SelectedUserItemPresenter, built with this holder as its SelectedUserItemView, fill the name
 * and image through the setters below. The minus icon is set by bind itself, not by the presenter.
 * The listener is held weakly, and so is the holder inside the click lambda, so a click after
 * either is collected has no effect.
 */
package com.aldenix.core.viewholders.users;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.adapter.SelectedUsersAdapter;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.SelectedUserItemPresenter;
import com.aldenix.core.mvp.view.contract.SelectedUserItemView;

import java.lang.ref.WeakReference;

public class SelectedUsersViewHolder extends RecyclerView.ViewHolder implements SelectedUserItemView {

    /**
     * Pixel edge of the square that avatars are decoded to, read once from the dimension resource.
     */
    private int thumbnailSize;
    private TextView tvUserNameRemove;
    private ImageView ivMinusIcon;
    private SimpleDraweeView ivIconRemove;
    private SelectedUserItemPresenter presenter;
    /**
     * Weak, so a removed adapter listener can be collected; clicks then do nothing.
     */
    private WeakReference<SelectedUsersAdapter.UsersListListenerSelected> listener;

    public SelectedUsersViewHolder(View v,
                                   ViewGroup parent,
                                   @NonNull SelectedUsersAdapter.UsersListListenerSelected selected) {
        super(v);
        this.listener = new WeakReference<>(selected);
        this.thumbnailSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        this.presenter = new SelectedUserItemPresenter(this);

        tvUserNameRemove = v.findViewById(R.id.tvUserNameRemove);
        ivIconRemove = v.findViewById(R.id.ivIconRemove);
        ivMinusIcon = v.findViewById(R.id.ivMinusIcon);
    }

    /**
     * showRemoveButton only toggles the minus icon; the whole row stays clickable and still
     * reports removal when it is false.
     */
    public void bind(final int position, final User user, final ChannelType channelType, boolean showRemoveButton) {
        final WeakReference<SelectedUsersViewHolder> wvh = new WeakReference<>(this);
        // Each bind replaces the previous handler; user and position are fixed at the values of
        // this bind.
        itemView.setOnClickListener(v -> {
            SelectedUsersViewHolder vh = wvh.get();
            if (vh == null) return;

            SelectedUsersAdapter.UsersListListenerSelected list = vh.listener.get();
            if(list == null) return;

            list.onRemoveItem(user, position);
        });
        presenter.handleBinding(user, channelType);
        // GONE drops the icon's space, so the row reflows when removal is not offered.
        ivMinusIcon.setVisibility(showRemoveButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserName(String name) {
        tvUserNameRemove.setText(name);
    }

    @Override
    public void setUserImage(@Nullable String userImageUrl, @Nullable String userImageThumbnailUrl) {
        // Null URLs are allowed; the thumbnail URL loads as the low-resolution image, with
        // small-cache storage and a square resize to thumbnailSize.
        FrescoHelper.loadInto(ivIconRemove)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(userImageUrl)
                .thumbnail(userImageThumbnailUrl)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load();
    }
}
