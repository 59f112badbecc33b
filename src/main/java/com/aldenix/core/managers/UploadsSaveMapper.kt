/*
 * Folds the handlers over the update map in list order, feeding each saveToMap result into the
 * next. An empty list returns the map untouched.
 */
package com.aldenix.core.managers

import io.reactivex.functions.Function

internal class UploadsSaveMapper(val updates: HashMap<String, Any?>)
    : Function<List<SHChannelManager.UploadHandler>, HashMap<String, Any?>> {
    override fun apply(list: List<SHChannelManager.UploadHandler>): HashMap<String, Any?> {
        var updates = updates
        for (h in list) {
            updates = h.saveToMap(updates)
        }
        return updates
    }

}
