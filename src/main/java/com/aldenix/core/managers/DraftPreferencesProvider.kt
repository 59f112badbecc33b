/*
 * Supplies the private streamDraft shared preferences from the application context as a plain
 * function value, fetched anew on each call.
 */
package com.aldenix.core.managers

import android.content.Context
import android.content.SharedPreferences
import com.aldenix.core.app.AldenixBuddyApplication

internal object DraftPreferencesProvider: () -> SharedPreferences {

    override fun invoke(): SharedPreferences =
        AldenixBuddyApplication
            .getInstance()
            .applicationContext
            .getSharedPreferences("streamDraft", Context.MODE_PRIVATE)
}
