/*
 * Accepts an alert record only when it is not a summary beyond index 0 and has both an attached
 * actor and an attached channel.
 */
package com.aldenix.core.managers.utils.filters

import com.aldenix.core.model.AlertRecord
import com.aldenix.core.monitor.CollectionMonitorProxy

class AlertRecordFilter : CollectionMonitorProxy.Filter<AlertRecord> {
    override fun test(value: AlertRecord): Boolean {
        if(value == null ){
            return false
        }
        if(value.isSummary && value.summaryIndex != 0){
            return false
        }
        return value.attachedActor != null && value.attachedChannel != null
    }
}
