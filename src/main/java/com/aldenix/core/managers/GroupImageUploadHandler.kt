/*
 * Stores an uploaded group image on a channel by setting groupImage and the thumb64 preview,
 * either on a StreamBase or in an update map, before deferring to the base handler. Its load
 * options request a JPEG-compressed, size-capped image with a thumbnail.
 */
package com.aldenix.core.managers

import android.graphics.Bitmap
import com.aldenix.core.helper.BitmapHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.base.UploadSupportBase

public class GroupImageUploadHandler(id: String,
                                     channelType: ChannelType,
                                     upload: UploadSupportBase.Upload)
    : SHChannelManager.UploadHandler(id, channelType, upload) {
    override fun saveToChannel(streamBase: StreamBase) {
        streamBase.groupImage = uploadedUrl
        streamBase.optimizeLinks()
        // A null uploadedResult sets thumb64 to null, replacing any earlier thumbnail.
        streamBase.thumb64 = uploadedResult?.thumb64
        super.saveToChannel(streamBase)
    }

    override fun saveToMap(map: HashMap<String, Any?>): HashMap<String, Any?> {
        map.put("groupImage", uploadedUrl)
        map.put("thumb64", uploadedResult?.thumb64)
        return super.saveToMap(map)
    }

    /**
     * For id "abc" this gives "abc_group", which keeps it apart from the wallpaper task ids.
     */
    override val taskId: String get() = "${id}_group"

    override val loadOptions: FrescoHelper.LoadOptions
        get() = FrescoHelper.LoadOptions
                .compress(Bitmap.CompressFormat.JPEG, SHChannelManager.UPLOAD_QUALITY)
                .resizeOption(BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, SHChannelManager.UPLOAD_SIZE))
                .generateThumb(true)
                .thumbSize(MediaUtils.THUMB64_SIZE)
}
