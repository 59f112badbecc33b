/*
 * Shows a message's merged sub-messages as a horizontal, one-page-at-a-time carousel inside a
 * message cell, with an optional caption, an "n/total" page counter and an upload progress
 * overlay. attachToCell inflates and wires the list, snap helper, scroll listener and caption, but
 * the adapter is only installed by attach(). The presenter moves the carousel through setMergePos
 * and smoothMergePos, and user scrolling reports the snapped page back through
 * presenter.setMergePos. At most one child holder at a time has its presenter attached to the
 * event bus: checkVisible, detach and the adapter's onViewDetachedFromWindow all keep
 * adapter.lastVH pointing at that holder. The adapter reads the merged messages from the
 * presenter's current message on every call, so its count, view types and ids follow whatever
 * message the presenter holds.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.aldenix.core.BuildConfig;
import com.aldenix.core.R;
import com.aldenix.core.adapter.MessagesAdapter;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.OnGestureTouchListener;
import com.aldenix.core.helper.tagging.TextController;
import com.aldenix.core.managers.utils.PoolProvider;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemMergePresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.support.ShUiHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CellItemMerge implements CellItemBaseView {
    protected ProgressBar progressBar;
    protected FrameLayout progressBarFrame;
    protected TextView progressText;
    private RecyclerView list;
    private MergeAdapter adapter;
    /**
     * Captured in updateMessage and read by updateColors to pick the caption color for the reply
     * slot and the feed.
     */
    private boolean isReplySender = false, isSender = false;
    /**
     * True only around the programmatic scrollToPosition in setMergePos, so that onScrolled does
     * not send that position back to the presenter.
     */
    private boolean isScrolling = false;
    /**
     * Gates checkVisible; attach sets it and detach clears it, so no child presenter is attached
     * while this cell is detached.
     */
    private boolean isAttached = false;
    private CellParentView.Slot slot;
    private CellParentView.Appearance appearance;
    private StreamPalette streamPalette = null;
    @Override
    public CellParentView.Appearance getAppearance() {
        return appearance;
    }

    private FrameLayout mergeFrame;
    private TextView tvCaption, tvMergePageText;
    /**
     * Renders the caption once bound to tvCaption in attachToCell; updateMessage enables or
     * disables it depending on whether the message has a caption.
     */
    private final TextController textController = new TextController(true);
    private final CellItemMergePresenter presenter = new CellItemMergePresenter(this);
    /**
     * Value in dp, multiplied by the pixel factor for the caption padding and the frame's top
     * margin in the version-2 feed design.
     */
    private static final float SPACINGv2 = 13.0f;

    @Override
    public CellItemBasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public CellParentView.Slot getSlot() {
        return slot;
    }

    @Override
    public void attachToCell(CellParentView view, ViewGroup container, CellParentView.Appearance appearance, CellParentView.Slot slot) {
        final Context context = container.getContext();
        this.slot = slot;
        this.appearance = appearance;
        // Shared by the adapter and every MergeVH so child cells can reach the parent's detector
        // and max width without holding a strong reference to it.
        final WeakReference<CellParentView> itemParentWeak = new WeakReference<>(view);
        final LinearLayoutManager man;
        // Used as the dp-to-px factor for every padding and margin set in this class.
        final float pixel = ShUiHelper.pxFromDp(context);
        // With attachToRoot true, inflate returns the container itself, so the findViewById calls
        // below search the whole container.
        final View baseView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_cell_merge_layout, container, true);
        progressBar = baseView.findViewById(R.id.circularProgressBar);
        progressBarFrame = baseView.findViewById(R.id.circularProgressFrame);
        progressText = baseView.findViewById(R.id.circularProgressText);
        mergeFrame = baseView.findViewById(R.id.merge_frame);
        list = baseView.findViewById(R.id.merge_list);
        man = new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Together with the pool shared per appearance, this returns child holders to the pool
        // when the list leaves the window, so other merge cells can reuse them.
        man.setRecycleChildrenOnDetach(true);
        list.setRecycledViewPool(PoolProvider.getMergePool(appearance));
        list.setLayoutManager(man);
        // With no item animator, the frequent notifyDataSetChanged calls swap pages in place
        // without change animations.
        list.setItemAnimator(null);
        list.setNestedScrollingEnabled(false);
        list.setHasFixedSize(true);
        // The pager snap lets one page settle at a time; onScrolled asks it for the snapped view
        // to derive the current page.
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(list);
        // The version-2 feed design places the caption in a separate view from the layout, so the
        // matching caption view is picked here.
        if(BuildConfig.feedDesignVersion >= 2 && appearance == CellParentView.Appearance.FEED) {
            tvCaption = baseView.findViewById(R.id.tvCaption_v2);
        } else {
            tvCaption = baseView.findViewById(R.id.tvCaption);
        }
        tvMergePageText = baseView.findViewById(R.id.tv_merge_page_text);
        tvCaption.setTypeface(FontHelper.getNormalTypeface());
        tvMergePageText.setTypeface(FontHelper.getNormalTypeface());
        if (slot == CellParentView.Slot.REPLY) {
            tvCaption.setTextSize(10);
            ShUiHelper.setPaddingsMul(tvCaption, 10, 5, 10, 0, pixel);
        } else {
            tvCaption.setTextSize(14);
            if(BuildConfig.feedDesignVersion >= 2 && appearance == CellParentView.Appearance.FEED) {
                ShUiHelper.setPaddingsMul(tvCaption, 10, SPACINGv2, 10, SPACINGv2, pixel);
            } else {
                ShUiHelper.setPaddingsMul(tvCaption, 10, 5, 10, 5, pixel);
            }
        }
        // The adapter is created here but not installed; attach() swaps it into the list.
        adapter = new MergeAdapter(presenter, itemParentWeak, appearance, slot);
        adapter.setHasStableIds(true);
        final WeakReference<CellItemMerge> weakSelf = new WeakReference<>(this);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final CellItemMerge self = weakSelf.get();
                if(self == null) {
                    return;
                }
                // Only a user drag is reported; scrolls started from code do not enter the
                // dragging state.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    self.presenter.onUserDrag();
                }
            }
            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final CellItemMerge self = weakSelf.get();
                if(self == null) {
                    return;
                }
                // Runs on every scroll tick, so the attached child follows the swipe as soon as a
                // new page is completely visible.
                self.checkVisible();
                // programmatic scrolls must not report a position back to the presenter
                if(self.isScrolling) {
                    return;
                }
                // The snap view is the page closest to the snap point, so its adapter position is
                // the page index. For example, once the third page passes that point,
                // setMergePos(2, false) is sent.
                View snapView = snapHelper.findSnapView(man);
                if(snapView != null) {
                    int pos = man.getPosition(snapView);
                    self.presenter.setMergePos(pos, false);
                }
            }
        });
        textController.bindTo(tvCaption);
        textController.setDetector(view.getDetector());
        presenter.postCheck();
    }

    public void checkVisible() {
        // Returns early when the cell is detached, when the list has no layout manager, or when no
        // item is completely visible, which is position -1 in the middle of a swipe. In that last
        // case lastVH keeps its current holder.
        if(!isAttached) return;
        final LinearLayoutManager man = (LinearLayoutManager) list.getLayoutManager();
        if(man == null) return;
        int position = man.findFirstCompletelyVisibleItemPosition();
        if(position < 0) return;
        // This holder can be null if the position is not laid out yet; the previous holder is then
        // released and lastVH becomes null.
        CellItemMerge.MergeVH vh = (CellItemMerge.MergeVH) list.findViewHolderForAdapterPosition(position);
        if(adapter.lastVH != vh) {
            if(adapter.lastVH != null) {
                //release the previously visible item
                adapter.lastVH.itemBaseView.getPresenter().detach();
            }
            if(vh != null) {
                vh.itemBaseView.getPresenter().attach(presenter.getEventBus());
            }
            adapter.lastVH = vh;
        }
    }

    private void updateText(int pos) {
        // A negative position is clamped, so -1 with 5 items reads "1/5", and position 2 reads
        // "3/5"; Locale.ENGLISH keeps the digits ASCII.
        if(pos < 0) pos = 0;
        tvMergePageText.setText(String.format(Locale.ENGLISH, "%d/%d", pos + 1, adapter.getItemCount()));
    }

    /**
     * When animate is true, the list jumps with scrollToPosition, and an out-of-range position
     * skips the scroll. The counter text is updated in every case.
     */
    public void setMergePos(int pos, boolean animate) {
        if(animate) {
            isScrolling = true;
            if(pos >= 0 && pos < adapter.getItemCount()) list.scrollToPosition(pos);
            isScrolling = false;
        }
        updateText(pos);
    }

    public void smoothMergePos(int pos) {
        // No isScrolling guard and no range check here, so the pages snapped during a smooth
        // scroll are reported back to the presenter through onScrolled.
        list.smoothScrollToPosition(pos);
        updateText(pos);
    }

    @Override
    public void updateMessage(Message message, Message reply) {
        final ConstraintLayout.LayoutParams lpFram = (ConstraintLayout.LayoutParams) mergeFrame.getLayoutParams();
        isSender = message.isSender();
        // In the reply slot the frame gets a fixed 4:1 ratio, and caption, margin and palette
        // handling are skipped.
        if (slot == CellParentView.Slot.REPLY && reply != null) {
            isReplySender = reply.isSender();
            lpFram.dimensionRatio = "H,4:1";
        } else {
            if (message.getMediaAttachmentHeight() > 0 && message.getMediaAttachmentWidth() > 0) {
                // A portrait attachment of 1080 wide by 1920 high gives 1.78, which is capped to
                // 1.5, giving "H,1:1.5"; the frame height is then 1.5 times its width. A 1000x800
                // attachment gives "H,1:0.8".
                double ratio = ((double) message.getMediaAttachmentHeight() * 1.0d) / ((double) message.getMediaAttachmentWidth());
                if(ratio > 1.5) {
                    ratio = 1.5;
                }
                lpFram.dimensionRatio = "H,1:" + ratio;
            } else {
                // Without media dimensions the frame falls back to 4:3 in the feed and to a square
                // elsewhere.
                if(appearance == CellParentView.Appearance.FEED) {
                    lpFram.dimensionRatio = "H,4:3";
                } else {
                    lpFram.dimensionRatio = "H,1:1";
                }
            }
            final float pixel = ShUiHelper.pxFromDp(mergeFrame.getContext());
            if (message.getCaption() == null || message.getCaption().isEmpty()) {
                // With no caption in the version-2 feed, the frame gets the spacing as a top
                // margin instead of sitting flush against the cell above.
                if(BuildConfig.feedDesignVersion >= 2 && appearance == CellParentView.Appearance.FEED) {
                    lpFram.topMargin = (int) (SPACINGv2 * pixel);
                } else {
                    lpFram.topMargin = 0;
                }
                textController.setEnabled(false);
                tvCaption.setVisibility(View.GONE);
            }else {
                lpFram.topMargin = 0;
                textController.setEnabled(true);
                textController.setText(message.getCaption());
            }
            mergeFrame.setLayoutParams(lpFram);
        }
        // Makes the adapter re-read the item count, types and ids from the presenter's current
        // message.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateColors();
    }

    @Override
    public void setStreamPalette(StreamPalette streamPalette) {
        // Stored here for updateColors and copied to the adapter, which hands it to each child
        // presenter on bind.
        this.streamPalette = streamPalette;
        if(adapter != null) {
            adapter.streamPalette = streamPalette;
            adapter.notifyDataSetChanged();
        }
        updateColors();
    }

    private void updateColors() {
        final Context context = mergeFrame.getContext();
        if(context == null) {
            return;
        }
        if(tvCaption == null) {
            return;
        }
        // Priority order: the reply slot uses the reply color; the feed uses the palette or the
        // sender color; any other appearance always uses black.
        if (slot == CellParentView.Slot.REPLY) {
            tvCaption.setTextColor(ShUiHelper.getReplyColor(isReplySender));
        } else if(appearance == CellParentView.Appearance.FEED) {
            int color;
            // Without a palette background the usual sender-dependent text color is used; with a
            // background, the palette's dark-text flag chooses black or white for contrast.
            if(!StreamPalette.hasBackground(streamPalette)) {
                color = ShUiHelper.getTextColor(isSender, appearance);
            } else {
                if(StreamPalette.isDarkText(streamPalette)) {
                    color = ContextCompat.getColor(context, R.color.black);
                } else {
                    color = ContextCompat.getColor(context, R.color.white);
                }
            }
            tvCaption.setTextColor(color);
        } else {
            int color = ContextCompat.getColor(context, R.color.black);
            tvCaption.setTextColor(color);
        }
        // Called after the color is set on the caption view.
        textController.update();
    }

    @Override
    public void unbind() {
        // Passing true removes and recycles the current child views, which triggers onViewRecycled
        // and so unbinds their presenters.
        list.swapAdapter(null, true);
    }

    @Override
    public void setUploadProgress(final boolean shown, final float progress) {
        // The progress is taken as a fraction: 0.456 becomes 45 and shows "45%".
        int result = (int) Math.floor(progress * 100.0f);
        if(progressBarFrame != null) {
            progressBarFrame.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if(progressBar != null) {
            progressBar.setProgress(result);
        }
        if(progressText != null) {
            progressText.setText(String.format(Locale.getDefault(), "%d%%", result));
        }
    }

    @Override
    public void attach() {
        // The flag is set first because checkVisible does nothing while isAttached is false.
        isAttached = true;
        checkVisible();
        // The adapter is missing both on first attach and after detach or unbind removed it, so it
        // is swapped back in here.
        if(list.getAdapter() == null) {
            list.swapAdapter(adapter, false);
        }
        list.requestLayout();
    }

    @Override
    public void detach() {
        // Removes the adapter and recycles the child views, then explicitly releases whichever
        // child presenter is still attached.
        list.swapAdapter(null, true);
        isAttached = false;
        if(adapter != null) {
            if(adapter.lastVH != null) {
                adapter.lastVH.itemBaseView.getPresenter().detach();
            }
            adapter.lastVH = null;
        }
        // Collapses the caption so the next attach starts from the collapsed state.
        textController.collapse();
    }

    /**
     * Acts as the parent cell for one child item view. It accepts only the MERGE slot and forwards
     * detector and width queries to the outer parent through the weak reference.
     */
    private static class MergeVH extends RecyclerView.ViewHolder implements CellParentView {
        CellItemBaseView itemBaseView;
        WeakReference<CellParentView> parentViewWeakReference;
        CellParentView.Appearance appearance;

        private MergeVH(@NonNull View itemView, WeakReference<CellParentView> parentViewWeakReference, CellParentView.Appearance appearance) {
            super(itemView);
            this.appearance = appearance;
            this.parentViewWeakReference = parentViewWeakReference;
        }

        @Override
        public void attachItem(CellItemBaseView itemBaseView, Slot slot) {
            // Any other slot is ignored, which leaves itemBaseView null.
            if (slot == Slot.MERGE) {
                this.itemBaseView = itemBaseView;
                itemBaseView.attachToCell(this, itemView.findViewById(R.id.media_container), appearance, slot);
            }
        }

        @Override
        public CellItemBaseView getAttachedItem(Slot slot) {
            return slot == Slot.MERGE ? itemBaseView : null;
        }

        @Override
        public CellParentView.Appearance getAppearance() {
            return appearance;
        }

        @Override
        public TextController.ObjectDetector getDetector() {
            final CellParentView parentView = parentViewWeakReference.get();
            return parentView != null ? parentView.getDetector() : null;
        }

        @Override
        public int getMaxWidth() {
            final CellParentView parentView = parentViewWeakReference.get();
            // If the outer parent is already gone, 100 is returned as the width.
            return parentView != null ? parentView.getMaxWidth() : 100;
        }
    }

    /**
     * Holds no copy of the data: the count, view types and ids are read from the presenter's
     * message on each call, so notifyDataSetChanged is enough after that message changes.
     */
    private static class MergeAdapter extends RecyclerView.Adapter<CellItemMerge.MergeVH> {
        StreamPalette streamPalette;
        /**
         * Once the presenter is gone, the item count, view type and id all fall back to 0.
         */
        WeakReference<CellItemMergePresenter> presenter;
        WeakReference<CellParentView> parentViewWeakReference;
        /**
         * Points at the holder whose child presenter is currently attached to the event bus, or is
         * null when none is.
         */
        MergeVH lastVH = null;
        CellParentView.Slot slot;
        CellParentView.Appearance appearance;

        MergeAdapter(CellItemMergePresenter presenter, WeakReference<CellParentView> parentViewWeakReference, CellParentView.Appearance appearance, CellParentView.Slot slot) {
            this.appearance = appearance;
            this.presenter = new WeakReference<>(presenter);
            this.slot = slot;
            this.parentViewWeakReference = parentViewWeakReference;
        }

        @NonNull
        @Override
        public CellItemMerge.MergeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type is the merged message's numeric type, so the item view built here
            // matches that message type; each holder keeps its one item for its whole life.
            final CellItemMerge.MergeVH holder = new CellItemMerge.MergeVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_merge_internal_layout, parent, false), parentViewWeakReference, appearance);
            holder.attachItem(MessagesAdapter.getItemBaseHolder(viewType), CellParentView.Slot.MERGE);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final CellItemMerge.MergeVH holder, int position) {
            // If the presenter is gone, the holder is left without a bind.
            final CellItemMergePresenter self = presenter.get();
            if(self == null) {
                return;
            }
            final CellItemBasePresenter presenter = holder.itemBaseView.getPresenter();
            // Child presenters report to the same parent presenter as the merge cell itself.
            presenter.setParentPresenter(self.getParentPresenter());
            final Message msg = self.getMessage().getMergedMessages().get(position);
            final WeakReference<CellItemBasePresenter> itemWeak = new WeakReference<>(presenter);
            // A fresh listener is installed on every bind and holds the child presenter only
            // weakly. A long press calls handleLong, and a single tap calls handleDetails and
            // consumes the tap.
            holder.itemView.setOnTouchListener(new OnGestureTouchListener() {
                @Override
                public void onLongPress() {
                    final CellItemBasePresenter presenter = itemWeak.get();
                    if(presenter == null) {
                        return;
                    }
                    presenter.handleLong();
                }

                @Override
                public boolean onSingleTap() {
                    final CellItemBasePresenter presenter = itemWeak.get();
                    if(presenter == null) {
                        return false;
                    }
                    presenter.handleDetails();
                    return true;
                }
            });
            // The child receives both its own merged message and the enclosing merge message.
            presenter.bind(msg, self.getMessage());
            presenter.setStreamPalette(streamPalette);
        }

        @Override
        public void onViewRecycled(@NonNull CellItemMerge.MergeVH holder) {
            super.onViewRecycled(holder);
            // Unbinds the child presenter when its holder returns to the pool.
            holder.itemBaseView.getPresenter().unbind();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull CellItemMerge.MergeVH holder) {
            // Only the tracked holder is released, so detaching off-screen pages does not touch
            // the attached presenter.
            if(holder == lastVH) {
                holder.itemBaseView.getPresenter().detach();
                lastVH = null;
            }
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull CellItemMerge.MergeVH holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemViewType(int position) {
            final CellItemMergePresenter presenter = this.presenter.get();
            if(presenter == null) {
                return 0;
            }
            // Using the message's numeric type as the view type keeps holders pooled per message
            // type.
            return presenter.getMessage().getMergedMessages().get(position).getNumType();
        }

        @Override
        public int getItemCount() {
            final CellItemMergePresenter presenter = this.presenter.get();
            if(presenter == null) {
                return 0;
            }
            return presenter.getMessage().getMergedMessages().size();
        }

        @Override
        public long getItemId(int position) {
            final CellItemMergePresenter presenter = this.presenter.get();
            if(presenter == null) {
                return 0L;
            }
            // Stable ids are derived from the merged message's id hash, so a page keeps its item
            // id for as long as its message keeps its id.
            return presenter.getMessage().getMergedMessages().get(position).getId().hashCode();
        }
    }

    @Override
    public int getBackgroundResource() {
        return android.R.color.transparent;
    }

    @Override
    public boolean handleDetails() {
        return false;
    }
}
