/*
 * Holds a set of pending media uploads keyed by string, for models that carry attachments. The map
 * is left out of Firebase and Gson serialization, and every read or change of it locks on this
 * object. Storing an upload under a key that already holds one with a different uri calls cleanup
 * on the old entry, which deletes its media when it was temporary. getUploads hands out a copy, so
 * callers iterate without the lock.
 */
package com.aldenix.core.model.base;

import android.net.Uri;

import com.google.firebase.database.Exclude;
import com.google.gson.annotations.Expose;
import com.aldenix.core.managers.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;
import org.parceler.ParcelProperty;

@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class UploadSupportBase {
    @Exclude
    @Expose(
            serialize = false,
            deserialize = false
    )
    protected HashMap<String, Upload> uploads = new HashMap();

    public UploadSupportBase() {
    }

    @Exclude
    public void putUpload(String key, Uri uri, boolean temp) {
        this.putUpload(Upload.create(key, uri, temp));
    }

    @Exclude
    public void putUpload(Upload upload) {
        synchronized (this) {
            // HashMap.put returns the entry previously stored under that key, or null when the key
            // is new; Objects.equals also treats two null uris as equal.
            Upload prev = this.uploads.put(upload.key, upload);
            // a replaced upload with a different uri releases its media
            if (prev != null && !Objects.equals(prev.uri, upload.uri)) {
                prev.cleanup();
            }

        }
    }

    @Exclude
    public boolean hasUpload(String key) {
        synchronized (this) {
            return this.uploads.containsKey(key);
        }
    }

    @Exclude
    public Upload takeUpload(String key) {
        synchronized (this) {
            // Gives null for an unknown key; removal does not call cleanup, so any temporary media
            // stays on disk for the caller to handle.
            return this.uploads.remove(key);
        }
    }

    @Exclude
    public List<Upload> getUploads() {
        synchronized (this) {
            // The copy is made under the lock so later puts or takes do not affect a caller's
            // iteration.
            return new ArrayList(this.uploads.values());
        }
    }

    @Exclude
    public void copyUploadsFrom(UploadSupportBase last) {
        // Iterates a snapshot of last, so last's lock is not held while putUpload locks this; both
        // objects then share the same Upload instances.
        Iterator iterator = last.getUploads().iterator();

        while (iterator.hasNext()) {
            Upload upload = (Upload) iterator.next();
            this.putUpload(upload);
        }

    }

    @Exclude
    public boolean willUpload() {
        // Checks through the locked snapshot; a placeholder from Upload.remove counts as an upload
        // too.
        return !this.getUploads().isEmpty();
    }

    @org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
    public static class Upload {
        @ParcelProperty("key")
        public final String key;
        @ParcelProperty("uri")
        public Uri uri;
        @ParcelProperty("temp")
        public boolean temp;

        @ParcelConstructor
        public Upload(String key, Uri uri, boolean temp) {
            this.key = key;
            this.uri = uri;
            this.temp = temp;
        }

        /**
         * Media is deleted only for a temporary upload with a uri; clearing both fields afterwards
         * makes a second cleanup do nothing.
         */
        public void cleanup() {
            if (this.uri != null && this.temp) {
                MediaUtils.getInstance().deleteMedia(this.uri);
            }

            this.uri = null;
            this.temp = false;
        }

        public static Upload create(String key, Uri uri, boolean temp) {
            return new Upload(key, uri, temp);
        }

        /**
         * Builds a placeholder with a null uri and temp false; stored through putUpload, it
         * replaces the earlier entry for that key and cleans it up when that entry had a uri.
         */
        public static Upload remove(String key) {
            return new Upload(key, (Uri) null, false);
        }
    }
}
