/*
 * Presents the results for one hashtag and turns taps on those results into navigation.
 * SHTagManager watches the hashtag, and monitorCoordinator opens a message watch for each result
 * it reports. The messages flow into the ProxyStore's sorted proxy, which the view renders.
 * startPresenter opens the hashtag watch, starts the coordinator, subscribes the view to proxy
 * events and then connects the proxy; stopPresenter undoes these steps. Most user actions find the
 * merge parent, pin the view's scroll to it, and resolve the channel through getChannelWithLoading
 * and its per-store cache before navigating.
 */
package com.aldenix.core.mvp.presenter.hashtag

import android.net.Uri
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import android.util.Pair
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.config.Configs
import com.aldenix.core.helper.extractor.BaseLinkExtractor
import com.aldenix.core.helper.extractor.LinkExtractorFactory
import com.aldenix.core.helper.tagging.TextControllerDetector
import com.aldenix.core.managers.SHChannelManager
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.SHOperationManager
import com.aldenix.core.managers.SHShareManager
import com.aldenix.core.managers.SHTagManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.MessageUtils
import com.aldenix.core.managers.utils.comparators.MessageComparator
import com.aldenix.core.managers.utils.filters.MessageMergeFilter
import com.aldenix.core.managers.utils.preprocessors.MessageMergePreprocessor
import com.aldenix.core.model.Gallery
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.MonitorCoordinator
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.SingleMonitor
import com.aldenix.core.mvp.presenter.cells.CellItemMergePresenter
import com.aldenix.core.mvp.view.contract.hashtag.HashtagResultsFragmentView
import com.aldenix.core.ui.navigation.actions.ActionGoChat
import com.aldenix.core.ui.navigation.actions.ActionToAllLikes
import com.aldenix.core.ui.navigation.actions.ActionToChatComment
import com.aldenix.core.ui.navigation.actions.ActionToForward
import com.aldenix.core.ui.navigation.actions.ActionToGallery
import com.aldenix.core.ui.navigation.actions.ActionToHashtagResults
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class HashtagResultsFragmentPresenter(
        view: HashtagResultsFragmentView,
        val proxyStore: ProxyStore
) : PresenterBase(view) {
    /**
     * Supplied by the caller rather than built here. It holds the message proxy, which keeps
     * messages in ascending MessageComparator order and passes them through the merge preprocessor
     * and merge filter. It also holds a cache of channels keyed by channel id.
     */
    class ProxyStore {
        val streamProxy: CollectionMonitorProxy<String, Message> =
                CollectionMonitorProxy(
                        MessageComparator(MessageComparator.Type.ASC),
                        MessageMergePreprocessor().apply {
                            setSenderEnabled(false)
                        }).apply {
                    setFilter(MessageMergeFilter())
                }

        /**
         * Filled only by getChannelWithLoading after a successful fetch and read before any fetch;
         * no entry is ever removed here.
         */
        val channelCache: HashMap<String, StreamBase> = HashMap()
    }

    /**
     * Null until startPresenter runs with a non-empty hashtag, and set back to null in
     * stopPresenter, so each start after a stop opens a new watch.
     */
    private var monitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, SHTagManager.HashTagResult>, SHTagManager.HashTagMonitor>? = null

    private val monitorCoordinator = object : MonitorCoordinator<String, String, SHTagManager.HashTagResult, Message>() {
        // The coordinator holds the presenter only weakly, so it does not keep the presenter
        // reachable; once the presenter is gone, getPrimaryMonitor yields null.
        private val wSelf = WeakReference(this@HashtagResultsFragmentPresenter)

        override fun getPrimaryMonitor(): MonitorStore.Reference<String,
                CollectionMonitor.Record<String, SHTagManager.HashTagResult>,
                CollectionMonitor<String, String, SHTagManager.HashTagResult>>? {
            val self = wSelf.get()
            // Null both before the hashtag watch is opened and after stopPresenter clears it.
            return self?.monitor?.cast()
        }

        override fun getSecondaryMonitor(rec: CollectionMonitor.Record<String,
                SHTagManager.HashTagResult>): MonitorStore.Reference<String,
                Message, SingleMonitor<String, Message>>? {
            val hr = rec.value
            if (hr != null) {
                // Only the three listed channel types get a message watch. For example, "forum"
                // maps to FORUM, while any other string makes this result return null, so no
                // message is loaded for it.
                val t = when (hr.channelType) {
                     "feed" -> ChannelType.FEED
                     "forum" -> ChannelType.FORUM
                     "group" -> ChannelType.GROUP
                    else -> null
                } ?: return null

                return SHMessageManager.watchForMessage(hr.channelId, hr.uid, t).apply {
                    // MINUTE_IN_MILLIS / 6 is 60,000 / 6 = 10,000 ms, the same value stopPresenter
                    // passes to park for the hashtag watch.
                    setParkDelay(MINUTE_IN_MILLIS / 6)
                }.cast()
            }
            return null
        }
    }

    /**
     * Stays empty until setup is called. startPresenter skips opening a watch while it is empty,
     * so setup has to come first.
     */
    private var hashtag: String = ""

    fun setup(hashtag: String) {
        this.hashtag = hashtag
        (view as HashtagResultsFragmentView).setTitle("#" + hashtag)
    }

    override fun startPresenter(baseUiView: IBaseUiView?) {
        super.startPresenter(baseUiView)
        val view = view as HashtagResultsFragmentView

        // Reuses an existing watch if startPresenter runs twice without a stop.
        if (monitor == null && hashtag.isNotEmpty()) {
            monitor = SHTagManager.watchForHashTag(hashtag)
        }

        monitorCoordinator.start()

        // Subscribing before the proxy is connected puts the view's listener in place before any
        // proxy events arrive.
        baseCompositeSubscription.add(proxyStore.streamProxy.eventSource.subscribe(Consumer { e ->
            val message = e.payload as? Message
            // Every proxy event refreshes the view. Only inserts or moves of messages that have a
            // streamId also report a new message, and the flag is true when the message lands in
            // the last slot. For example, arg1 = 4 with a proxy size of 5 gives true.
            view.messagesUpdated()
            if (message?.streamId != null && (e.type == CollectionMonitorProxy.Event.Type.INSERTED
                            || e.type == CollectionMonitorProxy.Event.Type.MOVED)) {
                val pos = e.arg1
                view.newMessageCome(message, pos == proxyStore.streamProxy.size - 1)
            }
        }))
        
        proxyStore.streamProxy.subscribe(monitorCoordinator.eventSourceUi)
        view.restoreScroll()
    }

    override fun stopPresenter() {
        super.stopPresenter()

        // Teardown mirrors startup: the coordinator stops first, the hashtag watch is parked with
        // 10,000 ms and dropped, and then the proxy is released.
        monitorCoordinator.stop()
        monitor?.park(10000L)
        monitor = null
        proxyStore.streamProxy.release()
    }

    /**
     * Returns the merge parent that the proxy holds under the message's mergeId. When mergeId is
     * null or empty it returns the message itself. It returns null when msg is null or the parent
     * is not in the proxy, so callers fall back with "?: payload".
     */
    private fun getParentMessage(msg: Message?): Message? {
        msg?.mergeId?.let { mergeId ->
            if (mergeId.isNotEmpty()) {
                return proxyStore.streamProxy.getItemById(mergeId)?.value
            }
        }

        return msg
    }

    fun objectSelected(payload: Message, textObject: TextControllerDetector.TextObject) {
        val view = getViewAs<HashtagResultsFragmentView>() ?: return
        view.stickToMessage(getParentMessage(payload) ?: payload)

        if (textObject.type == TextControllerDetector.ObjectType.LINK
                || textObject.type == TextControllerDetector.ObjectType.LINK_PRIMARY) {
            view.openLinkHtmlPage(textObject.value)
        } else if (textObject.type == TextControllerDetector.ObjectType.HASH_TAG) {
            // "#Travel" becomes "travel". A tag equal to the current hashtag, or one left empty
            // after stripping, causes no navigation.
            val tag = textObject.value.replace("#", "").lowercase(Locale.getDefault())
            if (tag != hashtag && tag.isNotEmpty()) {
                view.navigate(ActionToHashtagResults(tag))
            }
        } else if (textObject.type == TextControllerDetector.ObjectType.USER_TAG) {
            val tagUrl = payload.getUserTag(textObject.value) ?: return
            // The tag URL must split into at least two parts, and only a "feed" prefix is acted
            // on. For example, "feed/abc" opens channel "abc" as a FEED, while "forum/abc" does
            // nothing.
            val tokens = tagUrl.split("/")
            if (tokens.size < 2) {
                return
            }

            var channelId: String? = null
            var channelType: ChannelType? = null
            if (tokens[0] == "feed") {
                channelType = ChannelType.FEED
                channelId = tokens[1]
            }

            if (channelId != null && channelType != null) {
                getChannelWithLoading(channelId, channelType) {
                    view.navigate(ActionGoChat(it, ActionGoChat.Type.JUST_OPEN))
                }
            }
        } else if (textObject.type == TextControllerDetector.ObjectType.PHONE_NUMBER) {
            view.openPhoneIntent(textObject.value)
        } else if (textObject.type == TextControllerDetector.ObjectType.EMAIL_ADDRESS) {
            view.openEmailIntent(textObject.value)
        }
    }
    
    fun share(payload: Message) {
        if (payload.isUploading()) {
            return
        }

        // The caption always comes from the payload, even when the item shared is the merge's
        // currently shown child.
        val caption = payload.caption
        var msg = payload

        // Merge messages share their currently shown item
        if (payload.numType != null && payload.numType == PacketBase.TYPE_MERGE) {
            // A merge message with no current child shares nothing.
            msg = payload.currentMergeMessage ?: return
        }

        baseCompositeSubscription.add(
            SHShareManager.getInstance().share(AldenixBuddyApplication.getInstance(),
                msg,
                caption).compose(view.operationHelper.getComposeCompletable())
                .subscribe())
    }
    
    fun shareMulti(message: Message) {
        val v = getViewAs<HashtagResultsFragmentView>() ?: return
        v.shareMultiDialog(message)
    }
    
    fun showLikes(message: Message) {
        val v = getViewAs<HashtagResultsFragmentView>() ?: return
        v.stickToMessage(getParentMessage(message) ?: message)

        // An empty id makes getChannelWithLoading return without acting. groupType must be
        // non-null here because of the "!!". Only FEED channels navigate.
        val channelId = message.streamId ?: ""
        val channelType = ChannelType.fromCommonType(message.groupType!!)
        if (channelType == ChannelType.FEED) {
            getChannelWithLoading(channelId, channelType) {
                v.navigate(ActionToAllLikes(it, message))
            }
        }
    }
    
    fun onLikeTweet(msg: Message?, like: Boolean) {
        if (msg == null) {
            return
        }

        // On the user's own message, the like action opens the likes list instead of liking.
        if (msg.fromID == SHUserManager.getInstance().getCurrentUid()) {
            showLikes(msg)
        } else {
            val d = if (like) {
                // ignoreElement drops the like result so that only completion is observed.
                SHOperationManager.getInstance().likeMessage(msg).ignoreElement()
            }
            else {
                SHOperationManager.getInstance().dislikeMessage(msg)
            }.subscribe()

            baseCompositeSubscription.add(d)
        }
    }

    fun accessMedia(message: Message, playingInfo: PlayerSupport.PlayingInfo?) {
        val view = getViewAs<HashtagResultsFragmentView>() ?: return
        view.stickToMessage(getParentMessage(message) ?: message)
        if (message.isUploading()) {
            return
        }

        // A feed forward that has no tweet id opens the source feed instead of the media. The
        // lines before navigation register which forwarded item the opened feed should select.
        if (message.forwardFromRefId != null && message.forwardFrom != null &&
                message.forwardFromTweetId.isNullOrEmpty() &&
                message.forwardFromType == "feed") {

            // Preselect the forwarded item so the opened feed scrolls to it
            if (message.mergeId != null && !message.mergeId.isNullOrEmpty()) {
                val parentMsg = getParentMessage(message)
                if (parentMsg != null) {
                    // When the parent and the child share forwardFromRefId, the child is
                    // identified by its sub id; otherwise it is identified by its own
                    // forwardFromRefId. For example, parent ref "A" with child ref "A" and sub "B"
                    // selects ("A", "B").
                    val childFRId: String? = if (parentMsg.forwardFromRefId == message.forwardFromRefId) {
                        message.forwardFromRefSubId
                    } else {
                        message.forwardFromRefId
                    }
                    CellItemMergePresenter.selectWhenMeet(parentMsg.forwardFromRefId, childFRId)
                }
            } else {
                // Not a merge child. If this is a merge showing a child, the child chosen is the
                // shown item's sub id when the refs match, else the shown item's ref id.
                val mergeMessage = message.currentMergeMessage
                if (mergeMessage == null) {
                    CellItemMergePresenter.selectWhenMeet(message.forwardFromRefId, message.forwardFromRefSubId)
                } else {
                    val fromRefId = mergeMessage.forwardFromRefId
                    val subFromRefId = if (message.forwardFromRefId == fromRefId)
                        mergeMessage.forwardFromRefSubId
                    else fromRefId
                    CellItemMergePresenter.selectWhenMeet(message.forwardFromRefId, subFromRefId)
                }
            }

            getChannelWithLoading(message.forwardFrom, ChannelType.FEED) {
                this@HashtagResultsFragmentPresenter.view.navigate(
                    ActionGoChat(it, ActionGoChat.Type.JUST_OPEN).stickAfter(message.forwardFromRefId)
                )
            }
            return
        }

        // Link previews open their URL, which must be non-null. Everything else opens the message
        // in its feed.
        if (message.numType != null && message.numType == PacketBase.TYPE_LINK_PREVIEW) {
            view.openLinkHtmlPage(message.url!!)
        } else {
            openFeed(message)
        }
    }
    
    fun openTweetCommentFragment(message: Message) {
        val view = getViewAs<HashtagResultsFragmentView>() ?: return
        view.stickToMessage(getParentMessage(message) ?: message)

        val channelId = message.streamId ?: ""
        val channelType = ChannelType.fromCommonType(message.groupType!!)
        if (channelType == ChannelType.FEED) {
            getChannelWithLoading(channelId, channelType) {
                view.navigate(ActionToChatComment(it, message, ActionToChatComment.Type.PUSH))
            }
        }
    }
    
    /**
     * Navigation sticks after the parent's id, so for a merge child the feed is positioned at the
     * merged parent rather than the child.
     */
    fun openFeed(message: Message) {
        val view = getViewAs<HashtagResultsFragmentView>() ?: return
        val parentMsg = getParentMessage(message) ?: message

        view.stickToMessage(parentMsg)

        val channelId = message.streamId ?: ""
        val channelType = ChannelType.fromCommonType(message.groupType!!)

        if (channelType == ChannelType.FEED) {
            getChannelWithLoading(channelId, channelType) {
                view.navigate(ActionGoChat(it, ActionGoChat.Type.JUST_OPEN).stickAfter(parentMsg.id))
            }
        }
    }
    
    /**
     * The message forwarded depends on the case. With all set, it is the whole merge parent. For a
     * merge, it is a copy of the shown child carrying the merge's caption, and that shown child
     * must exist. For a merge child, it is a copy carrying the parent's caption.
     */
    fun forward(payload: Message, all: Boolean) {
        val v = getViewAs<HashtagResultsFragmentView>() ?: return
        v.stickToMessage(getParentMessage(payload) ?: payload)

        var message = payload

        if (message.isUploading()) {
            return
        }

        if (all) {
            message = getParentMessage(message) ?: message
        } else if (message.numType != null && message.numType == PacketBase.TYPE_MERGE) {
            message = message.currentMergeMessage!!.copy()
            message.caption = payload.caption
        } else if (message.mergeId != null && !message.mergeId.isNullOrEmpty()) {
            val parent = getParentMessage(message)
            // Skips when the lookup returned this same instance or nothing.
            if (parent !== message && parent != null) {
                message = message.copy()
                message.caption = parent.caption
            }
        }

        // Fixes the chosen message for the callback, since message is a var.
        val pMessage = message
        
        getChannelWithLoading(message.streamId, ChannelType.fromCommonType(message.groupType!!)) {
            v.navigate(ActionToForward(it, pMessage))
        }
    }

    fun openFullLink(payload: Message, playingInfo: PlayerSupport.PlayingInfo?) {
        val link = payload.url ?: return

        // Messages flagged "video_extract" open as a one-item gallery. The video URI comes from
        // the link extractor, limited to OPERATION_TIMEOUT seconds, or from the given playingInfo
        // when one is passed, which skips extraction.
        if (payload.getFlag("video_extract")) {
            val s: Single<Pair<Uri, PlayerSupport.PlayingInfo?>>
            if (playingInfo == null) {
                s = LinkExtractorFactory.getExtractorForLink(link)
                        .extract()
                        .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(view.operationHelper.getComposeSingle<BaseLinkExtractor.LinkInfo>())
                        .map { linkInfo ->
                            Pair(Uri.parse(linkInfo.videoUrl), null)
                        }
            } else {
                s = Single.fromCallable<Pair<Uri, PlayerSupport.PlayingInfo?>> {
                    Pair(Uri.parse(playingInfo.videoUri), playingInfo)
                }
            }

            // The URI and playing info are stored under the payload's id, the same id that
            // openGallery sets as selectedId. Errors end the call with no further action.
            val d = s.subscribe({ pair ->
                val first = pair.first
                val second = pair.second
                val gallery = Gallery()
                val uriMap = hashMapOf<String, Uri>(
                        payload.id to first
                )
                gallery.resolvedLinks =  uriMap

                val infoMap = hashMapOf<String, PlayerSupport.PlayingInfo?>(
                        payload.id to second
                )
                gallery.playingInfos = infoMap
                openGallery(gallery, payload)
            }, { })

            baseCompositeSubscription.add(d)
        } else {
            try {
                // Links without the flag open as a plain URI view, and any exception from that
                // call is caught and dropped.
                view.intentViewUri(Uri.parse(link))
            } catch (e: Exception) { }
        }
    }

    /**
     * After the channel resolves, the gallery cache is cleared and then refilled with this
     * channel's gallery records from the proxy's shadow store around msg.id, before navigation.
     * msg.id and groupType must be non-null.
     */
    private fun openGallery(gallery: Gallery, msg: Message) {
        val view = getViewAs<HashtagResultsFragmentView>() ?: return
        view.stickToMessage(getParentMessage(msg) ?: msg)

        val channelId = msg.streamId ?: ""
        val channelType = ChannelType.fromCommonType(msg.groupType!!)

        getChannelWithLoading(channelId, channelType) {
            gallery.streamBase = it
            gallery.messageId = null
            gallery.selectedId = msg.id!!

            Gallery.clearCache()

            val records = MessageUtils.getGalleryMessagesRecord(
                    proxyStore.streamProxy.getShadowStore(), msg.id!!)

            Gallery.storeMessagesToCache(channelId, records)

            view.navigate(ActionToGallery(gallery, ActionToGallery.Type.GALLERY))
        }
    }
    
    /**
     * Does nothing if no view is attached or channelId is null or empty. On a cache hit, action
     * runs at once in the caller's call. Otherwise the channel is fetched with a timeout of
     * OPERATION_TIMEOUT seconds and observed on the main thread. On success it is cached and
     * action runs. toSingle turns an empty result into an error.
     */
    private fun getChannelWithLoading(channelId: String?, channelType: ChannelType, action: (StreamBase) -> Unit) {
        val view = getViewAs<HashtagResultsFragmentView>() ?: return
        if (channelId == null || channelId.isEmpty()) {
            return
        }

        val channel = proxyStore.channelCache[channelId]

        if (channel != null) {
            action(channel)
            return
        }

        val d = SHChannelManager.getInstance().getChannel(channelId, channelType)
                .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.operationHelper.getComposeMaybe<StreamBase>())
                .toSingle()
                .subscribe({ streamBase ->
                    proxyStore.channelCache[channelId] = streamBase
                    action(streamBase)
                },
                        { throwable ->
                            if (throwable is TimeoutException) {
                                // A timeout shows the connection error. Any other failure,
                                // including an empty result, shows the "sorry this feed" message.
                                view.showInternetConnectionErrorDialog()
                            } else {
                                view.showErrorDialog(view.getTextSorryThisFeedNo())
                            }
                        })

        // Adding the disposable to baseCompositeSubscription ties the pending fetch to that
        // subscription.
        baseCompositeSubscription.add(d)
    }
}
