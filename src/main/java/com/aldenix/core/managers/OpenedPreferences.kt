/*
 * Returns the app-private SharedPreferences file named streamOpened, looked up again through the
 * application context on every call.
 */
package com.aldenix.core.managers

import android.content.Context
import android.content.SharedPreferences
import com.aldenix.core.app.AldenixBuddyApplication

/**
 * Get Preferences for Stream record
 */
internal object OpenedPreferences : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return AldenixBuddyApplication.getInstance().applicationContext
                .getSharedPreferences("streamOpened", Context.MODE_PRIVATE)
    }
}
