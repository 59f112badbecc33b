/*
 * Drives a gallery screen that either browses a channel's media messages or previews media before
 * sending, sharing or editing it. setup stores the mode, loads one GalleryItemState per page
 * (passed in, from the message cache or database, or from the gallery's own media list), gives
 * editable media a FilterPipeline and hands the states to the view. The index currentPage selects
 * the state that photo, audio-recording and removal calls change. After each change the page's
 * toolboxes are rebuilt and the page is reloaded. send turns the states into a media list and
 * routes it by mode, and startPresenter/stopPresenter open and close a channel watch.
 */
package com.aldenix.core.mvp.presenter

import android.net.Uri
import com.facebook.imagepipeline.common.ResizeOptions
import com.aldenix.core.Manager.MediaManager
import com.aldenix.core.R
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.audio.SHAudioManager
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.config.Configs
import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.filters.FilterPipeline
import com.aldenix.core.helper.FileUtils
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.tagging.TaggingSelector
import com.aldenix.core.managers.SHChannelManager
import com.aldenix.core.managers.SHMediaManager
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.SHShareManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.MessageUtils
import com.aldenix.core.managers.utils.SHSearchManager
import com.aldenix.core.model.Gallery
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.mvp.model.GalleryItemState
import com.aldenix.core.mvp.view.contract.GalleryView
import com.aldenix.core.ui.navigation.actions.ActionBackChat
import com.aldenix.core.ui.navigation.actions.ActionToForward
import com.aldenix.core.ui.navigation.actions.ActionToGallery.Type
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage
import com.aldenix.core.ui.navigation.actions.utils.CropMode
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Most members index itemStates with currentPage or a passed position without bounds checks, so
 * they assume setup has already delivered a non-empty list.
 */
class GalleryPresenter(view: GalleryView) : PresenterBase(view) {

    /**
     * Set by setup; it decides which states get pipelines, which actions a page offers and what
     * send does.
     */
    var actionType: Type?  = null
    /**
     * Set in setup only when a gallery is supplied; it supplies the channel type, tagging
     * provider, save/forward protection and the stream to watch.
     */
    private var base: StreamBase? = null

    /**
     * Opened at most once per start in startPresenter and closed and cleared in stopPresenter.
     */
    private var monitor: MonitorStore.Reference<String, StreamBase, SHChannelManager.ChannelMonitor>? = null

    private var currentPage: Int = 0
    /**
     * send works on a copy of this message, so the stored one keeps its caption and tags.
     */
    private var protoMessage: Message? = null
        /**
         * Replaced as a whole by setup's subscriber; until then it is empty.
         */
        private var itemStates = arrayListOf<GalleryItemState>()

    /**
     * True from a start that did not throw until the next stop in toggleRecording, cancelRecord or
     * destroyPresenter.
     */
    private var isRecording = false

