/*
 * Overlays a wrapped view with a guided highlight. The wrapped view, a fading backdrop, a frame
 * holding group tooltip views and a frame holding one shared action view are stacked in that
 * order, and each GuideGroup is drawn on top of them. showGroup replaces the current groups with
 * new ones, running exit, enter and steady animations on tooltip views and firing listener
 * callbacks; hideGroup and hideGroups remove them again. Positions are recomputed lazily:
 * invalidate, layout and size changes set needsUpdatePositions, and the next dispatchDraw with
 * groups present calls updatePositions, which posts updateActionPosition.
 */
package com.aldenix.core.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.core.graphics.withSave
import java.lang.ref.WeakReference
import kotlin.math.min

class Guide : FrameLayout {
  companion object {
    private const val FADE_DURATION = 300L

    /**
     * JvmStatic lets Java call Guide.wrap(view) directly; wrapView must have no parent yet, since
     * the constructor adds it as a child.
     */
    @JvmStatic
    fun wrap(wrapView: View) = Guide(wrapView)
  }

  /**
   * Fluent holder of tooltip text: title and action return the same instance so calls chain, e.g.
   * TooltipParam(body).title(t).action(a); both stay null unless set.
   */
  class TooltipParam(val body: String) {
    var title: String? = null
    var action: String? = null
    fun title(value:String) : TooltipParam {
      title = value
      return this
    }
    fun action(value:String) : TooltipParam {
      action = value
      return this
    }
  }

  /**
   * updateActionPosition reads getTooltipInset from the nearest group's tooltip when the tooltip
   * implements this interface, and uses 0 otherwise.
   */
  interface TooltipSupportingView {
    fun applyTooltipAlignment(alignment: TooltipAlignment, offset: Int)
    fun applyTooltipParam(param: TooltipParam)
    fun getTooltipInset(): Int
  }

  /**
   * All methods have empty defaults, so implementers override only what they need. Failed fires
   * when a group rect is empty after a position pass, outside frame when it is not inside the
   * container rect; start fires when showGroup gets a non-empty list, complete when the last group
   * is hidden.
   */
  interface GuideListener {
    fun onGuideShow(group: GuideGroup) {}
    fun onGuideHidden(group: GuideGroup) {}
    fun onGuideFailed(group: GuideGroup) {}
    fun onGuideOutsideFrame(group: GuideGroup) {}
    fun onGuideStart() {}
    fun onGuideComplete() {}
  }

  enum class TooltipAlignment {
    TOP, LEFT, START, BOTTOM, RIGHT, END
  }

  enum class TooltipSizePolicy {
    DEFAULT, MATCH_PARENT, GREATER_TARGET
  }

  enum class ActionAlignment {
    LEFT, START, RIGHT, END, CENTER, WINDOW_CENTER
  }

  interface TooltipListener {
    fun onClick(group: GuideGroup)
  }

  // Holds a listener either strongly or through a weak reference
  private class ListenerHolder {
    /**
     * Exactly one field carries the listener: weak holders leave listener null, strong holders
     * wrap null in the reference.
     */
    val wListener: WeakReference<GuideListener?>
    val listener: GuideListener?

    constructor(listener: GuideListener, weak: Boolean) {
      this.wListener = WeakReference(if (weak) listener else null)
      this.listener = if (weak) null else listener
    }

    constructor(listener: GuideListener) : this(listener, false)

    /**
     * The strong listener wins; a weak holder returns null once its listener was collected, which
     * is how the add and remove methods spot stale holders.
     */
    fun get(): GuideListener? {
      return listener ?: wListener.get()
    }

    /**
     * Equality goes by the held listener, not by strength, so the strong holder built in
     * removeListener matches a weak holder for the same listener. Two cleared holders compare
     * equal, since both return null.
     */
    override fun equals(other: Any?): Boolean {
      if (other is ListenerHolder) {
        return get() == other.get()
      }
      return super.equals(other)
    }

    /**
     * Kept consistent with equals: cleared holders hash to 0.
     */
    override fun hashCode(): Int {
      return get()?.hashCode() ?: 0
    }
  }

