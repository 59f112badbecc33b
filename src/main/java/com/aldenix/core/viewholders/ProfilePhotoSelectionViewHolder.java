/*
 * Binds one photo cell in a profile photo picker. The holder passes the position and the whole Uri
 * list to a PhotoItemSelectionPresenter, which can call back setImage. A click reports the photo
 * at that position to the listener supplied at construction.
 */
package com.aldenix.core.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.aldenix.core.R;
import com.aldenix.core.adapter.PhotoProfileSelectionViewAdapter;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.mvp.presenter.PhotoItemSelectionPresenter;
import com.aldenix.core.mvp.view.contract.PhotoSelectionItemView;

import java.util.List;

public class ProfilePhotoSelectionViewHolder extends RecyclerView.ViewHolder implements PhotoSelectionItemView {

    public View liChild;
    public SimpleDraweeView imageView;
    private PhotoItemSelectionPresenter presenter;
    private PhotoProfileSelectionViewAdapter.PhotoSelectionListener listener;
    private int thumbnailSize;
    private Context context;
    public ProfilePhotoSelectionViewHolder(View itemView, PhotoProfileSelectionViewAdapter.PhotoSelectionListener listener) {
        super(itemView);

        thumbnailSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        context = itemView.getContext();
        this.listener = listener;
        presenter = new PhotoItemSelectionPresenter(this);

        liChild = itemView.findViewById(R.id.li_child);
        imageView = itemView.findViewById(R.id.image);
    }

    public void bind(final int pos, final List<Uri> data) {
        // data.get(pos) runs at click time against the list passed to bind. The reported Uri is
        // therefore whatever that list holds at pos when the row is tapped, and the list must
        // still have an element at pos then.
        itemView.setOnClickListener(v -> listener.onPhotoClick(data.get(pos)));
        presenter.handleBinding(pos, data);
    }

    @Override
    public void setImage(Uri uri) {
        // No cache choice is passed here, unlike the list thumbnails; the image is only resized to
        // a thumbnailSize square.
        FrescoHelper.loadInto(imageView)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .uri(uri)
                .load();
    }

}
