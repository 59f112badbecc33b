/*
 * Holds eight shared lookup filters, each registered under a name, and maps between those names
 * and the filter instances in both directions. prepareEffects gives every filter a loader that
 * reads effects/<name>.png from the app assets, so until it runs no filter has a loader attached.
 * FilterPipeline uses getEffectName and getEffectByName to save and restore its active effect as a
 * string.
 */
package com.aldenix.core.filters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.aldenix.gpuimage.filter.GPUImageFilter
import com.aldenix.gpuimage.filter.GPUImageLookupFilter
import com.aldenix.gpuimage.filter.GPUImageTwoInputFilter

object Effects {
    val effectChrome = GPUImageLookupFilter()
    val effectFade = GPUImageLookupFilter()
    val effectInstant = GPUImageLookupFilter()
    val effectMono = GPUImageLookupFilter()
    val effectNoir = GPUImageLookupFilter()
    val effectProcess = GPUImageLookupFilter()
    val effectTonal = GPUImageLookupFilter()
    val effectTransfer = GPUImageLookupFilter()

    private var nameToEffect = mapOf(
            "CIPhotoEffectChrome" to effectChrome,
            "CIPhotoEffectFade" to effectFade,
            "CIPhotoEffectInstant" to effectInstant,
            "CIPhotoEffectMono" to effectMono,
            "CIPhotoEffectNoir" to effectNoir,
            "CIPhotoEffectProcess" to effectProcess,
            "CIPhotoEffectTonal" to effectTonal,
            "CIPhotoEffectTransfer" to effectTransfer
    )

    fun getEffectByName(name: String): GPUImageFilter? = nameToEffect.get(name)

    fun getEffectName(effect: GPUImageFilter) : String? {
        // Matches by reference, so any filter outside this map returns null, including a plain
        // pass-through filter.
        return nameToEffect.entries.find { it.value === effect }?.key
    }

    @JvmStatic
    fun prepareEffects(context: Context) {
        nameToEffect.keys.forEach {
            // Each map key doubles as the asset file name, so renaming a key also changes which
            // PNG is read.
            nameToEffect.get(it)?.setBitmapLoader(loaderForEffect(context, it))
        }
    }

    /**
     * Any failure to open or decode yields null instead of an exception.
     */
    private fun loadEffect(context: Context, name: String) : Bitmap? {
        return try {
            BitmapFactory.decodeStream(context.assets.open("effects/$name.png"))
        }
        catch (e: Exception) {
            null
        }
    }

    private fun loaderForEffect(context: Context, name: String) : GPUImageTwoInputFilter.BitmapLoader? {
        return try {
            object: GPUImageTwoInputFilter.BitmapLoader {
                var bitmap: Bitmap? = null

                // Decodes the lookup bitmap once and keeps it for later calls.
                @Synchronized
                override fun loadBitmap(): Bitmap {
                    return bitmap ?: BitmapFactory.decodeStream(context.assets.open("effects/$name.png")).also {
                        bitmap = it
                    }
                }

                /**
                 * Releasing does nothing, so the cached bitmap stays available to the next
                 * loadBitmap call.
                 */
                @Synchronized
                override fun releaseBitmap(bitmap: Bitmap?) { }
            }
        }
        catch (e: Exception) { null }
    }
}
