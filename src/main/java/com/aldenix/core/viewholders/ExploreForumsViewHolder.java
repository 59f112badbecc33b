/*
 * Binds one forum row in a RecyclerView list. The holder builds its own ExploreForumsItemPresenter
 * with itself as the view, and each bind hands the forum to that presenter while wiring the row
 * click back to the adapter's listener. The setters and the two text helpers are the
 * ExploreForumsItemView contract the presenter can call to fill in the name, the category, the two
 * right-hand labels and the image.
 */
package com.aldenix.core.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.adapter.ExploreForumsAdapter;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.model.Forum;
import com.aldenix.core.mvp.presenter.ExploreForumsItemPresenter;
import com.aldenix.core.mvp.view.contract.ExploreForumsItemView;

import java.lang.ref.WeakReference;

public class ExploreForumsViewHolder extends RecyclerView.ViewHolder implements ExploreForumsItemView {

    private final TextView tvForumName;
    private final TextView tvForumCat;
    private final TextView tvMessages2;
    private final TextView tvTime2;
    private final SimpleDraweeView groupImage;
    private final ExploreForumsItemPresenter presenter;
    private final int thumbnailSize;

    public ExploreForumsViewHolder(View itemView, ViewGroup parent) {
        super(itemView);

        // Thumbnail edge in pixels, resolved once per holder and used as both width and height
        // when the image is resized.
        thumbnailSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        presenter = new ExploreForumsItemPresenter(this);

        tvForumName = itemView.findViewById(R.id.tvChatName);
        tvForumCat = itemView.findViewById(R.id.tvChatBottom);
        tvMessages2 = itemView.findViewById(R.id.tvRightTopBlue);
        tvTime2 = itemView.findViewById(R.id.tvRightBottomBlack);
        groupImage = itemView.findViewById(R.id.group_image);
    }

    public void bind(final Forum forum, final WeakReference<ExploreForumsAdapter.ForumsItemListener> ref) {

        // The click listener is replaced on every bind so a recycled row reports the forum it now
        // shows. The listener is read through the weak reference at click time, and a cleared
        // reference makes the click do nothing.
        itemView.setOnClickListener(v -> {
            ExploreForumsAdapter.ForumsItemListener listener = ref.get();
            if (listener == null)
                return;
            listener.onForumClick(forum);
        });

        presenter.handleBinding(forum);
    }

    @Override
    public void setChannelGroupName(String name) {
        tvForumName.setText(name);
    }

    @Override
    public void setForumCategory(String category) {
        // Both branches set visibility explicitly because a recycled row may have hidden the label
        // while showing an earlier forum with no category.
        if (category == null || category.isEmpty()) {
            tvForumCat.setVisibility(View.GONE);
        }
        else {
            tvForumCat.setVisibility(View.VISIBLE);
            tvForumCat.setText(category);
        }
    }

    @Override
    public void setTopTitle(String title) {
        tvMessages2.setText(title);
    }

    @Override
    public void setTopSubTitle(String title) {
        tvTime2.setText(title);
    }

    @Override
    public void setGroupImage(String uri) {
        // Loads into the small image cache, decoded down to a thumbnailSize square.
        FrescoHelper.loadInto(groupImage)
                .cache(ImageRequest.CacheChoice.SMALL)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .uri(uri)
                .load();
    }

    @Override
    public String getMemberText(int count) {
        Context context = tvMessages2.getContext();
        // The raw count picks the plural form, for example one versus other in English, while
        // StringUtils.suffixedNumber(count) supplies the number that is displayed. With no context
        // the result is an empty string.
        return context != null ? context.getResources().getQuantityString(R.plurals.members, count, StringUtils.suffixedNumber(count)) : "";
    }

    @Override
    public String getMessagesText(int count) {
        Context context = tvTime2.getContext();
        return context != null ? context.getResources().getQuantityString(R.plurals.messages, count, StringUtils.suffixedNumber(count)) : "";
    }
}