    fun setup(
        protoMessage: Message?,
        gallery: Gallery?,
        actionType: Type?,
        itemStateIn: ArrayList<GalleryItemState>?
    ) {
        // Without an attached view nothing is stored; with a view but no gallery, mode and message
        // are stored but no states are loaded.
        val view = getViewAs<GalleryView>() ?: return

        this.actionType = actionType
        this.protoMessage = protoMessage

        gallery ?: return

        base = gallery.streamBase

        // An unknown channel type counts as GROUP, so it also gets the 2000-character limit; every
        // other type gets 0.
        val maxCaptionCharCount = when (ChannelUtils.channelType(gallery.streamBase) ?: ChannelType.GROUP) {
            ChannelType.GROUP, ChannelType.FORUM, ChannelType.FEED -> 2000
            else -> 0
        }

        view.setCaptionLimit(maxCaptionCharCount)

        // States passed in, for example after recreation, skip loading, and their pipelines and
        // updates are kept.
        val singleCreator = itemStateIn?.let { Single.just(it) } ?: createStates(gallery)

        val d = singleCreator
            .compose(view.operationHelper.getComposeSingle())
            .subscribe({ itemStates ->

                when (actionType) {
                    Type.GALLERY -> {
                        // The first state whose message id equals selectedId becomes the start
                        // page; no match gives -1, which becomes 0. If selectedId matches the
                        // third item, the page is 2.
                        val pos = itemStates
                            .indexOfFirst { state ->
                                state.message?.id == gallery.selectedId
                            }
                            .takeIf { it >= 0 } ?: 0

                        this.itemStates = itemStates
                        this.currentPage = pos

                        view.setItemStates(itemStates, pos)
                    }

                    Type.SHARE, Type.SEND, Type.EDIT_PHOTO -> {

                        // The edited media takes precedence over the original. Non-animated photo,
                        // video and audioPhoto items keep an existing pipeline or get a fresh one;
                        // animated and other items lose theirs, which hides edit and filter
                        // actions.
                        itemStates.forEach { state ->
                            val media = state.mediaUpdate ?: state.mediaData

                            if (media.type == "photo" ||
                                media.type == "video" ||
                                media.type == "audioPhoto" ) {
                                if (media.isAnimated()) {
                                    state.pipeline = null
                                } else if (state.pipeline == null) {
                                    state.pipeline = FilterPipeline()
                                }
                            } else {
                                state.pipeline = null
                            }
                        }

                        this.itemStates = itemStates
                        // Outside GALLERY the start page comes from the view's current position,
                        // not from a selected id.
                        this.currentPage = view.position

                        view.setItemStates(itemStates, this.currentPage )
                    }

                    Type.EDIT -> {
                        this.itemStates = itemStates
                        this.currentPage = view.position

                        view.setItemStates( itemStates, this.currentPage )
                        // EDIT fills the caption box from the message being edited.
                        protoMessage?.let {
                            view.setCaption(it.caption, it.userTags )
                        }
                    }
                    else -> {
                        /*
                         * NO-OP
                         */
                    }
                }

                // Toolboxes are built after itemStates is assigned because both builders read it
                // by index; modes in the NO-OP branch rebuild from the previous list.
                rebuildEditToolboxes()
                rebuildFilterToolboxes()
            }, { it.printStackTrace() })
        baseCompositeSubscription.add( d )
    }

