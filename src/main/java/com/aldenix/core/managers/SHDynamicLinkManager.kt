/*
 * Builds shareable invite short links for channels, meaning groups, forums and feeds, through
 * Branch, stores each invite as a Firebase record keyed by a lowercase UUID, and turns incoming
 * links back into a channel id, type and args. generateInvite checks the StreamBase, derives a
 * SocialInfo preview with socialInfo, gets a short link for the path "invite/<id>", and then
 * writes the record. resolveInvite reads that record back and maps the stored ref strings
 * "channel", "fourm" and "feed" to ChannelType, caching each result in inviteCache. A single
 * pending link and the invite cache are shared state, and every access to them runs inside methods
 * synchronized on this object.
 */
package com.aldenix.core.managers

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.database.ServerValue
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.helper.UUIDUtil
import com.aldenix.core.helper.extractor.impl.AldenixLinkExtractor
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import io.branch.indexing.BranchUniversalObject
import io.branch.indexing.BranchUniversalObject.CONTENT_INDEX_MODE
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.Locale

object SHDynamicLinkManager {
    /**
     * Prefix that getSplit requires on incoming links. It is also the base of the Firebase long
     * link and domain, and of the placeholder image URL.
     */
    const val basePrefix = "https://applinks.example/"

    /**
     * Lets Java callers reach the object as a static-style singleton. It returns the object
     * itself.
     */
    @JvmStatic
    fun getInstance(): SHDynamicLinkManager = this

    /**
     * Overwrites any link already held. It shares the object's lock with takePendingLink,
     * getPendingLink and the cache accessors.
     */
    @Synchronized
    fun putPendingLink(uri: Uri?) {
        pendingLink = uri
    }

    /**
     * Reads and clears the link under one lock, so only one caller receives a given link and a
     * second call returns null.
     */
    @Synchronized
    fun takePendingLink(): Uri? {
        val uri = pendingLink
        pendingLink = null
        return uri
    }

    /**
     * Peeks at the held link without consuming it, unlike takePendingLink.
     */
    @Synchronized
    fun getPendingLink(): Uri? {
        return pendingLink
    }

    /**
     * Uses find rather than a full match, so a link counts as ours when the pattern matches
     * anywhere inside the string.
     */
    fun checkLinkIsMine(link: String): Boolean {
        return AldenixLinkExtractor.detectRegex.find(link) != null
    }

    /**
     * Both generateInvite and updateInvite go through here, and this hands the work to the Branch
     * builder.
     */
    private fun generateShortLink(link: String, social: SocialInfo?, isPublic: Boolean): Single<Uri> {
        return generateShortLinkBranch(link, social, isPublic)
    }

