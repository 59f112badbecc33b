package com.aldenix.core.ui.utils

/**
 * Lets direction flags be combined with +, as a bitwise or of their values.
 */
infix operator fun Int.plus(directions: SwipeActions.Direction) =
    this or directions.value
