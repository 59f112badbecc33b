/*
 * Applies an uploaded background image to a channel, either directly onto a StreamBase or into an
 * update map whose keys mirror the object's fields. In both paths the background type is derived
 * from uploadedUrl. DEFAULT and BLACK types get a black palette background, and every other type
 * gets none. The dark text color is cleared in both paths, and the base handler finishes each
 * call.
 */
package com.aldenix.core.managers

import android.graphics.Color
import android.net.Uri
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.model.base.StreamPaletteColor
import com.aldenix.core.model.base.UploadSupportBase

public class BackgroundUploadHandler(upload: UploadSupportBase.Upload, id: String, channelType: ChannelType)
    : SHChannelManager.UploadHandler(id, channelType, upload) {
    override fun saveToChannel(streamBase: StreamBase) {
        streamBase.backgroundImage = upload.uri.toString()
        streamBase.optimizeLinks()
        streamBase.palette = StreamPalette.wrap(streamBase.palette)
        // The palette is wrapped first because the lines below assert it is non-null. The image
        // field above is taken from upload.uri, while the type here comes from uploadedUrl.
        val backgroundType = StreamPalette.getBackgroundType(uploadedUrl)
        streamBase.palette!!.backgroundType = backgroundType
        streamBase.palette!!.background = when (backgroundType) {
            StreamPalette.BackgroundType.DEFAULT, StreamPalette.BackgroundType.BLACK -> StreamPaletteColor.fromRGB(Color.BLACK)
            else -> null
        }
        streamBase.palette!!.textColorDark = null
        super.saveToChannel(streamBase)
    }

    override fun saveToMap(map: HashMap<String, Any?>): HashMap<String, Any?> {
        map.put("backgroundImage", uploadedUrl)
        val backgroundType = StreamPalette.getBackgroundType(uploadedUrl)
        map.put("palette/background", when (backgroundType) {
            StreamPalette.BackgroundType.DEFAULT, StreamPalette.BackgroundType.BLACK -> StreamPaletteColor.fromRGB(Color.BLACK)
            else -> null
        })
        map.put("palette/textColorDark", null)
        return super.saveToMap(map)
    }

    /**
     * Conversion is left entirely to StreamPalette.resolveBackground.
     */
    override fun uriToString(uri: Uri): String? {
        return StreamPalette.resolveBackground(uri)
    }

    override val loadOptions: FrescoHelper.LoadOptions?
        get() = null

    override val isPassthrough: Boolean
        get() = true
}