  /**
   * Fills its own bounds with fadeColor before drawing children; it is shown or hidden only
   * through its alpha, which the state methods move between 0 and 1. Default is opaque black.
   */
  private class FadeFrame(context: Context) : FrameLayout(context) {
    val paint = Paint()
    val rect = Rect()
    var fadeColor = 0xff000000.toInt()
    override fun dispatchDraw(canvas: Canvas?) {
      paint.color = fadeColor
      rect.set(left, top, right, bottom)
      canvas?.drawRect(rect, paint)
      super.dispatchDraw(canvas)
    }
  }

  /**
   * Container bounds, refreshed by updatePositions and handed out live by getContainerRect.
   */
  private val rect = Rect()
  /**
   * Groups currently shown, in showGroup order; touch interception tests them in this order and
   * the first hit wins.
   */
  private val groups = mutableListOf<GuideGroup>()
  private val fadeLayout = FadeFrame(context)
  private val frameLayout = FrameLayout(context)
  private val actionFrame = FrameLayout(context)
  /**
   * Shared view placed by updateActionPosition next to one group; null until setActionView or
   * setActionViewLayout.
   */
  private var actionView: View? = null

  private var backListener: View.OnClickListener? = null
  /**
   * When true, a tap on the tooltip frame that misses its children hides every group after
   * backListener runs.
   */
  var clickOutsideHidesGuide = false
  /**
   * Tracks whether the backdrop is faded in, so a fade only animates on a real switch of state; it
   * can differ from isActive, which follows groups.
   */
  private var activeState = false
  private val listeners = mutableListOf<ListenerHolder>()

  /**
   * Starts true so the first draw with groups computes positions; it is cleared only in
   * dispatchDraw after updatePositions runs.
   */
  private var needsUpdatePositions = true

  /**
   * Forwards each per-group event to that group's own listener. The constructor and
   * removeAllListeners register it, so group listeners keep working after callers clear theirs.
   */
  private val groupListener = object : GuideListener {
    override fun onGuideShow(group: GuideGroup) {
      group.listener?.onGuideShow()
    }

    override fun onGuideHidden(group: GuideGroup) {
      group.listener?.onGuideHidden()
    }

    override fun onGuideFailed(group: GuideGroup) {
      group.listener?.onGuideFailed()
    }

    override fun onGuideOutsideFrame(group: GuideGroup) {
      group.listener?.onGuideOutside()
    }
  }

  /**
   * Attached to each shown group through attachLayoutListener and detached in detachGroup.
   */
  private var layoutChangeListener: View.OnLayoutChangeListener? = null

