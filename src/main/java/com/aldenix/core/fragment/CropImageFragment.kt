/*
 * Shows a crop screen whose arguments (crop mode, request, uri, temp flag, extra args) are read
 * and handed to a presenter in onCreateView. The fragment implements the presenter's view
 * contract: setCropMode picks the KropperView shape, controls and grid, and setupBitmap loads the
 * image. The toolbar buttons rotate the image, go back, or send the current crop rectangle and
 * angle to the presenter. bindWidget runs before setup so that the lateinit kropperView is already
 * assigned if setup calls back into setCropMode or setupBitmap.
 */
package com.aldenix.core.fragment

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.aldenix.core.R
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.kropper.KropperView
import com.aldenix.core.kropper.shapes.Circle
import com.aldenix.core.kropper.shapes.Rectangle
import com.aldenix.core.mvp.presenter.CropImageFragmentPresenter
import com.aldenix.core.mvp.view.contract.CropImageFragmentView
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.ActionToCropImage
import com.aldenix.core.ui.navigation.actions.utils.CropMode

import java.lang.ref.WeakReference

class CropImageFragment : BaseFragment(), CropImageFragmentView {
    /**
     * Nullable because onDestroyView clears it; the Done listener's presenter?. call then does
     * nothing.
     */
    private var presenter: CropImageFragmentPresenter? = null
    private lateinit var kropperView: KropperView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.crop_image_fragement_layout, container, false)
        presenter = CropImageFragmentPresenter(this)
        presenterBase = presenter

        bindWidget(view)
        // A missing crop mode in the arguments falls back to NO_CROP, which takes the
        // default-rectangle branch of setCropMode.
        presenter?.setup(
            ActionToCropImage.getCropMode(arguments) ?: CropMode.NO_CROP,
            ActionToCropImage.getRequest(arguments),
            ActionToCropImage.getUri(arguments),
            ActionToCropImage.getUriIsTemp(arguments),
            NavigationAction.getExtraArgs(arguments)
        )
        return view
    }

    fun bindWidget(rootView: View) {
        kropperView = rootView.findViewById(R.id.kropper_view)
        kropperView.visibility = View.VISIBLE

        // The listeners reach the fragment only through this weak reference, so a click after the
        // fragment has been collected is ignored.
        val weakReference = WeakReference(this)

        val btDone: TextView = rootView.findViewById(R.id.btDone)
        val btRotateLeft: ImageButton = rootView.findViewById(R.id.btRotateLeft)
        val btRotateRight: ImageButton = rootView.findViewById(R.id.btRotateRight)
        val btBack: ImageButton = rootView.findViewById(R.id.llBack)

        btDone.setOnClickListener {
            weakReference.get()?.let {
                // A fresh Rect is filled by getCropRect, and the Int angle is converted to Float
                // for cropBitmap.
                val rect = Rect()
                it.kropperView.getCropRect(rect)
                it.presenter?.cropBitmap(rect, it.kropperView.getAngle().toFloat())
            }
        }

        btRotateLeft.setOnClickListener {
            weakReference.get()?.let {
                it.kropperView.rotate(true)
            }
        }

        btRotateRight.setOnClickListener {
            weakReference.get()?.let {
                it.kropperView.rotate(false)
            }
        }

        btBack.setOnClickListener {
            weakReference.get()?.let {
                it.popBack()
            }
        }

        // Registers the toolbar for top-padding updates, matching handlesTopPaddingItself
        // returning true.
        addToAutoUpdatePaddingTop(rootView.findViewById(R.id.toolbar))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter = null
    }

    override fun handlesTopPaddingItself() = true

    override fun setCropMode(cropMode: CropMode) {
        var aspaectRatio = 1f
        context?.let {
            // Width over height in dp, e.g. 360 by 640 gives 0.5625, and SCREEN_4H then uses 2.25;
            // without a context the ratio stays 1.
            aspaectRatio = 1f * it.resources.configuration.screenWidthDp / it.resources.configuration.screenHeightDp
        }
        when (cropMode) {
            CropMode.CIRCULAR -> {
                kropperView.setShape(Circle())
                kropperView.setShowControls(false)
                kropperView.setShowGrid(false)
            }
            CropMode.SCREEN -> {
                kropperView.setShape(Rectangle(aspaectRatio))
                kropperView.setShowControls(true)
                kropperView.setShowGrid(true)
            }
            CropMode.SCREEN_4H -> {
                kropperView.setShape(Rectangle(aspaectRatio * 4))
                kropperView.setShowControls(true)
                kropperView.setShowGrid(true)
            }
            else -> {
                kropperView.setShape(Rectangle())
                kropperView.setShowControls(true)
                kropperView.setShowGrid(true)
            }
        }

    }

    override fun setupBitmap(bitmap: Bitmap) {
        kropperView.setBitmap(bitmap)
    }
}
