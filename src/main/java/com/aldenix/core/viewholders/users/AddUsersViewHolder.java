/*
 * A list row for one user who can be added: it shows the name, the avatar, an online marker and a
 * check mark, and passes row clicks to the adapter's listener. bind installs the click handler and
 * then hands the user, channel type and visibility value to an AddUserItemPresenter. That
 * presenter was built with this holder as its AddUserItemView, and the setters below implement
 * that interface. The listener is held weakly, and the click lambda reaches the holder through a
 * weak reference too, so a click that comes after either has been collected does nothing.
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
import com.aldenix.core.adapter.AddUsersAdapter;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.AddUserItemPresenter;
import com.aldenix.core.mvp.view.contract.AddUserItemView;

import java.lang.ref.WeakReference;

public class AddUsersViewHolder extends RecyclerView.ViewHolder implements AddUserItemView {

    private final TextView tvUserName;
    private final ImageView onlineIcon;
    private final SimpleDraweeView ivIcon;
    private final ImageView ivCheck;
    private final AddUserItemPresenter presenter;
    /**
     * Held weakly so this row does not keep the listener alive; once it is collected, clicks are
     * dropped silently.
     */
    private final WeakReference<AddUsersAdapter.UsersListListener> listener;
    /**
     * Pixel edge length used as both width and height when avatars are decoded.
     */
    private final int thumbnailSize;

    public AddUsersViewHolder(
            @NonNull View itemView,
            @NonNull ViewGroup parent,
            @NonNull AddUsersAdapter.UsersListListener listener) {
        super(itemView);
        this.listener = new WeakReference<>(listener);
        // Resolved once per holder from the dimension resource, already converted to pixels for
        // the current display density.
        this.thumbnailSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);

        presenter = new AddUserItemPresenter(this);

        tvUserName = itemView.findViewById(R.id.tvUserName);
        ivIcon = itemView.findViewById(R.id.ivIcon);
        onlineIcon = itemView.findViewById(R.id.online_icon);
        ivCheck = itemView.findViewById(R.id.iv_check);
    }

    /**
     * The position is captured when the row is bound, so the listener receives the value from the
     * most recent bind call.
     */
    public void bind(final int position, final User user, final ChannelType channelType, int chatVisibility){
        final WeakReference<AddUsersViewHolder> wvh =  new WeakReference<>(this);

        // Replaces the handler from any earlier bind, so a recycled row reports only the user it
        // currently shows.
        itemView.setOnClickListener(v -> {
            AddUsersViewHolder vh = wvh.get();
            if(vh == null) return;

            AddUsersAdapter.UsersListListener list = vh.listener.get();
            if(list == null) return;

            list.onAddItem(user, position);
        });

        // Runs after the click handler is set, so the row is clickable as soon as the presenter
        // has filled the views.
        presenter.handleBinding(user, channelType, chatVisibility);
    }

    @Override
    public void setUserName(String name) {
        tvUserName.setText(name);
    }

    @Override
    public void setOnlineIconVisibility(boolean isVisible) {
        // INVISIBLE keeps the marker's layout space, so rows with and without it stay aligned.
        onlineIcon.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setCheckSelectorVisibility(boolean isVisible) {
        // GONE removes the check mark from the layout entirely when it is hidden.
        ivCheck.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCheckSelectorSelected(boolean isSelected) {
        ivCheck.setSelected(isSelected);
    }

    @Override
    public void setCheckSelectorEnabled(boolean isEnabled) {
        // Only the opacity changes: a disabled check is drawn at half alpha, and the view's
        // enabled state is left as it was.
        ivCheck.setAlpha((isEnabled) ? 1.0f : 0.5f);
    }

    @Override
    public void setUserImage(@Nullable String userImageUrl, @Nullable String userImageThumbnailUrl) {
        // Both URLs may be null; the small cache is used, the thumbnail URL serves as the
        // low-resolution image, and decoding is resized to a thumbnailSize square.
        FrescoHelper.loadInto(ivIcon)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(userImageUrl)
                .thumbnail(userImageThumbnailUrl)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load();
    }
}
