/*
 * Stands in for the MediaStore provider in tests. install writes a blank 8×8 PNG to the cache
 * directory, registers one provider object under the MediaStore authority and grants storage read
 * permission. After that, every query lists that file count times and every open returns it
 * read-only.
 */
package com.aldenix.core.app;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** The device's media library (MediaStore): a number of photos, one PNG file, in one album; the app may read it. */
public class DeviceMedia extends ContentProvider {
    private final File png;
    private final int count;

    private DeviceMedia(File png, int count) {
        this.png = png;
        this.count = count;
    }

    public static void install(int count) throws IOException {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "library.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        DeviceMedia media = new DeviceMedia(png, count);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo gives the provider its context and authority and calls onCreate. The provider
        // is then registered with Robolectric's resolver directly.
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every column is filled whatever projection, selection or sort order is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{FileColumns._ID, FileColumns.MEDIA_TYPE, FileColumns.BUCKET_ID,
                FileColumns.BUCKET_DISPLAY_NAME, FileColumns.MIME_TYPE, FileColumns.SIZE, FileColumns.DURATION, FileColumns.DATA});
        // Ids run from 1 to count, so count 3 gives rows 1, 2 and 3, all in bucket 1 named Camera
        // with the same path and length. A count of 0 or less gives an empty cursor.
        for (int id = 1; id <= count; id++) {
            cursor.addRow(new Object[]{id, FileColumns.MEDIA_TYPE_IMAGE, 1, "Camera", "image/png", png.length(), 0, png.getPath()});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the same file for any uri and any mode, always read-only.
        return ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update store nothing: they return a null uri and zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
