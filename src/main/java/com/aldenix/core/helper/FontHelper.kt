/*
 * Creates four shared typefaces once, on first access to this object: the sans-serif and
 * sans-serif-light families, each in normal and bold.
 */
package com.aldenix.core.helper

import android.graphics.Typeface

object FontHelper {

    @JvmStatic
    val normalTypeface: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    @JvmStatic
    val boldTypeface: Typeface = Typeface.create("sans-serif", Typeface.BOLD)

    @JvmStatic
    val normalLightTypeface: Typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
    @JvmStatic
    val boldLightTypeface: Typeface = Typeface.create("sans-serif-light", Typeface.BOLD)
}
