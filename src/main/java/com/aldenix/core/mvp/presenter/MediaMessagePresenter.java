/*
 * Base presenter for the chat screens, with state shared between the stream, its messages and the
 * input toolbar. setup gives it a stream, and startPresenter then opens three watches: the stream,
 * the messages and the typing list. The stream and message watches come from the subclass
 * factories and the typing watch comes from the typing manager. Stream updates go through
 * setStreamBase to the palette and the view. Message events pass through the MessageProxy to the
 * view, which also places the unread mark, and typing lists become the typing text. User actions
 * end in runOperation, which is tied to this presenter and shows error dialogs, or in send, whose
 * work is held by the message manager. startPresenter does nothing past starting the toolbar until
 * a stream is set, and stopPresenter parks and clears the watches so the next start opens them
 * again.
 */
package com.aldenix.core.mvp.presenter;

import android.net.Uri;
import android.util.Pair;

import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.helper.RxDownloadManager;
import com.aldenix.core.helper.tagging.TaggingSelector;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHShareManager;
import com.aldenix.core.managers.SHSubscriptionManager;
import com.aldenix.core.managers.SHTypingManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.auto.AutoScript;
import com.aldenix.core.managers.auto.AutoScriptFactory;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.managers.utils.MessageUtils;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.managers.utils.comparators.MessageComparator;
import com.aldenix.core.managers.utils.filters.MessageMergeFilter;
import com.aldenix.core.managers.utils.preprocessors.FeedForumsPreprocessor;
import com.aldenix.core.managers.utils.preprocessors.MessageStreamPreprocessor;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.mvp.presenter.cells.CellItemMergePresenter;
import com.aldenix.core.mvp.view.contract.MediaMessageView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToAudioPickerLibrary;
import com.aldenix.core.ui.navigation.actions.ActionToChatSettings;
import com.aldenix.core.ui.navigation.actions.ActionToForward;
import com.aldenix.core.ui.navigation.actions.ActionToGallery;
import com.aldenix.core.ui.navigation.actions.ActionToHashtagResults;
import com.aldenix.core.ui.navigation.actions.ActionToPhotoLibrary;
import com.aldenix.core.ui.navigation.actions.ActionToSaw;
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaEdit;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaSend;
import com.aldenix.core.ui.navigation.actions.utils.CropMode;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Shared presenter of the chat screens: watches the stream and its messages, drives the input
 * toolbar through its BaseToolbarPresenter and performs the message actions the screens offer.
 * Subclasses say which stream and messages to watch and which buttons the stream allows.
 */
