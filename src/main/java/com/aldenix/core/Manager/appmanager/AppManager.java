package com.aldenix.core.Manager.appmanager;

import android.util.Log;

import com.aldenix.core.helper.CrashHelper;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

public class AppManager {

    private static final String TAG = AppManager.class.getSimpleName();

    /**
     * Errors that reach RxJava after their stream was disposed are recorded instead of crashing the app.
     */
    public static void initializeRx() {
        // Installing any handler replaces RxJava's default of passing these errors to the thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(e -> {
            // The wrapper only says delivery failed; the cause is what gets logged and recorded.
            Throwable error = e instanceof UndeliverableException ? e.getCause() : e;
            Log.w(TAG, "Undeliverable Rx error", error);
            CrashHelper.recordException(error);
        });
    }
}
