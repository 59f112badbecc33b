package com.aldenix.core.Manager;

import android.net.Uri;

import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.helper.FileUtils;

import java.io.File;

/**
 * Holds the camera capture target between startActivityForResult and onActivityResult.
 */
public class MediaManager {

    /**
     * A static holder, so its fields are lost if the process dies while the camera app is open.
     */
    private static final MediaManager instance = new MediaManager();

    private File currentImageFile;
    private Uri currentImageUri;
    private String mediaType;
    private String caption;

    public static MediaManager getInstance() {
        return instance;
    }

    /**
     * A new temporary file for a "photo" or "video" capture; null when it cannot be created.
     */
    public static File getMediaFile(String type) {
        // Any type other than "video", null included, creates an image file.
        try {
            AldenixBuddyApplication context = AldenixBuddyApplication.getInstance();
            return "video".equals(type) ? FileUtils.createTempVideoFile(context) : FileUtils.createTempImageFile(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public File getCurrentImageFile() {
        return currentImageFile;
    }

    /**
     * Also sets the current Uri, which onActivityResult hands on.
     */
    public void setCurrentImageFile(File currentImageFile) {
        this.currentImageFile = currentImageFile;
        this.currentImageUri = currentImageFile == null ? null : Uri.fromFile(currentImageFile);
    }

    public Uri getCurrentImageUri() {
        return currentImageUri;
    }

    public void setCurrentImageUri(Uri currentImageUri) {
        // Leaves the file untouched, so afterwards the file and the Uri need not match.
        this.currentImageUri = currentImageUri;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
