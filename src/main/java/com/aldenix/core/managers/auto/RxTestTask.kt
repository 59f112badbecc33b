/*
 * Titles the task with the script's name, which by default is its class's simple name.
 */
package com.aldenix.core.managers.auto

import android.content.Context
import com.aldenix.core.service.RxTaskService

/**
 * Task representing a running test script
 */
class RxTestTask(val name: String) : RxTaskService.RxTask() {
    override fun getContentTitle(context: Context): String {
        return "Running script $name"
    }
}
