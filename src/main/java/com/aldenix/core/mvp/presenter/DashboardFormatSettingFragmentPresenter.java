/*
 * Loads and changes the dashboard mode kept in the current user's local info. setup reads it into
 * searchMode and shows it on the view, and updateMode writes a new mode and shows it only once the
 * write reports success.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.DashboardFormatSettingFragmentView;

public class DashboardFormatSettingFragmentPresenter extends PresenterBase {
    private final String TAG = DashboardFormatSettingFragmentPresenter.class.getSimpleName();

    private int searchMode = 0;

    public DashboardFormatSettingFragmentPresenter(DashboardFormatSettingFragmentView view) {
        super(view);
    }

    public void setup() {
        User user = SHUserManager.getInstance().getCachedUser();
        User.LocalInfo info = user != null ? user.getLocalInfo() : null;
        if( info != null ) {
            searchMode = info.getDashboardMode();
            // Stored modes outside 0 to 4 fall back to 0, e.g. 7 becomes 0; with no cached user or
            // local info the field keeps its default of 0.
            if( searchMode < 0 || searchMode > 4 )
                searchMode = 0;
        }

        DashboardFormatSettingFragmentView view = (DashboardFormatSettingFragmentView) getViewAs();
        if (view == null)
            return;
        view.setSearchMode(searchMode, false);
    }

    public void updateMode(int mode) {
        DashboardFormatSettingFragmentView view = (DashboardFormatSettingFragmentView) getViewAs();
        if (view == null) return;

        // The view is updated only when modifyLocalUserInfo returns true; the mode is not
        // range-checked here and searchMode is left as it was.
        if (SHUserManager.getInstance().modifyLocalUserInfo(info -> {
            info.setDashboardMode(mode);
            return true;
        }))
            view.setSearchMode(mode, true);
    }



}