  constructor(wrapView: View) : super(wrapView.context) {
    // Child order sets draw order: wrapped content at the bottom, then the backdrop, the tooltip
    // frame and the action frame on top.
    addView(wrapView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    addView(fadeLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    addView(frameLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    addView(actionFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    // Callbacks capture a weak reference to the Guide, so a listener held elsewhere does not keep
    // it reachable and returns early once it is gone.
    val wRef = WeakReference(this)
    // Receives taps only while active, because moveInactiveState makes the frame non-clickable and
    // touches then fall through to the wrapped view.
    frameLayout.setOnClickListener {
      var guide = wRef.get() ?: return@setOnClickListener
      guide.backListener?.onClick(it)
      if (guide.clickOutsideHidesGuide) {
        guide.hideGroups()
      }
    }
    // Starts with the backdrop fully transparent and the action frame invisible, without
    // animation.
    moveInactiveState(false)
    // Strong registration, so stale-holder cleanup never drops the group forwarder.
    addListener(groupListener)
    layoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
      var d = wRef.get() ?: return@OnLayoutChangeListener
      // A pending update already recomputes everything on the next draw, so repeated layout
      // changes collapse into one invalidate.
      if (d.needsUpdatePositions) {
        return@OnLayoutChangeListener
      }
      // Posted rather than called directly, since this runs inside a layout pass.
      d.post {
        d.invalidate()
      }
    }
  }

  fun addListener(listener: GuideListener) {
    // Stale weak holders are pruned on every add. Adding the same listener twice makes it fire
    // twice.
    listeners.removeAll { it.get() == null }
    listeners.add(ListenerHolder(listener))
  }

  fun addWeakListener(listener: GuideListener) {
    listeners.removeAll { it.get() == null }
    listeners.add(ListenerHolder(listener, true))
  }

  /**
   * Removes only the first holder whose listener equals the argument, strong or weak; a listener
   * added twice stays registered once.
   */
  fun removeListener(listener: GuideListener) {
    listeners.remove(ListenerHolder(listener))
    listeners.removeAll { it.get() == null }
  }

  /**
   * Keeps the internal group forwarder while dropping every caller listener.
   */
  fun removeAllListeners() {
    listeners.clear()
    addListener(groupListener)
  }

  fun setActionViewLayout(resId: Int) {
    actionFrame.removeAllViews()
    // Inflated against actionFrame for its layout params but attached by hand. The view starts
    // GONE until updateActionPosition shows it, and a click on it hides every group and fires
    // completion.
    actionView = LayoutInflater.from(context).inflate(resId, actionFrame, false)
    actionView?.apply {
      visibility = View.GONE
      actionFrame.addView(this)
      val wRef = WeakReference(this@Guide)
      actionView?.setOnClickListener {
        var guide = wRef.get() ?: return@setOnClickListener
        guide.hideGroups()
      }
    }
    invalidate()
  }

  /**
   * The view must have no parent, since addView is called on it directly.
   */
  fun setActionView(view: View) {
    actionFrame.removeAllViews()
    actionFrame.addView(view)
    actionView = view
    actionView?.apply {
      visibility = View.GONE
      val wRef = WeakReference(this@Guide)
      actionView?.setOnClickListener {
        var guide = wRef.get() ?: return@setOnClickListener
        guide.hideGroups()
      }
    }
    invalidate()
  }

  @JvmOverloads
  fun hideGroups(fire: Boolean = true) {
    for (group in groups) {
      group.tooltip?.clearAnimation()
      for (listener in listeners) {
        listener.get()?.onGuideHidden(group)
      }
      if (!attachExitAnimation(group)) {
        detachGroup(group)
      }
    }
    // Clearing before the posted detachGroup runs lets its membership check find the group gone
    // and remove the tooltip.
    groups.clear()
    if (groups.isEmpty()) {
      moveInactiveState(true)
      if (fire) {
        for (listener in listeners) {
          listener.get()?.onGuideComplete()
        }
      }
    } else {
      moveActiveState(true)
    }
    invalidate()
  }

  /**
   * A group that is not shown changes nothing but triggers an invalidate, so repeated calls fire
   * no duplicate events. Unlike hideGroups, this always fires onGuideComplete when the last group
   * goes.
   */
  fun hideGroup(group: GuideGroup) {
    if (groups.remove(group)) {
      for (listener in listeners) {
        listener.get()?.onGuideHidden(group)
      }
      group.tooltip?.clearAnimation()
      if (!attachExitAnimation(group)) {
        detachGroup(group)
      }
      if (groups.isEmpty()) {
        moveInactiveState(true)
        for (listener in listeners) {
          listener.get()?.onGuideComplete()
        }
      } else {
        // Other groups remain, so the backdrop stays on; moveActiveState skips the fade since
        // activeState is already true.
        moveActiveState(true)
      }
    }
    invalidate()
  }

  /**
   * A clickable tooltip frame swallows taps that miss its children, so the wrapped view beneath
   * gets no input while a guide is shown.
   */
  private fun moveActiveState(animate: Boolean) {
    frameLayout.isClickable = true
    frameLayout.isLongClickable = false
    frameLayout.isFocusable = false
    frameLayout.isFocusableInTouchMode = false
    actionFrame.visibility = View.VISIBLE
    fadeLayout.clearAnimation()
    if (animate && !activeState) {
      fadeLayout.animate().setDuration(FADE_DURATION).alpha(1f).start()
    } else {
      fadeLayout.alpha = 1f
    }
    activeState = true
  }

  /**
   * Taps pass through again, and the action view is hidden along with its frame.
   */
  private fun moveInactiveState(animate: Boolean) {
    frameLayout.isClickable = false
    frameLayout.isLongClickable = false
    frameLayout.isFocusable = false
    frameLayout.isFocusableInTouchMode = false
    actionFrame.visibility = View.INVISIBLE
    fadeLayout.clearAnimation()
    if (animate && activeState) {
      fadeLayout.animate().setDuration(FADE_DURATION).alpha(0f).start()
    } else {
      fadeLayout.alpha = 0f
    }
    activeState = false
  }

  /**
   * Null entries are dropped; an empty or all-null call hides the current groups without firing
   * onGuideStart.
   */
  fun showGroup(vararg groups: GuideGroup?) {
    showGroup(groups.filterNotNull().toList())
  }

  /**
   * Each builder is built against this Guide before the groups are shown.
   */
  fun showGroup(vararg builder: GuideGroup.Builder?) {
    showGroup(builder.filterNotNull().map { it.build(this) })
  }

  /**
   * Returns false without an enter animation or tooltip, so the caller starts attachAnimation
   * directly. On end, and also on the first repeat, the listener is removed and the steady
   * animation takes over.
   */
  private fun attachEnterAnimation(group: GuideGroup): Boolean {
    val animation = group.tooltipEnterAnimation ?: return false
    val tooltip = group.tooltip ?: return false
    tooltip.clearAnimation()
    val wRef = WeakReference(this)
    val wGroup = WeakReference(group)
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {
        val group = wGroup.get() ?: return
        val guide = wRef.get()
        group.tooltipEnterAnimation?.setAnimationListener(null)
        group.tooltip?.clearAnimation()
        guide?.attachAnimation(group)
      }

      override fun onAnimationEnd(animation: Animation?) {
        val group = wGroup.get() ?: return
        val guide = wRef.get()
        group.tooltipEnterAnimation?.setAnimationListener(null)
        group.tooltip?.clearAnimation()
        guide?.attachAnimation(group)
      }

      override fun onAnimationStart(animation: Animation?) {

      }
    })
    tooltip.startAnimation(animation)
    return true
  }

  /**
   * Drops the enter listener first so a late enter callback cannot restart this. Returns false if
   * the group lacks the animation or a tooltip, and the view then stays still.
   */
  fun attachAnimation(group: GuideGroup): Boolean {
    group.tooltipEnterAnimation?.setAnimationListener(null)
    val animation = group.tooltipAnimation ?: return false
    val tooltip = group.tooltip ?: return false
    tooltip.clearAnimation()
    val wGroup = WeakReference(group)
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {
      }

      // On end the listener is removed and the view's animation cleared; a repeating animation
      // runs until something else clears it.
      override fun onAnimationEnd(animation: Animation?) {
        val group = wGroup.get() ?: return
        group.tooltipAnimation?.setAnimationListener(null)
        group.tooltip?.clearAnimation()
      }

      override fun onAnimationStart(animation: Animation?) {

      }
    })
    tooltip.startAnimation(animation)
    return true
  }

  /**
   * Unhooks the enter and steady listeners so their callbacks cannot clear or replace the exit
   * animation. When this returns true, detachGroup runs from the exit animation's end or repeat
   * callback instead of at once.
   */
  private fun attachExitAnimation(group: GuideGroup): Boolean {
    group.tooltipEnterAnimation?.setAnimationListener(null)
    group.tooltipAnimation?.setAnimationListener(null)
    val animation = group.tooltipExitAnimation ?: return false
    val tooltip = group.tooltip ?: return false
    tooltip.clearAnimation()
    val wRef = WeakReference(this)
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {
        var guide = wRef.get()
        guide?.detachGroup(group)
      }

      override fun onAnimationEnd(animation: Animation?) {
        var guide = wRef.get()
        guide?.detachGroup(group)
      }

      override fun onAnimationStart(animation: Animation?) {

      }
    })
    tooltip.startAnimation(animation)
    return true
  }

  /**
   * Posted so it runs after the current pass. If the group was shown again meanwhile it is left
   * alone, so a group in both the old and new showGroup lists keeps its tooltip.
   */
  fun detachGroup(group: GuideGroup) {
    post {
      if (group in groups) return@post
      layoutChangeListener?.let { group.detachLayoutListener(it) }
      group.tooltipEnterAnimation?.setAnimationListener(null)
      group.tooltipAnimation?.setAnimationListener(null)
      group.tooltipExitAnimation?.setAnimationListener(null)
      group.tooltip?.apply {
        clearAnimation()
        frameLayout.removeView(this)
      }
    }
  }

  /**
   * Every current group is hidden first, with exit animations, then the list is replaced; a group
   * passed again gets hidden and then show events.
   */
  fun showGroup(groups: List<GuideGroup>) {
    for (group in this.groups) {
      group.tooltip?.clearAnimation()
      for (listener in listeners) {
        listener.get()?.onGuideHidden(group)
      }
      if (!attachExitAnimation(group)) {
        detachGroup(group)
      }
    }
    this.groups.clear()
    this.groups.addAll(groups)
    // An empty list fades the backdrop out and, unlike the hide methods, fires no completion.
    if (groups.isEmpty()) {
      moveInactiveState(true)
    } else {
      moveActiveState(true)
      for (listener in listeners) {
        listener.get()?.onGuideStart()
      }
    }
    for (group in groups) {
      group.tooltip?.apply {
        // A running exit animation is ended first, so the view is removed at once and not kept as
        // a disappearing child while it is added again.
        clearAnimation()
        (parent as? ViewGroup)?.removeView(this)
        // The tooltip's own FrameLayout params are reused if present. MATCH_PARENT stretches width
        // for TOP and BOTTOM alignment and height otherwise; other policies keep the view's
        // current params.
        val params = layoutParams as? LayoutParams ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        if (group.tooltipSizePolicy == TooltipSizePolicy.MATCH_PARENT) {
          if (group.tooltipAlignment == TooltipAlignment.BOTTOM || group.tooltipAlignment == TooltipAlignment.TOP) {
            params.width = LayoutParams.MATCH_PARENT
          } else {
            params.height = LayoutParams.MATCH_PARENT
          }
          frameLayout.addView(this, params)
        } else {
          frameLayout.addView(this)
        }
        val changeListener = layoutChangeListener
        if (changeListener != null) {
          group.attachLayoutListener(changeListener)
        }
        // The steady animation starts only when there is no enter animation to chain into it.
        if (!attachEnterAnimation(group)) {
          attachAnimation(group)
        }
      }
      // Fires even for a group without a tooltip view.
      for (listener in listeners) {
        listener.get()?.onGuideShow(group)
      }
    }
    invalidate()
  }

  fun setTooltipPadding(padding: Int) {
    frameLayout.setPadding(padding, padding, padding, padding)
  }

  fun setTooltipPaddingDp(paddingDp: Float) {
    // Converts dp to pixels and truncates, e.g. 7 dp at density 2.625 gives 18.375, so 18 px.
    val padding = (paddingDp * context.resources.displayMetrics.density).toInt()
    frameLayout.setPadding(padding, padding, padding, padding)
  }

  /**
   * Only the color changes; the backdrop's alpha still follows the active state.
   */
  fun setFadeColor(color: Int) {
    fadeLayout.fadeColor = color
    fadeLayout.invalidate()
  }

  fun setBackOnClickListener(listener: View.OnClickListener?) {
    backListener = listener
  }

  /**
   * Updated in place by each position pass, so callers must copy it to keep a value.
   */
  fun getContainerRect() = rect

  /**
   * True if any shown group's checkViews accepts the given views.
   */
  fun checkViews(vararg view: View): Boolean {
    return groups.any { it.checkViews(*view) }
  }

  /**
   * Runs inside dispatchDraw, so listener callbacks and action placement are posted to run after
   * drawing. An empty group rect reports failure; a non-empty rect not wholly inside the container
   * reports outside frame. These posts repeat on every pass that recomputes positions.
   */
  private fun updatePositions() {
    rect.set(left, top, right, bottom)
    // Same list, not a copy, so posted callbacks see the listeners present when they run.
    val mListeners = listeners
    for (group in groups) {
      group.updatePosCache()
      group.updateTooltip()
      if (group.rect.isEmpty) {
        post {
          for (listener in mListeners) {
            listener.get()?.onGuideFailed(group)
          }
        }
      } else {
        if (!rect.contains(group.rect)) {
          post {
            for (listener in mListeners) {
              listener.get()?.onGuideOutsideFrame(group)
            }
          }
        }
      }
    }
    post {
      updateActionPosition()
    }
  }

  /**
   * Picks the group whose tooltipActionRect center lies nearest the container center and sets the
   * action view's gravity and margins from that rect.
   */
  private fun updateActionPosition() {
    val action = actionView ?: return
    if (groups.isEmpty()) return
    var nearestNode: Rect? = null
    var nearestDistanceSquare = Float.POSITIVE_INFINITY
    val centerX: Float = rect.exactCenterX()
    val centerY: Float = rect.exactCenterY()
    var actionOffset = Point()
    var actionInset = 0
    var isStable = false
    var alignment = ActionAlignment.WINDOW_CENTER
    // the action view follows the group whose action rect lies nearest to the container center
    for (group in groups) {
      val tr = group.tooltipActionRect
      val dX = tr.exactCenterX() - centerX
      val dY = tr.exactCenterY() - centerY
      val dS = dX * dX + dY * dY
      // Strict comparison, so on equal distance the earlier group keeps the action.
      if (dS < nearestDistanceSquare) {
        isStable = group.isStable
        actionInset = (group.tooltip as? TooltipSupportingView)?.getTooltipInset() ?: 0
        actionOffset.set(group.actionOffset.x, group.actionOffset.y)
        alignment = group.actionAlignment
        nearestDistanceSquare = dS
        nearestNode = tr
      }
    }
    nearestNode?.run {
      // START and END resolve against actionFrame's layout direction, e.g. START becomes RIGHT
      // under RTL.
      if (alignment == ActionAlignment.START) {
        alignment = if (actionFrame.layoutDirection == View.LAYOUT_DIRECTION_RTL) ActionAlignment.RIGHT else ActionAlignment.LEFT
      } else if (alignment == ActionAlignment.END) {
        alignment = if (actionFrame.layoutDirection == View.LAYOUT_DIRECTION_RTL) ActionAlignment.LEFT else ActionAlignment.RIGHT
      }
      val params = action.layoutParams as? LayoutParams ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
      val prevWidth = params.width
      val prevHeight = params.height
      val prevTop = params.topMargin
      val prevLeft = params.leftMargin
      val prevBottom = params.bottomMargin
      val prevRight = params.rightMargin
      val prevGravity = params.gravity
      if (isEmpty) {
        params.gravity = Gravity.CENTER
        params.topMargin = 0
        params.bottomMargin = 0
        params.rightMargin = 0
        params.leftMargin = 0
      } else {
        // A target below the center puts the action above it, anchored to the bottom; otherwise
        // below it. E.g. container height 1000, target 700 to 800: 750 > 500 gives bottomMargin
        // 1000 - 800 + 100 = 300 with zero offset, so the action's bottom meets the target's top.
        if (centerY() > centerY) {
          params.gravity = Gravity.BOTTOM
          params.topMargin = 0
          params.bottomMargin = rect.height() - bottom + height() - actionOffset.y
        } else {
          params.gravity = Gravity.TOP
          params.topMargin = top + height() + actionOffset.y
          params.bottomMargin = 0
        }
        params.rightMargin = 0
        params.leftMargin = 0

        when (alignment) {
          // Margins count from the matching container edge; e.g. width 1000, target right 900,
          // inset 16, zero offset gives rightMargin 116.
          ActionAlignment.LEFT -> {
            params.gravity = params.gravity.or(Gravity.LEFT)
            params.leftMargin = left + actionInset + actionOffset.x
          }
          ActionAlignment.RIGHT -> {
            params.gravity = params.gravity.or(Gravity.RIGHT)
            params.rightMargin = rect.width() - right + actionInset - actionOffset.x
          }
          // Applied only when the target is narrower than the container. E.g. width 1000 and
          // target width 200 give available 400; a target centered at 300 gives dx 200, so
          // leftMargin is min(200, 400) = 200.
          ActionAlignment.CENTER -> {
            val available = (rect.width() - width()) / 2
            if (available > 0) {
              params.gravity = params.gravity.or(Gravity.CENTER_HORIZONTAL)
              val dx = rect.centerX() - centerX() + actionOffset.x
              if (dx > 0) {
                params.leftMargin = min(dx, available)
              } else {
                params.rightMargin = min(-dx, available)
              }
            }
          }
          else -> {
            // WINDOW_CENTER and any other value center horizontally, shifted only by the offset's
            // x.
            params.gravity = params.gravity.or(Gravity.CENTER_HORIZONTAL)
            if (actionOffset.x > 0) {
              params.leftMargin = actionOffset.x
            } else {
              params.rightMargin = -actionOffset.x
            }
          }
        }
      }
      // Margins are clamped to the container size, so results for targets near or past the edges
      // stay bounded.
      params.leftMargin = params.leftMargin.coerceIn(0, rect.width())
      params.rightMargin = params.rightMargin.coerceIn(0, rect.width())
      params.bottomMargin = params.bottomMargin.coerceIn(0, rect.height())
      params.topMargin = params.topMargin.coerceIn(0, rect.height())
      // Visibility settles over passes: changed params are applied with the view kept invisible,
      // and only a later pass that computes the same params shows it, and then only for a stable
      // group.
      if (params.gravity == prevGravity
          && params.topMargin == prevTop
          && params.leftMargin == prevLeft
          && params.bottomMargin == prevBottom
          && params.rightMargin == prevRight
          && params.width == prevWidth
          && params.height == prevHeight) {
        if (isStable) {
          action.visibility = View.VISIBLE
        } else {
          action.visibility = View.INVISIBLE
        }
      } else {
        action.layoutParams = params
        action.visibility = View.INVISIBLE
      }
    }
  }

  /**
   * True while groups are listed, even while the backdrop fades out or exit animations run.
   */
  val isActive get() = groups.isNotEmpty()

  override fun dispatchDraw(canvas: Canvas?) {
    // With no groups, children draw normally and no position work is done.
    if (groups.isEmpty()) {
      super.dispatchDraw(canvas)
      return
    }
    if (needsUpdatePositions) {
      updatePositions()
      needsUpdatePositions = false
    }
    super.dispatchDraw(canvas)
    canvas?.run {
      // Groups draw above every child, inside save and restore, so canvas changes made by
      // group.draw are undone afterwards.
      withSave {
        for (group in groups) {
          group.draw(this)
        }
      }
    }
  }

  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    ev?.run {
      // Only a down event inside a group's rect is taken: the click listener runs, the group may
      // hide, and returning true keeps the gesture from the children.
      if (actionMasked == MotionEvent.ACTION_DOWN) {
        val x = this.x.toInt()
        val y = this.y.toInt()
        for (group in groups) {
          if (group.rect.contains(x, y)) {
            group.tooltipOnClickListener?.onClick(group)
            if (group.tooltipOnClickDismiss) {
              group.hide()
            }
            return true
          }
        }
      }
    }
    return super.onTouchEvent(ev)
  }

  /**
   * Any repaint request also marks positions stale, so the next draw recomputes them.
   */
  override fun invalidate() {
    super.invalidate()
    needsUpdatePositions = true
  }

  /**
   * Layout and size changes can move targets, so positions are recomputed on the next draw.
   */
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    needsUpdatePositions = true
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    needsUpdatePositions = true
  }

  /**
   * The tooltip frame is the parent of every tooltip view and the receiver of outside taps.
   */
  fun getGuideFrame(): ViewGroup {
    return frameLayout
  }
}
