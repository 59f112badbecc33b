/*
 * Wraps one media row in immutable fields and derives its content Uri from the mime type, picking
 * the video, images or generic files collection. Equality and hashing go by the row id alone.
 */
package com.aldenix.core.model;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One MediaStore row of the media picker; duration is in milliseconds (0 for images).
 */
public class Item {
    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    public final long duration;

    public Item(long id, String mimeType, long size, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        Uri contentUri;
        // isVideo reads this.mimeType, so the assignment above must come first. Example: id 42
        // with "image/png" gives the images collection Uri ending in /42, while a null or
        // "audio/mpeg" type falls to the files collection.
        if (isVideo()) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType != null && mimeType.startsWith("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        this.uri = ContentUris.withAppendedId(contentUri, id);
        this.size = size;
        this.duration = duration;
    }

    /**
     * Reads the row the cursor stands on; the cursor must hold the columns ContentUtils.loadMedia
     * asks for.
     */
    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION)));
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isGif() {
        // Only the exact string "image/gif" counts here, whereas the image check in the
        // constructor accepts any "image" prefix.
        return MimeType.GIF.toString().equals(mimeType);
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Item && id == ((Item) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
