/*
 * Runs a paged onboarding carousel: a ViewPager2 with a FragmentStateAdapter builds one
 * SlideFragment per entry of the shared slides array, while a row of dot indicators and the skip
 * and done buttons follow the current page. bindWidget wires the views, listeners and adapter
 * before the presenter is created and set up. Each page-scroll callback calls updatePage to
 * recolor the dots and set button visibility. Taps on a slide, the spacer or skip move forward one
 * page and never leave, while the done button on the last page navigates to the main screen with
 * an after-sign-up hint.
 */
package com.aldenix.core.fragment.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.aldenix.core.R
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.mvp.presenter.onbaording.OnBoardAppPresenter
import com.aldenix.core.mvp.view.contract.onbaording.OnBoardAppView
import com.aldenix.core.ui.navigation.actions.ActionFadeMain
import com.aldenix.core.ui.navigation.actions.ActionGoMain
import java.lang.ref.WeakReference

class OnboardingAppFragment : BaseFragment(), OnBoardAppView {
	
	private var presenter: OnBoardAppPresenter? = null
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val root = inflater.inflate(R.layout.onboarding_app, container, false)
		bindWidget(root)
		// The base class field holds the presenter, and the cast keeps a typed copy for calls
		// specific to onboarding.
		presenterBase = OnBoardAppPresenter(this)
		presenter = presenterBase as OnBoardAppPresenter
		presenter!!.setup()
		return root
	}
	
	private var pager: ViewPager2? = null
	private var skip: View? = null
	private var start: View? = null
	private var indicatorFrame: LinearLayout? = null
	
	/**
	 * Holds one dot per slide, so index i is the dot for page i and updatePage can match dots to
	 * currentItem by position.
	 */
	private val indicators: MutableList<ImageView> = ArrayList()
	private fun bindWidget(root: View) {
		val wSelf = WeakReference(this) // Listeners and the adapter must not keep the fragment alive
		
		pager = root.findViewById(R.id.pager)
		skip = root.findViewById(R.id.btSkip)
		start = root.findViewById(R.id.btDone)
		root.findViewById<TextView>(R.id.tvNext)?.let {
			it.typeface = FontHelper.boldTypeface
		}
		
		// Passing false means a tap here on the last page does nothing, because only the done
		// button may leave onboarding.
		root.findViewById<View?>(R.id.spacer)?.setOnClickListener { wSelf.get()?.nextPage(false) }
		
		indicatorFrame = root.findViewById(R.id.toolboxFrame)
		
		pager?.apply {
			adapter = object : FragmentStateAdapter(this@OnboardingAppFragment) {
				override fun getItemCount(): Int {
					return slides.size
				}
				
				override fun createFragment(position: Int): Fragment {
					return SlideFragment.create(wSelf.get(), position)
				}
			}
			setOnClickListener { wSelf.get()?.nextPage() }
			registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
				override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {
					wSelf.get()?.updatePage()
				}
			})
			addToAutoUpdateMarginTop(this)
		}
		
		skip?.setOnClickListener { nextPage(false) }
		
		start?.setOnClickListener { nextPage() }
		
		// Converts 5dp to pixels for both dot size and gap, so a density of 3.0 gives 15px.
		val size = (5f * requireContext().resources.displayMetrics.density).toInt()
		val padding = (5f * requireContext().resources.displayMetrics.density).toInt()
		
		// Builds the row as weighted Space, dot, gap, dot, and so on, ending with a last dot and a
		// second weighted Space. The two equal-weight spaces center the dots, so four slides give
		// nine children.
		indicatorFrame?.also {
			it.addView(Space(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				weight = 1f
			})
			
			slides.forEachIndexed { i, _ ->
				ImageView(context).also { iv ->
					iv.setImageResource(R.drawable.light_circle)
					indicators.add(iv)
					it.addView(iv, size, size)
				}
				if (i == slides.size - 1) {
					it.addView(Space(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
						weight = 1f
					})
				} else {
					it.addView(View(context), padding, padding)
				}
			}
		}
		
		// Sets the first dot and button states at once, because no scroll callback has fired yet.
		updatePage()
	}
	
	private fun updatePage() {
		pager?.apply {
			val color = ContextCompat.getColor(requireContext(), R.color.theme_gray)
			val white = ContextCompat.getColor(requireContext(), R.color.white)
			
			indicators.forEachIndexed { i, imageView ->
				if (i == currentItem) {
					imageView.setColorFilter(white)
				} else {
					imageView.setColorFilter(color)
				}
			}
			
			// Skip stays invisible in both branches, and done appears only on the last page; with
			// four slides that is currentItem 3.
			if (currentItem < slides.size - 1) {
				skip?.visibility = View.INVISIBLE
				start?.visibility = View.INVISIBLE
			} else {
				skip?.visibility = View.INVISIBLE
				start?.visibility = View.VISIBLE
			}
		}
	}
	
	/**
	 * Before the last page this scrolls forward one page. On the last page, getStated true
	 * navigates to main and false does nothing, so a tap at currentItem 3 of 4 is ignored unless
	 * it comes from the done button.
	 */
	fun nextPage(getStated: Boolean = true) {
		pager?.apply {
			if (currentItem < slides.size - 1) {
				setCurrentItem(currentItem + 1, true)
			} else if (getStated) {
				navigate(ActionFadeMain().hint(ActionGoMain.Hint.AFTER_SIGN_UP))
			}
		}
	}
	
	/**
	 * Drops the view references, since the fragment can outlive its view hierarchy.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		
		pager = null
		skip = null
		start = null
		indicatorFrame = null
	}
	
	override fun handlesTopPaddingItself(): Boolean = true
	
	class SlideFragment : Fragment() {
		/**
		 * A SlideFragment built any other way than create keeps this empty reference, so taps on
		 * it do nothing.
		 */
		private var wParent: WeakReference<OnboardingAppFragment?> = WeakReference(null)
		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
			val root = inflater.inflate(R.layout.onboarding_app_slide, container, false)
			// Without arguments the fragment shows the first slide.
			val pos = arguments?.getInt(KEY_POS) ?: 0
			val slide = slides[pos]
			
			val title = root.findViewById<TextView>(R.id.tvTitle)
			val subTitle = root.findViewById<TextView>(R.id.tvSubTitle)
			val image = root.findViewById<ImageView>(R.id.ivImage)
			
			title.text = getString(slide.title)
			title.typeface = FontHelper.boldTypeface
			subTitle.text = getText(slide.subtitle)
			image.setImageResource(slide.image)
			
			// Size is in dp, and 0 keeps the size from the layout; for example, 120 at density 2.0
			// becomes 240px for both sides.
			if (slide.size > 0) {
				val size = (slide.size * requireContext().resources.displayMetrics.density).toInt()
				image.layoutParams.width = size
				image.layoutParams.height = size
				image.requestLayout()
			}
			
			val dpi = requireContext().resources.displayMetrics.density
			image.setPadding(
					(slide.paddingLeft * dpi).toInt(),
					(slide.paddingTop * dpi).toInt(),
					(slide.paddingRight * dpi).toInt(),
					(slide.paddingBottom * dpi).toInt())
			
			root.setOnClickListener { wParent.get()?.nextPage(false) }
			
			return root
		}
		
		companion object {
			const val KEY_POS = "KEY_POS"
			/**
			 * The position goes into the arguments bundle so a recreated fragment can still read
			 * it, while the parent is kept only weakly.
			 */
			fun create(parent: OnboardingAppFragment?, n: Int): Fragment {
				val self = SlideFragment()
				parent?.also { self.wParent = WeakReference<OnboardingAppFragment?>(parent) }
				val args = Bundle()
				args.putInt(KEY_POS, n)
				self.arguments = args
				return self
			}
		}
	}
	
	companion object {
		data class Slide(
				@StringRes val title: Int,
				@StringRes val subtitle: Int,
				@DrawableRes val image: Int,
				val size: Int = 0,
				val paddingLeft: Float = 0f,
				val paddingTop: Float = 0f,
				val paddingRight: Float = 0f,
				val paddingBottom: Float = 0f) {
			/**
			 * Applies a single padding value to all four sides.
			 */
			constructor(
					@StringRes title: Int,
					@StringRes subtitle: Int,
					@DrawableRes image: Int, size: Int, padding: Float) : this(title, subtitle, image, size, padding, padding, padding, padding)
		}
		
		/**
		 * Array order sets page order and dot count, and these entries use the default size and
		 * zero padding.
		 */
		val slides = arrayOf(
				Slide(R.string.onboarding_app_slide_1_title,
						R.string.onboarding_app_slide_1_subtitle,
						R.drawable.welcome_screen_logo),
				Slide(R.string.onboarding_app_slide_2_title,
						R.string.onboarding_app_slide_2_subtitle,
						R.drawable.ic_feeds_illustration),
				Slide(R.string.onboarding_app_slide_3_title,
						R.string.onboarding_app_slide_3_subtitle,
						R.drawable.ic_illustration_forums),
				Slide(R.string.onboarding_app_slide_4_title,
						R.string.onboarding_app_slide_4_subtitle,
						R.drawable.ic_illustration_groups))
	}
}
