/*
 * Chooses the notification title for an upload task from the upload key and the channel type.
 */
package com.aldenix.core.managers

import android.content.Context
import com.aldenix.core.R
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.base.UploadSupportBase
import com.aldenix.core.service.RxTaskService

public class UploadingTitleTask(private val upload: UploadSupportBase.Upload, private val channelType: ChannelType)
    : RxTaskService.RxTask() {
    override fun getContentTitle(context: Context): String {
        // Each known key maps to a string for each channel type, so "UPLOAD_GROUP_WALLPAPER" on a
        // FEED channel gives uploading_feed_wallpaper. Any other key yields the generic uploading
        // string, whatever the channel type.
        return when (upload.key) {
            "UPLOAD_GROUP_IMAGE" -> when (channelType) {
                ChannelType.GROUP -> context.getString(R.string.uploading_group_image)
                ChannelType.FEED -> context.getString(R.string.uploading_feed_image)
                ChannelType.FORUM -> context.getString(R.string.uploading_forum_image)
            }
            "UPLOAD_GROUP_WALLPAPER" -> when (channelType) {
                ChannelType.GROUP -> context.getString(R.string.uploading_group_wallpaper)
                ChannelType.FEED -> context.getString(R.string.uploading_feed_wallpaper)
                ChannelType.FORUM -> context.getString(R.string.uploading_forum_wallpaper)
            }
            "UPLOAD_GROUP_HEADER_WALLPAPER" -> when (channelType) {
                ChannelType.GROUP -> context.getString(R.string.uploading_group_header_wallpaper)
                ChannelType.FEED -> context.getString(R.string.uploading_feed_header_wallpaper)
                ChannelType.FORUM -> context.getString(R.string.uploading_forum_header_wallpaper)
            }
            else -> context.getString(R.string.uploading)
        }
    }
}
