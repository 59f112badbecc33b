/*
 * Holds two timeout constants, a standard one and a longer one.
 */
package com.aldenix.core.config

object Configs {
    const val OPERATION_TIMEOUT = 15
    const val LONG_OPERATION_TIMEOUT = 45
}
