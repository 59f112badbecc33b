/*
 * Connects a TaggingSelector to a search provider chosen by the listener, so typing "@" or "#"
 * opens a suggestion list and picking an entry inserts a tag. updateRequest receives each request
 * change from the selector, pushes the query text into searchSubject and, when the request itself
 * changes, asks the listener for a provider and binds it. bindSearchProvider puts the provider's
 * adapter into the recycler view and subscribes to its selection, loading and query streams; a
 * selection finishes the request with a tag result and closes it. The fields request,
 * searchProvider, lastState, lastText and started are shared by these paths, and start/stop and
 * cleanUp follow the host's lifecycle.
 */
package com.aldenix.core.helper.tagging

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.R
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.SHSearchManager
import com.aldenix.core.managers.utils.SHSearchManager.FeedSelector
import com.aldenix.core.managers.utils.SHSearchManager.HashTagSelector
import com.aldenix.core.managers.utils.SHSearchManager.Provider.LoadingState
import com.aldenix.core.managers.utils.SHSearchManager.UserSelector
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Feed
import com.aldenix.core.model.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class TaggingSelectorController : TaggingSelector.Controller {

    /**
     * If onTaggingGetSearchProvider returns null, updateRequest cancels the new request and closes
     * the list.
     */
    interface Listener {
        fun onTaggingUpdated(controller: TaggingSelectorController)
        fun onTaggingWantsVisibility(controller: TaggingSelectorController, visibility: Boolean)
        fun onTaggingWantsLoading(controller: TaggingSelectorController, loading: Boolean)
        fun onTaggingGetSearchProvider(controller: TaggingSelectorController, request: TaggingSelector.Request): SHSearchManager.Provider?
    }

    /**
     * Held weakly so the controller does not keep the view or listener alive; cleanUp resets both
     * to empty references.
     */
    private var recyclerViewWeak = WeakReference<RecyclerView?> (null)
    private var listenerWeak = WeakReference<Listener?>(null)

    private val disposables = CompositeDisposable()
    private var searchProvider: SHSearchManager.Provider? = null
    /**
     * lastState and lastText are reset to null on every bind, so the observer's onChanged returns
     * early until the new provider has reported a loading state and received its first query.
     */
    private var lastState: LoadingState? = null
    private var lastText: String? = null
    private var started = false
    /**
     * A BehaviorSubject replays its latest value to each new subscription, so a provider bound in
     * updateRequest right after onNext still receives the current query.
     */
    private val searchSubject = BehaviorSubject.createDefault("")

    fun setListener(listener: Listener) {
        listenerWeak = WeakReference(listener)
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        recyclerViewWeak = WeakReference(recyclerView)
    }

    /**
     * disposables.clear, unlike dispose, leaves the CompositeDisposable usable, so later bindings
     * can still add subscriptions.
     */
    fun cleanUp() {
        listenerWeak = WeakReference(null)
        recyclerViewWeak = WeakReference(null)
        searchProvider = null
        request?.cancel()
        request = null
        disposables.clear()
    }

    /**
     * The started flag lets bindSearchProvider start a provider that is bound while the controller
     * is already running.
     */
    fun start() {
        searchProvider?.start()
        started = true
    }

    fun stop() {
        searchProvider?.stop()
        started = false
    }

    /**
     * Every adapter change callback funnels into onChanged, which decides whether the open request
     * should be closed.
     */
    private val observer = object : RecyclerView.AdapterDataObserver() {
        val wSelf = WeakReference(this@TaggingSelectorController)

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            onChanged()
        }

        // Closes the request when the search is idle and either found nothing or the text ends with a double space
        override fun onChanged() {
            val self = wSelf.get() ?: return
            val lastLoadingState = self.lastState ?: return

            val lastText = self.lastText ?: return
            val searchProvider = searchProvider ?: return
            val count = searchProvider.getCount()

            if ((lastText.endsWith("  ") || count == 0) &&
                lastLoadingState == LoadingState.IDLE) {
                self.request?.cancel()
                self.updateRequest(null)
            }
        }
    }

    override fun shouldStartRequest(selector: TaggingSelector, text: String): Boolean {
        return text ==  "@" || text == "#"
    }

    /**
     * Text still being typed gets only the background colour; finished user and feed tags also get
     * bold.
     */
    override fun appearanceForQuery(selector: TaggingSelector, text: String): TaggingSelector.Appearance {
        val context = AldenixBuddyApplication.getInstance()
        val textColor = ContextCompat.getColor(context, R.color.kblue25)
        return TaggingSelector.Appearance.Builder()
            .setBackgroundColor(textColor)
            .build()
    }

    /**
     * Re-running onChanged here lets an empty result close the request once loading turns IDLE,
     * even if the adapter sent no change notification.
     */
    private fun updateLoading(loading: Boolean) {
        listenerWeak.get()?.onTaggingWantsLoading(this, loading)
        observer.onChanged()
    }

    /**
     * Does nothing when the same provider is bound again; otherwise it detaches everything tied to
     * the old one first.
     */
    private fun bindSearchProvider(provider: SHSearchManager.Provider?) {
        if (searchProvider != provider) {
            searchProvider?.getAdapter()?.unregisterAdapterDataObserver(observer)
            disposables.clear()
            // The previous provider is stopped only when binding null while started.
            if (provider == null && started) {
                searchProvider?.stop()
            }
            searchProvider = provider
            lastText = null
            lastState = null

            if (provider != null) {
                val adapter = provider.getAdapter()
                recyclerViewWeak.get()?.adapter = adapter

                if (provider is FeedSelector) {
                    disposables.add(
                        provider.feedSelection
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { onFeedSelected(it) },
                                { it.printStackTrace() }
                            )
                    )
                }
                // The channel type is read once at bind time and passed to every user selection
                // from this provider.
                if (provider is UserSelector) {
                    val channelType = provider.getChannelType()

                    disposables.add(
                            provider.userSelector
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { onUserSelected(it, channelType) },
                                    { it.printStackTrace() }
                                )
                    )
                }
                if (provider is HashTagSelector) {
                    disposables.add(
                            provider.hashTagSelection
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            { onHashTagSelected(it) },
                                            { it.printStackTrace() }
                                    )
                    )
                }

                // The loading state is stored before updateLoading runs, so onChanged sees the
                // current state.
                disposables.add(provider.getLoading()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { lastState = it; updateLoading(it != LoadingState.IDLE) },
                        { it.printStackTrace() }
                    )
                )

                // With debounceMs of 300, queries "a" and then "ab" typed within 300 ms reach
                // search only as "ab"; distinctUntilChanged also drops a query equal to the one
                // before it.
                disposables.add(
                    (if (provider.debounceMs > 0L) {
                        searchSubject
                            .distinctUntilChanged()
                            .debounce(
                                provider.debounceMs,
                                TimeUnit.MILLISECONDS
                            )
                    } else {
                        searchSubject
                            .distinctUntilChanged()
                    })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    // lastText is set before search, so onChanged checks the text
                                    // that was actually searched.
                                    lastText = it
                                    provider.search(it)
                                },
                                { it.printStackTrace() }
                        )
                )

                adapter.registerAdapterDataObserver(observer)

                // A provider bound before start() is started later by start() through
                // searchProvider.
                if (started) {
                    provider.start()
                }
            }
        }
    }

    // Wraps the name in word joiners and replaces spaces and line breaks so the tag stays a single unit
    private fun processTag(tag: String): String {
        // For example, " Ann Lee " becomes "@", word joiner, "Ann", four-per-em space, "Lee", word
        // joiner; word joiners already in the name are removed first so they cannot split the
        // pair.
        return "@\u2060${tag
            .trim()
            .replace("\u2060", "")
            .replace(" ", "\u2005")
            .replace("\n", "\u2005")
        }\u2060"
    }

    /**
     * Only the pair's first value is used, and the result gets the "#" prefix back.
     */
    private fun onHashTagSelected(tag: Pair<String, Int>) {
        request?.finish(TaggingSelector.Result.HashTag("#${tag.first}"))
        updateRequest(null)
        listenerWeak.get()?.onTaggingUpdated(this)
    }

    private fun onFeedSelected(feed: Feed) {
        val appearance = getUserTagAppearance()

        // Feed tags are linked as "feed/<id>", while user tags below use "user/<uid>".
        request?.finish(TaggingSelector.Result.UserTag(
            processTag(feed.name),
            "feed/${feed.id}",
            appearance
        ))
        updateRequest(null)
        listenerWeak.get()?.onTaggingUpdated(this)
    }

    private fun onUserSelected(user: User, channelType: ChannelType) {
        // The tag shows the user's name for the provider's channel type rather than a single
        // global name.
        val channelData = UserUtils.getUserChannelData(user, channelType)
        val appearance = getUserTagAppearance()

        request?.finish(TaggingSelector.Result.UserTag(
            processTag(channelData.name),
            "user/${user.uid}",
            appearance
        ))
        updateRequest(null)
        listenerWeak.get()?.onTaggingUpdated(this)
    }

    fun getUserTagAppearance(): TaggingSelector.Appearance {
        val context = AldenixBuddyApplication.getInstance()
        val textColor = ContextCompat.getColor(context, R.color.kblue25)

        return TaggingSelector.Appearance.Builder()
            .setTypeface(Typeface.BOLD)
            .setBackgroundColor(textColor)
            .build()
    }

    /**
     * Changed only by updateRequest; the selection handlers finish it before calling
     * updateRequest(null).
     */
    private var request: TaggingSelector.Request? = null
    override fun updateRequest(selector: TaggingSelector, request: TaggingSelector.Request?) {
        updateRequest(request)
    }

    private fun updateRequest(request: TaggingSelector.Request?) {
        // Both values come from the incoming request: a query of "#foo" gives type "#" and query
        // "foo". A null request gives "" for both, and an empty query makes substring(0, 1) throw,
        // which is caught and also yields "".
        val oldType = try { request?.query?.substring(0, 1) ?: "" } catch (e: Exception) { "" }

        val query = try { request?.query?.substring(1) ?: "" } catch (e: Exception) { "" }
        // Sent before the comparison, so the bound provider keeps searching as the user types
        // within the same request.
        searchSubject.onNext(query)

        if (this.request != request) {
            if (request == null) {
                listenerWeak.get()?.onTaggingWantsVisibility(this, false)
                bindSearchProvider(null)
            } else {
                val provider = listenerWeak.get()
                    ?.onTaggingGetSearchProvider(this, request)
                bindSearchProvider(provider)

                // The recursive call with null hides and unbinds if an earlier request was open;
                // returning early keeps the cancelled request out of this.request.
                if (provider == null) {
                    request.cancel()
                    updateRequest(null)
                    return
                }

                // Searches at once instead of waiting for the debounced stream.
                searchProvider?.search(query)
                listenerWeak.get()?.onTaggingWantsVisibility(this, true)
            }

            this.request = request
        } else {
            // For the same "#" request, a trailing space ends it: "#foo " cancels and closes,
            // while "@" queries may contain single spaces and are closed by the observer's
            // double-space check.
            if (oldType == "#") {
                val lastSymbol = query.lastOrNull()
                if (lastSymbol?.isWhitespace() == true) {
                    request?.cancel()
                    updateRequest(null)
                }
            }
        }
    }



}
