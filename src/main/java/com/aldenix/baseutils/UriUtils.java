package com.aldenix.baseutils;

import android.net.Uri;

import java.util.Locale;

public class UriUtils {

    /**
     * The extension of the Uri's last path segment, lower case and without the dot; null when it has none.
     */
    public static String getExtension(Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment == null) return null;
        int dot = segment.lastIndexOf('.');
        // A trailing dot, as in "photo.", counts as no extension; "archive.tar.gz" gives "gz".
        if (dot < 0 || dot == segment.length() - 1) return null;
        return segment.substring(dot + 1).toLowerCase(Locale.US);
    }
}
