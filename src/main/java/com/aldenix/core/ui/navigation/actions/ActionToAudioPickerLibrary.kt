/*
 * Navigation action to the audio picker that passes only the flow type, stored as its enum
 * ordinal. getActionType turns that ordinal back into a FlowType.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToAudioPickerLibrary(stream: StreamBase?, private val flowType: FlowType): BaseStreamAction(stream) {
    @IdRes
    override fun getAction(): Int = R.id.action_to_audioPickerFragment

    /**
     * Builds a new Bundle and does not use the base arguments.
     */
    override fun getArguments(): Bundle = Bundle().apply {
        putInt(KEY_FLOW_TYPE, flowType.ordinal)
    }

    /**
     * Constants are stored by ordinal, so their order is part of the bundle format: CREATE_PODCAST
     * is 0 and AUDIO_FILE is 1.
     */
    enum class FlowType {
        CREATE_PODCAST, AUDIO_FILE
    }

    companion object {
        private const val KEY_FLOW_TYPE = "KEY_FLOW_TYPE"

        @JvmStatic
        fun getActionType(b: Bundle?): FlowType {
            return b?.let{
                // The -1 default marks a missing key. That case, or a null bundle, falls back to
                // AUDIO_FILE.
                it.getInt(KEY_FLOW_TYPE, -1).takeIf { it >= 0 }
                        ?.let { FlowType.values()[it] }
            } ?: FlowType.AUDIO_FILE
        }
    }
}
