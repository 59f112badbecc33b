/*
 * Shows a list of wallpaper options for a channel and passes the chosen image to
 * WallpaperEditPresenter. onCreateView creates the presenter, binds the list, and hands the
 * presenter the channel base and type taken from the arguments. Tapping a row checks storage
 * permission and then sends the row position to the presenter. The view-contract callbacks build
 * the rows, mark them as selected or cleared, and open the image picker. The picker's result comes
 * back through onPopBackResult, where the request code decides which presenter update receives the
 * URI.
 */
package com.aldenix.core.fragment.setting;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.aldenix.core.R;
import com.aldenix.core.adapter.MenuAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.settings.WallpaperEditPresenter;
import com.aldenix.core.mvp.view.contract.WallpaperEditFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage;
import com.aldenix.core.ui.navigation.actions.utils.CropMode;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WallpaperEditFragment extends BaseFragment implements WallpaperEditFragmentView, MenuAdapter.OnSelectListener {
    /**
     * Request codes sent with the picker action and read back in onPopBackResult: 1 marks a full
     * background pick and 2 marks a header pick.
     */
    private static int SELECT_BACK = 1;
    private static int SELECT_HEADER = 2;

    private ListView listView;

    private MenuAdapter adapter;

    /**
     * Adapter positions that are drawn as selected. Because this is a Set, adding the same
     * position twice changes nothing.
     */
    private Set<Integer> selected;
    private int savedOption;

    private StreamBase base;
    private ChannelType type;

    private WallpaperEditPresenter presenter;

    public WallpaperEditFragment(){
        savedOption = -1;
        selected = new HashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_edit_layout_fragment, container, false);
        setPresenterBase(presenter = new WallpaperEditPresenter(this));
        // setupWpSelector uses listView, so listView is assigned here, before presenter.setup
        // runs.
        bindWidget(view);
        // The callback copies base and type into the fields that presenter.setup reads below, so
        // these two calls must stay in this order.
        ChannelUtils.unpack(getArguments(), (base, type) -> {
            this.base = base;
            this.type = type;
            return true;
        });
        presenter.setup(base, type);
        savedOption = -1;
        return view;
    }

    @Override
    public void setupWpSelector(boolean isForum, boolean isSpotlight) {
        Context context = requireContext();
        ArrayList<MenuAdapter.MenuItem> list = new ArrayList<>();

        // Builds two to four rows. Spotlight adds black after white, and forum adds header and
        // full where other channels get one custom row. For example, isForum true and isSpotlight
        // false gives white, header and full at positions 0, 1 and 2.
        if(isSpotlight)
        {
            list.add(new MenuAdapter.MenuItem().setTitle(getString(R.string.white)).addString(getString(R.string.white)).addString(getString(R.string.choose_white)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_white)));
            list.add(new MenuAdapter.MenuItem().setTitle(getString(R.string.black)).addString(getString(R.string.black)).addString(getString(R.string.choose_black)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_choose_black)));
        }
        else
        {
            list.add(new MenuAdapter.MenuItem().setTitle(getString(R.string.white)).addString(getString(R.string.white)).addString(getString(R.string.choose_white)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_white)));
        }

        if(isForum)
        {
            list.add(new MenuAdapter.MenuItem().setTitle(getString(R.string.header)).addString(getString(R.string.header)).addString(getString(R.string.choose_header)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_choose_header)));
            list.add(new MenuAdapter.MenuItem().setTitle(getString(R.string.full)).addString(getString(R.string.full)).addString(getString(R.string.choose_full)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_choose_custom)));
        }
        else
        {
            list.add(new MenuAdapter.MenuItem().setTitle(getString(R.string.custom)).addString(getString(R.string.custom)).addString(getString(R.string.choose_custom)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_choose_custom)));
        }

        // A new adapter replaces the old one, so clearWpItem drops any stale positions and draws
        // every row as unselected.
        adapter = new MenuAdapter(list);
        adapter.setOnSelectListener(this);
        listView.setAdapter(adapter);
        clearWpItem();
    }

    @Override
    public void requestBackground() {
        navigate(new ActionToSelectImage(SELECT_BACK, CropMode.SCREEN));
    }

    @Override
    public void requestHeaderBackground() {
        // A header pick uses a different crop mode than a full background pick, and its request
        // code sends the result to updateHeaderBackground.
        navigate(new ActionToSelectImage(SELECT_HEADER, CropMode.SCREEN_4H));
    }

    /**
     * Repaints every row from selected. Selected rows get a black title tint and their switch on;
     * the rest get strong gray and their switch off. It reads adapter, so it can only run after
     * setupWpSelector has created one.
     */
    private void updateWpItems(){
        Context context = requireContext();
        for(int i = 0; i < adapter.getItems().size(); i++){
            MenuAdapter.MenuItem item = adapter.getItems().get(i);
            if(selected.contains(i)){
                item.setTitleTint(ContextCompat.getColor(context, R.color.black));
                item.setTitle(0);
                item.setAdditional(2);
                item.setSwitch(true);
            } else {
                item.setTitleTint(ContextCompat.getColor(context, R.color.strong_gray));
                item.setTitle(1);
                item.setAdditional(-1);
                item.setSwitch(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    void bindWidget(View view) {
        view.findViewById(R.id.llBack).setOnClickListener(view1 -> popBack());

        listView = view.findViewById(R.id.profileList);
    }

    @Override
    public void onPopBackResult(Bundle result) {
        // A null URI forwards nothing, and so does a request code other than the two above. The
        // base class receives the result in every case.
        Uri uri = result.getParcelable("RESULT_VALUE");
        boolean temp = result.getBoolean("RESULT_VALUE_TEMP");
        int request = result.getInt("RESULT_REQUEST");

        if(uri != null)
        {
            if(request == SELECT_BACK)
            {
                presenter.updateBackground(uri, temp);
            }
            else if(request == SELECT_HEADER)
            {
                presenter.updateHeaderBackground(uri , temp);
            }
        }

        super.onPopBackResult(result);
    }


    @Override
    public void onItemSelected(MenuAdapter adapter, MenuAdapter.MenuItem item, int position) {
        // Only events from this fragment's current adapter are handled. The position reaches the
        // presenter only once READ_EXTERNAL_STORAGE is granted; a denial does nothing. The
        // subscription is registered with the permission helper rather than kept here.
        if(adapter == this.adapter) {
            Disposable disposable = getPermissionRx().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this)
            .subscribe(granted -> {
                if (granted) {
                    presenter.selectWpOption(position);
                }
            });
            getPermissionRx().add(disposable);
        }
    }

    @Override
    public void selectWpItem(int position) {
        // Selections add up: several rows can be marked at once until clearWpItem empties the set.
        selected.add(position);
        updateWpItems();
    }
    @Override
    public void clearWpItem() {
        selected.clear();
        updateWpItems();
    }
}
