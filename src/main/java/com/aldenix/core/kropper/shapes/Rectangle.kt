/*
 * Rectangle shape whose unit square path, from -0.5 to 0.5 about the origin, is built once. It
 * returns the given aspect ratio, which the no-argument constructor leaves null.
 */
package com.aldenix.core.kropper.shapes

import android.graphics.Path

class Rectangle(private val aspectRatio: Float?) : Shape() {
    private val path =
        Path().apply {
            addRect(-0.5f, -0.5f, 0.5f, 0.5f, Path.Direction.CW)
            close()
        }

    constructor() : this(null)

    override fun path() = path

    override fun aspectRatio() = aspectRatio
}
