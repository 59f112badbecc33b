/*
 * Circle shape whose path is built once, with a fixed aspect ratio of 1.
 */
package com.aldenix.core.kropper.shapes

import android.graphics.Path

class Circle : Shape() {
    private val path =
        Path().apply {
            // A radius of 0.5 spans -0.5 to 0.5, a unit box around the origin.
            addCircle(0f, 0f, 0.5f, Path.Direction.CW)
            close()
        }

    override fun path() = path

    override fun aspectRatio() = 1f
}
