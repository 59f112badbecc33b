/*
 * Keeps a feed cell's like button in sync with the user likes monitor and turns taps on its tools
 * into MessageUiEvents for the bound message. attach calls setupLikes, which reads the stored like
 * for this message and subscribes to the monitor's UI events filtered to that like id; detach
 * drops the subscription. like() only emits LIKE_SET or LIKE_UNSET, and the shown state changes
 * when the monitor later reports the change.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.managers.SHLikesManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.Likes;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.viewholders.cells.items.CellItemFeedTool;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class CellItemFeedToolPresenter extends CellItemBasePresenter {
    /**
     * Non-null while subscribed to the monitor; like() ignores taps while it is null.
     */
    private Disposable likeDisposable = null;
    private String lastLikeId = null;
    private boolean likeState = false;

    /**
     * Held weakly and compared by identity to notice a replaced monitor instance.
     */
    private WeakReference<SHLikesManager.LikesMonitor> lastMonitor = new WeakReference<>(null);

    public CellItemFeedToolPresenter(CellItemFeedTool view) {
        super(view);
    }

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventSource) {
        super.attach(eventSource);
        setupLikes();
    }

    @Override
    public void bind(Message message, Message former) {
        super.bind(message, former);
    }


    private void setupLikes() {
        User user = SHUserManager.getInstance().getCachedUser();
        SHLikesManager.LikesMonitor monitor = SHLikesManager.getInstance().getUserLikesMonitor();
        WeakReference<CellItemFeedToolPresenter> weak_presenter = new WeakReference<>(this);
        // A missing user, monitor or message leaves the button unliked with no subscription, so
        // like() does nothing.
        if(user == null || monitor == null || message == null) {
            unsetLikes();
            setLike(false);
            return;
        }
        SHLikesManager.LikesMonitor last_monitor = lastMonitor.get();
        String like_id = SHLikesManager.getInstance().getLikeId(user, message);
        // Resubscribes when the like id differs from lastLikeId, no subscription exists, or the
        // monitor instance changed; since detach nulls the subscription, every attach after a
        // detach resubscribes.
        if(!Objects.equals(like_id, lastLikeId) || likeDisposable == null || last_monitor != monitor) {
            lastLikeId = like_id;
            //setup subscription
            unsetLikes();
            // The initial state comes from the monitor's stored likes before any event arrives.
            setLike(monitor.getStoredById(like_id) != null);
            lastMonitor = new WeakReference<>(monitor);
            likeDisposable = monitor.getEventSourceUi()
                    .filter(event -> {
                        // Events without a value or a Likes are dropped; the rest must match this
                        // message's like id.
                        if(event.getValue() == null) return false;
                        Likes likes = event.getValue().getValue();
                        if(likes == null) return false;
                        return likes.getId().equals(like_id);
                    })
                    .subscribe(event -> {
                        // The subscriber reaches the presenter only through a weak reference and
                        // does nothing once it is collected.
                        CellItemFeedToolPresenter presenter = weak_presenter.get();
                        if(presenter == null) return;
                        // REMOVED means unliked; any other event type for this id counts as liked.
                        if(event.getType() == Monitor.EventType.REMOVED) {
                            presenter.setLike(false);
                        }else{
                            presenter.setLike(true);
                        }
                    });
        }
    }

    private void unsetLikes() {
        if(likeDisposable != null) {
            likeDisposable.dispose();
            likeDisposable = null;
        }
        lastLikeId = null;
    }

    private void setLike(boolean like) {
        CellItemFeedTool tool = (CellItemFeedTool) getView();
        tool.setLike(like);
        likeState = like;
    }

    @Override
    public void detach() {
        unsetLikes();
        super.detach();
    }

    @Override
    public void unbind() {
        super.unbind();

    }

    /*
     *   UI callbacks
     */
    public void delete() {
        // Each tool callback returns without emitting while the message is still uploading.
        if(message.isUploading()) return;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.DELETE, message));
    }

    public void comment() {
        if(message.isUploading()) return;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.COMMENT, message));
    }

    public void share() {
        if(message.isUploading()) return;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.SHARE, message));
    }

    public void share_multi() {
        if(message.isUploading()) return;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.SHARE_MULTI, message));
    }

    public void like() {
        if(message.isUploading()) return;
        if(likeDisposable == null) return;
        // The emitted event depends on the currently shown state; likeState is not changed here.
        if(likeState) {
            emitEvent(new MessageUiEvent(MessageUiEvent.Type.LIKE_UNSET, message));
        }else{
            emitEvent(new MessageUiEvent(MessageUiEvent.Type.LIKE_SET, message));
        }
    }

    public void likes() {
        if(message.isUploading()) return;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.LIKES, message));
    }

    public void forward() {
        if(message.isUploading()) return;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.FORWARD, message));
    }
}
