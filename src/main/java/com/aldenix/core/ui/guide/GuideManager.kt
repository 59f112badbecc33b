/*
 * Decides which first-run tooltip guides to show on a Guide overlay, and remembers in a private
 * preferences file which ones the user has already seen. A caller passes a guide name to
 * showGuide, which expands composite names into parts and skips parts already stored. Each
 * remaining part becomes a GuideGroup through a private builder method, and the groups are shown
 * together. The shown names, plus some paired names, wait in an in-memory pending list;
 * saveLastGuide writes them as true flags, and the hide methods discard them. So showGuide has to
 * run before saveLastGuide or the hide calls that act on its list.
 */
package com.aldenix.core.ui.guide

import android.content.Context
import android.content.SharedPreferences
import android.view.animation.AnimationUtils
import com.aldenix.core.R
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.guide.Guide
import com.aldenix.core.guide.Guide.ActionAlignment
import com.aldenix.core.guide.Guide.TooltipAlignment
import com.aldenix.core.guide.Guide.TooltipParam
import com.aldenix.core.guide.Guide.TooltipSizePolicy
import com.aldenix.core.guide.GuideGroup

/**
 * Short local name for the listener type that every builder method passes to its tooltip.
 */
private typealias TooltipListener = Guide.TooltipListener

/**
 * A single shared instance, so the pending list below is shared by all callers and survives
 * between screens until something clears it.
 */
object GuideManager {

    /**
     * Opened lazily on first use through the application singleton's context. Each key is a guide
     * name, and showGuide checks only that the key is present, not its value, so a stored false
     * would still count as seen.
     */
    private val guidePreferences: SharedPreferences by lazy {
        AldenixBuddyApplication.getInstance().applicationContext.getSharedPreferences(
                "guide",
                Context.MODE_PRIVATE
            )
    }

    /**
     * Names queued to be marked as seen by saveLastGuide. showGuide clears it when it goes on to
     * build groups, then fills it with each built name and any paired name. hideLastGuide and
     * hideLastGuideCheck clear it without saving, so a dismissed guide can show again. Duplicates
     * do no harm because each entry is only written as a true flag.
     */
    private val guideToSave = mutableListOf<String>()

    /**
     * Lets Java callers write GuideManager.getInstance() instead of GuideManager.INSTANCE; it
     * returns the object itself.
     */
    @JvmStatic
    fun getInstance(): GuideManager = this

    /**
     * Same as the three-argument form with no click provider, so every tooltip gets a null
     * listener.
     */
    fun showGuide(name: String, guide: Guide): Boolean {
        return showGuide(name, guide, null)
    }

    /**
     * Splits a composite name into parts that are looked up and built separately, kept in the
     * order they are passed on. Any other name, known or not, becomes a one-item list. Example:
     * DASHBOARD_FEED_PROFILE_SEARCH gives DASHBOARD_FEED_PROFILE, then DASHBOARD_FEED_SEARCH.
     */
    private fun expand(name: String): List<String> {
        return when (name) {
            DASHBOARD_FEED_PROFILE_SEARCH -> listOf(
                DASHBOARD_FEED_PROFILE,
                DASHBOARD_FEED_SEARCH
            )
            DASHBOARD_FORUM_PROFILE_SEARCH -> listOf(
                DASHBOARD_FORUM_PROFILE,
                DASHBOARD_FORUM_SEARCH
            )
            else -> listOf(name)
        }
    }

