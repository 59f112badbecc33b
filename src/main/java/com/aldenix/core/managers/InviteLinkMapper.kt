/*
 * Puts the pair's Uri, as a string, under inviteLink in the shared map and returns that same map;
 * the pair's first value is ignored.
 */
package com.aldenix.core.managers

import android.net.Uri
import io.reactivex.functions.Function

internal class InviteLinkMapper(val updates: HashMap<String, Any?>)
    : Function<Pair<String, Uri>, HashMap<String, Any?>> {
    override fun apply(it: Pair<String, Uri>): HashMap<String, Any?> {
        updates.put("inviteLink", it.second.toString())
        return updates
    }
}
