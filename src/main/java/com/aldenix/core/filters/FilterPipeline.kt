/*
 * Chains ten adjusters, each owning its own GPUImage filter, and ends the chain with one
 * selectable effect filter. buildPipeline groups them in that order, and update re-applies the
 * adjuster values, then puts the current effect into the last slot of the most recently built
 * group. The toolbox builders turn adjusters and effects into ToolboxAdapter items whose
 * attachment is the adjuster or the filter itself. saveState and restoreState keep only dirty
 * adjusters, stored under their class simple names, plus the effect name looked up through
 * Effects. The effect filters are shared across all instances, while each instance owns its own
 * adjuster filters.
 */
package com.aldenix.core.filters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle

import com.aldenix.core.R
import com.aldenix.core.adapter.ToolboxAdapter
import com.aldenix.core.filters.adjusters.BlurAdjuster
import com.aldenix.core.filters.adjusters.BrightnessAdjuster
import com.aldenix.core.filters.adjusters.ContrastAdjuster
import com.aldenix.core.filters.adjusters.CropAdjuster
import com.aldenix.core.filters.adjusters.HueAdjuster
import com.aldenix.core.filters.adjusters.RotateAdjuster
import com.aldenix.core.filters.adjusters.SaturationAdjuster
import com.aldenix.core.filters.adjusters.SepiaAdjuster
import com.aldenix.core.filters.adjusters.TemperatureAdjuster
import com.aldenix.core.filters.adjusters.VignetteAdjuster
import com.aldenix.core.filters.renderer.OffscreenImageRenderer
import com.aldenix.gpuimage.GPUImageCreator
import com.aldenix.gpuimage.filter.GPUImageBrightnessFilter
import com.aldenix.gpuimage.filter.GPUImageContrastFilter
import com.aldenix.gpuimage.filter.GPUImageCropFilter
import com.aldenix.gpuimage.filter.GPUImageFilter
import com.aldenix.gpuimage.filter.GPUImageFilterGroup
import com.aldenix.gpuimage.filter.GPUImageGaussianBlurFilter
import com.aldenix.gpuimage.filter.GPUImageHueFilter
import com.aldenix.gpuimage.filter.GPUImageSaturationFilter
import com.aldenix.gpuimage.filter.GPUImageSepiaToneFilter
import com.aldenix.gpuimage.filter.GPUImageTransformFilter
import com.aldenix.gpuimage.filter.GPUImageVignetteFilter
import com.aldenix.gpuimage.filter.GPUImageWhiteBalanceFilter

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class FilterPipeline {
    /**
     * Set only by buildPipeline when set is true and edited in place by updatePipeline. While it
     * is null, update changes the adjusters only.
     */
    private var lastPipeline: GPUImageFilterGroup? = null

    /** Crop filter. **/
    private val cropFilter = GPUImageCropFilter()

    /** Hue filter. **/
    private val hueFilter = GPUImageHueFilter()

    /** Brightness filter. **/
    private val brightnessFilter = GPUImageBrightnessFilter()

    /** Contrast filter. **/
    private val contrastFilter = GPUImageContrastFilter()

    /** Rotation filter. **/
    private val rotateFilter = GPUImageTransformFilter()

    /** Saturation filter. **/
    private val saturationFilter = GPUImageSaturationFilter()

    /** Sepia filter. **/
    private val sepiaFilter = GPUImageSepiaToneFilter()

    /** Blur filter. **/
    private val blurFilter = GPUImageGaussianBlurFilter()

    /** Vignette filter. **/
    private val vignetteFilter = GPUImageVignetteFilter()

    /** Temperature filter. **/
    private val temperatureFilter = GPUImageWhiteBalanceFilter()

    /** Adjusters which are pipelined to each other. **/
    private val cropAdjuster = CropAdjuster(cropFilter)
    /**
     * Declaration order here does not decide processing order; the adjusterPipeline list built in
     * init does.
     */
    private val blurAdjuster = BlurAdjuster(blurFilter)
    private val rotateAdjuster = RotateAdjuster(rotateFilter)
    private val contrastAdjuster = ContrastAdjuster(contrastFilter)
    private val saturationAdjuster = SaturationAdjuster(saturationFilter)
    private val brightnessAdjuster = BrightnessAdjuster(brightnessFilter)
    private val hueAdjuster = HueAdjuster(hueFilter)
    private val sepiaAdjuster = SepiaAdjuster(sepiaFilter)
    private val vignetteAdjuster = VignetteAdjuster(vignetteFilter)
    private val temperatureAdjuster = TemperatureAdjuster(temperatureFilter)
    /**
     * Order of this list is the order the filters run in the group: crop first, temperature last,
     * then the effect.
     */
    private val adjusterPipeline: List<BaseAdjuster<out GPUImageFilter>>

    /** Active filter that is processed along with the adjusters. **/
    private var currentFilter: GPUImageFilter = fNone

    /**
     * fNone acts as the "no effect" marker: setCurrent falls back to it, and isDirty compares
     * against it.
     */
    companion object {
        // Filters shared by all pipelines; the effects come from the Effects singleton.
        private val fNone = GPUImageFilter()
        private val fChrome = Effects.effectChrome
        private val fFade = Effects.effectFade
        private val fInstant = Effects.effectInstant
        private val fMono = Effects.effectMono
        private val fNoir = Effects.effectNoir
        private val fProcess = Effects.effectProcess
        private val fTonal = Effects.effectTonal
        private val fTransfer = Effects.effectTransfer
    }

    init {
        // Setup the adjusters
        adjusterPipeline = listOf(
                cropAdjuster,
                blurAdjuster,
                rotateAdjuster,
                contrastAdjuster,
                saturationAdjuster,
                brightnessAdjuster,
                hueAdjuster,
                sepiaAdjuster,
                vignetteAdjuster,
                temperatureAdjuster
        )
    }

    /** Builds a pipeline of the adjuster filters followed by the current filter. **/
    @Synchronized fun buildPipeline(set: Boolean = true): GPUImageFilterGroup {
        // Ten adjuster filters plus the effect give eleven entries, so the effect always sits at
        // index 10, the slot that updatePipeline replaces.
        val filters = adjusterPipeline.map { it.filter } + listOf(currentFilter)
        val pipeline = GPUImageFilterGroup(filters)
        // A group built with set = false is not tracked, so later update calls never swap its
        // effect.
        if (set) lastPipeline = pipeline
        return pipeline
    }

    /** Replaces the last filter of the built pipeline with the current filter. **/
    @Synchronized private fun updatePipeline() {
        lastPipeline?.apply {
            // Relies on the effect being the group's last entry, as buildPipeline arranges.
            replace(this.size() - 1, currentFilter)
        }
    }

    /**
     * A null filter becomes fNone. The built pipeline keeps its old effect until update runs.
     */
    @Synchronized fun setCurrent(filter: GPUImageFilter?) { currentFilter = filter ?: fNone }

    @Synchronized fun getCurrent() = currentFilter

    /** Returns a list of items that can be used to edit the adjusters. **/
    fun buildEditToolboxes(context: Context): List<ToolboxAdapter.Item> {
        // Display order here differs from processing order. Each item copies the adjuster's dirty
        // flag at build time and keeps the adjuster as its attachment.
        return listOf(
                cropAdjuster, rotateAdjuster, brightnessAdjuster,
                contrastAdjuster, saturationAdjuster, hueAdjuster,
                temperatureAdjuster, blurAdjuster, sepiaAdjuster,
                vignetteAdjuster
        ).map {
            ToolboxAdapter.Item(it.getName(context), it.getIcon(context),
                    ToolboxAdapter.Item.Appearance.TOOL).apply {
                attachment = it
                dirty = it.dirty
            }
        }
    }

    /** Renders a preview of the bitmap for every effect on the offscreen renderer's executor. **/
    fun buildFilterToolboxes(context: Context, bitmap: Bitmap): Single<List<ToolboxAdapter.Item>> {
        val filters = listOf(
                context.getString(R.string.filter_none) to fNone,
                "Chrome" to fChrome,
                "Fade" to fFade,
                "Instant" to fInstant,
                "Mono" to fMono,
                "Noir" to fNoir,
                "Process" to fProcess,
                "Tonal" to fTonal,
                "Transfer" to fTransfer
        )
        // The work moves to the offscreen renderer's executor, where one GPUImageCreator is
        // started, given the bitmap, and reused for all nine previews. doFinally ends it on
        // success or error.
        return Single.just(bitmap)
                .observeOn(Schedulers.from(OffscreenImageRenderer.executor))
                .flatMap {
                    val creator = GPUImageCreator().apply {
                        begin()
                        setBitmap(bitmap)
                    }
                    // Previews render one after another, so the items keep the list order,
                    // starting with the "none" entry.
                    Observable.fromIterable(filters)
                            .map { pair ->
                                val (name, filter) = pair
                                creator.setFilter(filter)
                                ToolboxAdapter.Item(name,
                                        BitmapDrawable(context.resources,
                                                creator.render()),
                                        ToolboxAdapter.Item.Appearance.IMAGE).apply {
                                    attachment = filter
                                }
                            }.toList()
                            .doFinally { creator.end() }
                }
    }

    /** Gets a value indicating whether an effect is set or at least one adjuster is dirty. **/
    fun isDirty(): Boolean {
        // Any effect other than fNone counts as dirty, without checking the adjusters.
        var dirty = getCurrent() != fNone
        if (dirty) return true

        // ORs every adjuster's flag, so one dirty adjuster makes the whole pipeline dirty.
        adjusterPipeline.forEach { dirty = (dirty or it.dirty) }
        return dirty
    }

    /** Updates all adjusters and the last built pipeline. **/
    fun update() {
        // Each update calls adjust(value, false), which pushes the value again without changing
        // the dirty flag.
        adjusterPipeline.forEach { it.update() }
        updatePipeline()
    }

    /** Saves the state of this pipeline into a bundle. **/
    fun saveState(bundle: Bundle) {
        // Clean adjusters get no entry. Because the keys are class simple names, two adjusters of
        // the same class would overwrite each other.
        adjusterPipeline.filter { it.dirty }.forEach {
            val name = it.javaClass.simpleName
            val state = Bundle()
            it.saveState(state)
            bundle.putBundle(name, state)
        }
        // With no effect set, getEffectName returns null, so a null string is stored.
        bundle.putString("filter", Effects.getEffectName(currentFilter))
    }

    /** Restores the state of this pipeline from a bundle. **/
    fun restoreState(bundle: Bundle) {
        adjusterPipeline.forEach {
            // An adjuster with no saved bundle keeps its current state.
            val state = bundle.getBundle(it.javaClass.simpleName)
            state?.let { b -> it.restoreState(b) }
        }
        val filterName = bundle.getString("filter")
        // Both a missing name and an unknown name fall back to fNone.
        currentFilter = filterName?.let { Effects.getEffectByName(filterName) ?: fNone } ?: fNone
        // Applies the restored values and puts the restored effect into the last built pipeline,
        // if one exists.
        update()
    }
}
