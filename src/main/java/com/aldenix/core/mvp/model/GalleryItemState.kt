/*
 * Carries the state of one gallery item (media, optional message, extra URI, playback info, an
 * optional media update and a filter pipeline) and moves it through an Android Parcel.
 * `writeToParcel` and the secondary constructor must handle the six fields in the same fixed
 * order, since a Parcel is read back in the order it was written. Message and playback info are
 * wrapped with Parceler inside a Bundle. The pipeline travels as the Bundle filled by its own
 * `saveState`.
 */
package com.aldenix.core.mvp.model

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.aldenix.core.filters.FilterPipeline
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport
import org.parceler.Parcels

/**
 * Only `mediaData` and `message` are fixed; the other fields can be replaced after construction
 * and are written with whatever value they hold at parcel time.
 */
data class GalleryItemState(val mediaData: MediaUtils.MediaData,
        val message: Message?,
        var extraUri: Uri?,
        var playingInfo: PlayerSupport.PlayingInfo?,
        var mediaUpdate: MediaUtils.MediaData? = null,
        var pipeline: FilterPipeline? = null): Parcelable {
    /**
     * Each reader consumes exactly one written value, in the same sequence as `writeToParcel`.
     */
    constructor(parcel: Parcel) :
            this(readMediaData(parcel),
                    readMessage(parcel),
                    readUri(parcel),
                    readPlayingInfo(parcel),
                    readMediaUpdate(parcel),
                    readPipeline(parcel))

    companion object CREATOR : Parcelable.Creator<GalleryItemState> {
        override fun createFromParcel(parcel: Parcel): GalleryItemState {
            return GalleryItemState(parcel)
        }

        override fun newArray(size: Int): Array<GalleryItemState?> {
            return arrayOfNulls(size)
        }

        private fun readMediaData(parcel: Parcel): MediaUtils.MediaData {
            return parcel.readParcelable(MediaUtils.MediaData::class.java.classLoader)
        }

        private fun readMessage(parcel: Parcel): Message? {
            val bundle = parcel.readBundle(Message::class.java.classLoader)
            // The key "message" must match the key used in `writeToParcel`. If that key is absent
            // from the Bundle, the result is null.
            return bundle?.getParcelable<Parcelable>("message")?.let {
                // This `return` exits `readMessage` itself, so the unwrapped value is its result.
                return Parcels.unwrap(it)
            }
        }

        private fun readUri(parcel: Parcel): Uri? {
            return parcel.readParcelable(Uri::class.java.classLoader)
        }

        private fun readPlayingInfo(parcel: Parcel): PlayerSupport.PlayingInfo? {
            val bundle = parcel.readBundle(PlayerSupport.PlayingInfo::class.java.classLoader)
            // The key "info" must match `writeToParcel`. A Bundle without it yields null playback
            // info.
            return bundle?.getParcelable<Parcelable>("info")?.let {
                return Parcels.unwrap(it)
            }
        }

        private fun readMediaUpdate(parcel: Parcel): MediaUtils.MediaData? {
            return parcel.readParcelable(MediaUtils.MediaData::class.java.classLoader)
        }

        private fun readPipeline(parcel: Parcel): FilterPipeline? {
            // `FilterPipeline.restoreState` rebuilds a new pipeline from the Bundle that
            // `saveState` filled.
            return parcel.readBundle(Bundle::class.java.classLoader)?.let {
                FilterPipeline().apply {
                    restoreState(it)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order: media data, message Bundle, extra URI, playback info Bundle, media update,
     * pipeline Bundle. Changing this order without changing the constructor breaks decoding.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(mediaData, flags)
        // The Bundle is written even when `message` is null, so the reader always finds a Bundle
        // at this position. It is simply left without the "message" key.
        Bundle().also {
            message?.let { msg ->
                it.putParcelable("message", Parcels.wrap(msg))
            }
        }.let {
            parcel.writeBundle(it)
        }
        parcel.writeParcelable(extraUri, flags)
        Bundle().also {
            playingInfo?.let { pi ->
                it.putParcelable("info", Parcels.wrap(pi))
            }
        }.let {
            parcel.writeBundle(it)
        }
        parcel.writeParcelable(mediaUpdate, flags)
        Bundle().also {
            // With no pipeline, an empty Bundle still takes this slot.
            pipeline?.saveState(it)
        }.let {
            parcel.writeBundle(it)
        }
    }
}
