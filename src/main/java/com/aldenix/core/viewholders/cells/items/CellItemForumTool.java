/*
 * Shows a forum message's like and comment counters inside a cell container, and passes taps on
 * them to a presenter. attachToCell inflates the layout, looks up the child views and wires the
 * click handlers, so it must run before updateMessage or setLike, which use those views.
 * updateMessage sets both counter texts and the comment icon, and setLike sets the like icon. Both
 * then call updateLayout, which reads the shared hasLikes and hasComments flags to hide the row or
 * share its width between the two containers.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.aldenix.core.R;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemForumToolPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;

import java.lang.ref.WeakReference;

public class CellItemForumTool implements CellItemBaseView {

    private static final boolean HIDE_LIKES_COMMENTS = true;

    /**
     * Held weakly, so updateMessage returns without changing anything once the context has been
     * collected.
     */
    private WeakReference<Context> context;
    private CellParentView.Appearance appearance;
    private CellParentView.Slot slot;

    private View rootView;
    private TextView tv_comments;
    private ImageButton ivLike;
    private ImageButton ivComment;

    private TextView tv_likes;

    private int dark_grey;

    private FrameLayout flLikeContainer;
    private FrameLayout flCommentContainer;

    /**
     * Set only by updateMessage and read by updateLayout, so setLike works from the counts of the
     * latest message; before any message both flags are false and the row stays hidden.
     */
    private boolean hasLikes = false;
    private boolean hasComments = false;

    private StreamPalette streamPalette;

    /**
     * Created together with this view, so it already exists when attachToCell wires the listeners.
     */
    private final CellItemForumToolPresenter presenter = new CellItemForumToolPresenter(this);

    @Override
    public CellItemBasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public CellParentView.Slot getSlot() {
        return slot;
    }

    @Override
    public CellParentView.Appearance getAppearance() {
        return appearance;
    }

    @Override
    public void attachToCell(CellParentView parent, ViewGroup container, CellParentView.Appearance appearance, CellParentView.Slot slot) {
        this.appearance = appearance;
        this.slot = slot;
        this.context = new WeakReference<>(container.getContext());
        // With attachToRoot true, inflate returns container itself, so rootView is the container
        // and the visibility changes in updateLayout hide or show the whole container.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.forum_social_layout, container, true);

        flLikeContainer = rootView.findViewById(R.id.flLikeContainer);
        flCommentContainer = rootView.findViewById(R.id.flCommentContainer);

        ivComment = rootView.findViewById(R.id.ivComment);
        ivLike = rootView.findViewById(R.id.ivLike);

        tv_comments = rootView.findViewById(R.id.tv_comments);
        tv_likes = rootView.findViewById(R.id.tv_likes);

        tv_comments.setTypeface(FontHelper.getNormalTypeface());
        tv_likes.setTypeface(FontHelper.getNormalTypeface());

        // The listeners hold the presenter only weakly, so a tap after it has been collected does
        // nothing.
        WeakReference<CellItemForumToolPresenter> ref = new WeakReference<>(presenter);

        flCommentContainer.setOnClickListener(v -> {
            CellItemForumToolPresenter p = ref.get();
            if (p!=null) {
                p.comment();
            }
        });
        flLikeContainer.setOnClickListener(v -> {
            CellItemForumToolPresenter p = ref.get();
            if (p!=null) {
                p.like();
            }
        });

        // Returning true consumes the long press, so a normal click on the like area does not
        // follow it.
        flLikeContainer.setOnLongClickListener(v -> {
            CellItemForumToolPresenter p = ref.get();
            if (p!=null) {
                p.likes();
            }
            return true;
        });

        // Resolved once here and used both as the counter text colour and as the tint for the
        // inactive icons.
        dark_grey = ContextCompat.getColor(container.getContext(), R.color.dark_grey);
        tv_comments.setTextColor(dark_grey);
        tv_likes.setTextColor(dark_grey);

    }

    @Override
    public void unbind() {

    }

    @Override
    public void updateMessage(Message m, Message oldMsg) {
        Context c = context.get();
        if (c==null) return;

        // Only a count above zero counts as present; zero hides the matching container in
        // updateLayout.
        hasComments = m.getCommentsCount()>0;
        hasLikes = m.getLikesCount()>0;

        // The count picks the plural form, and suffixedNumber formats the number placed into that
        // form.
        tv_comments.setText(c.getResources().getQuantityString(R.plurals.comments_cap, (int) m.getCommentsCount(), StringUtils.suffixedNumber(m.getCommentsCount())));
        tv_likes.setText(c.getResources().getQuantityString(R.plurals.likes, (int) m.getLikesCount(), StringUtils.suffixedNumber(m.getLikesCount())));

        if (hasComments) {
            ivComment.setImageResource(R.drawable.ic_comment_active);
            // A null filter clears a grey tint that an earlier update with no comments may have
            // left, so the active icon shows its own colours.
            ivComment.setColorFilter(null);
        } else {
            ivComment.setImageResource(R.drawable.ic_tweet_comment);
            ivComment.setColorFilter(dark_grey);
        }

        updateLayout();
    }

    @Override
    public void setUploadProgress(boolean indeterminate, float percent) {

    }

    @Override
    public void setStreamPalette(StreamPalette palette)
    {
        streamPalette = palette;
    }

    public void setLike(boolean isLiked) {
        if (isLiked) {
            ivLike.setImageResource(R.drawable.ic_like_active);
            ivLike.setColorFilter(null);
        } else {
            ivLike.setImageResource(R.drawable.ic_tweet_like);
            ivLike.setColorFilter(dark_grey);
        }
        updateLayout();
    }

    /**
     * Chooses the widths from the flags. With likes only, the like container gets width 0 and
     * SPREAD, so it fills the space its constraints give it, and the comment container is GONE.
     * With both flags set, likes wrap their content and comments take the rest.
     */
    private void updateLayout() {
        ConstraintLayout.LayoutParams lpLike = (ConstraintLayout.LayoutParams) flLikeContainer.getLayoutParams();
        ConstraintLayout.LayoutParams lpComment = (ConstraintLayout.LayoutParams) flCommentContainer.getLayoutParams();

        // With nothing to show, both containers are reset to wrap their content and the whole
        // container is hidden.
        if (!hasComments&&!hasLikes) {
            lpLike.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            lpLike.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;

            lpComment.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            lpComment.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;


            rootView.setVisibility(View.GONE);

            flCommentContainer.setVisibility(View.GONE);
            flLikeContainer.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);

            if (hasComments) {
                flCommentContainer.setVisibility(View.VISIBLE);
            } else {
                flCommentContainer.setVisibility(View.GONE);
            }

            if (hasLikes) {
                flLikeContainer.setVisibility(View.VISIBLE);
            } else {
                flLikeContainer.setVisibility(View.GONE);
            }

            if (hasComments && hasLikes) {

                // Wrapping likes and giving comments width 0 with SPREAD lets comments fill the
                // space the like counter leaves.
                lpLike.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                lpLike.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;

                lpComment.width = 0;
                lpComment.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;

            } else if (hasLikes) {
                lpLike.width = 0;
                lpLike.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;

            } else if (hasComments) {
                lpComment.width = 0;
                lpComment.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
            }
        }

        // Setting the params again is what applies the changed fields, because editing the object
        // alone does not request a new layout.
        flLikeContainer.setLayoutParams(lpLike);
        flCommentContainer.setLayoutParams(lpComment);
    }

    @Override
    public int getBackgroundResource() {
        // Transparent, so the cell's own background shows through this row.
        return android.R.color.transparent;
    }

    @Override
    public boolean handleDetails() {
        return false;
    }

    @Override
    public void attach() {

    }

    @Override
    public void detach() {

    }

}