    /**
     * The canonical identifier is the relative path, such as "invite/abc". Content is publicly
     * indexed only when isPublic is true, which the callers pass only for feeds. With no
     * SocialInfo, the title is empty and no metadata is attached.
     */
    private fun generateShortLinkBranch(link: String, social: SocialInfo?, isPublic: Boolean): Single<Uri> {
        return Single.create { emitter: SingleEmitter<Uri> ->
            val buo: BranchUniversalObject = BranchUniversalObject()
                .setCanonicalIdentifier(link)
                .setContentIndexingMode(if (isPublic) CONTENT_INDEX_MODE.PUBLIC else CONTENT_INDEX_MODE.PRIVATE)
                .setLocalIndexMode(CONTENT_INDEX_MODE.PRIVATE)
                .setTitle(social?.title ?: "")
            // When image is null or blank, the placeholder image is used instead, and the flag
            // no_group_image is sent so the preview can tell.
            social?.let {
                val metadata = ContentMetadata()
                social.description?.let {buo.setContentDescription(it)}
                val hideGroupImage = social.image.isNullOrBlank()
                if (hideGroupImage) {
                    buo.setContentImageUrl(placeholder)
                    metadata.addCustomMetadata("no_group_image", "true")
                } else {
                    buo.setContentImageUrl(social.image)
                }
                // Requires a non-blank background, together with either a missing image or a
                // non-feed channel that has a feedName. From socialInfo, only forums carry a
                // feedName. Example: a forum with feedName "News", a real image and background
                // "bg.png" gets hide_group_image "true".
                if (((social.channelType != "feed" && !social.feedName.isNullOrBlank()) || hideGroupImage) && social.background.isNullOrBlank().not()) {
                    metadata.addCustomMetadata("hide_group_image", "true")
                }
                social.background?.let { metadata.addCustomMetadata("background_image", it) }
                social.headerBackground?.let { metadata.addCustomMetadata("header_background_image", it) }
                social.channelType?.let { metadata.addCustomMetadata("channel_type", it) }
                social.feedName?.let { metadata.addCustomMetadata("feed_name", it) }
                buo.setContentMetadata(metadata)
            }
            // deeplink_path carries the same relative path that the app later receives. The "$" is
            // escaped so Kotlin does not read it as a string template.
            val props = LinkProperties().apply {
                addControlParameter("\$deeplink_path", link)

                addControlParameter("\$ios_deepview", "aldenix_deepview_custom")
                addControlParameter("\$android_deepview", "false")
                addControlParameter("\$desktop_deepview", "aldenix_deepview_custom")
                addControlParameter("\$ios_passive_deepview", "aldenix_deepview_custom")
                addControlParameter("\$android_passive_deepview", "aldenix_deepview_custom")
            }
            // Any exception from parsing the returned url becomes null. The Single then fails with
            // Branch's message, or with "Unknown" when Branch gave no error.
            buo.generateShortUrl(AldenixBuddyApplication.getInstance(), props) { url: String?, error: BranchError? ->
                val returnUri = try { Uri.parse(url) } catch (ex: Exception) { null }
                returnUri?.let {
                    emitter.onSuccess(returnUri)
                } ?: run {
                    emitter.onError(Error(error?.message ?: "Unknown"))
                }
            }
        }
    }

    /**
     * Uses the SHORT suffix for public links and UNGUESSABLE for private ones. A null builder from
     * generateLink fails the Single with IllegalArgumentException, and a completed task without a
     * shortLink fails it with a bare Error.
     */
    private fun generateShortLinkFirebase(link: String, social: SocialInfo?, isPublic: Boolean): Single<Uri> {
        return Single.create { emitter: SingleEmitter<Uri> ->
            when (val dynamicLink: DynamicLink.Builder? = generateLink(link, social)) {
                null -> {
                    emitter.onError(IllegalArgumentException())
                    return@create
                }
                else -> {
                    dynamicLink.buildShortDynamicLink(if (isPublic) ShortDynamicLink.Suffix.SHORT else ShortDynamicLink.Suffix.UNGUESSABLE)
                        .addOnCompleteListener { task: Task<ShortDynamicLink?> ->
                            task.result?.shortLink?.let {
                                emitter.onSuccess(it)
                            } ?: run {
                                emitter.onError(Error())
                            }
                        }
                        .addOnFailureListener { ex: Exception -> emitter.onError(ex) }
                }
            }
        }
    }

    /**
     * Example: "invite/abc" becomes basePrefix + "invite/abc" as the long link, under the domain
     * prefix basePrefix + "app". Any exception while building returns null instead of a builder.
     */
    private fun generateLink(link: String, social: SocialInfo?): DynamicLink.Builder? {
        return try {
            val suffixLink = basePrefix + link
            val dynamicLink: DynamicLink.Builder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(suffixLink))
                .setDomainUriPrefix("${basePrefix}app")
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder("com.aldenix.core").build())
                .setIosParameters(
                    DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                        .setAppStoreId("YOUR_APP_STORE_ID").build()
                )
                .setSocialMetaTagParameters(social?.toFirebase() ?: DynamicLink.SocialMetaTagParameters.Builder().build())
            dynamicLink
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Returns null for a null URI or for one not starting with basePrefix. Otherwise it strips the
     * prefix and splits the rest on "/".
     */
    private fun getSplit(uri: Uri?): List<String>? {
        val uriString = uri?.toString() ?: run {
            return null
        }
        if (!uriString.startsWith(basePrefix)) {
            return null
        }
        return uriString.replace(basePrefix, "").split("/")
    }

