/*
 * Applies an uploaded header wallpaper to a channel. The image URL goes to headerBackgroundImage,
 * the palette's header background color is built from the palette of the upload result, and the
 * dark header text color is reset. saveToChannel edits a StreamBase directly, while saveToMap
 * writes the same values under slash-separated palette keys.
 */
package com.aldenix.core.managers

import android.graphics.Bitmap
import com.aldenix.core.helper.BitmapHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.model.base.StreamPaletteColor
import com.aldenix.core.model.base.UploadSupportBase

public class HeaderWallpaperUploadHandler(id: String,
                                          channelType: ChannelType,
                                          upload: UploadSupportBase.Upload)
    : SHChannelManager.UploadHandler(id, channelType, upload) {
    override fun saveToChannel(streamBase: StreamBase) {
        streamBase.headerBackgroundImage = uploadedUrl
        streamBase.optimizeLinks()
        // wrap runs first because the lines below assert that palette is non-null.
        streamBase.palette = StreamPalette.wrap(streamBase.palette)
        streamBase.palette!!.headerBackground = StreamPaletteColor.fromPalette(uploadedResult?.palette)
        streamBase.palette!!.headerTextColorDark = null
        super.saveToChannel(streamBase)
    }

    override fun saveToMap(map: HashMap<String, Any?>): HashMap<String, Any?> {
        map.put("headerBackgroundImage", uploadedUrl)
        map.put("palette/headerBackground", StreamPaletteColor.fromPalette(uploadedResult?.palette))
        map.put("palette/headerTextColorDark", null)
        return super.saveToMap(map)
    }

    override val taskId: String get() = "${id}_header_wallpaper"

    /**
     * Palette generation is enabled here, and the header color above is derived from
     * uploadedResult?.palette.
     */
    override val loadOptions: FrescoHelper.LoadOptions
        get() = FrescoHelper.LoadOptions
                .compress(Bitmap.CompressFormat.JPEG, SHChannelManager.BACKGROUND_QUALITY)
                .resizeOption(BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, SHChannelManager.BACKGROUND_SIZE))
                .generatePalette(true)
}
