/*
 * Fills one explore-list feed row. bind installs a click handler that forwards the feed to a
 * weakly held listener. The presenter, given the adapter mode and the feed, then calls the setters
 * here for the name, description, right-side texts, image and counts. Followers, members and
 * subscribers all write to the same tvFollowers view, so whichever the presenter calls last is
 * what the row shows. A locked feed's name gets a claim icon appended as a span.
 */
package com.aldenix.core.viewholders;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.adapter.ExploreFeedsAdapter;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.presenter.ExploreFeedsItemPresenter;
import com.aldenix.core.mvp.view.contract.ExploreFeedsItemView;
import com.aldenix.core.ui.utils.ScalableDrawableSpan;

import java.lang.ref.WeakReference;

public class ExploreFeedsViewHolder extends RecyclerView.ViewHolder implements ExploreFeedsItemView {
    private final TextView tvChatName;
    private final TextView tvChatBottom;
    private final TextView tvMessages2;
    private final TextView tvTime2;
    private final SimpleDraweeView ivIcon;
    private final TextView tvForums;
    private final TextView tvFollowers;
    private final ExploreFeedsItemPresenter presenter;
    private final ScalableDrawableSpan claimSpan;

    private int thumbnailSize = 0;
    private boolean showForums = false;

    public ExploreFeedsViewHolder(@NonNull View itemView, ViewGroup parent) {
        super(itemView);

        thumbnailSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        // Built once per holder from the claim drawable and reused on every bind that shows a
        // locked name.
        claimSpan = new ScalableDrawableSpan(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_claim), 0.2f, 0, 0.75f);
        presenter = new ExploreFeedsItemPresenter(this);
        tvChatName = itemView.findViewById(R.id.tvChatName);
        tvChatBottom = itemView.findViewById(R.id.tvChatBottom);
        tvMessages2 = itemView.findViewById(R.id.tvRightBottomBlack);
        tvTime2 = itemView.findViewById(R.id.tvRightTopBlue);
        ivIcon = itemView.findViewById(R.id.ivIcon);
        tvForums = itemView.findViewById(R.id.tvForums);
        tvFollowers = itemView.findViewById(R.id.tvFollowers);
    }

    public void bind(ExploreFeedsAdapter.Mode mode, Feed feed, WeakReference<ExploreFeedsAdapter.FeedItemListener> weakListener) {
        itemView.setOnClickListener(view -> {
            ExploreFeedsAdapter.FeedItemListener listener = weakListener.get();
            // A listener that has been garbage collected turns the click into a no-op.
            if (listener == null) return;
            listener.onFeedClick(feed);
        });
        // The click handler is replaced before binding, so it always captures the feed from this
        // call.
        presenter.handleBinding(mode, feed);
    }

    @Override
    public void setFeedName(@Nullable String feedname, boolean locked) {
        // For a locked feed, a null or empty name becomes an empty string, one placeholder
        // character is appended, and the span covers that last character. For "News", the text is
        // "NewsX" with length 5, so the span runs from 4 to 5. An empty name gives just "X", with
        // the span from 0 to 1, so only the icon shows.
        if (locked) {
            String name = feedname;
            if (feedname == null || feedname.isEmpty()) {
                name = "";
            }
            // The trailing placeholder character is replaced by the claim icon span
            SpannableString finish = new SpannableString(name + "X");
            int len = finish.length();
            if (claimSpan != null) {
                finish.setSpan(claimSpan, len - 1, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tvChatName.setText(finish);
        } else {
            // An unlocked name is set directly, so null passes through to setText.
            tvChatName.setText(feedname);
        }
    }

    @Override
    public void setFeedDescription(@Nullable String description) {
        UiUtil.setText(tvChatBottom, description);
    }

    @Override
    public void setTopTitle(@Nullable String topTitle) {
        tvMessages2.setText(topTitle);
    }

    @Override
    public void setTopSubTitle(@Nullable String topSubtitle) {
        tvTime2.setText(topSubtitle);
    }

    @Override
    public void setFeedImage(@Nullable String image) {
        FrescoHelper.loadInto(ivIcon)
                .cache(ImageRequest.CacheChoice.SMALL)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .uri(image)
                .load();
    }

    @Override
    public void showForums(boolean visible) {
        tvForums.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Stores the flag alongside the visibility change.
        showForums = visible;
    }

    @Override
    public void setFollowers(int followers) {
        // The plural form is chosen from the raw count, while the number shown is the
        // suffixedNumber formatting of that count. The member and subscriber setters below work
        // the same way.
        tvFollowers.setText(tvFollowers.getResources().getQuantityString(R.plurals.followers, followers, StringUtils.suffixedNumber(followers)));
    }

    @Override
    public void setMembers(int members) {
        tvFollowers.setText(tvFollowers.getResources().getQuantityString(R.plurals.members, members, StringUtils.suffixedNumber(members)));
    }

    @Override
    public void setSubscribers(int subscribers) {
        tvFollowers.setText(tvFollowers.getResources().getQuantityString(R.plurals.subscribers, subscribers, StringUtils.suffixedNumber(subscribers)));
    }

    @Override
    public void setForums(int forums) {
        // The forum count is formatted like the others, through the forums plural with
        // suffixedNumber, and is skipped if the view has no context.
        Context context = tvForums.getContext();
        if (context != null) {
            tvForums.setText(tvForums.getContext().getResources().getQuantityString(R.plurals.forums, forums, StringUtils.suffixedNumber(forums)));
        }
    }
}
