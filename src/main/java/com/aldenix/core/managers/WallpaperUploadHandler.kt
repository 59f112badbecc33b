/*
 * Applies an uploaded main wallpaper to a channel. It sets backgroundImage and a palette
 * background color built from the image's extracted palette, and clears the dark text color.
 * saveToChannel changes a StreamBase in place, while saveToMap puts the same values under matching
 * keys.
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

public class WallpaperUploadHandler(id: String,
                                    channelType: ChannelType,
                                    upload: UploadSupportBase.Upload)
    : SHChannelManager.UploadHandler(id, channelType, upload) {
    override fun saveToChannel(streamBase: StreamBase) {
        streamBase.backgroundImage = uploadedUrl
        streamBase.optimizeLinks()
        streamBase.palette = StreamPalette.wrap(streamBase.palette)
        // Unlike BackgroundUploadHandler, this color comes from the upload's own palette rather
        // than from a background type.
        streamBase.palette!!.background = StreamPaletteColor.fromPalette(uploadedResult?.palette)
        streamBase.palette!!.textColorDark = null
        super.saveToChannel(streamBase)
    }

    override fun saveToMap(map: HashMap<String, Any?>): HashMap<String, Any?> {
        map.put("backgroundImage", uploadedUrl)
        map.put("palette/background", StreamPaletteColor.fromPalette(uploadedResult?.palette))
        map.put("palette/textColorDark", null)
        return super.saveToMap(map)
    }

    /**
     * For id "abc" this is "abc_wallpaper", distinct from the header wallpaper's
     * "abc_header_wallpaper".
     */
    override val taskId: String get() = "${id}_wallpaper"

    /**
     * Uses the same compression and size limits as the header wallpaper, with palette generation
     * on for the color used above.
     */
    override val loadOptions: FrescoHelper.LoadOptions
        get() = FrescoHelper.LoadOptions
                .compress(Bitmap.CompressFormat.JPEG, SHChannelManager.BACKGROUND_QUALITY)
                .resizeOption(BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, SHChannelManager.BACKGROUND_SIZE))
                .generatePalette(true)
}