    /**
     * Returns true only when at least one group was built and handed to guide.showGroup. It
     * returns false when the name itself is stored, when the guide is already active, or when
     * every expanded part is either stored or unknown. A composite name is not queued itself, only
     * its parts are, so the per-part checks are what stop it once both parts have been seen.
     */
    fun showGuide(
        name: String,
        guide: Guide,
        clickListenerProvider: TooltipClickProvider?
    ): Boolean {
        // The outer check runs before anything is cleared, so a refused call leaves the earlier
        // pending list intact for a later saveLastGuide.
        guidePreferences.also { pref ->
            if (!pref.contains(name) && !guide.isActive) {
                // Drops names from an earlier call that was never saved or hidden, so only this
                // call's guides end up stored.
                guideToSave.clear()
                // mapNotNull keeps only parts that are unseen and known. An unknown name falls to
                // the null branch and is neither built nor queued.
                return expand(name)
                    .mapNotNull {
                        // A part already seen is skipped. Example: with DASHBOARD_FEED_PROFILE
                        // stored, the composite DASHBOARD_FEED_PROFILE_SEARCH shows only the
                        // search tooltip.
                        if (pref.contains(it)) null else {
                            // The provider is asked once per part, so each tooltip can get its own
                            // listener.
                            val clickListener = if (clickListenerProvider != null)
                                clickListenerProvider.getClickListener(it)
                            else null
                            // Some branches queue a second name before building, so a later save
                            // marks both as seen. FEED_JOIN queues FORUM_JOIN and FORUM_JOIN
                            // queues FEED_JOIN. FEED_MY_SETTINGS queues FEED_SETTINGS,
                            // FEED_MY_FEED_FORUM queues FEED_FEED_FORUM, and
                            // DASHBOARD_FORUM_PROFILE queues FEED_FORUMS_CREATE. The queued
                            // partner is not checked or shown here.
                            when (it) {
                                DASHBOARD_WELCOME -> getWelcome(guide, clickListener)
                                DASHBOARD_FEED_PROFILE -> getMyFeedProfile(guide, clickListener)
                                DASHBOARD_FEED_SEARCH -> getMyFeedSearch(guide, clickListener)
                                DASHBOARD_FORUM_PROFILE -> {
                                    guideToSave.add(FEED_FORUMS_CREATE)
                                    getMyForumProfile(guide, clickListener)
                                }
                                DASHBOARD_FORUM_SEARCH -> getMyForumSearch(guide, clickListener)
                                DASHBOARD_FEED_DIRECT -> getFeedDirect(guide, clickListener)
                                DASHBOARD_FEED_MODES -> getFeedModes(guide, clickListener)
                                // FEED_SETTINGS and FEED_MY_SETTINGS share one builder, and the
                                // boolean picks the text.
                                FEED_SETTINGS -> getFeedSettings(guide, false, clickListener)
                                FORUM_SETTINGS -> getForumSettings(guide, clickListener)
                                FEED_JOIN -> {
                                    guideToSave.add(FORUM_JOIN)
                                    getFeedJoin(guide, clickListener)
                                }
                                FORUM_JOIN -> {
                                    guideToSave.add(FEED_JOIN)
                                    getForumJoin(guide, clickListener)
                                }
                                // Same pairing with getFeedFeedForums, where the boolean also
                                // changes the action's vertical offset.
                                FEED_FEED_FORUM -> getFeedFeedForums(guide, false, clickListener)
                                FEED_MY_SETTINGS -> {
                                    guideToSave.add(FEED_SETTINGS)
                                    getFeedSettings(guide, true, clickListener)
                                }
                                FEED_MY_FEED_FORUM -> {
                                    guideToSave.add(FEED_FEED_FORUM)
                                    getFeedFeedForums(guide, true, clickListener)
                                }
                                DASHBOARD_FORUM_CUSTOMIZE -> getMyForumCustomize(guide, clickListener)
                                GALLERY_ADD_PHOTO -> getGalleryAddPhoto(guide, clickListener)
                                GALLERY_MAKE_RECORD -> getGalleryMakeRecord(guide, clickListener)
                                FORUM_GO_FEED -> getForumGoFeed(guide, clickListener)
                                FEED_FORUMS_GO_FEED -> getFeedForumsGoFeed(guide, clickListener)
                                FEED_FORUMS_CREATE -> getFeedForumsCreate(guide, clickListener)
                                DASHBOARD_GROUP_PROFILE -> getMyGroupProfile(guide, clickListener)
                                GROUP_SETTINGS -> getGroupSettings(guide, clickListener)
                                else -> null
                            }?.also { _ ->
                                // Remember the shown guide so saveLastGuide can persist it
                                guideToSave.add(it)
                            }
                        }
                    }
                    .also {
                        // An empty list means there is nothing to show, so the method returns
                        // false and does not call showGroup. Otherwise all built groups go to
                        // showGroup in a single call, and the let that follows returns true.
                        if (it.isEmpty()) {
                            return false
                        }
                        else guide.showGroup(it)
                    }.let { return true }
            }
            // Reached when the name is already stored or a guide is already active; nothing is
            // built or cleared.
            return false
        }
    }

