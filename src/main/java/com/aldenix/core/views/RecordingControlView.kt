/*
 * Provides a record button, a cancel button, an elapsed-time chronometer and a pulsing microphone
 * icon whose look is driven by the state property. Clicks on the two buttons and each chronometer
 * tick go to a weakly held ControlListener, which decides when to change state; a click on its own
 * never changes state. Setting STARTED records a start time and starts the chronometer and the
 * pulse. Setting STOPPED stores the elapsed milliseconds in lastDuration and stops both. Timing
 * and tick work run only on a real change of state, while the button label is set on every
 * assignment.
 */
package com.aldenix.core.views

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.aldenix.core.R
import java.lang.ref.WeakReference

class RecordingControlView : ConstraintLayout {

    enum class State {
        STARTED,
        STOPPED
    }

    interface ControlListener {

        fun onRecordToggle(control: RecordingControlView)

        fun onRecordCancel(control: RecordingControlView)

        fun onRecordTick(control: RecordingControlView)
    }

    private var counterTime: Chronometer? = null
    private var glowingMic: ImageView? = null
    private var startRecord: TextView? = null
    private var btCancel: ImageView? = null
    /**
     * Milliseconds on the elapsedRealtime clock, the same clock Chronometer uses for its base, so
     * lastDuration and the shown time agree.
     */
    private var startTime: Long = 0
    var lastDuration: Long = 0
        private set
    /**
     * Held only weakly, and setControlListener keeps no other reference, so a listener with no
     * other owner can be collected and events then go nowhere.
     */
    internal var wControlListener: WeakReference<ControlListener> = WeakReference(null)

    private var _primaryColor: Int = Color.WHITE
    private var _primaryColorRes: Int = Color.WHITE
    /**
     * The getter returns the colour field, which is the one the views are tinted with;
     * the setter writes the same value to both.
     */
    var primaryColor: Int
        get() = _primaryColor
        set(value) {
            _primaryColorRes = value
            _primaryColor = value
            btCancel?.setColorFilter(_primaryColor)
            counterTime?.setTextColor(_primaryColor)
        }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    fun setControlListener(controlListener: ControlListener) {
        wControlListener = WeakReference(controlListener)
    }

    /**
     * Called from every constructor; the child views are looked up first because the state
     * assignment and the colour attribute both touch them.
     */
    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        View.inflate(context, R.layout.recording_view_layout, this)
        val wSelf = WeakReference(this)
        glowingMic = findViewById(R.id.glowing_mic)
        counterTime = findViewById(R.id.counter_tv)
        startRecord = findViewById(R.id.start_record)
        btCancel = findViewById(R.id.btcancel)

        // mState is already STOPPED because property initializers run before the constructor body,
        // so this only sets the label to the start string and skips the timing work.
        state = mState

        startRecord?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val control = wSelf.get()
                if (control != null) {
                    val listener = control.wControlListener.get()
                    listener?.onRecordToggle(control)
                }
            }
        })

        btCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val control = wSelf.get()
                if (control != null) {
                    val listener = control.wControlListener.get()
                    listener?.onRecordCancel(control)
                }
            }
        })

        // Load attributes
        val attributes = context.obtainStyledAttributes(
                attrs, R.styleable.RecordingControlView, defStyle, 0)


        // Index 0 of the styleable array is read both as a colour and as a resource id; if the
        // attribute is absent, the white defaults stay.
        try {
            _primaryColor = attributes.getColor(
                    0, _primaryColor)
            _primaryColorRes = attributes.getResourceId(
                    0, _primaryColorRes)
            btCancel?.setColorFilter(_primaryColor)
            counterTime?.setTextColor(_primaryColor)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // A TypedArray must be recycled after use, and finally does this even when reading
            // throws.
            attributes.recycle()
        }
    }

    /**
     * Resets the stored start time and the chronometer base to now, so the display restarts at
     * zero and the next STOPPED measures lastDuration from this call.
     */
    fun resetTimer() {

        startTime = SystemClock.elapsedRealtime()

        counterTime?.base = startTime
    }

    private var mState: State = State.STOPPED

    var state: State
        get() = mState
        set(state) {
            // The tick callback holds the view only weakly, like the click handlers.
            val wSelf = WeakReference(this)
            when (state) {
                State.STARTED -> {
                    startRecord?.text = context.getString(R.string.stop)
                    // This check stops a repeated STARTED from restarting the clock; only the
                    // label is refreshed.
                    if (mState != state) {
                        startTime = SystemClock.elapsedRealtime()
                        counterTime?.base = startTime
                        counterTime?.start()
                        counterTime?.setOnChronometerTickListener(object : Chronometer.OnChronometerTickListener {
                            override fun onChronometerTick(chronometer: Chronometer) {
                                val control = wSelf.get()
                                if (control != null) {
                                    val listener = control.wControlListener.get()
                                    listener?.onRecordTick(control)
                                }
                            }
                        })
                        startAnimation()
                    }
                }

                State.STOPPED -> {
                    startRecord?.text = context.getString(R.string.start)
                    if (mState != state) {
                        // E.g. started at elapsedRealtime 10000 and stopped at 73500 gives
                        // lastDuration 63500 ms; if resetTimer ran in between, its time is the
                        // start instead.
                        lastDuration = SystemClock.elapsedRealtime() - startTime
                        counterTime?.stop()
                        // Removing the tick listener ends onRecordTick calls while stopped.
                        counterTime?.setOnChronometerTickListener(null)
                        stopAnimation()
                    }
                }
            }
            // Written last so that both branches compare the new state with the old one.
            mState = state
        }

    private fun stopAnimation() {
        glowingMic?.clearAnimation()
        // Restores full opacity once the pulse is cleared.
        glowingMic?.alpha = 1f
    }

    private fun startAnimation() {
        // Loads a new animation from the alpha_pulse resource each time recording starts.
        glowingMic?.startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.alpha_pulse))
    }


}
