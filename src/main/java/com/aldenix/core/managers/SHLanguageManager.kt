/*
 * Switches the JVM default locale and the application's resources to English. This happens when
 * the device language is neither English nor among the locales the app's resources provide;
 * otherwise nothing changes.
 */
package com.aldenix.core.managers

import com.aldenix.core.app.AldenixBuddyApplication
import java.util.Locale

/**
 * The app speaks English wherever it has no translation for the device's language.
 */
object SHLanguageManager {

    @JvmStatic
    fun getInstance() = this

    fun setEnglishLanguageIfNeeded() {
        val app = AldenixBuddyApplication.getInstance()
        val language = Locale.getDefault().language
        // Only the language part is compared, so a device set to fr-CA counts as translated when
        // any French resources exist.
        val translated = app.assets.locales.any { it.isNotEmpty() && Locale.forLanguageTag(it).language == language }
        if (!translated && language != Locale.ENGLISH.language) {
            Locale.setDefault(Locale.ENGLISH)
            val config = android.content.res.Configuration(app.resources.configuration)
            config.setLocale(Locale.ENGLISH)
            @Suppress("DEPRECATION")
            app.resources.updateConfiguration(config, app.resources.displayMetrics)
        }
    }
}
