/*
 * Base presenter for one slot of a message cell, such as CONTENT or REPLY. It binds a message and
 * its parent to the slot view, shows upload progress for a message still uploading, and passes
 * swipe, long-press and tap gestures up to the cell presenter. The cell presenter calls bind,
 * attach, detach and unbind on it from its own matching methods. The view and parent presenter are
 * held weakly. The upload progress subscription is replaced on every bind and disposed on unbind.
 */
package com.aldenix.core.mvp.presenter.cells.base;

import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.service.RxTaskService;
import com.aldenix.core.shared.storage.PoolStorage;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;

public class CellItemBasePresenter {
    protected WeakReference<CellItemBaseView> view;
    protected PublishSubject<MessageUiEvent> eventBus;
    protected Message message;
    /**
     * The outer message when this slot shows a quoted reply; null for other slots.
     */
    protected Message parentMessage;

    /**
     * Empty until setParentPresenter is called. Until then the gesture handlers do nothing and
     * getPoolStorage returns null.
     */
    protected WeakReference<CellBasePresenter> parentPresenter = new WeakReference<>(null);
    /**
     * Progress subscription for the upload of the bound message, if there is one.
     */
    protected Disposable uplodingDisposable;

    public void setParentPresenter(CellBasePresenter parentPresenter) {
        this.parentPresenter = new WeakReference<>(parentPresenter);
    }

    public CellBasePresenter getParentPresenter() {
        return parentPresenter.get();
    }

    public PoolStorage getPoolStorage() {
        CellBasePresenter presenter = getParentPresenter();
        return presenter!=null ? presenter.getPoolStorage() : null;
    }

    /**
     * Does nothing here; a hook for subclasses.
     */
    public void setSaveForwardProtect(int protect) {}

    public CellItemBasePresenter(CellItemBaseView view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * The default of false stops the whole cell from wrapping its content unless a subclass
     * returns true.
     */
    public boolean supportsWrapping() {return false;}

    public boolean wantsExpand() {return false;}

    public void bind(Message message, Message parentMessage) {
        this.message = message;
        this.parentMessage = parentMessage;

        CellItemBaseView view = getView();
        if (view == null)
            return;

        view.updateMessage(message, parentMessage);

        // The previous message's progress stream is dropped first, so a reused slot does not show
        // another message's upload.
        if (uplodingDisposable != null) {
            uplodingDisposable.dispose();
            uplodingDisposable = null;
        }

        // Progress shows only when an upload task with this message's id exists. The current value
        // is shown first, then each hot update. An error is printed and ends the stream.
        if (message.isUploading()) {
            RxTaskService.RxTask task = RxTaskService.findTask(message.getId());
            if (task != null) {
                view.setUploadProgress(true, task.getProgress());
                uplodingDisposable = task.getProgressUpdatesHot()
                        .subscribe(p -> view.setUploadProgress(true, p), Throwable::printStackTrace);
            }
        }

        // With no live upload, the progress indicator is hidden at 0.
        if (uplodingDisposable == null)
            view.setUploadProgress(false, 0f);
    }

    public void setStreamPalette(StreamPalette streamPalette) {
        CellItemBaseView view = getView();
        if (view == null)
            return;

        view.setStreamPalette(streamPalette);
    }

    public void unbind() {
        CellItemBaseView view = getView();
        if (view != null)
            view.unbind();
        message = null;
        parentMessage = null;

        if (uplodingDisposable != null) {
            uplodingDisposable.dispose();
            uplodingDisposable = null;
        }
    }

    public void attach(PublishSubject<MessageUiEvent> eventBus) {
        this.eventBus = eventBus;
        CellItemBaseView view = getView();
        if (view != null)
            view.attach();
    }

    public void detach() {
        CellItemBaseView view = getView();
        if (view != null)
            view.detach();
        this.eventBus = null;
    }

    public Message getMessage() {return message;}

    @SuppressWarnings("unchecked")
    public <T extends CellItemBaseView> T getView() {
        try {
            return (T) view.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PublishSubject<MessageUiEvent> getEventBus() {return eventBus;}

    protected void emitEvent(MessageUiEvent event) {
        if (eventBus != null)
            eventBus.onNext(event);
    }

    /**
     * Returns true only when the link-preview types line up. It is false without a view or in the
     * FEED appearance. In CONTENT it is true for a link preview with no reply, or when both the
     * message and its reply are link previews. In REPLY the quoted message must be a link preview,
     * and so must the parent when there is one. Other slots give false. For example, a link
     * preview in CONTENT replying to a text message gives false.
     */
    public boolean isLinkReply() {
        CellItemBaseView view = getView();
        if (view == null)
            return false;

        if (view.getAppearance() == CellParentView.Appearance.FEED)
            return false;

        if (view.getSlot() == CellParentView.Slot.CONTENT) {
            Message replyMessage = getMessage().getReplyMessage();
            return replyMessage == null ? getMessage().getNumType() == PacketBase.TYPE_LINK_PREVIEW :
                    getMessage().getNumType() == PacketBase.TYPE_LINK_PREVIEW && replyMessage.getNumType() == PacketBase.TYPE_LINK_PREVIEW;
        } else if (view.getSlot() == CellParentView.Slot.REPLY) {
            if (parentMessage == null)
                return getMessage().getNumType() == PacketBase.TYPE_LINK_PREVIEW;
            else
                return getMessage().getNumType() == PacketBase.TYPE_LINK_PREVIEW && parentMessage.getNumType() == PacketBase.TYPE_LINK_PREVIEW;
        }

        return false;
    }

    /**
     * The slot's own message is passed up. In the REPLY slot that is the quoted message, which the
     * cell presenter then maps to its target.
     */
    public void handleSwipe(int dir) {
        CellBasePresenter presenter = getParentPresenter();
        if (presenter != null)
            presenter.handleSwipeOn(message, dir);
    }

    public void handleLong() {
        CellBasePresenter presenter = getParentPresenter();
        if (presenter != null)
            presenter.handleLongOn(message, null);
    }

    public void handleDetails() {
        CellItemBaseView view = getView();
        // The view gets the first chance; if it reports the tap as handled, the cell presenter is
        // not told.
        if (view != null && view.handleDetails()) {
            return;
        }

        CellBasePresenter presenter = getParentPresenter();
        if (presenter != null)
            presenter.handleDetailsOn(message, getAdditionalInfo());
    }


    /**
     * Sent along as the sender of detail taps. It is null here for subclasses to supply.
     */
    protected Object getAdditionalInfo() {return null;}
}
