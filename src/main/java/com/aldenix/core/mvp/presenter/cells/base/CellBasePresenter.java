/*
 * Base presenter for a message cell built from slot item views. It passes bind, attach, detach,
 * unbind, palette and forward-protect calls from the cell view on to each attached slot's item
 * presenter. It sends events to a shared PublishSubject bus. bind stores the message, binds every
 * slot, then makes one wrap decision for all slots together. The view and pool storage are held
 * weakly, and methods that touch the view return early once it is gone.
 */
package com.aldenix.core.mvp.presenter.cells.base;

import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.view.contract.cells.CellBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.shared.storage.PoolStorage;

import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class CellBasePresenter {
    /**
     * Held weakly; getView returns null once the view has been collected.
     */
    protected WeakReference<CellBaseView> view;
    /**
     * Set by attach and cleared by detach. emitEvent drops events while it is null.
     */
    protected PublishSubject<MessageUiEvent> eventBus;
    protected Message message;
    /**
     * Starts empty, so getPoolStorage returns null until setupPoolStorage is called.
     */
    protected WeakReference<PoolStorage> poolStorageWeakReference = new WeakReference<>(null);

    public PoolStorage getPoolStorage() {
        return poolStorageWeakReference.get();
    }

    public CellBasePresenter(CellBaseView view) {
        this.view = new WeakReference<>(view);
    }


    public void bind(Message message) {
        // The message is stored before the view check, so getMessage reflects it even without a
        // view.
        this.message = message;
        CellBaseView view = getView();
        if (view == null)
            return;

        view.updateMessage(message);

        boolean shouldWrapContent = true;
        for (CellParentView.Slot s : CellParentView.Slot.values()) {
            CellItemBaseView itemView = view.getAttachedItem(s);
            if (itemView == null)
                continue;

            CellItemBasePresenter itemPresenter = itemView.getPresenter();
            // The REPLY slot shows the quoted message with the outer message as its parent. All
            // other slots show the outer message with no parent.
            if (s == CellParentView.Slot.REPLY)
                itemPresenter.bind(message.getReplyMessage(), message);
            else
                itemPresenter.bind(message, null);

            // Works as a logical AND: the cell wraps only when every attached item supports
            // wrapping, and a cell with no attached items wraps. For example, CONTENT supporting
            // wrapping and REPLY not gives false.
            if (shouldWrapContent && itemPresenter.supportsWrapping())
                shouldWrapContent = true;
            else
                shouldWrapContent = false;
        }

        // A second pass is needed because the wrap decision is known only after every slot has
        // been checked. The same decision is applied to all slots.
        for (CellParentView.Slot s : CellParentView.Slot.values()) {
            CellItemBaseView itemView = view.getAttachedItem(s);
            if (itemView == null)
                continue;

            view.updateLayoutParams(s, shouldWrapContent,
                    itemView.getPresenter().wantsExpand());
            view.setBackgroundResource(s, itemView.getBackgroundResource());
        }

        view.setupAlignment(message, shouldWrapContent);
    }

    public void setupPoolStorage(PoolStorage ps) {
        poolStorageWeakReference = new WeakReference<>(ps);
    }

    /**
     * Passed on to each attached slot item.
     */
    public void setSaveForwardProtect(int protect) {
        CellBaseView view = getView();
        if (view == null)
            return;

        for (CellParentView.Slot s : CellParentView.Slot.values()) {
            CellItemBaseView itemView = view.getAttachedItem(s);
            if (itemView == null)
                continue;
            itemView.getPresenter().setSaveForwardProtect(protect);
        }
    }

    public void setStreamPalette(StreamPalette streamPalette) {
        CellBaseView view = getView();
        if (view == null)
            return;

        view.setStreamPalette(streamPalette);
        for (CellParentView.Slot s : CellParentView.Slot.values()) {
            CellItemBaseView itemView = view.getAttachedItem(s);
            if (itemView == null)
                continue;

            itemView.getPresenter().setStreamPalette(streamPalette);
        }
    }

    public Message getMessage() {return message;}


    public void unbind() {
        CellBaseView view = getView();
        if (view == null)
            return;

        view.unbind();
        for (CellParentView.Slot s : CellParentView.Slot.values()) {
            CellItemBaseView itemView = view.getAttachedItem(s);
            if (itemView == null)
                continue;

            itemView.getPresenter().unbind();
        }

        message = null;
    }

    /**
     * Slot items are attached before the cell view itself.
     */
    public void attach(PublishSubject<MessageUiEvent> eventBus) {
        this.eventBus = eventBus;
        CellBaseView view = getView();
        if (view == null)
            return;

        for (CellParentView.Slot s : CellParentView.Slot.values()) {
            CellItemBaseView itemView = view.getAttachedItem(s);
            if (itemView == null)
                continue;
            CellItemBasePresenter itemPresenter = itemView.getPresenter();
            itemPresenter.attach(eventBus);
        }

        view.attach();
    }

    public void detach() {

        CellBaseView view = getView();
        if (view == null)
            return;

        // Reverse of attach: the cell view is detached before its items.
        view.detach();
        for (CellParentView.Slot s : CellParentView.Slot.values()) {
            CellItemBaseView itemView = view.getAttachedItem(s);
            if (itemView == null)
                continue;
            CellItemBasePresenter itemPresenter = itemView.getPresenter();
            itemPresenter.detach();
        }

        this.eventBus = null;
    }

    /**
     * Returns the view cast to the caller's expected type, or null once it has been collected.
     */
    @SuppressWarnings("unchecked")
    public <T extends CellBaseView> T getView() {
        try {
            return (T) view.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void emitEvent(MessageUiEvent event) {
        if (eventBus != null)
            eventBus.onNext(event);
    }

    /**
     * Gesture hooks called by item presenters. They are empty here and filled in by subclasses.
     */
    public void handleDetailsOn(Message message, Object sender) {}
    public void handleLongOn(Message message, Object sender) {}
    public void handleSwipeOn(Message message, int dir) {}

    public void handleSelectObject(Object sender) {
        // The current message may be null after unbind.
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.OBJECT_SELECTED, getMessage(), sender));
    }

    /**
     * Only the message whose id equals left shows lastRead; every other cell clears it. Nothing
     * happens when the view is gone.
     */
    public void setSetLastRead(String left, int lastRead) {
        CellBaseView view = getView();
        if (view == null)
            return;
        if (message == null)
            view.setLastRead(null);
        else
            view.setLastRead(Objects.equals(left, message.getId()) ?
                    lastRead : null);
    }
}
