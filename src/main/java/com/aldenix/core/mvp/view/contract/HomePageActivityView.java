/*
 * Contract for the home activity that reports whether a main screen exists and which stream base
 * is on top. It also shows or dismisses update and link error dialogs and toggles the player
 * button.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.base.StreamBase;

public interface HomePageActivityView extends IBaseUiView
{
    boolean hasMain();

    StreamBase getTopStreamBase();

    @Override
    void showErrorDialog(String message);

    void dismissUpdateDialog();

    void showUpdateDialog();

    void setPlayerButtonVisible(boolean visible);

    void showLinkChannelErrorDialog();

    void showLinkInviteErrorDialog();
}
