/*
 * Builds dialogs through a fluent Builder that collects a title, a body, buttons and type-specific
 * state. build() then creates an ImmersiveDialog, picks a layout method by DialogType and puts the
 * resulting view in a transparent, full-width window. Each layout method stacks views in a white
 * rounded card inside a padded frame, with 1dp dividers between rows. Taps are handled by listener
 * objects that reach the dialog through a WeakReference, and buttons given as lambdas are wrapped
 * into OnClickListener. The appearance dialog reads and edits an AppearanceState that the dialog
 * keeps and cleans up when it is dismissed.
 */
package com.aldenix.core.ui.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.aldenix.core.R
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.views.help.HelpFeedView
import com.aldenix.core.views.help.HelpForumView
import com.aldenix.core.views.help.HelpGroupView
import com.aldenix.core.views.help.HelpPodcastLibView
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * Builds the app's dialogs: centred popups, bottom sheets and the few special dialogs (appearance,
 * leave alert, invite link, help). Every button callback returns whether the dialog closes.
 */
object PopupUtils {

    enum class DialogType {
        /**
         * build sends all four HELP_ values to buildHelp, which chooses the help view from the
         * type.
         */
        POPUP, SHEET, APPEARANCE_DIALOG, LEAVE_ALERT_DIALOG, DEEP_LINK_DIALOG, HELP_FEED_DIALOG,
        HELP_FORUM_DIALOG, HELP_GROUP_DIALOG, HELP_PODCAST_LIB_DIALOG
    }

    enum class ButtonStyle { NORMAL, DANGER, OTHER }

    interface OnClickListener {
        fun click(d: Dialog, index: Int): Boolean
    }