    /**
     * Example: "group/g1" gives args null, and "group/g1/" splits to [group, g1, ""], so args is
     * "". "forum/f1/podcasts/ep/x" gives (f1, FORUM, "podcasts/ep"). Any first segment other than
     * group, forum or feed returns null.
     */
    fun checkChannelLink(uri: Uri?): Triple<String, ChannelType, String?>? {
        val split = getSplit(uri)?: run {
            return null
        }
        if (split.size < 2) {
            return null
        }
        val type = split.firstOrNull()?: run {
            return null
        }
        val channelId = split[1]
        // Segments after the id, up to but not including the last one, form the args
        val args = if (split.size > 2) {
            try {
                split.subList(2, split.size - 1).joinToString("/")
            } catch (ex: Exception) {
                null
            }
        } else null
        return when (type) {
            "group" -> Triple(channelId, ChannelType.GROUP, args)
            "forum" -> Triple(channelId, ChannelType.FORUM, args)
            "feed" -> Triple(channelId, ChannelType.FEED, args)
            else -> null
        }
    }

    /**
     * Example: basePrefix + "invite/abc/extra" returns "abc". Segments after the id are ignored,
     * and a first segment other than "invite" gives null.
     */
    fun checkInviteLink(uri: Uri?): String? {
        val split = getSplit(uri) ?: run {
            return null
        }
        if (split.size < 2) {
            return null
        }
        return if (split.firstOrNull() == "invite") {
            return split[1]
        } else null
    }

    /**
     * Raised inside resolveInvite when the record lacks channelId or channelRef, and it carries
     * the id that was looked up.
     */
    class InviteNotFound(val id: String) : Error()

    /**
     * Reads from inviteCache, a plain HashMap, so it takes the object lock shared with
     * putCachedInvite.
     */
    @Synchronized
    private fun getCachedInvite(id: String): Triple<String, ChannelType, String?>? {
        return inviteCache[id]
    }

    /**
     * Replaces any earlier entry for the same id.
     */
    @Synchronized
    internal fun putCachedInvite(id: String, value: Triple<String, ChannelType, String?>) {
        inviteCache[id] = value
    }

    /**
     * A blank id fails at once with IllegalArgumentException. A cache hit returns without a
     * database read. Otherwise one read of invites/<id> must yield string channelId and
     * channelRef, or the Single fails. Only successful results are cached, and nothing in this
     * object ever removes them.
     */
    fun resolveInvite(id: String): Single<Triple<String, ChannelType, String?>> {
        return if (id.isNotBlank()) {
            getCachedInvite(id)?.let { return Single.just(it) }
            val invitesRef = FireBaseManager.getInvitesRef().child(id)
            RxFbUtils.observeSingleValueEvent(invitesRef)
                .map { snap ->
                    val channelId = snap.child("channelId").getValue(String::class.java)?: throw InviteNotFound(id)
                    val channelRef = snap.child("channelRef").getValue(String::class.java)?: throw InviteNotFound(id)
                    val args = snap.child("args").getValue(String::class.java)
                    // These strings, including "fourm", must match exactly what generateInvite
                    // writes. An unknown ref fails with a bare Error.
                    when (channelRef) {
                        "channel" -> Triple(channelId, ChannelType.GROUP, args)
                        "fourm" -> Triple(channelId, ChannelType.FORUM, args)
                        "feed" -> Triple(channelId, ChannelType.FEED, args)
                        else -> throw Error()
                    }
                }
                .doOnSuccess { putCachedInvite(id, it) }
        } else Single.error(IllegalArgumentException())
    }

