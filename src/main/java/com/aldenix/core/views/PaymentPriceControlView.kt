/*
 * Shows a seek bar that picks a whole-unit price from zero to 45, with bound labels built from the
 * default locale's currency symbol. init inflates the layout, fills the labels, sets the bar's
 * range and installs a change callback. As the bar moves, the progress becomes a BigDecimal price
 * for the ControlListener registered through setControlListener, and the start label is rewritten
 * to that price. The callback reaches the view and the listener only through weak references, and
 * it does nothing until a listener is set.
 */
package com.aldenix.core.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.aldenix.core.R
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class PaymentPriceControlView : ConstraintLayout {

    private var seekBar: SeekBar? = null
    internal var startPrice: TextView? = null
    private var endPrice: TextView? = null
    private val PRECISION: Int = 10000
    /**
     * The pattern "#.##" prints at most two decimals and no trailing zeros, so an Int progress of
     * 12 formats as "12".
     */
    var formatter: NumberFormat = DecimalFormat("#.##")
    val maxPrice: BigDecimal = BigDecimal("45.00")
    val minPrice: BigDecimal = BigDecimal.ZERO
    var defaultLocale: Locale = Locale.getDefault()
    /**
     * Currency.getInstance(Locale) works from the locale's country, so it throws
     * IllegalArgumentException when the default locale has no supported country.
     */
    var currency: Currency = Currency.getInstance(defaultLocale)
    /**
     * The seek callback reads only this field; setControlListener replaces it together with the
     * strong field below.
     */
    internal var controlListenerWeakReference: WeakReference<ControlListener> = WeakReference(null)
    private var controlListener: ControlListener? = null

    private var mDuration: Long = 0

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


    interface ControlListener {
        fun onSeek(control: PaymentPriceControlView, price: BigDecimal)
    }

    /**
     * Calling again replaces the previous listener in both fields.
     */
    fun setControlListener(controlListener: ControlListener) {
        this.controlListener = controlListener
        controlListenerWeakReference = WeakReference(controlListener)
    }


    /**
     * Called from each constructor after super; the bound labels are built from the currency
     * symbol directly, before the formatter is given the currency.
     */
    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

        inflate(this.context, R.layout.payment_control, this)
        seekBar = findViewById(R.id.seek_bar)
        startPrice = findViewById(R.id.tv_start)
        endPrice = findViewById(R.id.tv_end)

        startPrice?.text = minPriceLabel()
        endPrice?.text = maxPriceLabel()

        // intValueExact accepts 45.00 because its fraction is zero, giving max 45; progress then
        // runs 0..45 in whole units with no cents.
        seekBar?.max = maxPrice.intValueExact()


        formatter.setCurrency(currency)
        // Captured weakly so the callback, which the seek bar holds, does not keep this view
        // strongly reachable.
        val wSelf = WeakReference(this)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Log.i("devTag","progress start  "+progress)


                val self = wSelf.get()
                if (self != null) {
                    Log.i("devTag","go 1  "+progress)


                    // The view also keeps a strong reference to the listener, so seek events keep
                    // arriving while the view is alive.
                    val listener = self.controlListenerWeakReference.get()
                        listener?.let {
                            Log.i("devTag", "progress  " + self.formatter.format(progress))

                            // Progress maps one-to-one to price: progress 12 gives BigDecimal 12
                            // with scale 0, not 12.00.
                            val price = BigDecimal.valueOf(progress.toLong())

                            listener.onSeek(self, price )
                            // The start label shows the current price, e.g. "12" followed by the
                            // currency symbol, replacing the min price text set in init.
                            self.startPrice?.let {
                                it.text = self.formatter.format(progress) + self.currency.symbol
                            }
                        }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                val self = wSelf.get()
                if (self != null) {
                    val listener = self.controlListenerWeakReference.get()
                    if (listener != null) {
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val self = wSelf.get()
                if (self != null) {
                    val listener = self.controlListenerWeakReference.get()
                    if (listener != null) {
                    }
                }
            }
        })
    }

    /**
     * BigDecimal.ZERO prints as "0", so this yields "0" plus the symbol, while maxPriceLabel
     * yields "45.00" plus the symbol because toString keeps scale 2.
     */
    fun minPriceLabel(): String {
        return minPrice.toString() + currency.symbol
    }

    fun maxPriceLabel(): String {
        return maxPrice.toString() + currency.symbol
    }



}
