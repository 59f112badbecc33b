/*
 * Drives one message cell in a list. On bind it picks the quick tool the cell offers (reply,
 * comment, delete or none) from the parent appearance and whether the user sent the message. On
 * attach it starts read-count tracking, resets the tool and forward buttons, and listens on the
 * shared event bus. Taps, long presses and swipes come up from slot item presenters through the
 * handle*On methods, are mapped to a target message, and leave as MessageUiEvent objects on that
 * bus. SHOW_TOOL and HIDE_TOOL events close the tool on other cells sharing the bus. bind must run
 * before attach, because attach reads the bound message.
 */
package com.aldenix.core.mvp.presenter.cells;

import android.util.Log;

import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHSeenReaderManager;
import com.aldenix.core.managers.SHSeenReaderManager.SeenReaderMonitor;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.cells.base.CellBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class CellPresenter extends CellBasePresenter {
    @SuppressWarnings("unused")
    public enum Tool {None, Comment, Reply, Delete}

    /**
     * The action run by useTool, and by a tap while the tool is open. It is None until bind
     * chooses it.
     */
    private Tool tool;
    /**
     * False when the save/forward protect value is non-zero. It starts true, so forward shows
     * until setSaveForwardProtect says otherwise.
     */
    private boolean allowForward;
    /**
     * Whether the tool panel is open. hideTool animates only when this is true, and
     * updateForwardState resets it to false without animation.
     */
    private boolean toolVisible = false;
    /**
     * Subscription to the event bus, disposed in detach. The null check in attach keeps a second
     * attach from subscribing twice.
     */
    private Disposable disposable = null;
    /**
     * Live read-count subscription. While it exists, updateReads uses readCount instead of the
     * count stored on the message.
     */
    private Disposable readsDisposable = null;
    /**
     * Monitor behind the current read subscription, held weakly. bindReads compares against it so
     * it does not subscribe to the same monitor again.
     */
    private WeakReference<SeenReaderMonitor> lastMonitor;

    /**
     * Last count pushed by the monitor. unbindReads resets it to 0.
     */
    private int readCount = 0;

    public CellPresenter(CellBaseView view) {
        super(view);

        allowForward = true;
        tool = Tool.None;
        lastMonitor = new WeakReference<>(null);
    }

    @Override
    public void bind(Message message) {
        super.bind(message);

        // In FORUM the sender gets Delete and others get Comment. In GROUP the sender gets Delete
        // and others get Reply. In COMMENTS only the sender of a message with a non-empty tweet id
        // gets Delete. Any other appearance gets None.
        switch (getView().getAppearance()) {
            case FORUM:
                tool = message.isSender() ? Tool.Delete : Tool.Comment;
                break;
            case GROUP:
                tool = message.isSender() ? Tool.Delete : Tool.Reply;
                break;
            case COMMENTS:
                tool = message.getTweet_id()!=null && !message.getTweet_id().isEmpty() && message.isSender() ? Tool.Delete : Tool.None;
                break;
            default:
                tool = Tool.None;
                break;
        }
        getView().setTool(tool);

        // Refreshes the read mark for the newly bound message.
        updateReads();
    }

    /**
     * Puts the tool and forward buttons into their resting state without animation. Forward stays
     * hidden when forwarding is blocked, for text and status messages, for the user's own
     * messages, and in the COMMENTS appearance. For example, an incoming message of another type
     * with protect 0 shows forward.
     */
    private void updateForwardState() {
        toolVisible = false;
        getView().hideTool(false);

        boolean noFwd = !allowForward || (message.getNumType()==PacketBase.TYPE_TEXT || message.getNumType()==PacketBase.TYPE_STATUS) || message.isSender() || getView().getAppearance() == CellParentView.Appearance.COMMENTS;
        if (noFwd)
            getView().hideForward(false);
        else
            getView().showForward(false);
    }

    @Override
    public void setSaveForwardProtect(int protect) {
        super.setSaveForwardProtect(protect);

        // Only 0 allows forwarding. The buttons are redrawn only when the result changes, so
        // passing the same value again leaves an open tool alone.
        boolean allowForward = protect == 0;
        if (this.allowForward != allowForward) {
            this.allowForward = allowForward;

            updateForwardState();
        }
    }

    /**
     * Stops live read updates and forgets the monitor, so the next bindReads subscribes afresh.
     * readCount falls back to 0.
     */
    private void unbindReads() {
        if (readsDisposable != null) {
            readsDisposable.dispose();
            readsDisposable = null;
        }

        lastMonitor.clear();
        readCount = 0;
    }

    /**
     * Live read counting applies only to forum messages that have a stream id. For these it asks
     * the seen-reader manager for a monitor keyed by stream id and tweet id. Afterwards the
     * message is marked read unless it is a status message.
     */
    private void bindReads() {
        String streamId;
        SeenReaderMonitor monitor = null;

        if (message != null && (streamId = message.getStreamId())!=null) {
            if (Objects.equals(message.getGroupType(), "forum")) {
                monitor = SHSeenReaderManager.getInstance().getSeenReadersMonitor(streamId, message.getTweet_id());
            }
        }

        // Without a monitor, the mark comes from the message's stored read count.
        if (monitor == null)
            updateReads();

        // Keep a reference to the monitor so it isn't subscribed to again.
        if (lastMonitor.get() != monitor) {
            // A different monitor makes the old subscription stale, so it is dropped before a new
            // one starts.
            unbindReads();

            if (monitor == null)
                return;

            this.lastMonitor = new WeakReference<>(monitor);
            // The subscriber reaches the presenter through a weak reference and returns early once
            // the presenter has been collected.
            final WeakReference<CellPresenter> presenterRef = new WeakReference<>(this);
            readsDisposable = SHOperationManager.getInstance()
                    .bindToMessageReads(monitor, message)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> {
                        CellPresenter presenter = presenterRef.get();
                        if (presenter == null)
                            return;

                        presenter.readCount = v;
                        presenter.updateReads();

                        Log.d("CellPresenter", "Count reads: "+message.getId()+":"+v);
                    });
        }

        // Marking read is fire-and-forget. Errors are logged and turned into completion by
        // onErrorComplete.
        if (message != null && message.getNumType() != PacketBase.TYPE_STATUS) {
            SHOperationManager.getInstance()
                    .markMessageRead(message)
                    .doOnError(e -> Log.d("CellPresenter", e.toString()))
                    .onErrorComplete()
                    .subscribe();
        }
    }

    /**
     * Sets the mark to 0 (none), 1 (sent with no reads) or 2 (sent with reads). A mark shows only
     * on the current user's own message once the server has processed it. Feed messages and a null
     * message get 0. For example, an own processed message gets 2 with readCount 3 and 1 with
     * readCount 0.
     */
    private void updateReads() {
        CellBaseView view = getView();

        if (message == null || Objects.equals(message.getGroupType(), "feed"))
            view.setMark(0);
        else {
            boolean isSent = message.isServerProcessed();
            String fromId = message.getFromID();

            SHUserManager userManager = SHUserManager.getInstance();
            String ownerId = userManager.getCurrentUid();

            // Without a live subscription, the count comes from the message itself. With one, the
            // value pushed by the monitor is kept.
            if (readsDisposable == null)
                readCount = (int) message.getReadsCount();

            if (isSent && Objects.equals(ownerId, fromId))
                view.setMark(this.readCount > 0 ? 2 : 1);
            else
                view.setMark(0);
        }
    }

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventBus) {
        super.attach(eventBus);

        bindReads();
        // Besides setting the forward button, this closes any tool left open from the cell's
        // previous use.
        updateForwardState();

        if (eventBus != null && disposable == null) {
            disposable = eventBus.subscribe(event -> {
                // Events arriving after unbind are ignored, since there is no message to compare
                // against.
                if (message == null)
                    return;

                Message msg = event.getPayload();
                switch (event.getType()) {
                    case HIGHLIGHT:
                        if (msg != null && msg.getId().equals(message.getId()))
                            highlight();
                        break;
                    // Another cell opened its tool, so this one closes. This cell's own SHOW_TOOL
                    // carries its own id and is ignored.
                    case SHOW_TOOL:
                        if (msg != null && !msg.getId().equals(message.getId())) {
                            hideTool();
                        }
                        break;
                    // A null payload closes the tool on every cell on the bus. Otherwise only the
                    // matching cell closes it.
                    case HIDE_TOOL:
                        if (msg == null || msg.getId().equals(message.getId())) {
                            hideTool();
                        }
                        break;
                }
            });
        }
    }

    @Override
    public void detach() {
        // Read tracking and the bus subscription are released before super.detach clears the bus
        // and detaches the views.
        unbindReads();

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        super.detach();
    }

    @Override
    public void unbind() {
        super.unbind();
    }

    /**
     * Runs the chosen action, which emits its event only when the message is not uploading, then
     * closes the tool. With None, only the closing happens.
     */
    public void useTool() {
        switch (tool) {
            case Reply:
                reply();
                break;
            case Comment:
                comments();
                break;
            case Delete:
                delete();
                break;
        }

        hideTool();
    }

    /**
     * This and the action methods below do nothing while the message is uploading. Otherwise each
     * emits exactly one event on the bus.
     */
    public void feedDetails() {
        if (message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.FEED_DETAILS, message));
    }

    public void forward() {
        if (message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.FORWARD, message));
    }

    public void sawUsers(){
        if (message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.SAW_USERS, message));
    }

    public void forwardFrom() {
        if (message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.FORWARD_FROM, message));
    }

    /**
     * While the tool is open, a tap acts on the tool: a Delete tool is only closed, while Reply
     * and Comment run through useTool. With the tool closed, the tap becomes DETAILS, or
     * DETAILS_REPLY when a source message is given, carrying the given message and sender.
     */
    public void details(Message message, Message sourceMessage, Object sender) {
        if (this.message.isUploading())
            return;

        if (toolVisible) {
            if (tool == Tool.Delete)
                hideTool();
            else
                useTool();
        } else {
            emitEvent(new MessageUiEvent(sourceMessage!=null ? MessageUiEvent.Type.DETAILS_REPLY : MessageUiEvent.Type.DETAILS , message, sender));
        }
    }

    /**
     * Emits ACTIONS for the given target message. It is blocked while this cell's own message is
     * uploading.
     */
    private void actions(Message message, Object sender) {
        if (this.message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.ACTIONS, message, sender));
    }

    public void delete() {
        if (message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.DELETE, message));
    }

    public void editDeletePopUp() {
        if (message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.EDIT_DELETE, message));
    }

    public void reply() {
        if (message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.REPLY, message));
    }

    public void comments() {
        if (message.isUploading())
            return;

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.COMMENT, message));
    }

    /**
     * A None tool never opens.
     */
    public void toggleTool() {
        if (toolVisible)
            hideTool();
        else if (tool != Tool.None)
            showTool();
    }

    private void highlight() {
        getView().highlight();
    }

    /**
     * Applies the same forward rule as updateForwardState, but with animation.
     */
    private void hideTool() {
        if (toolVisible) {
            toolVisible = false;
            getView().hideTool(true);
            if (!allowForward || message.getNumType() == PacketBase.TYPE_TEXT || message.getNumType() == PacketBase.TYPE_STATUS || message.isSender() || getView().getAppearance() == CellParentView.Appearance.COMMENTS)
                getView().hideForward(true);
            else
                getView().showForward(true);
        }
    }

    /**
     * Opening the tool hides forward and announces it on the bus, so other cells close their
     * tools.
     */
    private void showTool() {
        toolVisible = true;
        getView().showTool(true);
        getView().hideForward(true);

        emitEvent(new MessageUiEvent(MessageUiEvent.Type.SHOW_TOOL, message));
    }

    /**
     * Maps a message reported by a slot item to the message an event should carry. The cell's own
     * message and its quoted reply both resolve to the cell's message. A message whose merge id
     * equals this cell's id is returned as is. Anything else, or a null on either side, falls back
     * to the cell's message. For example, a tap on reply B inside message A yields A.
     */
    private Message getTargetMessage(Message message) {
        if (message == null || this.message == null)
            return this.message;

        Message reply = this.message.getReplyMessage();
        if (Objects.equals(message.getId(), this.message.getId()))
            return this.message;
        else if (reply != null && Objects.equals(message.getId(), reply.getId()))
            return this.message;
        else if (Objects.equals(message.getMergeId(), this.message.getId()))
            return message;

        return this.message;
    }

    @Override
    public void handleDetailsOn(Message message, Object sender) {
        Message targetMessage = getTargetMessage(message);
        if (targetMessage == null)
            return;

        // The reply is passed only when the item's message is the same instance that
        // getReplyMessage returns. A tap in the REPLY slot therefore becomes DETAILS_REPLY
        // carrying the outer message.
        Message reply = (this.message == null ||
                this.message.getReplyMessage() != message) ? null : message;
        details(targetMessage, reply, sender);
    }

    @Override
    public void handleLongOn(Message message, Object sender) {
        message = getTargetMessage(message);
        if (message == null)
            return;

        actions(message, sender);
    }

    @Override
    public void handleSwipeOn(Message message, int dir) {
        message = getTargetMessage(message);
        if (message == null || this.message == null || dir == 0)
            return;

        // Only a swipe toward the expected side opens actions: a negative direction on own
        // messages, a positive one on others. A direction of 0 is ignored.
        if (this.message.isSender() && dir < 0)
            actions(message, null);
        else if (!this.message.isSender() && dir > 0)
            actions(message, null);
    }
}
