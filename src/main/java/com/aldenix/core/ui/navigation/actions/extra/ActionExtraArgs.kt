/*
 * Wrapper holding an optional Bundle of extra navigation arguments.
 */
package com.aldenix.core.ui.navigation.actions.extra

import android.os.Bundle

open class ActionExtraArgs(val bundle: Bundle?)