    /**
     * Queries every invite whose channelId equals the given id and removes the matches in
     * parallel. The Completable finishes when all removals finish, and at once when nothing
     * matches.
     */
    fun clearInvite(channelId: String): Completable {
        return FireBaseManager.getInvitesRef().orderByChild("channelId").equalTo(channelId).let { clearRef ->
            RxFbUtils.observeSingleValueEvent(clearRef)
                .flatMapCompletable {
                    Completable.merge(it.children.map { RxFbUtils.removeValue(it.ref) })
                }
        }
    }

    /**
     * Values in updates override the base fields. For images, a present key wins even when its
     * value is null: {"groupImage": null} clears the image, so Branch shows the placeholder. A
     * missing or non-String name falls back to base.name and then to "Streamhub". A null bio
     * update keeps base.bio. Groups get no description, and a forum gets a feedName only when its
     * feedId is non-empty.
     */
    private fun socialInfo(base: StreamBase, updates: Map<String, Any?> = emptyMap()): SocialInfo {
        val title = updates["name"] as? String ?: base.name ?: "Streamhub"
        val image = if (updates.containsKey("groupImage")) updates["groupImage"] as? String else base.groupImage
        val headerBackground = if (updates.containsKey("headerBackgroundImage")) updates["headerBackgroundImage"] as? String else base.headerBackgroundImage
        val background = if (updates.containsKey("backgroundImage")) updates["backgroundImage"] as? String else base.backgroundImage
        val description: String?
        val channelType: String
        val feedName: String?
        when (base) {
            is Feed -> {
                description = updates["bio"] as? String ?: base.bio
                channelType = "feed"
                feedName = null
            }
            is Forum -> {
                description = updates["bio"] as? String ?: base.bio
                channelType = "forum"
                feedName = if (base.feedId.isNullOrEmpty()) null else base.feedName
            }
            else -> {
                description = null
                channelType = "group"
                feedName = null
            }
        }
        return SocialInfo(title = title, description = description, image = image, background = background, headerBackground = headerBackground, channelType = channelType, feedName = feedName)
    }

    /**
     * Rejects an unknown type, dialog channels and a blank id with a bare Error before any network
     * call. The short link is made first and the record is written after it. The Single emits (id,
     * uri) only once that write completes, and if the write fails, no record is stored even though
     * a link was produced.
     */
    fun generateInvite(base: StreamBase, args: String? = null): Single<Pair<String, Uri>> {
        val type = ChannelUtils.channelType(base) ?: run {
            return Single.error(Error())
        }
        if (base is Channel && base.isDialog) {
            return Single.error(Error())
        }
        if (base.id.isBlank()) {
            return Single.error(Error())
        }
        val inviteRef = when (type) {
            ChannelType.GROUP -> "channel"
            ChannelType.FORUM -> "fourm"
            ChannelType.FEED  -> "feed"
            else              -> null
        } ?: return Single.error(Error())
        // Lowercasing with Locale.ENGLISH keeps the id the same on every device locale, for
        // example under Turkish dotted-I rules.
        val id = UUIDUtil.getUUID().lowercase(Locale.ENGLISH)
        return generateShortLink("invite/${id}", socialInfo(base), type == ChannelType.FEED)
            .flatMap { uri ->
                RxFbUtils.setValue(
                    FireBaseManager.getInvitesRef().child(id),
                    hashMapOf("id" to id, "channelId" to base.id, "channelRef" to inviteRef, "args" to args, "ts" to ServerValue.TIMESTAMP)
                ).toSingleDefault(id to uri)
            }
    }

