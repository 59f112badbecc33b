package com.aldenix.core.mvp.presenter.onbaording

import com.aldenix.core.base.PresenterBase
import com.aldenix.core.mvp.view.contract.onbaording.OnBoardAppView

/**
 * Holds no state of its own; setup is an empty hook for the view.
 */
class OnBoardAppPresenter(view: OnBoardAppView): PresenterBase(view) {

    /**
     * Called to setup the fragment after view initialisation (currently does nothing)
     */
    fun setup() {

    }
}
