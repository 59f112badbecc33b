/*
 * Feeds messages from a monitored store into a RecyclerView, choosing a cell layout for each
 * message by packing its packet type, an optional reply type and its upload state into one
 * view-type integer. getItemViewType builds that integer, and onCreateViewHolder decodes it to
 * pick a holder and attach item views to its slots. Attach and detach hand each presenter a shared
 * player pool, created on first attach, plus the event bus, and tell a weakly held listener when a
 * message shows or hides. Palette, last-read and save-forward settings live here and reach
 * presenters on bind, so changing any of them rebinds every row.
 */
package com.aldenix.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.aldenix.core.BuildConfig;
import com.aldenix.core.R;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.ui.CollectionMonitorAdapter;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.cells.base.CellBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.shared.storage.ExoPlayerPool;
import com.aldenix.core.shared.storage.PoolStorage;
import com.aldenix.core.viewholders.cells.CellBaseViewHolder;
import com.aldenix.core.viewholders.cells.CellChatViewHolder;
import com.aldenix.core.viewholders.cells.CellFeedViewHolder;
import com.aldenix.core.viewholders.cells.CellToolViewHolder;
import com.aldenix.core.viewholders.cells.items.CellItemAudio;
import com.aldenix.core.viewholders.cells.items.CellItemAudioPhoto;
import com.aldenix.core.viewholders.cells.items.CellItemFeedTool;
import com.aldenix.core.viewholders.cells.items.CellItemForumTool;
import com.aldenix.core.viewholders.cells.items.CellItemLink;
import com.aldenix.core.viewholders.cells.items.CellItemMerge;
import com.aldenix.core.viewholders.cells.items.CellItemPhoto;
import com.aldenix.core.viewholders.cells.items.CellItemPodcast;
import com.aldenix.core.viewholders.cells.items.CellItemProcessing;
import com.aldenix.core.viewholders.cells.items.CellItemRetry;
import com.aldenix.core.viewholders.cells.items.CellItemStatus;
import com.aldenix.core.viewholders.cells.items.CellItemText;
import com.aldenix.core.viewholders.cells.items.CellItemVideo;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class MessagesAdapter extends CollectionMonitorAdapter<String, Message, CellBaseViewHolder> {

    public interface Listener {
        void onMessageWillDisplay(Message message);
        void onMessageWillHide(Message message);
    }

    /**
     * Reply view types are (topType + 1) * 1024 + bottomType, so a plain type keeps its own value
     * and decodes to a top type of -1. Example: a type-2 reply on a type-3 message gives 3 * 1024
     * + 3 = 3075, which decodes back to top 3075 / 1024 - 1 = 2 and bottom 3075 % 1024 = 3.
     * Decoding holds only while every packet type is below 1024.
     */
    private static final int REPLY_BASE = 1024;
    private static final int REPLY_OFFSET = 1;
    /**
     * Any view type at or above 65536 is treated as a processing or retry cell, so reply-encoded
     * types stay apart from these only while topType + 1 is below 64.
     */
    private static final int SPECIAL_TYPES_OFFSET = 65536;
    private static final int SPECIAL_PROCESSING = 0;
    private static final int SPECIAL_RETRY = 1;

    /**
     * Number of players the shared pool is created with, taken from the build configuration.
     */
    private static final int NUM_PLAYERS = BuildConfig.autoplayersCount;

    private final PublishSubject<MessageUiEvent> eventBus = PublishSubject.create();
    private final CellParentView.Appearance appearance;

    private StreamPalette streamPalette = null;
    private int saveForwardProtect = 0;

    private PoolStorage poolStorage = null;

    private String lastReadId = null;
    private int lastReadCount = 0;

    /**
     * A weak reference, so the adapter does not keep the listener alive; it starts empty, so
     * callbacks are skipped until setListener is called.
     */
    private WeakReference<Listener> wListener = new WeakReference<>(null);

    public MessagesAdapter(
            CollectionMonitorProxy<String, Message> proxy,
            CellParentView.Appearance appearance
    ) {
        super(proxy);
        this.appearance = appearance;
        // Stable ids come from getItemId, so RecyclerView can match a row to the same message
        // across data changes.
        setHasStableIds(true);
    }

    public void setListener(Listener listener) {
        wListener = new WeakReference<>(listener);
    }

    public CellParentView.Appearance getAppearance() {
        return appearance;
    }

    /**
     * After release the field is cleared, so the next attached view builds a fresh pool.
     */
    public void releasePoolStorage() {
        if (poolStorage != null) {
            poolStorage.release();
            poolStorage = null;
        }
    }

    @NonNull
    @Override
    public CellBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        CellBaseViewHolder holder;

        // Types below the special offset are plain or reply types; the rest become tool cells
        // holding a processing or retry item.
        if (viewType < SPECIAL_TYPES_OFFSET) {

            View v;
            // A plain type 3 and the reply type 3075 both decode to bottom type 3.
            int bottomType = decodeBottomType(viewType);
            CellParentView.Slot slot = CellParentView.Slot.CONTENT;

            // Status messages always use the tool cell layout with their item in the bottom tools
            // slot, whatever the appearance, and get no reply item.
            if (bottomType == PacketBase.TYPE_STATUS) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_cell_layout, parent, false);
                holder = new CellToolViewHolder(v, appearance);
                slot = CellParentView.Slot.BOTTOM_TOOLS;
            }
            else if (appearance == CellParentView.Appearance.FEED) {

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_cell_layout, parent, false);
                holder = new CellFeedViewHolder(v, appearance);

                // Feed cells always carry a feed tool bar, and the top type is not decoded here,
                // so a reply part is not shown in feed appearance.
                holder.attachItem(new CellItemFeedTool(), CellParentView.Slot.BOTTOM_TOOLS);
            }
            else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_cell_layout, parent, false);
                holder = new CellChatViewHolder(v, appearance);

                // For a plain type the top type is -1 (for example 3 / 1024 - 1 = -1), so only
                // reply types get a reply item.
                int topType = decodeTopType(viewType);
                if (topType >= 0) {
                    holder.attachItem(getItemBaseHolder(topType), CellParentView.Slot.REPLY);
                }

                if (appearance == CellParentView.Appearance.FORUM) {
                    holder.attachItem(new CellItemForumTool(), CellParentView.Slot.BOTTOM_TOOLS);
                }
            }

            // The content item goes in last, into the slot chosen above; getItemBaseHolder returns
            // null for a type it does not know.
            holder.attachItem(getItemBaseHolder(bottomType), slot);
        }
        else {
            // For example 65537 - 65536 = 1 selects the retry item.
            int specialType = decodeSpecialType(viewType);
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_cell_layout, parent, false);
            holder = new CellToolViewHolder(v, appearance);
            holder.attachItem(getSpecialBaseHolder(specialType), CellParentView.Slot.BOTTOM_TOOLS);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CellBaseViewHolder holder, int position) {

        // The position indexes the proxy's store, and each entry's value is the message.
        Message message = getProxy().getStore().get(position).getValue();
        CellBasePresenter presenter = holder.getPresenter();
        presenter.bind(message);
        presenter.setStreamPalette(streamPalette);
        presenter.setSaveForwardProtect(saveForwardProtect);
        presenter.setSetLastRead(lastReadId, lastReadCount);
    }

    @Override
    public long getItemId(int position) {
        Message message = getProxy().getStore().get(position).getValue();
        // Derived from the hash code of the message id, so a message keeps the same id while the
        // list around it changes.
        return message.getId().hashCode();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CellBaseViewHolder holder) {

        // The listener is told before the presenter detaches, while the presenter still holds the
        // message.
        Message message = holder.getPresenter().getMessage();
        if (message != null) {
            Listener listener = wListener.get();
            if (listener != null) {
                listener.onMessageWillHide(message);
            }
        }

        // Clearing the pool storage leaves a detached cell holding no player from the shared pool.
        holder.getPresenter().detach();
        holder.getPresenter().setupPoolStorage(null);
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CellBaseViewHolder holder) {

        // The pool is built on first attach because it needs a Context from a real view; each
        // player view is inflated from the autoplay layout without a parent.
        if (poolStorage == null) {
            ExoPlayerPool pool = new ExoPlayerPool(holder.itemView.getContext(), NUM_PLAYERS);
            pool.setPlayerViewProvider(context -> (PlayerView) LayoutInflater.from(context).inflate(R.layout.cell_autoplay_layout, null));
            poolStorage = new PoolStorage(pool);
        }

        // The pool is given to the presenter before attach, so it is in place when the presenter
        // starts listening on the event bus.
        super.onViewAttachedToWindow(holder);
        holder.getPresenter().setupPoolStorage(poolStorage);
        holder.getPresenter().attach(eventBus);

        Message message = holder.getPresenter().getMessage();
        if (message != null) {
            Listener listener = wListener.get();
            if (listener != null) {
                listener.onMessageWillDisplay(message);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull CellBaseViewHolder holder) {
        // Recycling comes after detach, so unbind clears a presenter that is already off screen.
        holder.getPresenter().unbind();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {

        Message message = getProxy().getStore().get(position).getValue();
        // The processing flag comes from the message manager singleton, keyed by message id.
        boolean processing = SHMessageManager.getInstance().isMessageProcessing(message.getId());

        // An uploading message becomes a retry cell if getIsUploading() is 1 or it is not
        // processing; only a link preview that is processing, with getIsUploading() not 1, becomes
        // a processing cell. Other uploading messages that are processing fall through to their
        // normal type.
        if (message.isUploading() && (!processing || message.getNumType() == PacketBase.TYPE_LINK_PREVIEW)) {
            if (message.getIsUploading() == 1 || !processing) {
                return SPECIAL_TYPES_OFFSET + SPECIAL_RETRY;
            }
            else {
                return SPECIAL_TYPES_OFFSET + SPECIAL_PROCESSING;
            }
        }

        // With a reply, the reply's type goes in the top part of the encoding and the message's
        // own type in the bottom.
        Message replyMessage = message.getReplyMessage();
        if (replyMessage != null) {
            return getReplyType(replyMessage.getNumType(), message.getNumType());
        }
        else {
            return message.getNumType();
        }
    }

    /**
     * Gives each view type a recycle capacity of 8. Preview mode covers only the photo, video and
     * audio-photo types, and reply types are covered only for group appearance.
     */
    public static void preparePool(CellParentView.Appearance appearance, RecyclerView.RecycledViewPool pool, boolean preview) {

        if (preview) {
            pool.setMaxRecycledViews(PacketBase.TYPE_PHOTO, 8);
            pool.setMaxRecycledViews(PacketBase.TYPE_VIDEO, 8);
            pool.setMaxRecycledViews(PacketBase.TYPE_AUDIO_PHOTO, 8);
            return;
        }

        for (int i = PacketBase.MIN_TYPE; i <= PacketBase.MAX_TYPE; ++i) {
            pool.setMaxRecycledViews(i, 8);
        }

        if (appearance == CellParentView.Appearance.GROUP) {
            // Covers every top and bottom pair in the type range, so the group pool holds
            // (MAX_TYPE - MIN_TYPE + 1) squared reply types.
            for (int i = PacketBase.MIN_TYPE; i <= PacketBase.MAX_TYPE; ++i) {
                for (int j = PacketBase.MIN_TYPE; j <= PacketBase.MAX_TYPE; ++j) {
                    pool.setMaxRecycledViews(getReplyType(i, j), 8);
                }
            }
        }

        pool.setMaxRecycledViews(SPECIAL_TYPES_OFFSET + SPECIAL_PROCESSING, 8);
        pool.setMaxRecycledViews(SPECIAL_TYPES_OFFSET + SPECIAL_RETRY, 8);
    }

    /**
     * Returns null for any value other than processing or retry.
     */
    private static CellItemBaseView getSpecialBaseHolder(int viewType) {

        if (viewType == SPECIAL_PROCESSING) {
            return new CellItemProcessing();
        }
        if (viewType == SPECIAL_RETRY) {
            return new CellItemRetry();
        }
        return null;
    }

    /**
     * Returns a new item view for each call, or null for any type not listed below.
     */
    public static CellItemBaseView getItemBaseHolder(int viewType) {

        if (viewType == PacketBase.TYPE_TEXT) {
            return new CellItemText();
        }
        if (viewType == PacketBase.TYPE_PHOTO) {
            return new CellItemPhoto();
        }
        if (viewType == PacketBase.TYPE_VIDEO) {
            return new CellItemVideo();
        }
        if (viewType == PacketBase.TYPE_AUDIO) {
            return new CellItemAudio();
        }
        if (viewType == PacketBase.TYPE_LINK_PREVIEW) {
            return new CellItemLink();
        }
        if (viewType == PacketBase.TYPE_MERGE) {
            return new CellItemMerge();
        }
        if (viewType == PacketBase.TYPE_STATUS) {
            return new CellItemStatus();
        }
        if (viewType == PacketBase.TYPE_AUDIO_PHOTO) {
            return new CellItemAudioPhoto();
        }
        if (viewType == PacketBase.TYPE_PODCAST) {
            return new CellItemPodcast();
        }
        return null;
    }

    public void setStreamPalette(StreamPalette streamPalette) {

        // Objects.equals accepts nulls; only a real change rebinds every row, and onBindViewHolder
        // then hands the new palette to each presenter.
        if (!Objects.equals(this.streamPalette, streamPalette)) {
            this.streamPalette = streamPalette;
            notifyDataSetChanged();
        }
    }

    public void setLastRead(String lastReadId, int lastReadCount) {

        // A change to either the id or the count rebinds every row.
        if (!Objects.equals(this.lastReadId, lastReadId) || this.lastReadCount != lastReadCount) {
            this.lastReadId = lastReadId;
            this.lastReadCount = lastReadCount;
            notifyDataSetChanged();
        }
    }

    public void setSaveForwardProtect(int saveForwardProtect) {

        if (this.saveForwardProtect != saveForwardProtect) {
            this.saveForwardProtect = saveForwardProtect;
            notifyDataSetChanged();
        }
    }

    /**
     * Returned as a Subject, so callers can both emit and subscribe on the same subject that every
     * attached presenter gets.
     */
    public Subject<MessageUiEvent> getEventBus() {
        return eventBus;
    }

    private static int decodeSpecialType(int itemViewType) {
        return itemViewType - SPECIAL_TYPES_OFFSET;
    }

    private static int getReplyType(int topType, int messageBottomType) {
        return (topType + REPLY_OFFSET) * REPLY_BASE + messageBottomType;
    }

    private static int decodeTopType(int itemViewType) {
        // Gives -1 for any plain type below 1024.
        return (itemViewType / REPLY_BASE) - REPLY_OFFSET;
    }

    private static int decodeBottomType(int itemViewType) {
        // The message's own type is the remainder below 1024.
        return itemViewType % REPLY_BASE;
    }
}
