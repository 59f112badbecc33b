/*
 * A list row for a group member, showing an online marker, the name, the avatar, an admin label
 * and a trash icon. It has no click handling; bind only forwards the user, channel type and admin
 * flag to a UserGroupItemPresenter, which was built with this holder as its UserGroupItemView. The
 * setters below implement that interface and each one updates a single view.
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
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.users.UserGroupItemPresenter;
import com.aldenix.core.mvp.view.contract.UserGroupItemView;

public class UserGroupViewHolder extends RecyclerView.ViewHolder implements UserGroupItemView {

    private int thumbnailSize;
    private ImageView onlineIcon;
    private TextView tvUserName;
    private TextView admin;
    private ImageView trashIcon;
    private SimpleDraweeView ivUserImage;
    private UserGroupItemPresenter presenter;

    public UserGroupViewHolder(@NonNull View itemView, ViewGroup parent) {
        super(itemView);
        // Resolved in pixels from the dimension resource and used for both sides of the avatar
        // resize.
        this.thumbnailSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        this.presenter = new UserGroupItemPresenter(this);

        onlineIcon = itemView.findViewById(R.id.online_icon);
        tvUserName = itemView.findViewById(R.id.tvUserName);
        ivUserImage = itemView.findViewById(R.id.ivUserImage);
        // The trash icon is the view with the ivIconRemove id in this row's layout.
        trashIcon = itemView.findViewById(R.id.ivIconRemove);
        admin = itemView.findViewById(R.id.admin);
    }

    @Override
    public void setOnlineIcon(boolean isOnline) {
        // GONE rather than INVISIBLE, so offline rows give up the marker's space.
        onlineIcon.setVisibility(isOnline ? View.VISIBLE : View.GONE);
    }

    public void bind(User user, ChannelType channelType, boolean isAdmin) {
        presenter.handleBinding(user, channelType, isAdmin);
    }

    @Override
    public void setUserName(String name) {
        // Both null and empty names show the localized unknown-user string in place of a blank
        // label.
        if(name == null || name.isEmpty()) {
            tvUserName.setText(tvUserName.getContext().getString(R.string.user_unknown_name));
        } else {
            tvUserName.setText(name);
        }
    }

    @Override
    public void setUserImage(@Nullable String imageUrl, @Nullable String fallbackUrl) {
        // Either URL may be null; the fallback URL is passed as the thumbnail, the image goes to
        // the small cache and is decoded at thumbnailSize square.
        FrescoHelper.loadInto(ivUserImage)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(imageUrl)
                .thumbnail(fallbackUrl)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load();
    }

    @Override
    public void setAdminVisibility(boolean isVisible) {
        admin.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTrashVisibility(boolean isVisible) {
        trashIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAdminOverride(@Nullable String overrideString) {
        // Null restores the default admin label from resources; any non-null string is shown as
        // is.
        if(overrideString == null) {
            admin.setText(R.string.admin);
        } else {
            admin.setText(overrideString);
        }
    }
}