public abstract class MediaMessagePresenter extends PresenterBase
        implements IMediaMessagePresenter, BaseToolbarPresenter.BaseToolbarInterface {

    private static final String TAG = "MediaMessagePresenter";

    /**
     * The message list of a chat screen: oldest first, merged parts shown through their parent.
     */
    public static class MessageProxy extends CollectionMonitorProxy<String, Message> {
        /**
         * The preprocessor is the one ProxyStore picks, and the merge filter is set as soon as the
         * proxy is built, so it is in place before the presenter preloads or subscribes the proxy.
         */
        public MessageProxy(MessageStreamPreprocessor preprocessor) {
            super(new MessageComparator(MessageComparator.Type.ASC), preprocessor);
            setFilter(new MessageMergeFilter());
        }
    }

    /**
     * Kept by the fragment, so the list survives a rebuilt view; forum screens relabel the posts
     * of the attached feed.
     */
    public static class ProxyStore {
        public final MessageProxy messageProxy;

        /**
         * isForum wins over isFeed: a forum store ignores isFeed and starts its
         * FeedForumsPreprocessor with no forum until updateFeedForum supplies one. isComments is
         * passed to whichever preprocessor is chosen.
         */
        public ProxyStore(boolean isForum, boolean isFeed, boolean isComments) {
            messageProxy = new MessageProxy(isForum
                    ? new FeedForumsPreprocessor(null, isComments)
                    : new MessageStreamPreprocessor(isFeed, isComments));
        }

        /**
         * The type check makes this a no-op for stores built with isForum false, since only forum
         * stores hold a FeedForumsPreprocessor.
         */
        public void updateFeedForum(Forum forum) {
            if (messageProxy.getPreprocessor() instanceof FeedForumsPreprocessor) {
                ((FeedForumsPreprocessor) messageProxy.getPreprocessor()).update(forum);
            }
        }
    }

    /**
     * Owned by this presenter: its start, stop, pause, resume and destroy are forwarded from the
     * matching calls here.
     */
    private final BaseToolbarPresenter baseToolbarPresenter;
    /**
     * Supplied from outside, so the message list it holds is not rebuilt with the presenter; only
     * release is called on its proxy at stop.
     */
    private final ProxyStore proxyStore;
    /**
     * Null until setup or setStreamBase runs; most methods copy it into a local first and return
     * early when it is null.
     */
    private StreamBase streamBase;

    /**
     * The three watch fields are null while not watching; startPresenter fills them only when
     * null, and stopPresenter parks and clears them.
     */
    private SHChannelManager.ChannelMonitorWrap streamMonitor = null;
    private SHMessageManager.MessagesMonitorWrap messagesMonitor = null;
    private SHTypingManager.TypingMonitorWrap typingMonitor = null;
    /**
     * The unread mark is placed once per start, on the first batch of messages.
     */
    private boolean unreadPlaced = false;

    /**
     * Registering as the toolbar interface routes the toolbar callbacks (send, edit, typing,
     * pickers) back into this presenter.
     */
    public MediaMessagePresenter(MediaMessageView view, BaseToolbarPresenter baseToolbarPresenter, ProxyStore proxyStore) {
        super(view);
        this.baseToolbarPresenter = baseToolbarPresenter;
        this.proxyStore = proxyStore;
        baseToolbarPresenter.setToolbarInterface(this);
    }

    /**
     * Used for the toolbar limits, the typing watch, the palette fallback, unread clearing and
     * typing updates.
     */
    protected abstract ChannelType getChannelType();

    /**
     * Package-private, so a subclass must live in this package; it is called at each start where
     * no stream watch is held.
     */
    abstract SHChannelManager.ChannelMonitorWrap watchForStreamBase(String channelId);

    /**
     * The returned watch feeds the proxy through preload and subscribe, and its checkPaging is
     * driven by starve.
     */
    abstract SHMessageManager.MessagesMonitorWrap watchForMessages(String channelId);

    /**
     * The message the shown messages are comments of; null for the stream itself.
     */
    public String getParentId() {
        // Subclasses showing comments override this; the value reaches prepareMessage, the typing
        // watch, typing updates, isFeedView and the gallery's message id.
        return null;
    }

    public BaseToolbarPresenter getBaseToolbarPresenter() {
        return baseToolbarPresenter;
    }

    public ProxyStore getProxyStore() {
        return proxyStore;
    }

    public MessageProxy getMessageProxy() {
        return proxyStore.messageProxy;
    }

    @Override
    public StreamBase getStreamBase() {
        return streamBase;
    }

    /**
     * Every new stream, whether from setup or a watch update, reloads the palette, which needs the
     * view to be attached to take effect.
     */
    public void setStreamBase(StreamBase streamBase) {
        this.streamBase = streamBase;
        reloadPalette();
    }

    /**
     * A null stream is ignored, which leaves the old stream in place. Setup has to come before
     * startPresenter, because a start without a stream opens no watches.
     */
    public void setup(StreamBase streamBase) {
        if (streamBase == null) {
            return;
        }
        setStreamBase(streamBase);
        MediaMessageView view = getViewAs();
        if (view != null) {
            view.updateStreamBase(streamBase);
        }
        // The toolbar limits depend on the channel type and on isFeedView, so a feed and its
        // comment screen get different limits.
        baseToolbarPresenter.setupLimits(getChannelType(), isFeedView());
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);
        // The toolbar is started before the stream check, so it runs even when no stream is set
        // yet.
        baseToolbarPresenter.startPresenter(view);
        StreamBase stream = streamBase;
        if (stream == null) {
            return;
        }
        String channelId = stream.getId();
        // Cleared on every start so placeUnread can place the mark again for this visit.
        unreadPlaced = false;

        if (streamMonitor == null) {
            streamMonitor = watchForStreamBase(channelId);
        }
        // Stream updates with a null value are skipped, so a vanished stream keeps the last known
        // one on screen.
        baseCompositeSubscription.add(streamMonitor.getValue().get().getEventSourceUi()
                .subscribe(e -> {
                    StreamBase updated = e.getValue();
                    if (updated == null) {
                        return;
                    }
                    setStreamBase(updated);
                    MediaMessageView v = getViewAs();
                    if (v != null) {
                        v.updateStreamBase(updated);
                    }
                }, Throwable::printStackTrace));

        if (messagesMonitor == null) {
            messagesMonitor = watchForMessages(channelId);
        }
        MessageProxy proxy = getMessageProxy();
        // Each proxy event refreshes the view. Inserted messages are announced first, then the
        // unread mark is tried, and then messagesUpdated runs.
        baseCompositeSubscription.add(proxy.getEventSourceUi().subscribe(e -> {
            MediaMessageView v = getViewAs();
            if (v == null) {
                return;
            }
            if (e.getType() == CollectionMonitorProxy.Event.Type.INSERTED && e.getPayload() instanceof Message) {
                // The flag is true when the insert landed at the last index. With the proxy sorted
                // oldest first, that is the newest message: with 10 items and arg1 of 9 the flag
                // is true, and with arg1 of 4 it is false.
                v.newMessageCome((Message) e.getPayload(), e.getArg1() == proxy.getSize() - 1);
            }
            placeUnread(v);
            v.messagesUpdated();
        }, Throwable::printStackTrace));
        // The proxy is first filled from what the monitor already holds and then follows its UI
        // event stream; the listener above is attached before either step.
        proxy.preload(messagesMonitor.getValue().get());
        proxy.subscribe(messagesMonitor.getValue().get().getEventSourceUi(), 0);

        if (typingMonitor == null) {
            // The typing watch is keyed by channel type, stream id and parent id, so a comment
            // thread has its own typing list.
            typingMonitor = SHTypingManager.getInstance().watchForTypingWrap(getChannelType(), channelId, getParentId());
        }
        // The cached user is handed to the typing event source, and the lists are observed on the
        // main thread because they update the view.
        baseCompositeSubscription.add(typingMonitor.getValue().get()
                .getTypingListEvent(SHUserManager.getInstance().getCachedUser())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    MediaMessageView v = getViewAs();
                    if (v == null) {
                        return;
                    }
                    v.updateTypingText(SHTypingManager.getInstance().typingToText(list, getChannelType()));
                }, Throwable::printStackTrace));

        MediaMessageView v = getViewAs();
        if (v != null) {
            // Scroll is restored only after every subscription is in place.
            v.restoreScroll();
        }
    }

    /**
     * Marks the first unread message of the subscription and clears the unread count.
     */
    private void placeUnread(MediaMessageView view) {
        // Reads the stream into a local like the other methods, since streamBase can be replaced
        // by watch updates.
        StreamBase stream = streamBase;
        MessageProxy proxy = getMessageProxy();
        if (unreadPlaced || stream == null || proxy.isEmpty()) {
            return;
        }
        // The flag is set before the unread count is read, so a count of zero still uses up this
        // start's one try; an empty proxy does not use it up.
        unreadPlaced = true;
        int unread = stream.getSubscription() != null ? stream.getSubscription().getNumberUnread() : 0;
        if (unread <= 0) {
            return;
        }
        // The mark goes unread places from the end of the oldest-first list. With 30 loaded and 5
        // unread it lands at index 25; with 40 unread it is clamped to index 0.
        int pos = Math.max(0, proxy.getSize() - unread);
        view.updateUnreadMessages(proxy.getStore().get(pos).getKey(), unread);
        // The server-side unread count is cleared once the mark is shown; failures are only
        // printed.
        baseCompositeSubscription.add(SHSubscriptionManager.getInstance()
                .clearNumberUnread(getChannelType(), stream.getId())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void stopPresenter() throws Throwable {
        // Subscriptions end before the proxy is released and the watches are parked, so no
        // callback runs against a released proxy.
        super.stopPresenter();
        baseToolbarPresenter.stopPresenter();
        getMessageProxy().release();
        // Parked rather than dropped, so coming back to the chat reuses the watches.
        if (streamMonitor != null) {
            streamMonitor.getValue().park(10000L);
            // Each field is cleared after parking, so the next startPresenter asks the subclass or
            // typing manager for a watch again.
            streamMonitor = null;
        }
        if (messagesMonitor != null) {
            messagesMonitor.getValue().park(10000L);
            messagesMonitor = null;
        }
        if (typingMonitor != null) {
            typingMonitor.getValue().park(10000L);
            typingMonitor = null;
        }
    }

    @Override
    public void destroyPresenter() {
        // Destroy and pause call the toolbar before super, while resume calls it after super, so
        // the toolbar is always the inner layer.
        baseToolbarPresenter.destroyPresenter();
        super.destroyPresenter();
    }

    @Override
    public void resume() {
        super.resume();
        baseToolbarPresenter.resume();
    }

    @Override
    public void pause() {
        baseToolbarPresenter.pause();
        super.pause();
    }

    // STATE ===========================================================================

    public boolean isAdmin() {
        StreamBase stream = streamBase;
        // False without a stream; otherwise true only when the stream's admin id equals the
        // current user id.
        return stream != null && Objects.equals(stream.getAdminId(), SHUserManager.getInstance().getCurrentUid());
    }

    public boolean allowSaveAndForward() {
        StreamBase stream = streamBase;
        // Only a protect value of exactly 0 allows saving and forwarding; any other value blocks
        // them, as does a missing stream.
        return stream != null && stream.getSaveForwardProtect() == 0;
    }

    /**
     * Whether the user may act in the stream; the feed and comment screens ask for a profile.
     */
    protected boolean testProfile() {
        return true;
    }

    /**
     * Hook for subclasses to swap the palette. It is called only from reloadPalette, after the
     * stream has been checked for null.
     */
    protected StreamPalette fixedPalette(StreamBase streamBase) {
        return streamBase.getPalette();
    }

    public void reloadPalette() {
        StreamBase stream = streamBase;
        MediaMessageView view = getViewAs();
        // Without a view nothing is applied, so a stream set before the view attaches shows its
        // palette only on the next setStreamBase.
        if (stream == null || view == null) {
            return;
        }
        StreamPalette palette = fixedPalette(stream);
        String background = stream.getBackgroundImage();
        // A stream without its own wallpaper shows the one I chose for chats of its type.
        User user = SHUserManager.getInstance().getCachedUser();
        if (!stream.hasAnyBackground() && user != null) {
            UserUtils.UserBackgroundData data = UserUtils.getUserBackgroundData(user, getChannelType());
            // The user's choice replaces both the background and the palette only when it carries
            // a palette; otherwise the stream's own values stay.
            if (data != null && data.getPalette() != null) {
                background = data.getBackground();
                palette = data.getPalette();
            }
        }
        // One fresh State object is shared by the chat view, the toolbar background and the header
        // background in this reload.
        StreamPalette.State state = new StreamPalette.State();
        view.updatePalette(palette, state);
        baseToolbarPresenter.setChatBackground(background, palette, state);
        view.setHeaderBackground(stream.getHeaderBackgroundImage(), palette, state);
    }

    /**
     * These wrappers let subclasses show or hide the action buttons and toolbar parts for what
     * their stream allows.
     */
    protected void setActionButton(boolean visible) {
        MediaMessageView view = getViewAs();
        if (view != null) {
            view.setActionButtonsVisibility(visible);
        }
    }

    protected void toggleToolbar(boolean visible) {
        baseToolbarPresenter.toggleToolbar(visible);
    }

    protected void toggleJoin(boolean visible) {
        baseToolbarPresenter.toggleJoin(visible);
    }

    protected void toggleOnlyAdminFrame(boolean visible) {
        baseToolbarPresenter.toggleOnlyAdminFrame(visible);
    }

    protected void toggleOnlyAdminBubble(boolean visible) {
        baseToolbarPresenter.toggleOnlyAdminBubble(visible);
    }

    public void openSettingFragment() {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        if (view == null || stream == null) {
            return;
        }
        // Opens chat settings for the current stream; with no view or stream it does nothing.
        view.navigate(new ActionToChatSettings(stream));
    }

    /**
     * The merge parent a merged part belongs to, or the message itself.
     */
    protected Message getParentMessage(Message message) {
        // Null in gives null out. A part whose parent is not loaded in the proxy also gives null,
        // which is why delete, forward and sawUsers fall back to the message.
        if (message == null) {
            return null;
        }
        String mergeId = message.getMergeId();
        if (mergeId != null && !mergeId.isEmpty()) {
            CollectionMonitor.Record<String, Message> record = getMessageProxy().getItemById(mergeId);
            return record != null ? record.getValue() : null;
        }
        return message;
    }

    // TOOLBAR =========================================================================

    @Override
    public boolean isFeedView() {
        // A feed's comment screen has a parent id, so it is not a feed view even though its
        // channel type is FEED.
        return getChannelType() == ChannelType.FEED && getParentId() == null;
    }

    /**
     * Returns null without a cached user or a stream, and every send path stops there; only the
     * reply's id is carried into the new message.
     */
    private Message prepareMessage(Message reply) {
        User user = SHUserManager.getInstance().getCachedUser();
        StreamBase stream = streamBase;
        if (user == null || stream == null) {
            return null;
        }
        return SHMessageManager.getInstance().prepareMessage(stream, getParentId(), user,
                reply != null ? reply.getId() : null);
    }

    /**
     * With no view the completable is never subscribed. A run longer than
     * Configs.OPERATION_TIMEOUT seconds shows the connection dialog, and any other error shows the
     * global one. It is held in this presenter's subscriptions, so stopping ends it.
     */
    private void runOperation(io.reactivex.Completable completable) {
        MediaMessageView view = getViewAs();
        if (view == null) {
            return;
        }
        baseCompositeSubscription.add(completable
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {}, e -> {
                    MediaMessageView v = getViewAs();
                    if (v == null) {
                        return;
                    }
                    if (e instanceof TimeoutException) {
                        v.showInternetConnectionErrorDialog();
                    } else {
                        v.showGlobalErrorDialog();
                    }
                }));
    }

    /**
     * Sends run in the message manager, not in this presenter, so leaving the chat does not
     * cancel them.
     */
    private void send(io.reactivex.Completable completable) {
        // Errors are only printed here, with no dialog.
        SHMessageManager.getInstance().addDisposable(completable.subscribe(() -> {}, Throwable::printStackTrace));
        MediaMessageView view = getViewAs();
        if (view != null) {
            view.stickToLast();
        }
    }

    @Override
    public void onTextSend(String text, Message replyPacket, Map<String, String> tagged) {
        // The message is prepared before the script lookup, so without a user or stream neither a
        // script nor a message runs.
        Message msg = prepareMessage(replyPacket);
        if (msg == null) {
            return;
        }
        // A slash command ("/texts count=3") runs its script in this stream instead of being sent.
        AutoScript script = AutoScriptFactory.findAutoScriptFor(text);
        if (script != null) {
            script.setReply(replyPacket);
            // The script's disposable is kept by the factory, not by this presenter, and the typed
            // text is not sent.
            AutoScriptFactory.putDisposable(script.launch(streamBase, getParentId()));
            return;
        }
        msg.setContent(text);
        msg.setUserTags(tagged);
        send(SHMessageManager.getInstance().sendTextMessage(msg));
    }

    @Override
    public void onTextEdit(String text, Message packet, Map<String, String> tagged) {
        // Tags are written onto the given packet before the caption update runs, so the packet
        // carries them even if the update fails.
        packet.setUserTags(tagged);
        runOperation(SHMessageManager.getInstance().updateCaption(packet, text));
    }

    @Override
    public void onOpenGallery(Message replyPacket) {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        if (view == null || stream == null) {
            return;
        }
        // Opens the stream's photo library; the reply packet is not passed on from here.
        view.navigate(new ActionToPhotoLibrary(stream));
    }

    @Override
    public void onOpenAudioPicker(Message replyPacket, boolean attach) {
        MediaMessageView view = getViewAs();
        Message msg = prepareMessage(replyPacket);
        if (view == null || msg == null) {
            return;
        }
        // The picker hands the message on to the podcast steps or the gallery; a podcast keeps its own type.
        if (attach) {
            msg.setType("podcast");
        }
        // The prepared message, with its reply id, travels in the navigation extras; attach picks
        // the podcast flow, otherwise the plain audio file flow.
        view.navigate(new ActionToAudioPickerLibrary(streamBase, attach
                ? ActionToAudioPickerLibrary.FlowType.CREATE_PODCAST
                : ActionToAudioPickerLibrary.FlowType.AUDIO_FILE).extraArgs(ActionExtraMediaSend.make(msg)));
    }

    @Override
    public void onMediaSend(Uri uri, Message replyPacket, boolean isOk) {
        // Nothing is sent unless both a uri is present and isOk is true.
        if (uri == null || !isOk) {
            return;
        }
        Message msg = prepareMessage(replyPacket);
        if (msg == null) {
            return;
        }
        send(SHMessageManager.getInstance().sendMediaMessage(msg, uri));
    }

    @Override
    public void onAudioSend(String caption, Uri uri, Message replyPacket, boolean hasValue, Map<String, String> tagged) {
        // The same path as onMediaSend, but it also carries a caption and user tags, and it needs
        // hasValue instead of isOk.
        if (uri == null || !hasValue) {
            return;
        }
        Message msg = prepareMessage(replyPacket);
        if (msg == null) {
            return;
        }
        msg.setCaption(caption);
        msg.setUserTags(tagged);
        send(SHMessageManager.getInstance().sendMediaMessage(msg, uri));
    }

    /**
     * Empty here; a subclass that offers joining can override it.
     */
    public void onJoinClick() {
    }

    @Override
    public void askToMute() {
        MediaMessageView view = getViewAs();
        if (view != null) {
            // Asks the view to pause any playback.
            view.pauseAny();
        }
    }

    @Override
    public SHSearchManager.Provider getSearchProvider(TaggingSelector.Request request) {
        StreamBase stream = streamBase;
        // Null when no stream is set.
        return stream != null ? SHSearchManager.getTaggingProvider(stream, request) : null;
    }

    @Override
    public void onTyping(Pair<Boolean, String> message) {
        StreamBase stream = streamBase;
        // Typing is reported only for streams the user is subscribed to.
        if (stream == null || stream.getSubscription() == null) {
            return;
        }
        // When first is true, the typing text in second is sent for this stream and parent; when
        // it is false, typing is cancelled. The message manager holds the work, so leaving the
        // chat does not cut it off.
        SHMessageManager.getInstance().addDisposable((message.first ? SHOperationManager.getInstance()
                .updateTyping(getChannelType(), ChannelUtils.channelUserType(stream), stream.getId(), getParentId(),
                        message.second) : SHTypingManager.getInstance().cancelTyping())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    // MESSAGE ACTIONS =================================================================

    /**
     * Called as a message comes into view: asks the monitor for older messages and marks it read.
     */
    public void starve(Message message) {
        if (message == null) {
            return;
        }
        // Paging is keyed on the message's server time, and messages without one skip paging.
        if (messagesMonitor != null && message.getServerTimestampDate() != null) {
            messagesMonitor.getValue().get().checkPaging(message.getServerTimestampDate());
        }
        // Only messages from others that have finished uploading are marked read, and failures are
        // ignored.
        if (!message.isSender() && !message.isUploading()) {
            baseCompositeSubscription.add(SHOperationManager.getInstance().markMessageRead(message)
                    .subscribe(() -> {}, e -> {}));
        }
    }

    public void editMessage(Message message) {
        // Editing is handed to the toolbar presenter.
        baseToolbarPresenter.editMessage(message);
    }

    public void editMessagePhoto(Message message) {
        MediaMessageView view = getViewAs();
        if (view == null) {
            return;
        }
        // The view supplies the photo edit request, and the message to edit rides in the extras;
        // the image is not cropped.
        view.navigate(new ActionToSelectImage(view.getPhotoEditRequest(), CropMode.NO_CROP)
                .extraArgs(ActionExtraMediaEdit.make(message)));
    }

    public void editMessagePhoto(Message message, MediaUtils.MediaData mediaData) {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        if (view == null || stream == null) {
            return;
        }
        // A one-item gallery for editing: no parent message id, the edited message selected, and
        // the given media as its only item.
        Gallery gallery = new Gallery();
        gallery.setStreamBase(stream);
        gallery.setMessageId(null);
        gallery.setSelectedId(message.getId());
        ArrayList<MediaUtils.MediaData> medias = new ArrayList<>();
        medias.add(mediaData);
        gallery.setMedias(medias);
        // The gallery cache is cleared so no earlier gallery's messages show up in the edit
        // screen.
        Gallery.clearCache();
        view.navigate(new ActionToGallery(gallery, ActionToGallery.Type.EDIT_PHOTO)
                .extraArgs(ActionExtraMediaEdit.make(message)));
    }

    public void removePodcastPhoto(Message message) {
        MediaMessageView view = getViewAs();
        if (view == null) {
            return;
        }
        // Connectivity is checked first, so going offline shows the dialog at once instead of
        // after the operation timeout.
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        runOperation(SHMessageManager.getInstance().removePodcastPhoto(message));
    }

    public void openDisclaimerUrl() {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        // Only Feed streams have a disclaimer, and an empty or null one opens nothing.
        if (view == null || !(stream instanceof com.aldenix.core.model.Feed)) {
            return;
        }
        String disclaimer = ((com.aldenix.core.model.Feed) stream).getDisclaimer();
        if (disclaimer != null && !disclaimer.isEmpty()) {
            view.openLinkHtmlPage(disclaimer);
        }
    }

    /**
     * Merged messages give the text of the part on show, with the album caption as fallback.
     */
    public String getTextRepresentation(Message message) {
        // The message must not be null. For a merge, a missing current part or a part with null
        // text falls back to the merge message's own text.
        if (message.getNumType() == PacketBase.TYPE_MERGE) {
            Message current = message.getCurrentMergeMessage();
            String text = current != null ? current.getTextRepresentation() : null;
            return text != null ? text : message.getTextRepresentation();
        }
        return message.getTextRepresentation();
    }

    public boolean canShare(Message message) {
        // Null or uploading messages cannot be shared; a merge is judged by the part on show.
        if (message == null || message.isUploading()) {
            return false;
        }
        Message target = message.getNumType() == PacketBase.TYPE_MERGE ? message.getCurrentMergeMessage() : message;
        if (target == null) {
            return false;
        }
        int type = target.getNumType();
        // Five types can be shared: text, photo, video, link preview and audio.
        return type == PacketBase.TYPE_TEXT || type == PacketBase.TYPE_PHOTO || type == PacketBase.TYPE_VIDEO || type == PacketBase.TYPE_LINK_PREVIEW || type == PacketBase.TYPE_AUDIO;
    }

    public void share(Message message) {
        MediaMessageView view = getViewAs();
        if (view == null || !canShare(message)) {
            return;
        }
        // The part on show is shared with the merge message's caption. Unlike runOperation there
        // is no timeout, and any error shows the download-failed text.
        Message target = message.getNumType() == PacketBase.TYPE_MERGE ? message.getCurrentMergeMessage() : message;
        baseCompositeSubscription.add(SHShareManager.getInstance()
                .share(AldenixBuddyApplication.getInstance(), target, message.getCaption())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {}, e -> {
                    MediaMessageView v = getViewAs();
                    if (v != null) {
                        v.showErrorDialog(v.getTextDownloadFaild());
                    }
                }));
    }

    /**
     * Forwarding all sends the album; otherwise a part goes on its own with the album caption.
     */
    @Override
    public void forward(Message message, boolean all) {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        if (view == null || stream == null || message == null || message.isUploading()) {
            return;
        }
        // With all set, the merge parent is sent, or the message if no parent is loaded. A merge
        // message sends a copy of its current part, so the shown part is left unchanged. A merged
        // part sends a copy carrying its parent's caption, or itself unchanged when the parent is
        // missing.
        Message target = message;
        if (all) {
            Message parent = getParentMessage(message);
            target = parent != null ? parent : message;
        } else if (message.getNumType() == PacketBase.TYPE_MERGE) {
            Message current = message.getCurrentMergeMessage();
            if (current == null) {
                return;
            }
            target = current.copy();
            target.setCaption(message.getCaption());
        } else if (message.getMergeId() != null && !message.getMergeId().isEmpty()) {
            Message parent = getParentMessage(message);
            if (parent != null && parent != message) {
                target = message.copy();
                target.setCaption(parent.getCaption());
            }
        }
        view.navigate(new ActionToForward(stream, target));
    }

    public void delete(Message message) {
        MediaMessageView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        // A merged part deletes its whole parent; if the parent is not loaded, only the message
        // itself is deleted.
        Message target = getParentMessage(message);
        runOperation(SHMessageManager.getInstance().deleteMessage(target != null ? target : message));
    }

    /**
     * Reports the message itself, or else its author.
     */
    public void report(Message message, boolean content) {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        if (view == null || stream == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        // With content true the message is reported against the stream; otherwise its sender id is
        // reported.
        io.reactivex.Completable report = content
                ? SHOperationManager.getInstance().reportContent(message, stream)
                : SHOperationManager.getInstance().reportUser(message.getFromID(), stream);
        // Same timeout and error handling as runOperation, plus a success dialog, which is why it
        // does not reuse runOperation.
        baseCompositeSubscription.add(report
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    MediaMessageView v = getViewAs();
                    if (v != null) {
                        v.showReportSuccessDialog();
                    }
                }, e -> {
                    MediaMessageView v = getViewAs();
                    if (v == null) {
                        return;
                    }
                    if (e instanceof TimeoutException) {
                        v.showInternetConnectionErrorDialog();
                    } else {
                        v.showGlobalErrorDialog();
                    }
                }));
    }

    public void downloadUri(Uri uri, String type) {
        MediaMessageView view = getViewAs();
        if (view == null || uri == null) {
            return;
        }
        // The view owns the download manager; with no manager nothing is queued.
        RxDownloadManager manager = view.getRxDownloadManager();
        if (manager == null) {
            return;
        }
        baseCompositeSubscription.add(manager.enqueue(manager.makeRequest(uri))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    MediaMessageView v = getViewAs();
                    if (v == null) {
                        return;
                    }
                    // The type string only picks the success text: "photo", "video" and "audio"
                    // get their own text, and anything else, null included, gets the generic media
                    // text.
                    if ("photo".equals(type)) {
                        v.showSuccessDialog(v.getTextYourPhotoSaved());
                    } else if ("video".equals(type)) {
                        v.showSuccessDialog(v.getTextYourVideoSaved());
                    } else if ("audio".equals(type)) {
                        v.showSuccessDialog(v.getTextYourAudioSaved());
                    } else {
                        v.showSuccessDialog(v.getTextYourMediaSaved());
                    }
                }, e -> {
                    MediaMessageView v = getViewAs();
                    if (v != null) {
                        v.showErrorDialog(v.getTextDownloadFaild());
                    }
                }));
    }

    /**
     * Opens or creates the 1:1 dialog with the author; in a feed or forum the dialog is flavoured
     * by the stream's feed.
     */
    public void directMessage(String userId) {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        // Null ids and the current user's own id are ignored, so no dialog with oneself is opened.
        if (view == null || stream == null || userId == null
                || userId.equals(SHUserManager.getInstance().getCurrentUid())) {
            return;
        }
        // In a Feed the flavour is the stream's id, in a Forum with a feed id it is that feed id,
        // and otherwise it is null. The "feed" label is sent only when a flavour is set, so a
        // plain group chat passes null for both.
        String flavour = null;
        if (stream instanceof com.aldenix.core.model.Feed) {
            flavour = stream.getId();
        } else if (stream instanceof Forum && ((Forum) stream).getFeedId() != null
                && !((Forum) stream).getFeedId().isEmpty()) {
            flavour = ((Forum) stream).getFeedId();
        }
        baseCompositeSubscription.add(SHOperationManager.getInstance()
                .getOrCreateDialogWith(userId, stream, flavour, flavour != null ? "feed" : null)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeSingle())
                .subscribe(dialog -> {
                    MediaMessageView v = getViewAs();
                    if (v != null) {
                        v.navigate(new ActionGoChat(dialog, ActionGoChat.Type.FROM_CHAT));
                    }
                }, e -> {
                    MediaMessageView v = getViewAs();
                    if (v == null) {
                        return;
                    }
                    if (e instanceof TimeoutException) {
                        v.showInternetConnectionErrorDialog();
                    } else {
                        v.showGlobalErrorDialog();
                    }
                }));
    }

    public void sawUsers(Message message) {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        if (view == null || stream == null || message == null) {
            return;
        }
        Message target = getParentMessage(message);
        // A merged part shows who saw its whole parent, or the part itself when no parent is
        // loaded.
        view.navigate(new ActionToSaw(stream, target != null ? target : message));
    }

    public void retryFailed(Message message) {
        MediaMessageView view = getViewAs();
        if (view == null) {
            return;
        }
        // A retry goes through send, so it is held by the message manager and also scrolls the
        // view to the newest message.
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        send(SHMessageManager.getInstance().retryFailedMessage(message));
    }

    public void removeFailed(Message message) {
        // No connectivity check or view is needed; errors are only printed.
        baseCompositeSubscription.add(SHMessageManager.getInstance().removeFailedMessage(message)
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    /**
     * A tap on a link, hashtag, user tag, phone number or e-mail inside a message.
     */
    public void objectSelected(Message message, TextControllerDetector.TextObject textObject) {
        MediaMessageView view = getViewAs();
        if (view == null) {
            return;
        }
        if (textObject.getType() == TextControllerDetector.ObjectType.LINK
                || textObject.getType() == TextControllerDetector.ObjectType.LINK_PRIMARY) {
            view.openLinkHtmlPage(textObject.getValue());
        } else if (textObject.getType() == TextControllerDetector.ObjectType.HASH_TAG) {
            // Every '#' is removed and the tag is lowercased with the default locale, so
            // "#Android" searches "android" and a lone "#" searches nothing.
            String tag = textObject.getValue().replace("#", "").toLowerCase(Locale.getDefault());
            if (!tag.isEmpty()) {
                view.navigate(new ActionToHashtagResults(tag));
            }
        } else if (textObject.getType() == TextControllerDetector.ObjectType.USER_TAG) {
            // The tag's value is looked up in the message's own tag map, and unknown tags are
            // ignored.
            String tagUrl = message.getUserTag(textObject.getValue());
            if (tagUrl == null) {
                return;
            }
            // A user tag is "type/id"; only feeds lead anywhere.
            String[] tokens = tagUrl.split("/");
            if (tokens.length < 2 || !"feed".equals(tokens[0])) {
                return;
            }
            StreamBase stream = streamBase;
            // Tapping a tag for the feed already on show does nothing; for "feed/abc" the id
            // looked up is "abc".
            if (stream != null && Objects.equals(stream.getId(), tokens[1])) {
                return;
            }
            openChannel(tokens[1], ChannelType.FEED, null);
        } else if (textObject.getType() == TextControllerDetector.ObjectType.PHONE_NUMBER) {
            view.openPhoneIntent(textObject.getValue());
        } else if (textObject.getType() == TextControllerDetector.ObjectType.EMAIL_ADDRESS) {
            view.openEmailIntent(textObject.getValue());
        }
    }

    /**
     * Fetches the channel and opens it, and stickId is passed on as the message to stick after.
     */
    private void openChannel(String channelId, ChannelType type, String stickId) {
        MediaMessageView view = getViewAs();
        if (view == null || channelId == null || channelId.isEmpty()) {
            return;
        }
        baseCompositeSubscription.add(SHChannelManager.getInstance().getRemoteChannel(channelId, type)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeMaybe())
                .toSingle()
                .subscribe(stream -> {
                    MediaMessageView v = getViewAs();
                    if (v != null) {
                        v.navigate(new ActionGoChat(stream, ActionGoChat.Type.JUST_OPEN).stickAfter(stickId));
                    }
                }, e -> {
                    MediaMessageView v = getViewAs();
                    if (v == null) {
                        return;
                    }
                    if (e instanceof TimeoutException) {
                        v.showInternetConnectionErrorDialog();
                    } else {
                        v.showErrorDialog(v.getTextSorryThisFeedNo());
                    }
                }));
    }

    /**
     * Opens the media of a message in the gallery; a forwarded feed post opens its feed at the
     * post instead, and a link preview opens the page.
     */
    public void accessMedia(Message message, PlayerSupport.PlayingInfo playingInfo) {
        MediaMessageView view = getViewAs();
        if (view == null || message == null || message.isUploading()) {
            return;
        }
        // A post forwarded from a feed, with a ref id and source but no tweet id, opens its feed
        // at that post instead of the gallery.
        if (message.getForwardFromRefId() != null && message.getForwardFrom() != null
                && (message.getForwardFromTweetId() == null || message.getForwardFromTweetId().isEmpty())
                && "feed".equals(message.getForwardFromType())) {
            Message current = message.getCurrentMergeMessage();
            // The merge part to select is the current part's ref id when there is one, or else the
            // message's ref sub id.
            CellItemMergePresenter.selectWhenMeet(message.getForwardFromRefId(),
                    current != null ? current.getForwardFromRefId() : message.getForwardFromRefSubId());
            openChannel(message.getForwardFrom(), ChannelType.FEED, message.getForwardFromRefId());
            return;
        }
        if (message.getNumType() == PacketBase.TYPE_LINK_PREVIEW) {
            openFullLink(message, playingInfo);
            return;
        }
        // Playing info is keyed by message id so the gallery can continue playback of the tapped
        // item; with no info the map stays empty.
        HashMap<String, PlayerSupport.PlayingInfo> infos = new HashMap<>();
        if (playingInfo != null) {
            infos.put(message.getId(), playingInfo);
        }
        Gallery gallery = new Gallery();
        gallery.setPlayingInfos(infos);
        openGallery(gallery, message);
    }

    public void openFullLink(Message message, PlayerSupport.PlayingInfo playingInfo) {
        MediaMessageView view = getViewAs();
        // The message must not be null, and a link without a URL does nothing.
        if (view == null || message.getUrl() == null) {
            return;
        }
        // Only a link flagged for video extraction, and only with playing info, plays in the
        // gallery, using the info's video URI as the link's resolved media. Every other link opens
        // as a page.
        if (message.getFlag("video_extract") && playingInfo != null) {
            Gallery gallery = new Gallery();
            HashMap<String, Uri> links = new HashMap<>();
            links.put(message.getId(), Uri.parse(playingInfo.getVideoUri()));
            gallery.setResolvedLinks(links);
            HashMap<String, PlayerSupport.PlayingInfo> infos = new HashMap<>();
            infos.put(message.getId(), playingInfo);
            gallery.setPlayingInfos(infos);
            openGallery(gallery, message);
        } else {
            view.openLinkHtmlPage(message.getUrl());
        }
    }

    private void openGallery(Gallery gallery, Message message) {
        MediaMessageView view = getViewAs();
        StreamBase stream = streamBase;
        if (view == null || stream == null) {
            return;
        }
        gallery.setStreamBase(stream);
        // The gallery's message id is the parent id, which is null on the stream itself and the
        // parent message in a comment thread.
        gallery.setMessageId(getParentId());
        gallery.setSelectedId(message.getId());
        // The cache is cleared and then refilled under the stream id with gallery records built
        // from the proxy's shadow store and the selected message id.
        Gallery.clearCache();
        Gallery.storeMessagesToCache(stream.getId(),
                MessageUtils.getGalleryMessagesRecord(getMessageProxy().getShadowStore(), message.getId()));
        view.navigate(new ActionToGallery(gallery, ActionToGallery.Type.GALLERY));
    }
}
