// Stand-in for the Embrace SDK (io.embrace:embrace-android-sdk, not on Maven Central): telemetry goes to the log.
package io.embrace.android.embracesdk;

import android.content.Context;
import android.util.Log;

/**
 * getInstance always returns one shared instance; each method only writes one log line and keeps
 * no state.
 */
public final class Embrace {
    private static final String TAG = "Embrace";
    private static final Embrace INSTANCE = new Embrace();

    public static Embrace getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Log.i(TAG, "session start: " + context.getPackageName());
    }

    public void endAppStartup() {
        Log.i(TAG, "app startup ended");
    }

    public void logBreadcrumb(String message) {
        Log.i(TAG, "breadcrumb: " + message);
    }

    public void addSessionProperty(String key, String value, boolean permanent) {
        Log.i(TAG, "property " + key + "=" + value + (permanent ? " (permanent)" : ""));
    }

    public void setUserIdentifier(String userId) {
        Log.i(TAG, "user: " + userId);
    }

    public void clearUserIdentifier() {
        Log.i(TAG, "user cleared");
    }

    public void logError(Throwable error) {
        Log.e(TAG, "error", error);
    }
}