    /**
     * In GALLERY mode with a known channel, cached messages are used if present; otherwise the DAO
     * is queried on the background scheduler, for the channel's gallery messages when messageId is
     * blank or for that message's comments otherwise. The result arrives on the main thread. In
     * any other case the gallery's media list is wrapped without messages, null entries are
     * skipped, and a missing list gives no pages.
     */
    private fun createStates( from: Gallery ): Single<ArrayList<GalleryItemState>> {
        val channelId = this.base?.id

        if ( actionType == Type.GALLERY && channelId != null ) {
            return Gallery.takeMessagesFromCache( channelId )?.let {
                Single.just( mapMessages( it, from) )
            } ?: Single.fromCallable {
                val dao = MessageDataAccess.getMessageDao()
                val messages = if ( from.messageId.isNullOrBlank() ) {
                    dao.getGalleryMessages( channelId, from.selectedId )
                } else {
                    dao.getGalleryComments( channelId, from.messageId, from.selectedId )
                }

                mapMessages( messages.toMutableList(), from )
            }.subscribeOn(BackgroundExecutor.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
        }

        return from.medias?.let { medias ->
            Single.just(ArrayList(medias.mapNotNull {
                it?.let {
                    GalleryItemState(
                        mediaData = it,
                        message = null,
                        extraUri = null,
                        playingInfo = null
                    )
                }
            }))
        } ?: Single.just(ArrayList(emptyList<GalleryItemState>()))
    }

    private fun mapMessages( messages: MutableList<Message>, from: Gallery ): ArrayList<GalleryItemState> {
        // Elvis binds tighter than ==, so a null channel type compares as GROUP. Feed galleries
        // are reordered only when they are not comment galleries.
        if (ChannelUtils.channelType(base) ?: ChannelType.GROUP == ChannelType.FEED && from.messageId.isNullOrBlank()) {
            val now = Date()
            // Each non-blank mergeId maps to the newest timestamp in its group; for example,
            // messages at 10:00 and 10:05 give the group 10:05.
            val groupDates = messages.filter { !it.mergeId.isNullOrBlank() }.groupBy { it.mergeId }
                .mapValues { (_, group) -> group.maxOf { it.serverTimestampDate ?: now } }
            messages.sortWith { lhs, rhs ->
                val lhDate = lhs.serverTimestampDate ?: now
                val rhDate = rhs.serverTimestampDate ?: now

                // Within one non-blank mergeId group, messages keep oldest-first order, and across
                // different groups the order is newest-first, a group placed by its newest message
                // (then by mergeId) so that interleaved groups still sort consistently. A missing
                // server timestamp counts as "now", so it sorts to the newest end.
                val older = if (!( lhs.mergeId?.isNullOrBlank() != false ) && lhs.mergeId == rhs.mergeId) {
                    lhDate.compareTo(rhDate)
                } else {
                    (groupDates[rhs.mergeId] ?: rhDate).compareTo(groupDates[lhs.mergeId] ?: lhDate)
                        .let { if (it != 0) it else compareValues(lhs.mergeId, rhs.mergeId) }
                }
                older
            }
        }

        // Missing link and playing-info maps count as empty; both are looked up by message id.
        val resolvedLinks = from.resolvedLinks ?: hashMapOf()
        val infos = from.playingInfos ?: hashMapOf()

        // Messages that MessageUtils cannot turn into media data are dropped, so page positions
        // need not match message positions.
        return ArrayList(messages.mapNotNull {
            MessageUtils.toMediaData(it)?.let { data ->
                GalleryItemState(
                    mediaData = data,
                    message = it,
                    extraUri = resolvedLinks[ it.id ],
                    playingInfo = infos[ it.id ]
                )
            }
        })
    }

    /**
     * Returns null until setup has set base.
     */
    fun getSearchProvider( request: TaggingSelector.Request ): SHSearchManager.Provider? {
        return base?.let {
            SHSearchManager.getTaggingProvider( it, request )
        }
    }


    fun getItemState(position: Int) :GalleryItemState {
        return itemStates[position]
    }

    /**
     * A uri that MediaUtils rejects changes nothing. Otherwise the new media carries a copy of the
     * page's original as additional data and becomes the update, and a fresh pipeline drops
     * earlier edits.
     */
    fun addPhoto(image: Uri, isTemp: Boolean) {
        val newMedia = MediaUtils.mediaData( image, isTemp )
        if ( newMedia == null ) return

        newMedia.additional = itemStates[currentPage].mediaData.copy()
        itemStates[currentPage].mediaUpdate = newMedia
        itemStates[currentPage].pipeline = FilterPipeline()

        baseCompositeSubscription.add(
            buildFilterToolboxes(currentPage).subscribe()
        )
        // Edit toolboxes are pushed at once, while filter toolboxes follow once the thumbnail has
        // loaded.
        buildEditToolboxes(currentPage) //pipeline may have changed
        getViewAs<GalleryView>()?.reloadPage(currentPage)
    }

    fun isRecording() = isRecording

    /**
     * Starts recording into a new temp file, or stops it and attaches the file to a copy of the
     * page's original media as its update. isRecording changes only if start does not throw, and a
     * null stop result leaves the page as it is. Returns the new recording state.
     */
    fun toggleRecording(): Boolean {
        if(!isRecording) {
            try {
                SHAudioManager.getInstance().start(
                    FileUtils.createTempAudioFile(
                        AldenixBuddyApplication.getInstance()
                    )
                )

                isRecording = true
            }
            catch (ex: Exception){
                ex.printStackTrace()
            }
        } else {
            isRecording = false

            val item = SHAudioManager.getInstance().stop()
            if(item != null){
                try {
                    val copy: MediaUtils.MediaData = itemStates[currentPage].mediaData.copy()
                    copy.additional = MediaUtils.mediaData( Uri.fromFile(File(item.filePath)), true)
                    itemStates[currentPage].mediaUpdate = copy

                    getViewAs<GalleryView>()?.reloadPage(currentPage)
                }catch (ex: Exception){
                    ex.printStackTrace()
                }
            }
        }

        return isRecording
    }

    /**
     * Stops and deletes the recording file; does nothing when not recording.
     */
    fun cancelRecord(){
        if(isRecording) {
            val item = SHAudioManager.getInstance().stop()
            if(item != null){
                MediaUtils.deleteMedia(item.filePath)
            }
            isRecording = false
        }
    }

    /**
     * Deletes the added media and clears the page's pipeline. The filter build then finds no
     * pipeline and pushes null toolboxes to the view.
     */
    fun removePhoto(){
        itemStates[currentPage].mediaUpdate?.let {
            MediaUtils.deleteMedia(it)
        }

        itemStates[currentPage].mediaUpdate = null
        itemStates[currentPage].pipeline = null

        baseCompositeSubscription.add(
            buildFilterToolboxes( currentPage ).subscribe() //will issue 'null'
        )
        buildEditToolboxes( currentPage ) //pipeline may have changed

        getViewAs<GalleryView>()?.let {
            it.reloadPage( currentPage )
        }

        getViewAs<GalleryView>()?.reloadPage( currentPage )
    }

    /**
     * Unlike removePhoto, this keeps the page's pipeline and rebuilds no toolboxes.
     */
    fun removeAudioRecord(){
        itemStates[currentPage].mediaUpdate?.let {
            MediaUtils.deleteMedia(it)
        }

        itemStates[currentPage].mediaUpdate = null

        getViewAs<GalleryView>()?.let {
            it.reloadPage(currentPage)
        }
    }

    fun updateCurrentPage(pos: Int) {
        // Any playback is stopped, and an unfinished recording cancelled and its file deleted, only
        // when the page really changes; a failure there does not block the page switch.
        if(pos != currentPage){
            try {
                cancelRecord()
                SHAudioManager.getInstance().stop()
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }

        currentPage = pos
    }

    /**
     * The set of page actions the view can show; getActionsForState picks them.
     */
    enum class Action {
        FILTERS,
        EDIT,
        SAVE,
        SHARE,
        FORWARD,
        OPEN_LINK,
        RECORD_AUDIO,
        SELECT_PHOTO,
        REMOVE_AUDIO,
        REMOVE_PHOTO
    }

    fun getActionsForState( position: Int ): Set<Action> {
        val state = itemStates[position]

        // A null mode offers nothing.
        when (actionType ?: return emptySet()) {
            Type.GALLERY -> {
                // Elvis binds tighter than !=, so a missing base counts as 0, which means
                // unprotected; any non-zero protection value hides every gallery action.
                return if( base?.saveForwardProtect ?: 0 != 0 ) {
                    emptySet()
                } else if( state.mediaData.extendedType == "audioPhoto" ){
                    setOf( Action.FORWARD )
                }else if( state.mediaData.extendedType == "linkPreview" ){
                    setOf( Action.SHARE )
                } else {
                    setOf( Action.SAVE, Action.SHARE )
                }
            }

            // Pages with a pipeline offer edit and filters. An unchanged audio page offers adding
            // a photo and an unchanged photo page offers recording audio. Once the update's
            // extended type is audioPhoto, the page offers removing the added part instead.
            Type.SHARE, Type.SEND -> {
                val set = mutableSetOf<Action>()
                val updatedMedia = state.mediaUpdate

                if( state.pipeline != null ) {
                    set.add(Action.EDIT)
                    set.add(Action.FILTERS)
                }

                if ( updatedMedia == null ) {
                    when ( state.mediaData.extendedType ) {
                        "audio"->  set.add( Action.SELECT_PHOTO )
                        "photo"->  set.add( Action.RECORD_AUDIO )
                        else->{}
                    }
                } else if ( updatedMedia.extendedType == "audioPhoto" ) {
                    when ( state.mediaData.extendedType ) {
                        "audio"->  set.add( Action.REMOVE_PHOTO )
                        "photo"->  set.add( Action.REMOVE_AUDIO )
                        else->{}
                    }
                }

                return set
            }

            // EDIT_PHOTO offers only editing and filters, and only when the page has a pipeline.
            Type.EDIT_PHOTO -> {
                val set = mutableSetOf<Action>()
                if( state.pipeline != null ) {
                    set.add(Action.EDIT)
                    set.add(Action.FILTERS)
                }

                return set
            }
            Type.EDIT -> {
                return emptySet()
            }
            else -> {
                return emptySet()
            }
        }
    }

    /**
     * Opens the image picker with request code 0 and no cropping.
     */
    fun openPhotoLibraryFragment() {
        getViewAs<GalleryView>()?.navigate(
            ActionToSelectImage(
                request = 0,
                cropMode = CropMode.NO_CROP
            )
        )
    }

    fun openCamera() {
        getViewAs<GalleryView>()?.let {
            // Clears the manager's current image file before opening the camera, and only when a
            // view is attached.
            MediaManager.getInstance().currentImageFile = null //reset
            it.openCamera()
        }
    }

    fun rebuildEditToolboxes() {
        itemStates.forEachIndexed { i, _ ->
            buildEditToolboxes(i)
        }
    }

    /**
     * All pages' filter builds are merged, so they run together and are disposed with the
     * presenter's subscriptions.
     */
    fun rebuildFilterToolboxes() {
        val ops = itemStates.mapIndexed { i, _ ->
            buildFilterToolboxes(i)
        }

        baseCompositeSubscription.add(
            Completable
                .merge(ops)
                .subscribe()
        )
    }

    /**
     * A page without a pipeline sends null edit toolboxes, which clears them in the view.
     */
    fun buildEditToolboxes(position: Int) {
        getViewAs<GalleryView>()?.let {
            val pipeline = itemStates[position].pipeline

            it.updateEditToolboxes(
                position,
                pipeline?.buildEditToolboxes(AldenixBuddyApplication.getInstance())
            )

        }
    }

    /**
     * Returns a lazy Completable, so callers must subscribe. The state is read when the method is
     * called, and a position out of range throws at that point. With no view it just completes.
     * The updated or original media's image uri is loaded as a square thumbnail of the default
     * thumbnail size, and the pipeline builds filter previews from it, which reach the view on the
     * main thread. A missing pipeline, a missing uri or any load or build error sends null
     * toolboxes instead.
     */
    fun buildFilterToolboxes(position: Int): Completable {
        return getViewAs<GalleryView>()?.let {
            val context = AldenixBuddyApplication.getInstance()

            val thumbSize = context.resources.getDimension(R.dimen.default_thumbnail_size).toInt()

            // Switches to the main thread before calling the view, matching the success path.
            fun setNoneFilter(): Completable =
                Completable
                    .complete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(
                        Completable.fromAction {
                            it.updateFilterToolboxes(
                                position,
                                null
                            )
                        }
                    )

            return@let Observable.just(itemStates[position])
                .concatMapCompletable { state ->
                    state.pipeline?.let { pipeline ->

                        val uri = (state.mediaUpdate ?: state.mediaData).imageLikeUri
                        if (uri != null) {
                            FrescoHelper.loadBitmap(
                                uri,
                                ResizeOptions.forDimensions(thumbSize, thumbSize)
                            )
                                .flatMapCompletable { bitmap ->
                                    pipeline.buildFilterToolboxes(context, bitmap)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnSuccess { toolboxes ->
                                            it.updateFilterToolboxes(
                                                position,
                                                toolboxes
                                            )
                                        }
                                        .ignoreElement()
                                }
                                .onErrorResumeNext { setNoneFilter() }
                        } else {
                            setNoneFilter()
                        }
                    } ?: setNoneFilter()
                }
        } ?: Completable.complete()
    }

    fun send( caption: String?, userTags: Map<String, String> ) {
        // Nothing happens without a view, and EDIT also needs a prototype message.
        val view = getViewAs<GalleryView>() ?:return
        val message = protoMessage?.copy()

        if (actionType == Type.EDIT) {
            message ?: return

            message.setUserTags( userTags )
            // The caption update times out after OPERATION_TIMEOUT seconds. A timeout shows the
            // connection dialog and any other error shows the global one; success pops back.
            baseCompositeSubscription.add(
                SHMessageManager.getInstance().updateCaption(message, caption)
                    .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.operationHelper.getComposeCompletable())
                    .subscribe({
                        view.popBack()
                    }, {
                        when (it) {
                            is TimeoutException -> this@GalleryPresenter.view.showInternetConnectionErrorDialog()
                            else -> this@GalleryPresenter.view.showGlobalErrorDialog()
                        }
                        it.printStackTrace()
                    })
            )
        } else {
            // concatMap keeps page order. Media without a pipeline, or with a clean one, is sent
            // as it is. A dirty pipeline is attached to a copy of a non-animated photo or a video,
            // so the page's own media object is left unchanged; other media ignores its edits.
            val subscribe = Observable.just(itemStates)
                .flatMap { Observable.fromIterable(it) }
                .concatMap { state ->
                    val updatedMedia = state.mediaUpdate ?: state.mediaData

                    state.pipeline?.let { pipeline ->
                        if (!pipeline.isDirty()) {
                            return@concatMap Observable.just(updatedMedia)
                        }

                        return@concatMap when {
                            !updatedMedia.isAnimated() && updatedMedia.type == "photo" ->
                                updatedMedia.copy().let { shallowClone ->
                                    shallowClone.pipeline = pipeline
                                    Observable.just(shallowClone)
                                }

                            updatedMedia.type == "video" ->
                                updatedMedia.copy().let { shallowClone ->
                                    shallowClone.pipeline = pipeline
                                    Observable.just(shallowClone)
                                }

                            else ->
                                Observable.just(updatedMedia)
                        }
                    }

                    return@concatMap Observable.just(updatedMedia)
                }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.operationHelper.getComposeSingle())
                .flatMapCompletable { medias ->
                    when ( actionType ?: throw IllegalStateException() ) {
                        Type.SEND -> {
                            (message ?: throw IllegalStateException()).let {
                                // Caption and tags go on the copy only when a caption is given and
                                // the message is not a podcast.
                                if (caption != null && it.numType != PacketBase.TYPE_PODCAST) {
                                    it.caption = caption
                                    it.setUserTags( userTags )
                                }

                                return@flatMapCompletable SHMessageManager.getInstance()
                                    .sendMultiMediaMessage( it, medias )
                                    .doOnSubscribe {
                                        // The screen navigates back to chat as soon as the send is
                                        // subscribed, without waiting for it to finish.
                                        baseUiView.get()?.navigate(ActionBackChat())
                                    }
                            }
                        }

                        Type.SHARE -> {
                            forwardFragment( medias, caption )
                            return@flatMapCompletable Completable.complete()
                        }

                        Type.EDIT_PHOTO -> {
                            // Photo edits need the prototype message and exactly one media item;
                            // otherwise IllegalStateException.
                            if ( message == null || medias.size != 1 ) {
                                throw IllegalStateException()
                            } else {
                                return@flatMapCompletable SHMessageManager.getInstance()
                                    .updateMediaData(
                                        message,
                                        medias[0]
                                    )
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnComplete {
                                        // After the update the local media is deleted, and the
                                        // screen returns to the podcasts feed when it is on the
                                        // back stack, or to chat otherwise.
                                        MediaUtils.deleteMedia(medias[0])
                                        baseUiView.get()?.let {
                                            if ( it.popBackTo(R.id.feedPodcastsFragment).not() ) {
                                                it.navigate(ActionBackChat())
                                            }
                                        }
                                    }
                                    .compose(view.operationHelper.getComposeCompletable())
                            }
                        }

                        else -> throw IllegalStateException()
                    }
                }
                .subscribe({
                }, {
                    it.printStackTrace()
                })

            // The send is owned by the message manager rather than by this presenter's composite
            // subscription.
            SHMessageManager.getInstance().addDisposable( subscribe )
        }
    }

