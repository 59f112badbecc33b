/*
 * Bundles a StreamBase with media items, their PlayingInfo entries keyed by string, resolved Uris,
 * a message id, a selected id, a position and a caption. Parceler parcels it as a bean. A static
 * map keyed by id holds message lists apart from any instance: one caller stores a list and a
 * later caller takes it, which removes it.
 */
package com.aldenix.core.model;

import android.net.Uri;

import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class Gallery {
    private String messageId;
    private String selectedId;
    /**
     * pos is public but also exposed through getPos and setPos, which the bean-mode wrapper uses.
     */
    public int pos;
    private StreamBase streamBase;
    private HashMap<String, PlayerSupport.PlayingInfo> playingInfos;
    private HashMap<String, Uri> resolvedLinks;
    private ArrayList<MediaUtils.MediaData> medias;
    private String mediaCaption;

    /**
     * Shared by every Gallery and not written by the Parcelable wrapper. Its contents last only as
     * long as the class stays loaded.
     */
    static HashMap<String,List<Message>> cachedMessages = new HashMap<>();

    public Gallery(){

    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setStreamBase(StreamBase streamBase) {
        this.streamBase = streamBase;
    }

    public StreamBase getStreamBase() {
        return streamBase;
    }

    public void setResolvedLinks(HashMap<String, Uri> resolvedLinks) {
        this.resolvedLinks = resolvedLinks;
    }

    public HashMap<String, Uri> getResolvedLinks() {
        return resolvedLinks;
    }

    public void setPlayingInfos(HashMap<String, PlayerSupport.PlayingInfo> playingInfos) {
        this.playingInfos = playingInfos;
    }

    public HashMap<String, PlayerSupport.PlayingInfo> getPlayingInfos() {
        return playingInfos;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setMedias(ArrayList<MediaUtils.MediaData> medias) {
        this.medias = medias;
    }

    public ArrayList<MediaUtils.MediaData> getMedias() {
        return medias;
    }

    public void setMediaCaption(String mediaCaption) {
        this.mediaCaption = mediaCaption;
    }

    public String getMediaCaption() {
        return mediaCaption;
    }

    /**
     * Storing again under the same id replaces the earlier list.
     */
    public static void storeMessagesToCache(String id, List<Message> messages){
        cachedMessages.put(id, messages);
    }

    /**
     * Hands the list over once and removes it. A second call with the same id, or an id never
     * stored, returns null.
     */
    @Nullable
    public static List<Message> takeMessagesFromCache(String id){
        return cachedMessages.remove(id);
    }

    /**
     * Drops every cached list at once.
     */
    public static void clearCache() {
        cachedMessages.clear();
    }
}
