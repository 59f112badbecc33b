/*
 * Forwards each diagnostic call to both Firebase Crashlytics and Embrace. Each service call sits
 * in its own try/catch, so an Exception from one still lets the other receive the data and never
 * reaches the caller.
 */
package com.aldenix.core.helper

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.embrace.android.embracesdk.Embrace

object CrashHelper {

    @JvmStatic
    fun log(msg: String) {
        try {
            FirebaseCrashlytics.getInstance().log(msg)
        } catch (ex: Exception) {
            // The exception is only printed and swallowed, so the Embrace call below still runs.
            ex.printStackTrace()
        }

        try {
            Embrace.getInstance().logBreadcrumb(msg)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun setCustomKey(key: String, value: String) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        try {
            Embrace.getInstance().addSessionProperty(key, value, false)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun setUserId(uid: String) {
        try {
            FirebaseCrashlytics.getInstance().setUserId(uid)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        try {
            // A blank id (empty or only whitespace) clears Embrace's identifier, while Crashlytics
            // above receives the same blank string unchanged.
            if (uid.isBlank()) {
                Embrace.getInstance().clearUserIdentifier()
            } else {
                Embrace.getInstance().setUserIdentifier(uid)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun recordException(err: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(err)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        try {
            Embrace.getInstance().logError(err)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
