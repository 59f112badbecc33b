/*
 * Keeps a process-wide record of posted notifications and turns chat messages into one
 * MessagingStyle notification per channel. When two or more channels have pending messages, it
 * also posts one InboxStyle summary over them. start must run first: it stores the
 * NotificationManagerCompat and a weak Context that every builder needs, clears old state and
 * registers the receiver whose delete broadcasts lead back to removeNotification.
 * registerMessageNotification adds the message to its channel's history, posts that channel's
 * notification and then lets buildSummaryIfNeed post, refresh or cancel the summary. Removals drop
 * the channel history and recheck the summary, so the channel count and summary state stay in
 * step.
 */
package com.aldenix.core.managers

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import androidx.collection.ArrayMap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.IconCompat
import com.aldenix.core.R
import com.aldenix.core.activity.HomePageActivity
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.base.StreamBase
import java.io.File
import java.lang.ref.WeakReference
import java.util.Date

object SHNotificationManager {

    /**
     * Settings copied onto built notifications; priority and defaults reach the summary only when
     * a new message triggers it.
     */
    data class NotificationInfo(
        val channelId: String,
        val priority: Int,
        val defaults: Int
    )

    /**
     * One incoming message. channelId is the key that groups messages, isDialog picks sender-name
     * titles over channel-name titles, and contentImage is attached through FileProvider.
     */
    data class MessageData(
        val date: Date,
        val streamBase: StreamBase?,
        val channelType: ChannelType,
        val isDialog: Boolean,
        val type: String,
        val fromId: String,
        val displayName: String,
        val channelName: String,
        val channelId: String,
        val duration: String,
        val image: Bitmap?,
        val contentImage: File?,
        val text: String,
        val content: String,
        val extContent: String?,
        val additional: List<String>,
    )

    /**
     * What is posted under an id; groupId holds the channel id for message notifications and is
     * null through the three-argument registerNotification.
     */
    data class NotificationHolder(
        val notification: Notification,
        val info: NotificationInfo,
        val groupId: String?
    )

    /**
     * Every id posted through this object, read by getGroupNotification and removeNotification.
     */
    private val currentNotifications = ArrayMap<Int, NotificationHolder>()

    /**
     * Per channel id: the notification id reused for that channel, its message history kept sorted
     * by date, and the latest info; the map's size is the chat count that decides whether a
     * summary is shown.
     */
    private val notificationsByGroups =
        ArrayMap<String, Triple<Int, ArrayList<MessageData>, NotificationInfo>>()

    /**
     * Null until start; every notify and cancel is skipped while it is null.
     */
    private var notificationManager: NotificationManagerCompat? = null

    private var isStarted: Boolean = false

    @JvmStatic
    fun getInstance(): SHNotificationManager {
        return this
    }

    /**
     * Weak, so builders return null and nothing is posted once the Context is collected.
     */
    private var wContext: WeakReference<Context?> = WeakReference(null)

    /**
     * Manager and context are refreshed on every call, but clearing and receiver registration
     * happen only on the first call after construction or stop.
     */
    fun start(context: Context) {
        notificationManager = NotificationManagerCompat.from(context)
        wContext = WeakReference(context)
        if (isStarted) return
        isStarted = true

        // Runs after the manager is assigned above, so cancelAll reaches the system.
        removeAllNotification()

        context.registerReceiver(
            deleteReceiver,
            IntentFilter(DELETE_ACTION)
        )
    }

    /**
     * Unregisters only if the stored Context is still reachable; the maps are left as they are.
     */
    fun stop() {
        if (!isStarted) return
        isStarted = false
        wContext.get()?.unregisterReceiver(deleteReceiver)
    }

    /**
     * Starts one above messageSummaryId, so generated ids never equal the summary's id.
     */
    private var incrementalId = 1001

    /**
     * Synchronized so concurrent callers never receive the same id.
     */
    @Synchronized
    fun getNextId(): Int = incrementalId++

    private val deleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        val wService = WeakReference(this@SHNotificationManager)

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val notificationService = wService.get() ?: return
            // Intents with no id read as -1 and are ignored by the check below.
            val id = intent.getIntExtra(
                MESSAGE_ID, -1
            )
            if (id < 0) return

