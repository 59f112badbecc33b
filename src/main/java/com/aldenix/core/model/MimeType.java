package com.aldenix.core.model;

/**
 * Mime types the media picker tells apart; toString() gives the mime string.
 */
public enum MimeType {
    GIF("image/gif");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /**
     * Gives the mime string, so using GIF as a string yields "image/gif" rather than "GIF".
     */
    @Override
    public String toString() {
        return mimeTypeName;
    }
}
