package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.Gallery
import com.aldenix.core.model.Message
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

/**
 * Carries the flow, gallery and message under the podcast description keys, which the payment
 * description screen and its reused presenter read.
 */
class ActionToDescriptionPayment(val flow: CreateEditFlow, val gallery: Gallery, val message: Message): NavigationAction() {
    override fun getArguments(): Bundle = ActionToEditPodcastDescription(flow, gallery, message).getArguments()

    @IdRes
    override fun getAction(): Int = R.id.action_to_editPaymentDescriptionFragment
}