    fun forwardFragment( media: List<MediaUtils.MediaData>, caption: String? ) {
        view.navigate(ActionToForward(media, caption))
    }

    fun share(data: MediaUtils.MediaData) {
        getViewAs<GalleryView>()?.let {
            val subs = SHShareManager.getInstance().share( AldenixBuddyApplication.getInstance(), data )
                .compose(it.operationHelper.getComposeCompletable())
                .subscribe()
            baseCompositeSubscription.add(subs)
        }
    }

    /**
     * The channel watch is opened only when a view is attached, a base is known and no watch is
     * open. Non-null stream updates are pushed to the view, and any media playing is stopped.
     */
    override fun startPresenter(baseUiView: IBaseUiView) {
        super.startPresenter(baseUiView)

        getViewAs<GalleryView>()?.let { ui ->
            if ( base != null && monitor == null ) {
                monitor = SHChannelManager.getInstance().watchForChannel( base!!, true )

                baseCompositeSubscription.add(
                    monitor!!.get().eventSourceUi.subscribe {
                        if ( it.value != null ) {
                            ui.updateStreamBase( it.value )
                        }
                    }
                )
            }

            SHMediaManager.getInstance().stopAny()
        }
    }

    override fun stopPresenter() {
        super.stopPresenter()

        // Clearing the reference lets the next startPresenter open a new watch.
        monitor?.close()
        monitor = null
    }

    override fun destroyPresenter() {
        super.destroyPresenter()

        // Closing the screen throws away an unfinished recording and its file.
        if(isRecording){
            cancelRecord()
        }
        SHMediaManager.getInstance().stopAny()
    }

    /**
     * A non-empty caption is cleared; with an empty or null caption, the keyboard is hidden
     * instead.
     */
    fun onRemoveButtonClick( caption: String? ) {
        getViewAs<GalleryView>()?.let {
            if ( caption != null && caption.isNotEmpty() ) {
                it.clearEditTex()
            } else {
                it.hideKeyboard()
            }
        }
    }
}
