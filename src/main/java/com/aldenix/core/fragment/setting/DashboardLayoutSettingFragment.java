/*
 * Lets the user choose which of three sources (feeds, groups or forums) the dashboard shows.
 * onCreateView builds the subtitle strings, creates and stores the presenter, binds the list and
 * back button, and then calls presenter.setup(). A tap in the list reaches statusChange through
 * the adapter's listener, and that forwards the chosen code to the presenter. setSearchMode, from
 * the view contract, takes a mode code (0 feeds, 1 groups, 2 forums) and updates both the adapter
 * and the title. When needSend is true it also shows a success popup whose OK button navigates to
 * the main screen.
 */
package com.aldenix.core.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldenix.core.R;
import com.aldenix.core.adapter.DashboardFormatAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.mvp.presenter.DashboardFormatSettingFragmentPresenter;
import com.aldenix.core.mvp.view.contract.DashboardFormatSettingFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;

public class DashboardLayoutSettingFragment extends BaseFragment implements DashboardFormatSettingFragmentView, DashboardFormatAdapter.ChangeStatusListener {
    private static final String TAG = "DashboardLayoutSettingFragment";
    private ListView profileList;
    private DashboardFormatAdapter adapter;
    /**
     * Must be filled before bindWidget runs, because the adapter is built from this array; its
     * order is Groups, Forums, Feed.
     */
    private String[] subTitles = null;
    private TextView titleDisplay;
    private ImageView llBack;
    private DashboardFormatSettingFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_layout_setting_fragment, container, false);
        subTitles = new String[]{getString(R.string.click_to_make_your_Groups_as_your_dashboard_preference),
                getString(R.string.click_to_make_your_Forums_as_your_dashboard_preference),
                getString(R.string.click_to_make_your_Feed_as_your_dashboard_preference)
        };
        // The presenter is registered with the base class first and then read back, so the typed
        // field and getPresenterBase() refer to the same object.
        setPresenterBase(new DashboardFormatSettingFragmentPresenter(this));
        presenter = (DashboardFormatSettingFragmentPresenter) getPresenterBase();
        // Widgets and the adapter are bound before setup() so that a mode pushed during setup
        // finds a non-null adapter.
        bindWidget(v);
        presenter.setup();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        llBack = null;
        titleDisplay = null;
        adapter = null;
        // Detaching the adapter before dropping the list reference means the list no longer points
        // at the discarded adapter.
        profileList.setAdapter(null);
        profileList = null;
    }

    private void bindWidget(View v) {
        titleDisplay = v.findViewById(R.id.title_display);
        profileList = v.findViewById(R.id.profileList);
        llBack = v.findViewById(R.id.llBack);
        adapter = new DashboardFormatAdapter(getLifecycleActivity(), subTitles, this);
        profileList.setAdapter(adapter);
        // Through the weak reference, the back button's listener does not keep the fragment alive;
        // if the fragment has been collected, the click does nothing.
        WeakReference<DashboardLayoutSettingFragment> reference = new WeakReference<>(this);
        llBack.setOnClickListener((clicked) -> {
            DashboardLayoutSettingFragment local = reference.get();
            if(local == null) return;
            local.popBack();
        });
    }

    @Override
    public void setSearchMode(int status, boolean needSend) {
        // Mode updates that arrive before bindWidget or after onDestroyView are ignored.
        if(adapter == null) return;
        adapter.setSearchMode(status);
        updateTitleText(status);
        if(needSend) {
            // Only codes 0, 1 and 2 produce a popup; any other code still updates the adapter and
            // the title logic, but shows nothing.
            if (status == 1) {
                notificationUpdateDialog(getString(R.string.dashboard_pop_up, getString(R.string.groups)));
            } else if (status == 2) {
                notificationUpdateDialog(getString(R.string.dashboard_pop_up, getString(R.string.forums)));
            } else if (status == 0) {
                notificationUpdateDialog(getString(R.string.dashboard_pop_up, getString(R.string.feeds)));
            }
        }
    }

    /**
     * Uses the same code mapping as setSearchMode but the second format string; for example,
     * status 2 sets the title from dashboard_pop_up_v2 filled with the forums label, and unknown
     * codes leave the title unchanged.
     */
    private void updateTitleText(int status) {
        if(status == 0) {
            titleDisplay.setText(getString(R.string.dashboard_pop_up_v2, getString(R.string.feeds)));
        } else if(status == 2) {
            titleDisplay.setText(getString(R.string.dashboard_pop_up_v2, getString(R.string.forums)));
        } else if(status == 1) {
            titleDisplay.setText(getString(R.string.dashboard_pop_up_v2, getString(R.string.groups)));
        }
    }

    private void notificationUpdateDialog(String body) {
        WeakReference<DashboardLayoutSettingFragment> reference = new WeakReference<>(this);
        // Tapping OK navigates to the main screen with ActionGoMain; the callback returns false
        // when the fragment has already been collected.
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(getString(R.string.success))
                .body(body)
                .button(getString(R.string.ok), dialog -> {
                    DashboardLayoutSettingFragment local = reference.get();
                    if(local == null) return false;
                    local.navigate(new ActionGoMain());
                    return true;
                });
        registerDialog(builder.build()).show();
    }

    @Override
    public void statusChange(int status) {
        presenter.updateMode(status);
    }
}
