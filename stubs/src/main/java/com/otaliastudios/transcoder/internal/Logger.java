// Stand-in for the Transcoder's internal Logger: the level below which the stand-in's messages are dropped (3 = errors only).
package com.otaliastudios.transcoder.internal;

import android.util.Log;

public class Logger {
    private static int level;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void e(String message, Throwable error) {
        if (level <= 3) Log.e("Transcoder", message, error);
    }
}