    /**
     * Cancels the current run only if check is among the pending names, such as a partner name
     * queued by the last showGuide. The pending list is dropped unsaved and hideGroups(false) is
     * called without checking isActive. If check is not pending, nothing changes.
     */
    fun hideLastGuideCheck(check: String, guide: Guide) {
        if (guideToSave.contains(check)) {
            guideToSave.clear()
            guide.hideGroups(false)
        }
    }

    /**
     * Always drops the pending names unsaved, but calls hideGroups only when the guide reports
     * itself active.
     */
    fun hideLastGuide(guide: Guide) {
        guideToSave.clear()
        if (guide.isActive) guide.hideGroups(false)
    }

    /**
     * Removes every stored flag, so each guide can pass showGuide's checks again; the pending list
     * stays as it is.
     */
    fun cleanAllGuides() {
        guidePreferences.edit().clear().apply()
    }

    /**
     * Marks one name as seen directly, outside the pending list; apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    fun saveGuide(name: String) {
        guidePreferences.edit()
            .putBoolean(name, true).apply()
    }

    /**
     * Forgets one name so showGuide may show it again; removing a name that was never stored
     * changes nothing.
     */
    fun removeGuide(name: String) {
        guidePreferences.edit().remove(name).apply()
    }

    /**
     * Writes every pending name as true through one editor and one apply, then empties the list,
     * so a second call in a row saves nothing. Example: after showGuide(FEED_JOIN) it stores
     * FORUM_JOIN and FEED_JOIN.
     */
    fun saveLastGuide() {
        if (guideToSave.isEmpty()) return

        guideToSave.fold(guidePreferences.edit(),
            { editor, entry -> editor.putBoolean(entry, true) })
            .apply()
        guideToSave.clear()
    }