    @JvmStatic
    fun dismiss(dialog: Dialog?) {
        // A dialog whose window is already gone (its activity finished) throws on dismiss.
        try {
            // The isShowing check turns dismissing a null or already closed dialog into a no-op,
            // so ImmersiveDialog's cleanup is not run a second time this way.
            if (dialog != null && dialog.isShowing) dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * The wallpaper choice an appearance dialog edits: 0 light, 1 dark.
     */
    open class AppearanceState(wallpaperState: Int) {
        /**
         * Keeps the value passed in, while state moves with onStateChanged.
         */
        val initialState = wallpaperState
        var state = wallpaperState
            /**
             * Only onStateChanged changes state; an override that does not call super leaves it
             * unchanged.
             */
            private set
        var updating = false

        open fun onStateChanged(state: Int) {
            this.state = state
        }

        /** Called once the dialog is dismissed. **/
        open fun onCleanUp() {}
    }

    class ImmersiveDialog(context: Context) : Dialog(context) {
        /**
         * Defaults to light (0). build replaces it with the builder's state, if one was given,
         * before any content is built.
         */
        var state = AppearanceState(0)

        init {
            // requestWindowFeature must be called before setContentView, which build calls later.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        fun setFullscreen(fullscreen: Boolean) {
            if (fullscreen) window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            else window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        fun setTransparentStatus(transparent: Boolean) {
            if (transparent) window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            else window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        fun setSystemBarColor(color: Int) {
            window?.navigationBarColor = color
        }

        override fun dismiss() {
            // Dialog.cancel, as on back press, also ends in dismiss, so cleanup runs in that case
            // too, after the window is gone.
            super.dismiss()
            state.onCleanUp()
        }
    }

    class Builder(private val context: Context, private val type: DialogType) {

        /**
         * buttonView does not attach click; each layout method hands the Button to a listener
         * class instead.
         */
        class Button(
            val style: ButtonStyle,
            val text: String,
            @DrawableRes val icon: Int,
            val click: OnClickListener
        ) {
            /** Set by group(): neighbouring grouped buttons share one row. **/
            var isGroup = false
        }

        private var title: String? = null
        private var body: CharSequence? = null
        private val buttons = mutableListOf<Button>()
        private var inviteLink: String? = null
        private var channelType: ChannelType? = null
        private var appearanceState: AppearanceState? = null

        /**
         * Pixels per dp for this screen; px(16) at density 2.75 gives 44.
         */
        private val dp = context.resources.displayMetrics.density

        fun title(title: String?): Builder = apply { this.title = title }

        fun body(body: CharSequence?): Builder = apply { this.body = body }

        fun button(text: String): Builder = button(ButtonStyle.NORMAL, text)

        fun button(text: String, click: (Dialog) -> Boolean): Builder = button(ButtonStyle.NORMAL, text, click)

        /**
         * The OnClickListener is stored as given, while the lambda overloads wrap theirs in
         * ButtonWrapClickListener.
         */
        fun button(text: String, click: OnClickListener): Builder =
            apply { buttons.add(Button(ButtonStyle.NORMAL, text, 0, click)) }

        /**
         * Without a callback, the button's click returns true.
         */
        fun button(style: ButtonStyle, text: String): Builder = button(style, text) { true }

        fun button(style: ButtonStyle, text: String, click: (Dialog) -> Boolean): Builder =
            button(style, text, 0, click)

        fun button(style: ButtonStyle, text: String, @DrawableRes icon: Int, click: (Dialog) -> Boolean): Builder =
            apply { buttons.add(Button(style, text, icon, ButtonWrapClickListener(click))) }

        /** Puts the last button in a row with the grouped buttons next to it. **/
        fun group(): Builder = apply { buttons.lastOrNull()?.isGroup = true }

        fun hasButtons(): Boolean = buttons.isNotEmpty()

        /**
         * Only the deep link layout reads these two fields.
         */
        fun linkState(inviteLink: String?, channelType: ChannelType): Builder = apply {
            this.inviteLink = inviteLink
            this.channelType = channelType
        }

        fun appearanceState(state: AppearanceState): Builder = apply { appearanceState = state }

        fun build(): Dialog {
            val dialog = ImmersiveDialog(context)
            // Applied before the content is built, because buildAppearance reads the initial
            // selection from the dialog's state.
            appearanceState?.let { dialog.state = it }
            // Listeners get the dialog only through this weak reference, so the listeners on its
            // views do not themselves keep it strongly reachable.
            val weakDialog = WeakReference(dialog)

            val content = when (type) {
                DialogType.POPUP -> buildPopup(weakDialog)
                DialogType.SHEET -> buildSheet(weakDialog)
                DialogType.APPEARANCE_DIALOG -> buildAppearance(weakDialog)
                DialogType.LEAVE_ALERT_DIALOG -> buildLeaveAlert(weakDialog)
                DialogType.DEEP_LINK_DIALOG -> buildDeepLink(weakDialog)
                else -> buildHelp(weakDialog)
            }
            dialog.setContentView(content)
            dialog.window?.apply {
                // The transparent window background lets only the card's rounded shape show; the
                // frame's padding becomes the visible margin around it.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Sheets sit at the bottom of the screen; every other type is centred.
                setGravity(if (type == DialogType.SHEET) Gravity.BOTTOM else Gravity.CENTER)
            }
            return dialog
        }

        /**
         * Truncates: 1dp at density 1.5 gives 1 px.
         */
        private fun px(value: Int) = (value * dp).toInt()

        private fun color(res: Int) = ContextCompat.getColor(context, res)

        private fun card(): LinearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                // The radius stays in unrounded pixels because cornerRadius takes a float.
                cornerRadius = 14 * dp
            }
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Top padding only; the card's bottom edge is formed by its last row.
            setPadding(0, px(8), 0, 0)
        }

        private fun frame(card: View, margin: Int): View = FrameLayout(context).apply {
            setPadding(px(margin), px(margin), px(margin), px(margin))
            addView(card)
        }

        private fun text(value: CharSequence, sizeSp: Float, bold: Boolean = false): TextView = TextView(context).apply {
            text = value
            textSize = sizeSp
            gravity = Gravity.CENTER
            setTextColor(color(R.color.text_color))
            // Keeps the current typeface family and adds bold.
            if (bold) setTypeface(typeface, Typeface.BOLD)
            setPadding(px(16), px(8), px(16), px(8))
        }

        private fun addHeader(card: LinearLayout) {
            // Title and body are each optional; a null one adds no view.
            title?.let { card.addView(text(it, 17f, true)) }
            body?.let { card.addView(text(it, 14f)) }
        }

        private fun divider(vertical: Boolean): View = View(context).apply {
            setBackgroundColor(color(R.color.separator))
            // Vertical dividers are 1dp wide and sit between buttons in a row; horizontal ones
            // span the card between rows.
            layoutParams = if (vertical) LinearLayout.LayoutParams(px(1), ViewGroup.LayoutParams.MATCH_PARENT)
            else LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(1))
        }

        private fun buttonView(button: Button): TextView = TextView(context).apply {
            text = button.text
            textSize = 16f
            gravity = Gravity.CENTER
            setPadding(px(12), px(14), px(12), px(14))
            setTextColor(
                color(
                    when (button.style) {
                        ButtonStyle.NORMAL -> R.color.theme_color
                        ButtonStyle.DANGER -> R.color.hm_red
                        ButtonStyle.OTHER -> R.color.black
                    }
                )
            )
            if (button.icon != 0) {
                // The icon is drawn above the text.
                setCompoundDrawablesWithIntrinsicBounds(0, button.icon, 0, 0)
                compoundDrawablePadding = px(6)
            }
        }

        private fun buildPopup(weakDialog: WeakReference<ImmersiveDialog>): View {
            val card = card()
            addHeader(card)
            // Two plain buttons share a row; more, or any grouped ones, are stacked.
            val vertical = Ref.BooleanRef().apply { element = buttons.size > 2 || buttons.any { it.isGroup } }
            var row: LinearLayout? = null
            buttons.forEachIndexed { index, button ->
                val view = buttonView(button)
                view.setOnClickListener(PopupItemClickListener(button, button.isGroup, index, this, vertical, weakDialog, dp))
                // A grouped button joins the open row behind a vertical divider; if no row is
                // open, a full-width divider and a new row come first. Because row is cleared
                // after every plain stacked button, a run of grouped buttons shares one row and
                // the next plain button opens a fresh one. Example: A and B grouped, then C; A
                // opens a row, B joins it, and C gets its own row.
                if (button.isGroup) {
                    if (row == null) {
                        card.addView(divider(false))
                        row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
                        card.addView(row)
                    } else {
                        row!!.addView(divider(true))
                    }
                    row!!.addView(view, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    return@forEachIndexed
                }
                // Without grouping and with two buttons, the first opens a row and the second
                // joins it behind a vertical divider. With three, vertical is true, so each button
                // takes the else branch and sits in its own row.
                if (!vertical.element && index > 0 && row != null) {
                    row!!.addView(divider(true))
                } else {
                    card.addView(divider(false))
                    row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
                    card.addView(row)
                }
                row!!.addView(view, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                // Closing the row makes the next button start a new one.
                if (vertical.element) row = null
            }
            return frame(card, 32)
        }

        private fun buildSheet(weakDialog: WeakReference<ImmersiveDialog>): View {
            val card = card()
            addHeader(card)
            // A divider goes before each button except the first one when there is no title or
            // body above it.
            buttons.forEachIndexed { index, button ->
                if (index > 0 || title != null || body != null) card.addView(divider(false))
                val view = buttonView(button)
                view.setOnClickListener(SheetItemClickListener(button, index, this, dp, weakDialog))
                card.addView(view)
            }
            return frame(card, 8)
        }

        private fun buildAppearance(weakDialog: WeakReference<ImmersiveDialog>): View {
            val card = card()
            title?.let { card.addView(text(it, 17f, true)) }
            // Unlike the popup, the appearance dialog always shows a message, falling back to a
            // stock string.
            card.addView(text(body ?: context.getString(R.string.wallpaper_color_message), 14f))

            val choices = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(px(16), px(12), px(16), px(12))
            }
            val lSwitch = choice(R.drawable.ic_white, R.string.white)
            val dSwitch = choice(R.drawable.ic_choose_black, R.string.black)
            // 0 selects the light choice and 1 the dark one; any other value leaves both
            // unselected.
            val state = weakDialog.get()?.state?.state ?: 0
            lSwitch.isSelected = state == 0
            dSwitch.isSelected = state == 1
            lSwitch.setOnClickListener(LightThemeClickListener(weakDialog, lSwitch, dSwitch))
            dSwitch.setOnClickListener(DarkThemeClickListener(weakDialog, lSwitch, dSwitch))
            choices.addView(lSwitch, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            choices.addView(dSwitch, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            card.addView(choices)

            buttons.forEach { button ->
                val view = buttonView(button)
                view.setOnClickListener(AppearanceButtonClickListener(button, view, weakDialog))
                card.addView(divider(false))
                card.addView(view)
            }
            // This Button model only supplies the look. buttonView sets no listener, so taps go to
            // the listener set on the next line.
            val dismiss = buttonView(Button(ButtonStyle.OTHER, context.getString(R.string.not_now), 0, ButtonWrapClickListener { true }))
            dismiss.setOnClickListener(AppearanceDismissClickListener(dismiss, weakDialog))
            card.addView(divider(false))
            card.addView(dismiss)
            return frame(card, 32)
        }

        private fun choice(@DrawableRes icon: Int, label: Int): TextView = TextView(context).apply {
            text = context.getString(label)
            gravity = Gravity.CENTER
            setTextColor(color(R.color.text_color))
            setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
            compoundDrawablePadding = px(6)
            setPadding(px(8), px(8), px(8), px(8))
            // The selected choice is shown framed.
            background = android.graphics.drawable.StateListDrawable().apply {
                // Only the selected state has a drawable, so an unselected choice has no
                // background.
                addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                    setStroke(px(2), color(R.color.theme_color))
                    cornerRadius = 10 * dp
                })
            }
        }

        private fun buildLeaveAlert(weakDialog: WeakReference<ImmersiveDialog>): View {
            val card = card()
            // Falls back to stock title and message when none were set.
            card.addView(text(title ?: context.getString(R.string.alert), 17f, true))
            card.addView(text(body ?: context.getString(R.string.leave_alert_message), 14f))
            buttons.forEach { button ->
                val view = buttonView(button)
                view.setOnClickListener(LeaveAlertButtonClickListener(button, view, weakDialog))
                card.addView(divider(false))
                card.addView(view)
            }
            val dismiss = buttonView(Button(ButtonStyle.OTHER, context.getString(R.string.cancel), 0, ButtonWrapClickListener { true }))
            dismiss.setOnClickListener(LeaveAlertDismissClickListener(dismiss, weakDialog))
            card.addView(divider(false))
            card.addView(dismiss)
            return frame(card, 32)
        }

        private fun buildDeepLink(weakDialog: WeakReference<ImmersiveDialog>): View {
            val card = card()
            val link = inviteLink ?: ""
            // A null channelType, or any type other than feed and forum, uses the group wording.
            val channelName = context.getString(
                when (channelType) {
                    ChannelType.FEED -> R.string.feed_lc
                    ChannelType.FORUM -> R.string.forum_lc
                    else -> R.string.group_lc
                }
            )
            card.addView(text(title ?: context.getString(R.string.send_invite), 17f, true))
            card.addView(text(link, 14f))

            val copyRow = FrameLayout(context)
            // Starts hidden. Because it is added to the FrameLayout first, it is drawn behind the
            // icon and label whenever it is shown.
            val tvCopyBg = View(context).apply {
                visibility = View.GONE
                background = GradientDrawable().apply {
                    setColor(color(R.color.theme_color))
                    cornerRadius = 10 * dp
                }
            }
            val copyContent = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                setPadding(px(12), px(10), px(12), px(10))
            }
            val ivCopy = ImageView(context).apply { setImageResource(R.drawable.ic_read_mark) }
            val tvCopy = text(context.getString(R.string.copy), 15f).apply { setPadding(px(8), 0, 0, 0) }
            copyContent.addView(ivCopy)
            copyContent.addView(tvCopy)
            copyRow.addView(tvCopyBg, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            copyRow.addView(copyContent)
            // The listener gets the background view directly, the icon and label through weak
            // references, and the link text.
            copyRow.setOnClickListener(CopyLinkClickListener(tvCopyBg, WeakReference(ivCopy), WeakReference(tvCopy), link))
            card.addView(divider(false))
            card.addView(copyRow)

            val share = buttonView(Button(ButtonStyle.NORMAL, context.getString(R.string.share), 0, ButtonWrapClickListener { true }))
            // The share message is formatted once, at build time, from the channel name and link.
            share.setOnClickListener(ShareClickListener(context.getString(R.string.invite_message_link, channelName, link)))
            card.addView(divider(false))
            card.addView(share)

            val close = buttonView(Button(ButtonStyle.OTHER, context.getString(R.string.cancel), 0, ButtonWrapClickListener { true }))
            close.setOnClickListener(DeepLinkCloseClickListener(weakDialog))
            card.addView(divider(false))
            card.addView(close)
            return frame(card, 32)
        }

        private fun buildHelp(weakDialog: WeakReference<ImmersiveDialog>): View {
            val card = card()
            // Each help type is paired with its own close listener; the forum and podcast library
            // views also get a listener of their own. Any type that reaches the else branch gets
            // the podcast library view.
            val (help, close) = when (type) {
                DialogType.HELP_FEED_DIALOG -> HelpFeedView(context).apply { id = R.id.help_feed_layout } to
                        HelpFeedCloseClickListener(weakDialog)
                DialogType.HELP_FORUM_DIALOG -> HelpForumView(context).apply {
                    id = R.id.help_forum_layout
                    listener = HelpForumListener()
                } to HelpForumCloseClickListener(weakDialog)
                DialogType.HELP_GROUP_DIALOG -> HelpGroupView(context).apply { id = R.id.help_group_layout } to
                        HelpGroupCloseClickListener(weakDialog)
                else -> HelpPodcastLibView(context).apply {
                    id = R.id.help_podcast_layout
                    listener = HelpPodcastLibListener()
                } to HelpPodcastLibCloseClickListener(weakDialog)
            }
            card.addView(help)
            val gotIt = buttonView(Button(ButtonStyle.NORMAL, context.getString(R.string.got_it), 0, ButtonWrapClickListener { true }))
            // The type's close listener handles the "got it" button.
            gotIt.setOnClickListener(close)
            card.addView(divider(false))
            card.addView(gotIt)
            // Help dialogs use a 24dp margin, smaller than the 32dp of the other centred dialogs.
            return frame(card, 24)
        }
    }
}
