/*
 * Abstracts loading an image from a Uri into an ImageView: full loads take a resize width and
 * height, thumbnails take a size and a placeholder, each has a GIF variant, and supportAnimatedGif
 * reports whether animated GIFs are supported.
 */
package com.aldenix.core.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context ctx, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadThumbnail(Context ctx, int thumbSize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadGifImage(Context ctx, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadGifThumbnail(Context ctx, int thumbSize, Drawable placeholder, ImageView imageView, Uri uri);

    boolean supportAnimatedGif();
}
