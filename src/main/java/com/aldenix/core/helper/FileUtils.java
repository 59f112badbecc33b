/*
 * Creates uniquely named media files, either as temporary captures in the cache directory or as
 * final files under the app's pictures, movies and music directories. It also copies files and
 * clears leftovers. Temporary names start with temp_, which is how cleanUpTempFiles tells them
 * apart from anything else in that directory.
 */
package com.aldenix.core.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TEMP_PREFIX = "temp_";

    /**
     * Temporary files live in the cache directory (external when mounted), which MediaUtils checks
     * before moving a capture to its final place.
     */
    private static File tempDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Falls back to a subfolder of internal storage when external storage is unavailable, and
     * creates the folder if it is missing.
     */
    private static File mediaDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) dir = new File(context.getFilesDir(), type);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private static File create(File dir, String prefix, String suffix) throws IOException {
        // createTempFile inserts random characters between prefix and suffix. Names such as
        // temp_IMG_<millis>_<random>.jpg therefore stay unique even within one millisecond.
        return File.createTempFile(prefix + System.currentTimeMillis() + "_", suffix, dir);
    }

    public static File createTempAudioFile(Context context) throws IOException {
        return create(tempDir(context), TEMP_PREFIX + "AUD_", ".m4a");
    }

    public static File createTempVideoFile(Context context) throws IOException {
        return create(tempDir(context), TEMP_PREFIX + "VID_", ".mp4");
    }

    public static File createTempImageFile(Context context) throws IOException {
        return create(tempDir(context), TEMP_PREFIX + "IMG_", ".jpg");
    }

    public static File createImageFile(Context context) throws IOException {
        return create(mediaDir(context, Environment.DIRECTORY_PICTURES), "IMG_", ".jpg");
    }

    public static File createVideoFile(Context context) throws IOException {
        return create(mediaDir(context, Environment.DIRECTORY_MOVIES), "VID_", ".mp4");
    }

    public static File createAudioFile(Context context) throws IOException {
        return create(mediaDir(context, Environment.DIRECTORY_MUSIC), "AUD_", ".m4a");
    }

    public static void copy(File src, File dst) throws IOException {
        // Streams in 8 KiB chunks and overwrites any existing destination; both streams close even
        // when a read or write fails.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Deletes the temporary files left by earlier runs.
     */
    public static void cleanUpTempFiles(Context context) {
        File[] files = tempDir(context).listFiles();
        if (files == null) return;
        for (File file : files) {
            // Removes every regular file with the temp prefix regardless of age, including one
            // still being written, so it belongs before any new capture starts.
            if (file.isFile() && file.getName().startsWith(TEMP_PREFIX)) {
                file.delete();
            }
        }
    }
}
