/*
 * Base for crop shapes: each supplies a Path and an aspect ratio that may be null.
 */
package com.aldenix.core.kropper.shapes

import android.graphics.Path

abstract class Shape {
    abstract fun path(): Path

    abstract fun aspectRatio(): Float?
}
