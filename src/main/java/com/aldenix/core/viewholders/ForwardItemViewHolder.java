/*
 * Binds one user row in the forward list. The holder creates a ForwardItemPresenter with itself as
 * the view and passes it the position and user on each bind; the presenter can fill the row
 * through setGroupName and setGroupImage. Row clicks go straight to the listener given at
 * construction.
 */
package com.aldenix.core.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.adapter.ForwardAdapter;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.ForwardItemPresenter;
import com.aldenix.core.mvp.view.contract.ForwardItemView;

public class ForwardItemViewHolder extends RecyclerView.ViewHolder implements ForwardItemView {
    private TextView tvChatName;
    private SimpleDraweeView group_image;
    private ForwardItemPresenter presenter;
    private ForwardAdapter.ForwardItemListener listener;
    private int thumbnailSize;

    public ForwardItemViewHolder(View itemView, ViewGroup parent,ForwardAdapter.ForwardItemListener listener) {
        super(itemView);

        this.listener = listener;

        thumbnailSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        presenter = new ForwardItemPresenter(this);

        tvChatName = itemView.findViewById(R.id.tvChatName);
        group_image = itemView.findViewById(R.id.group_image);
    }

    public void bind(final int position, final User item) {
        // Reset on every bind so that a recycled row shares the user it currently shows. The
        // listener is held strongly and is not checked for null here.
        itemView.setOnClickListener(v -> listener.shareUser(item));

        presenter.handleBinding(position, item);
    }

    @Override
    public void setGroupName(String title) {
        tvChatName.setText(title);
    }

    @Override
    public void setGroupImage(String uri) {
        // Small image cache, with the image resized to a square of thumbnailSize pixels on each
        // side.
        FrescoHelper.loadInto(group_image)
                .cache(ImageRequest.CacheChoice.SMALL)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .uri(uri)
                .load();
    }
}
