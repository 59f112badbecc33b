/*
 * Shares chat content through Android share intents built with OmegaIntentBuilder, and copies text
 * to the clipboard, from a stateless singleton. Plain text and links start the share activity at
 * once and return an already completed Completable. Media is wrapped in a Completable whose work
 * runs only when subscribed: the file URL is downloaded first, and the download callback then
 * starts the chooser and completes or fails the stream. Message sharing picks its path from the
 * message's numType, and unknown types give an error Completable.
 */
package com.aldenix.core.managers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.omega_r.libs.omegaintentbuilder.OmegaIntentBuilder
import com.omega_r.libs.omegaintentbuilder.downloader.DownloadCallback
import com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler
import com.aldenix.core.R
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import io.reactivex.Completable

object SHShareManager {

    /**
     * Copies [text] to the clipboard and shows [message], or a default text, as a toast.
     */
    fun copy(context: Context, text: String?, message: String?) {
        // A null text leaves the clipboard untouched and shows no toast.
        if (text == null)
            return

        // If the clipboard service is unavailable the cast gives null and the let block is
        // skipped, so nothing is copied or shown.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.let {
            it.primaryClip = ClipData.newPlainText("Copied Text", text)
            val display = message ?: context.getString(R.string.text_copied)
            Toast.makeText(context, display, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun getInstance(): SHShareManager {
        return SHShareManager
    }

    fun share(context: Context, text: String) {
        OmegaIntentBuilder.from(context)
            .share()
            .text(text)
            .startActivity()
    }

    fun share(context: Context, data: MediaUtils.MediaData): Completable {
        val shareBuilder = OmegaIntentBuilder.from(context)
            .share()
        // Links are shared as their URI string without downloading; any other media is fetched
        // before the chooser opens.
        if (data.isLink()) {
            shareBuilder.text(data.uri.toString())
                .startActivity()
            return Completable.complete()
        } else
            return Completable.create { em ->
                shareBuilder.filesUrls(data.uri.toString())
                    .download(object : DownloadCallback {
                        override fun onDownloaded(success: Boolean, contextIntentHandler: ContextIntentHandler) {
                            if (success) {
                                contextIntentHandler.startActivity()
                                em.onComplete()
                            } else
                                em.onError(Error(data.uri.toString()))
                        }
                    })
            }
    }

    fun share(context: Context, message: Message, caption: String?): Completable {
        val shareBuilder = OmegaIntentBuilder.from(context)
            .share()
        when (message.numType) {
            PacketBase.TYPE_AUDIO, PacketBase.TYPE_PHOTO, PacketBase.TYPE_VIDEO -> {
                // Media messages: the file is downloaded first, then shared
                return Completable.create { em ->
                    val mimeType = try {
                        val uri = Uri.parse(message.content)
                        val data = MediaUtils.mediaData(uri)
                        // If the content is not a parsable URI or mediaData yields null, the
                        // exception is caught and the MIME type falls back to one derived from
                        // message.type.
                        data!!.mimeType
                    } catch (e: Exception) {
                        MediaUtils.mimeType(message.type)
                    }
                    // The caption argument wins over the message's own caption; blank strings
                    // count as absent, so if both are blank no text is attached.
                    caption?.takeIf { it.isNotBlank() }?.let { shareBuilder.text(it) }
                        ?:message.caption?.takeIf { it.isNotBlank() }?.let { shareBuilder.text(it) }

                    shareBuilder.mimeType(mimeType)
                        .filesUrls(message.content)
                        .download(object : DownloadCallback {
                            override fun onDownloaded(success: Boolean, contextIntentHandler: ContextIntentHandler) {
                                if (success) {
                                    contextIntentHandler.startActivity()
                                    em.onComplete()
                                } else
                                    em.onError(Error(message.url))
                            }
                        })
                }
            }
            PacketBase.TYPE_LINK_PREVIEW -> {
                var shareText = caption?.takeIf { it.isNotBlank() } 
                    ?: message.caption?.takeIf { it.isNotBlank() }
                        ?: message.titleUrl?.takeIf { it.isNotBlank() }

                shareText = shareText?.let { "$it " } ?: ""
                shareText += message.url ?: ""


                shareBuilder.text(shareText)
                    .startActivity()
                return Completable.complete()
            }

            PacketBase.TYPE_TEXT -> {
                shareBuilder.text(message.content)
                    .startActivity()
                return Completable.complete()
            }
            else -> return Completable.error(Error())
        }
    }
}