            when (intent.action) {
                DELETE_ACTION -> {
                    notificationService.removeNotification(id)
                }
            }
        }
    }

    /**
     * Used as each message notification's delete intent with the notification id as request code,
     * so every id gets its own PendingIntent and extra.
     */
    @JvmStatic
    fun getDeleteIntentFor(id: Int): Intent {
        val cancelIntent = Intent(DELETE_ACTION)
        cancelIntent.putExtra(MESSAGE_ID, id)
        return cancelIntent
    }

    /////////////////////////////////////////////////////////
    ///////////////// SINGLE NOTIFICATIONS //////////////////
    /////////////////////////////////////////////////////////

    fun registerNotification(id: Int, notification: Notification, info: NotificationInfo) =
        registerNotification(id, notification, info, null)

    /**
     * The holder is stored before posting; reusing an id replaces both the entry and the shown
     * notification.
     */
    @Synchronized
    fun registerNotification(
        id: Int,
        notification: Notification,
        info: NotificationInfo,
        groupId: String?
    ) {
        currentNotifications[id] = NotificationHolder(notification, info, groupId)
        notificationManager?.notify(id, notification)
    }

    /**
     * A holder with a groupId also discards that channel's history, so its next message starts a
     * fresh conversation. Example: three channels summarised and one dismissed leaves two, and the
     * summary is rebuilt silently because newId is null. With one left, that channel is reposted
     * outside the group, muted, and the summary is cancelled.
     */
    @Synchronized
    fun removeNotification(id: Int) {
        var needSummaryCheck = false
        currentNotifications.remove(id)?.groupId?.let {
            notificationsByGroups.remove(it)
            needSummaryCheck = true
        }
        if (needSummaryCheck) {
            buildSummaryIfNeed()
        }
        notificationManager?.cancel(id)
    }

    @Synchronized
    fun removeAllNotification() {
        // Group histories and the summary flag are reset too, so a later message starts from a
        // clean state.
        currentNotifications.clear()
        notificationsByGroups.clear()
        summaryActive = false
        notificationManager?.cancelAll()
    }

    @Synchronized
    fun getGroupNotification(groupId: String?): List<Int> {
        return currentNotifications.filter {
            (it.value.groupId != null && it.value.groupId == groupId)
        }.keys.toList()
    }

    @JvmStatic
    fun cancelGroupedNotifications(groupId: String?) {
        // Ids are collected first, so removal does not change the map while it is being filtered;
        // each removal may rebuild the summary.
        getGroupNotification(groupId).forEach {
            removeNotification(it)
        }
    }

    @JvmStatic
    fun createNotificationChannel(n: NotificationChannel) {
        // Channels exist only from Android O; the call also does nothing before start sets the
        // manager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            notificationManager?.createNotificationChannel(n)
    }

    /////////////////////////////////////////////////////////
    ///////////////// MESSAGE NOTIFICATIONS /////////////////
    /////////////////////////////////////////////////////////

    private const val MESSAGE_GROUP = "com.aldenix.core.MESSAGE_GROUP"

    /**
     * True while the summary is posted; it also limits reposting child notifications into the
     * group to the first summary build.
     */
    private var summaryActive = false

    /**
     * Fixed id of the summary, reused as its PendingIntent request code.
     */
    private var messageSummaryId = 1000

    const val MESSAGE_ID = "MESSAGE_ID"

    const val DELETE_ACTION = "com.aldenix.core.DELETE_ACTION"

    private fun cancelSummary() {
        if (!summaryActive) return

        notificationManager?.cancel(messageSummaryId)
        summaryActive = false
    }

    /**
     * A non-null newId means a new message arrived, so the summary alerts with that channel's
     * settings; null means a removal, giving a silent low-priority rebuild.
     */
    private fun buildSummaryIfNeed(newId: Int? = null) {
        val ctx = wContext.get() ?: return

        // Don't use summary for one group of notifications.
        val count = notificationsByGroups.size

        if (count < 2) {
            if (summaryActive) {
                // Rebuild the only remaining group outside the summary, muted.
                // If it is the group of the new id from param, no need to do that.
                notificationsByGroups.keys.firstOrNull()?.let {
                    // The key comes from the map's own key set, so this lookup finds an entry.
                    val (id, messages, info) = notificationsByGroups[it]!!
                    // The new message's channel was just posted by registerMessageNotification and
                    // is not rebuilt here.
                    if (newId == null || id != newId) {
                        buildMessageNotification(id, messages, info, false, true)?.let { notification ->
                            registerNotification(id, notification, info, it)
                        }
                    }
                }
                cancelSummary()
            }
            return
        }

        val needVibrate = newId != null

        // Channels are ordered by their newest message, with empty histories as 0, so last() is
        // the most recent channel. Example: A at 10:00 and B at 10:05 give lines A then B, info
        // taken from B.
        val lastMessages = notificationsByGroups.values.sortedBy {
            it.second.lastOrNull()?.date?.time ?: 0L
        }
        val latestMessages = lastMessages.map {
            it.second.lastOrNull()
        }

        // Total across channels, such as 3 + 2 = 5, used for the plural text and setNumber.
        var messagesCount = 0
        lastMessages.forEach {
            messagesCount += it.second.size
        }

        val info = lastMessages.last().third

        val notification = NotificationCompat.Builder(ctx, info.channelId)
            .setSmallIcon(R.drawable.ic_logo)
        val notificationChatsCount =
            ctx.resources.getQuantityString(R.plurals.notif_chats, count, count)

        val notificationCount = ctx.resources.getQuantityString(
            R.plurals.notif_messages, messagesCount, messagesCount
        )

        val contentText = ctx.getString(
            R.string.notif_content_title,
            notificationCount,
            notificationChatsCount
        )

        notification.setContentTitle(ctx.getString(R.string.app_name))
        notification.setContentText(contentText)

        val style = NotificationCompat.InboxStyle()
        // Starts at now but is overwritten by each non-null line, ending at the newest message
        // time.
        var lastDate = Date()

        latestMessages.forEach {
            if (it == null) return@forEach
            if (it.isDialog) {
                style.addLine("${it.displayName}: ${it.content}")
            } else {
                style.addLine("${it.channelName}: ${it.content}")
            }
            lastDate = it.date
        }
        style.setSummaryText(contentText)
        style.setBigContentTitle(ctx.getString(R.string.app_name))
        notification.setStyle(style)

        val intent = Intent(ctx, HomePageActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        notification.setContentIntent(
            PendingIntent.getActivity(
                ctx,
                messageSummaryId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )

        val priority = if (needVibrate) {
            info.priority
        } else NotificationCompat.PRIORITY_LOW
        notification.priority = priority
        val defaults = if (needVibrate) {
            info.defaults
        } else 0
        notification.setDefaults(defaults)
        notification.setGroup(MESSAGE_GROUP)

        if (!needVibrate) {
            notification.setNotificationSilent()
        }

        notification.setGroupSummary(true)
        // Only the summary alerts; child notifications in the group stay quiet.
        notification.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
        notification.setWhen(lastDate.time)
        notification.setNumber(messagesCount)

        notificationsByGroups.forEach {
            val (id, messages, info) = it.value
            // The new message's channel is skipped because it was already built into the group by
            // registerMessageNotification.
            if (newId != null && id == newId) return@forEach
            // Children are moved into the group only when the summary first appears; later
            // messages update just their own channel.
            if (summaryActive) return@forEach
            buildMessageNotification(id, messages, info, true, true)?.let { notification ->
                registerNotification(id, notification, info, it.key)
            }
        }

        notificationManager?.notify(
            messageSummaryId, notification.build()
        )
        // Set only after the loop above, which must still see the previous state.
        summaryActive = true
    }

    @Synchronized
    fun registerMessageNotification(data: MessageData, info: NotificationInfo) {
        // Ungrouped messages get a fresh id each time and stay out of notificationsByGroups, so
        // they never count toward the summary.
        if (data.streamBase?.isNotificationDontGroup() == true) {
            val newMessageId = getNextId()
            buildMessageNotification(newMessageId, arrayListOf(data), info, false, false)?.let {
                currentNotifications[newMessageId] = NotificationHolder(
                    it, info, data.channelId
                )
                notificationManager?.notify(newMessageId, it)
            }
            return
        }

        val channelId = data.channelId
        var newMessageId: Int
        var channelMessages = ArrayList<MessageData>()
        val messageHolder = notificationsByGroups[channelId]

        // Reusing the channel's id makes notify replace its notification; sorting keeps late
        // arrivals in order so the last entry is the newest.
        if (messageHolder != null) {
            newMessageId = messageHolder.first
            channelMessages = messageHolder.second
            channelMessages.add(data)
            if (channelMessages.size > 1) {
                channelMessages.sortBy {
                    it.date
                }
            }
            notificationsByGroups[channelId] = Triple(
                newMessageId, channelMessages, info
            )
        } else {
            newMessageId = getNextId()
            channelMessages = arrayListOf(data)
            notificationsByGroups[channelId] = Triple(
                newMessageId, channelMessages, info
            )
        }
        // With more than one channel, the child is built into the group and silenced, leaving the
        // alert to the summary posted next.
        val needSound = notificationsByGroups.size > 1

        buildMessageNotification(newMessageId, channelMessages, info, needSound, false)?.let {
            currentNotifications[newMessageId] = NotificationHolder(it, info, channelId)
            notificationManager?.notify(newMessageId, it)
            // The summary is considered only when the build succeeded, which needs a live Context.
            buildSummaryIfNeed(newMessageId)
        }
    }

    private fun buildMessageNotification(
        id: Int,
        messages: List<MessageData>,
        info: NotificationInfo,
        // If we have notifications from another chats, so we're using summary notifications
        // and should reset some parameters
        useSummary: Boolean,
        muted: Boolean
    ): Notification? {
        // Returns null when the Context is gone or the list is empty, and callers then post
        // nothing.
        val ctx = wContext.get() ?: return null
        val notification = NotificationCompat.Builder(ctx, info.channelId)
            .setSmallIcon(R.drawable.ic_logo)
        val messagingStyle = NotificationCompat.MessagingStyle("")
        val lastMessageData = messages.lastOrNull() ?: return null

        // stream ends as the last non-null streamBase, and isDialog turns true once any message is
        // a dialog and stays true.
        var stream: StreamBase? = null
        var isDialog = false

        messages.forEach {
            if (it.streamBase != null) {
                stream = it.streamBase
            }

            if (!it.isDialog && !isDialog) {
                isDialog = false
            } else isDialog = true

            // Keying by fromId lets the style group consecutive messages from one sender; a
            // default icon fills in when no bitmap is given.
            val person = Person.Builder()
                .setKey(it.fromId)
                .setName(it.displayName)
                .setIcon(
                    if (it.image != null) {
                        IconCompat.createWithBitmap(it.image!!)
                    } else {
                        IconCompat.createWithResource(ctx, R.drawable.ic_man_icon_default)
                    }
                )
                .build()

            val message =
                NotificationCompat.MessagingStyle.Message(it.content, it.date.time, person)

            val hasImage = it.contentImage != null

            // The image travels as a content Uri from this FileProvider authority, and a
            // plain-text copy of the same message is added right after it.
            it.contentImage?.let { image ->
                message.setData(
                    "image/jpeg",
                    FileProvider.getUriForFile(ctx, "com.aldenix.core", image)
                )
            }

            messagingStyle.addMessage(message)
            if (hasImage) {
                messagingStyle.addMessage(
                    NotificationCompat.MessagingStyle.Message(
                        it.content, it.date.time, person
                    )
                )
            }
        }

        // Dialogs are titled by the newest sender; channels use the channel name, with the plural
        // count in parentheses when there is more than one message.
        if (isDialog) {
            notification.setContentTitle(messages.last().displayName)
            messagingStyle.setConversationTitle(null)
            messagingStyle.setGroupConversation(false)
        } else {
            notification.setContentTitle(messages.last().channelName)
            val notificationCount = ctx.resources.getQuantityString(
                R.plurals.notif_messages, messages.size, messages.size
            )

            if (messages.size > 1) {
                messagingStyle.setConversationTitle("${messages.last().channelName} ($notificationCount)")
            } else {
                messagingStyle.setConversationTitle(messages.last().channelName)
            }
            messagingStyle.setGroupConversation(true)
        }

        notification.setStyle(messagingStyle)

        val intent = Intent(ctx, HomePageActivity::class.java)
        // The request code is the notification id, so each channel's PendingIntent keeps its own
        // packed extras under FLAG_UPDATE_CURRENT.
        ChannelUtils.pack(stream, intent)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        notification.setContentIntent(
            PendingIntent.getActivity(
                ctx,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        notification.priority = info.priority
        notification.setDeleteIntent(
            PendingIntent.getBroadcast(
                ctx,
                id,
                getDeleteIntentFor(id),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        notification.setDefaults(info.defaults)
        notification.setCategory("msg")
        // Grouped children are always silent; muted also silences a channel reposted alone after
        // the summary goes away.
        if (useSummary) {
            notification.setGroup(MESSAGE_GROUP)
            notification.setNotificationSilent()
        } else {
            notification.setGroup(null)
        }

        if (muted) {
            notification.setNotificationSilent()
        }
        notification.setGroupSummary(false)
        notification.setAutoCancel(true)
        notification.setNumber(messages.size)
        // The list is sorted by date, so the timestamp is the newest message.
        notification.setWhen(lastMessageData.date.time)
        return notification.build()
    }
}
