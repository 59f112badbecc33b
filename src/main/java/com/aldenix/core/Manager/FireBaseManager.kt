/*
 * Hands out references to top-level Realtime Database nodes and to Storage folders, each built
 * fresh from the default Firebase instances on every call. The getters differ only in the name
 * they pass to node or storage, and they share no state. Whatever a caller reads, writes or
 * listens to goes to the path the returned reference names. The Storage getters put an id one
 * level below their folder, e.g. the audio getter with "a1" points at audio/a1.
 */
package com.aldenix.core.Manager

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.FirebaseStorage

/**
 * Every server node the app reads and writes. Each node is named after its getter.
 */
object FireBaseManager {

    /**
     * A plain name is a child of the database root, so node("feed") is the same location as
     * getBaseReference().child("feed").
     */
    private fun node(name: String): DatabaseReference = FirebaseDatabase.getInstance().getReference(name)

    /**
     * Two child steps, so the folder and the id form separate path segments.
     */
    private fun storage(folder: String, id: String): StorageReference =
            FirebaseStorage.getInstance().reference.child(folder).child(id)

    /**
     * The database root, for callers that build paths not covered by the named getters.
     */
    fun getBaseReference(): DatabaseReference = FirebaseDatabase.getInstance().reference

    /**
     * Several getters use a name that differs from their own wording; the string passed here is
     * the only thing that decides the path.
     */
    fun returnUserDataBaseReference() = node("user")
    fun returnMockDataBaseReference() = node("mock")
    fun getProfilesRef() = node("profiles")
    fun getOnlineRef() = node("online")
    fun getConfigRef() = node("config")
    fun getActivityRef() = node("activity")
    fun getInvitesRef() = node("invites")
    fun returnReportBaseReference() = node("report")

    fun returnCategoriesDataBaseReference() = node("categories")
    fun returnPodcastCategoriesDataBaseReference() = node("podcastCategories")
    fun getFeedClaimRef() = node("feedClaim")
    fun getFeedSuggestionRef() = node("feedSuggestion")
    fun getHashTagIndexRef() = node("hashTagIndex")

    fun returnChannelDataBaseReference() = node("channel")
    /**
     * The node key is spelled "fourm", and data is read and written under that exact key, so a
     * different spelling would point at a different node.
     */
    fun returnFourmDataBaseReference() = node("fourm")
    fun returnFeedDataBaseReference() = node("feed")

    fun returnConversationsDataBaseReference() = node("conversations")
    fun returnForumMessageDataBaseReference() = node("forumMessage")
    fun returnForumCommentDataBaseReference() = node("forumComment")
    fun returnFeedTweetDataBaseReference() = node("feedTweet")
    fun returnFeedTweetCommentDataBaseReference() = node("feedTweetComment")

    fun returnSubscriptionDataBaseReference() = node("subscription")
    fun returnFourmJoinsDataBaseReference() = node("fourmJoins")
    fun returnFeedJoinDataBaseReference() = node("feedJoin")

    fun getChannelTypingRef() = node("channelTyping")
    fun getForumTypingRef() = node("forumTyping")
    fun getFeedTypingRef() = node("feedTyping")

    fun returnChannelReadsDataBaseReference() = node("channelReads")
    fun returnFeedReadsDataBaseReference() = node("feedReads")
    fun getReaderRef() = node("reader")
    fun returnLikeDataBaseReference() = node("like")
    fun getMessageLikesRef() = node("messageLikes")
    fun getPlaysRef() = node("plays")

    /**
     * Each Storage getter nests the given id directly under a fixed folder name.
     */
    fun returnFireBaseStorageUploads(streamId: String) = storage("uploads", streamId)
    fun returnFireBaseStorageProfileUploads(userId: String) = storage("profileUploads", userId)
    fun returnFireBaseStorageAudio(id: String) = storage("audio", id)
    fun returnFireBaseStoragePics(id: String) = storage("pics", id)
    fun returnFireBaseStorageVideos(id: String) = storage("videos", id)

    /** Null without an id to file the thumbnail under. */
    fun returnFireBaseStorageThumbnail(id: String?) = id?.takeIf { it.isNotEmpty() }?.let { storage("thumbnail", it) }
}