    /**
     * The only builder that sets a title and a size policy. The tooltip sits above its target, so
     * the enter, exit and idle animations run vertically to match and the tooltip's y offset is
     * -10 dp. The other TOP builders use the same animations and offset.
     */
    private fun getWelcome(guide: Guide, listener: TooltipListener?): GuideGroup { // uses R.id.footer_layout
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.footer_layout)
            .withTooltip(
                R.layout.tooltip_layout,
                TooltipParam(context.getString(R.string.guide_welcome_body))
                    .title(context.getString(R.string.guide_welcome_title))
            )
            .alignTooltip(TooltipAlignment.TOP)
            .sizePolicy(TooltipSizePolicy.GREATER_TARGET)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_up))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_down))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_down))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, -10f)
            .build(guide)
    }

    /**
     * Highlights two views at once. The action is centred in the window and shifted 30 dp on y, as
     * in the two search builders and the forum profile builder.
     */
    private fun getMyFeedProfile(guide: Guide, listener: TooltipListener?): GuideGroup { // uses R.id.tvProfileCreate
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.profile_feed, R.id.tvProfileCreate)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_my_feed_profile)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 30f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * Targets the same view id as getMyForumSearch; only the text differs between them.
     */
    private fun getMyFeedSearch(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.iv_search_button)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_feed_search)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 30f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * Uses the same text as getFeedForumsCreate but a different target view, and showGuide queues
     * FEED_FORUMS_CREATE alongside this one.
     */
    private fun getMyForumProfile(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.ivForumCreation)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_start_forum)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 30f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * Same settings as getMyFeedSearch apart from the forum search text.
     */
    private fun getMyForumSearch(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.iv_search_button)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_forum_search)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 30f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * Targets the same view id as getGroupSettings but places the tooltip above it, with the TOP
     * animations and offset.
     */
    private fun getMyForumCustomize(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.btSetting)
            .withTooltip(
                R.layout.tooltip_layout,
                TooltipParam(context.getString(R.string.guide_forum_customize_body))
            )
            .alignTooltip(TooltipAlignment.TOP)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_up))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_down))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_down))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, -10f)
            .build(guide)
    }

    /**
     * Matches the forum profile builder except that the action has no vertical offset.
     */
    private fun getMyGroupProfile(guide: Guide, listener: TooltipListener?): GuideGroup {
            val context = guide.context
            return GuideGroup.Builder()
                .tooltipListener(listener)
                .onIds(R.id.ivChatCreation)
                .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_start_group)))
                .alignTooltip(TooltipAlignment.BOTTOM)
                .animateEnterTooltip(
                    AnimationUtils.loadAnimation(
                        context,
                        R.anim.guide_fade_in_down
                    )
                )
                .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
                .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
                .alignAction(ActionAlignment.WINDOW_CENTER)
                .offsetActionDp(0f, 0f)
                .offsetTooltipDp(0f, 10f)
                .build(guide)
    }

    /**
     * Highlights three views together with the action aligned to the end; getFeedDirect uses the
     * same settings for its two views.
     */
    private fun getFeedModes(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.home_button, R.id.feed_view, R.id.feeds_list_notification_frame)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_feed_modes)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    private fun getFeedDirect(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.direct_button, R.id.feed_direct_notification_frame)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_feed_direct)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * myFeed is true for FEED_MY_SETTINGS and false for FEED_SETTINGS. Only the text changes, and
     * the action is shifted 20 dp on y in both cases.
     */
    private fun getFeedSettings(
        guide: Guide,
        myFeed: Boolean,
        listener: TooltipListener?
    ): GuideGroup { // uses R.id.tvFeedImage
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.tvFeedImage)
            .withTooltip(
                R.layout.tooltip_layout,
                if (myFeed) TooltipParam(context.getString(R.string.guide_feed_my_settings))
                else TooltipParam(context.getString(R.string.guide_feed_settings))
            )
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 20f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * Standard below-target settings, with the action centred in the window and not shifted.
     */
    private fun getForumSettings(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.forum_image)
            .withTooltip(
                R.layout.tooltip_layout,
                TooltipParam(context.getString(R.string.guide_forum_settings))
            )
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * getFeedJoin and getForumJoin target the same toolbar view and differ only in text. showGuide
     * queues each as the other's partner, so saving after either one marks both as seen.
     */
    private fun getFeedJoin(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.base_toolbar_join)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_feed_join)))
            .alignTooltip(TooltipAlignment.TOP)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_up))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_down))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_down))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, -10f)
            .build(guide)
    }

    /**
     * Mirror of getFeedJoin with the forum text.
     */
    private fun getForumJoin(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.base_toolbar_join)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_forum_join)))
            .alignTooltip(TooltipAlignment.TOP)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_up))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_down))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_down))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, -10f)
            .build(guide)
    }

    /**
     * getForumGoFeed and getFeedForumsGoFeed build identical groups under two names, and each name
     * is stored separately.
     */
    private fun getForumGoFeed(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.ivFeedBack)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_access_feed)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * Same target id as getMyForumCustomize, but the tooltip goes below the view.
     */
    private fun getGroupSettings(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.btSetting)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_group_settings)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * myFeed picks both the text and the action's y offset: true gives 30 dp, false gives 0 dp.
     * FEED_MY_FEED_FORUM passes true and FEED_FEED_FORUM passes false.
     */
    private fun getFeedFeedForums(
        guide: Guide,
        myFeed: Boolean,
        listener: TooltipListener?
    ): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.tvFeedForums, R.id.ivFeedForums)
            .withTooltip(
                R.layout.tooltip_layout,
                if (myFeed) TooltipParam(context.getString(R.string.guide_manage_feed_forums))
                else TooltipParam(context.getString(R.string.guide_access_feed_forums))
            )
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, if (myFeed) 30f else 0f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * Built when FEED_FORUMS_CREATE is requested directly. That name is also queued, without being
     * shown, when DASHBOARD_FORUM_PROFILE is shown.
     */
    private fun getFeedForumsCreate(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.ivCreation)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_start_forum)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * Same group as getForumGoFeed, stored under a different name.
     */
    private fun getFeedForumsGoFeed(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.ivFeedBack)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_access_feed)))
            .alignTooltip(TooltipAlignment.BOTTOM)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_down))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_up))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_up))
            .alignAction(ActionAlignment.END)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(0f, 10f)
            .build(guide)
    }

    /**
     * The tooltip goes on the start side of its two views, so the animations run horizontally and
     * the tooltip offset is -10 dp on x instead of y.
     */
    private fun getGalleryAddPhoto(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.ivCamera, R.id.tvCamera)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_gallery_add_photo)))
            .alignTooltip(TooltipAlignment.START)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_left))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_right))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_right))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(-10f, 0f)
            .build(guide)
    }

    /**
     * Same settings as getGalleryAddPhoto for the audio views and the record text.
     */
    private fun getGalleryMakeRecord(guide: Guide, listener: TooltipListener?): GuideGroup {
        val context = guide.context
        return GuideGroup.Builder()
            .tooltipListener(listener)
            .onIds(R.id.ivAudio, R.id.tvAudio)
            .withTooltip(R.layout.tooltip_layout, TooltipParam(context.getString(R.string.guide_gallery_make_record)))
            .alignTooltip(TooltipAlignment.START)
            .animateEnterTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_in_left))
            .animateExitTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_fade_out_right))
            .animateTooltip(AnimationUtils.loadAnimation(context, R.anim.guide_bounce_right))
            .alignAction(ActionAlignment.WINDOW_CENTER)
            .offsetActionDp(0f, 0f)
            .offsetTooltipDp(-10f, 0f)
            .build(guide)
    }

    /**
     * Lets a screen supply a listener for each guide name. showGuide calls it with each expanded
     * part, never the composite name, and a null result leaves that tooltip without a listener.
     */
    interface TooltipClickProvider {
        fun getClickListener(tag: String): Guide.TooltipListener?
    }

    /**
     * Each constant's string value is both the showGuide selector and the preferences key.
     * Changing a value makes flags saved earlier stop matching, so that guide shows again;
     * renaming only the constant keeps them.
     */
    const val DASHBOARD_WELCOME = "DASHBOARD_WELCOME"
    const val DASHBOARD_FEED_PROFILE = "DASHBOARD_FEED_PROFILE"
    const val DASHBOARD_FORUM_PROFILE = "DASHBOARD_FORUM_PROFILE"
    const val DASHBOARD_FEED_DIRECT = "DASHBOARD_FEED_DIRECT"
    const val DASHBOARD_FEED_MODES = "DASHBOARD_FEED_MODES"
    const val DASHBOARD_FEED_SEARCH = "DASHBOARD_FEED_SEARCH"
    /**
     * The two composite names are only inputs to expand, and showGuide never queues them.
     */
    const val DASHBOARD_FEED_PROFILE_SEARCH = "DASHBOARD_FEED_PROFILE_SEARCH"
    const val DASHBOARD_FORUM_PROFILE_SEARCH = "DASHBOARD_FORUM_PROFILE_SEARCH"
    const val DASHBOARD_FORUM_SEARCH = "DASHBOARD_FORUM_SEARCH"
    const val DASHBOARD_GROUP_PROFILE = "DASHBOARD_GROUP_PROFILE"
    const val DASHBOARD_FORUM_CUSTOMIZE = "DASHBOARD_FORUM_CUSTOMIZE"
    const val FEED_SETTINGS = "FEED_SETTINGS"
    const val FORUM_SETTINGS = "FORUM_SETTINGS"
    const val FEED_JOIN = "FEED_JOIN"
    const val FORUM_JOIN = "FORUM_JOIN"
    const val FEED_FEED_FORUM = "FEED_FEED_FORUM"
    const val FEED_MY_FEED_FORUM = "FEED_MY_FEED_FORUM"
    const val FEED_MY_SETTINGS = "FEED_MY_SETTINGS"
    /**
     * The stored key is the string value on the right, not the constant's name.
     */
    const val GALLERY_ADD_PHOTO = "GALLERY_REMOVE_PHOTO"
    const val GALLERY_MAKE_RECORD = "GALLERY_REMOVE_RECORD"
    const val FORUM_GO_FEED = "FORUM_GO_FEED"
    const val FEED_FORUMS_CREATE = "FEED_FORUMS_CREATE"
    const val FEED_FORUMS_GO_FEED = "FEED_FORUMS_GO_FEED"
    const val GROUP_SETTINGS = "GROUP_SETTINGS"
}