    /**
     * Compares each social key in updates with the base field. soft forces true for name, and for
     * bio on forums and feeds, whenever the key is present, while image keys still need a real
     * change. Example: base.name "A" with updates {"name":"A"} gives false, or true when soft is
     * set.
     */
    fun needsUpdateLink(base: StreamBase, updates: Map<String, Any?>, soft: Boolean): Boolean {
        var bNeedsUpdate = false
        if (updates.containsKey("name")) {
            bNeedsUpdate = bNeedsUpdate || (soft || updates["name"] != base.name)
        }
        if (updates.containsKey("groupImage")) {
            bNeedsUpdate = bNeedsUpdate || (updates["groupImage"] != base.groupImage)
        }
        if (updates.containsKey("backgroundImage")) {
            bNeedsUpdate = bNeedsUpdate || (updates["backgroundImage"] != base.backgroundImage)
        }
        if (updates.containsKey("headerBackgroundImage")) {
            bNeedsUpdate = bNeedsUpdate || (updates["headerBackgroundImage"] != base.headerBackgroundImage)
        }
        if (updates.containsKey("bio")) {
            // A bio key on a plain group is ignored because its preview has no description.
            when {
                base is Forum -> {
                    bNeedsUpdate = bNeedsUpdate || (soft || updates["bio"] != base.bio)
                }
                base is Feed -> {
                    bNeedsUpdate = bNeedsUpdate || (soft || updates["bio"] != base.bio)
                }
            }
        }
        return bNeedsUpdate
    }

    /**
     * Applies the same checks as generateInvite, then fails when the base has no inviteId. It
     * rebuilds the Branch link for the existing path "invite/<id>" with the new preview. The
     * database record is left unchanged.
     */
    fun updateInvite(base: StreamBase, updates: Map<String, Any?> = emptyMap()): Single<Pair<String, Uri>> {
        val type = ChannelUtils.channelType(base) ?: run {
            return Single.error(Error())
        }
        if (base is Channel && base.isDialog) {
            return Single.error(Error())
        }
        if (base.id.isBlank()) {
            return Single.error(Error())
        }
        val id = base.inviteId.takeIf { it.isNullOrEmpty().not() } ?: run {
            return Single.error(Error())
        }
        return generateShortLink("invite/${id}", socialInfo(base, updates), type == ChannelType.FEED)
            .map { id to it }
    }

    /**
     * Matches by prefix, so "podcasts/ep" returns true and null args return false.
     */
    fun argsIsPodcastsPage(args: String?): Boolean {
        return args?.startsWith("podcasts") ?: false
    }

    /**
     * Writes only the args child of the existing record, leaving channelId and channelRef as they
     * are. It fails when the base has no inviteId.
     */
    fun updateInviteArgs(base: StreamBase, args: String?): Completable {
        val id = base.inviteId.takeIf { it.isNullOrEmpty().not() } ?: run {
            return Completable.error(Error())
        }
        return RxFbUtils.updateChildValues(FireBaseManager.getInvitesRef().child(id), hashMapOf("args" to args))
    }

    /**
     * Preview data for a link, read by the Branch builder as title, image and metadata, or turned
     * into Firebase tags. channelType holds "feed", "forum" or "group" as set by socialInfo.
     */
    data class SocialInfo(
        val title: String,
        val description: String?,
        val image: String?,
        val background: String?,
        val headerBackground: String?,
        val channelType: String?,
        val feedName: String?
    ) {
        /**
         * The title is always set. A description and image are added only when non-null, and an
         * image that fails to parse is left out.
         */
        fun toFirebase(): DynamicLink.SocialMetaTagParameters {
            val builder = DynamicLink.SocialMetaTagParameters.Builder()
            builder.setTitle(title)
            description?.let { builder.setDescription(description) }
            image?.let {
                val uri = try { Uri.parse(image) } catch (ex: Exception) { null }
                uri?.let { builder.setImageUrl(it) }
            }
            return builder.build()
        }
    }

    /**
     * Shown in the preview whenever SocialInfo.image is null or blank.
     */
    const val placeholder = basePrefix + "assets/img/playstore.png"
    /**
     * Read and written only through the three synchronized pending-link methods.
     */
    private var pendingLink: Uri? = null
    /**
     * Maps an invite id to (channelId, type, args). It is touched only through the synchronized
     * get and put methods.
     */
    private val inviteCache = HashMap<String, Triple<String, ChannelType, String?>>()
}
