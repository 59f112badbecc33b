/*
 * Lets the user pick one of two colour options, white or black, for chat text and, when the two
 * are shown separately, for headers. The presenter is set up from the unpacked arguments and
 * chooses the layout by calling configureCombined or configureSeparate, which build the menu
 * adapters. It then reports the current choice through selectTextColorItem and
 * selectHeaderColorItem, which set visibility, item tints and captions. Taps arrive in
 * onItemSelected, which forwards only a change of position to the presenter. The stored positions
 * change only when the presenter calls the select methods.
 */
package com.aldenix.core.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldenix.core.R;
import com.aldenix.core.adapter.MenuAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.settings.ChatColorSettingsPresenter;
import com.aldenix.core.mvp.view.contract.ChatColorSettingsFragmentView;

import java.util.ArrayList;

public class ChatColorSettingsFragment extends BaseFragment implements ChatColorSettingsFragmentView, MenuAdapter.OnSelectListener {

    //base
    private ChatColorSettingsPresenter presenter;

    //view
    private TextView textHeaderListCaption;
    private TextView textColorListCaption;

    private ListView textColorList;
    private ListView headerColorList;

    private MenuAdapter textColorAdapter;
    private MenuAdapter headerColorAdapter;

    //data
    private StreamBase base;
    private ChannelType type;
    /**
     * These hold the last position the presenter reported for each list. Position 0 is the first
     * (white) item, and a negative value means the list is hidden.
     */
    private int selectedTextColorPos = 0;
    private int selectedHeaderColorPos = 0;
    /**
     * This is set by configureCombined. While it is true, the select methods show a list but keep
     * its caption hidden.
     */
    private boolean combined = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_color_settings_layout_fragment, container, false);

        setPresenterBase(presenter = new ChatColorSettingsPresenter(this));

        bindWidget(view);

        // The callback copies the unpacked base and type into fields before the presenter is set
        // up with them. If the callback is not run, both fields stay null.
        ChannelUtils.unpack(getArguments(), (base, type) -> {
            this.base = base;
            this.type = type;
            return true;
        });

        presenter.setup(base, type);

        return view;

    }

    /**
     * Builds a two-item adapter with white at position 0 and black at position 1, each item
     * holding two strings and an icon. The positions passed to the select methods and
     * onItemSelected index into this order.
     */
    private void setupTextColorSelector() {

        Context context = requireContext();

        ArrayList<MenuAdapter.MenuItem> items = new ArrayList<>();

        items.add(new MenuAdapter.MenuItem().addString(getString(R.string.choose_white)).addString(getString(R.string.white)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_white)));
        items.add(new MenuAdapter.MenuItem().addString(getString(R.string.choose_black)).addString(getString(R.string.black)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_choose_black)));

        textColorAdapter = new MenuAdapter(items);
        textColorAdapter.setOnSelectListener(this);
        textColorList.setAdapter(textColorAdapter);
    }

    /**
     * Builds the same two items as the text list, but in a separate adapter. This lets
     * onItemSelected and updateColorItems tell the two lists apart by adapter identity.
     */
    private void setupHeaderColorSelector() {

        Context context = requireContext();

        ArrayList<MenuAdapter.MenuItem> items = new ArrayList<>();

        items.add(new MenuAdapter.MenuItem().addString(getString(R.string.choose_white)).addString(getString(R.string.white)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_white)));
        items.add(new MenuAdapter.MenuItem().addString(getString(R.string.choose_black)).addString(getString(R.string.black)).setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_choose_black)));

        headerColorAdapter = new MenuAdapter(items);
        headerColorAdapter.setOnSelectListener(this);
        headerColorList.setAdapter(headerColorAdapter);

    }

    /**
     * Marks only the item at selectedPos as chosen and greys out the rest. The caption is
     * rewritten on every pass, so it ends up with the text of the last item: with two items and
     * selectedPos 1 it reads black, and with 0 it reads white. Only the caption of the list whose
     * adapter is passed in changes.
     */
    private void updateColorItems(MenuAdapter adapter, int selectedPos) {
        Context context = requireContext();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MenuAdapter.MenuItem item = adapter.getItems().get(i);
            if (i == selectedPos) {
                item.setTitleTint(ContextCompat.getColor(context, R.color.black));
                item.setTitle(1);
                item.setSwitch(true);

                if (adapter == textColorAdapter) setTextColorListCaption(getString(R.string.black_text_selected_feed));
                else setTextHeaderListCaption(getString(R.string.black_text_selected_header));
            } else {

                item.setTitleTint(ContextCompat.getColor(context, R.color.strong_gray));
                item.setTitle(0);
                item.setSwitch(false);

                if (adapter == textColorAdapter) setTextColorListCaption(getString(R.string.white_text_selected_feed));
                else setTextHeaderListCaption(getString(R.string.white_text_selected_header));
            }
        }
        // The items are changed in place, so the list redraws only after this notification.
        adapter.notifyDataSetChanged();
    }

    void bindWidget(View view) {

        view.findViewById(R.id.llBack).setOnClickListener(v -> {
            popBack();
        });

        textHeaderListCaption = view.findViewById(R.id.textHeaderListCaption);
        textColorListCaption = view.findViewById(R.id.textColorListCaption);

        textColorList = view.findViewById(R.id.textColorList);
        headerColorList = view.findViewById(R.id.headerColorList);

    }

    @Override
    public void onItemSelected(MenuAdapter adapter, MenuAdapter.MenuItem item, int itemPos) {
        // Adapters are compared by identity, and a tap on the already stored position is ignored.
        // The stored position is not changed here, so until the presenter calls back, a second tap
        // on the new item is forwarded again.
        if(adapter == textColorAdapter){
            if(selectedTextColorPos != itemPos){
                presenter.selectTextColorOption(itemPos);
            }
        }else if(adapter == headerColorAdapter){
            if(selectedHeaderColorPos != itemPos){
                presenter.selectHeaderColorOption(itemPos);
            }
        }
    }

    @Override
    public void selectTextColorItem(int position) {
        // Returns before storing anything if the text adapter has not been built yet. A call made
        // before configureCombined or configureSeparate is therefore dropped.
        if(textColorAdapter == null) return;

        selectedTextColorPos = position;

        // A negative position hides both the list and its caption. For example, -1 is stored, so
        // any later tap differs from it and is forwarded to the presenter.
        if(position < 0){
            textColorList.setVisibility(View.GONE);
            textColorListCaption.setVisibility(View.GONE);
        }else{
            textColorList.setVisibility(View.VISIBLE);
            // In combined mode the caption stays hidden even while the list is shown.
            if(!combined){
                textColorListCaption.setVisibility(View.VISIBLE);
            }
            updateColorItems(textColorAdapter, position);
        }

    }

    private void setTextHeaderListCaption(String  newString){
        textHeaderListCaption.setText(newString);
    }

    private void setTextColorListCaption(String  newString){
        textColorListCaption.setText(newString);
    }

    @Override
    public void selectHeaderColorItem(int position) {
        // configureCombined never builds the header adapter, so this returns at once in combined
        // mode unless configureSeparate ran earlier.
        if(headerColorAdapter == null) return;

        selectedHeaderColorPos = position;

        if(position < 0){
            headerColorList.setVisibility(View.GONE);
            textHeaderListCaption.setVisibility(View.GONE);
        }else{
            headerColorList.setVisibility(View.VISIBLE);
            if(!combined){
                textHeaderListCaption.setVisibility(View.VISIBLE);
            }
            updateColorItems(headerColorAdapter, position);
        }

    }

    @Override
    public void configureCombined() {
        // Only the text list gets an adapter here, and the header list and both captions are
        // hidden. The visibility of the text list itself is left to selectTextColorItem.
        setupTextColorSelector();

        headerColorList.setVisibility(View.GONE);
        textColorListCaption.setVisibility(View.GONE);
        textHeaderListCaption.setVisibility(View.GONE);

        combined = true;
    }

    @Override
    public void configureSeparate() {

        // Builds both adapters. Captions are not made visible here; the select methods show them
        // later because combined is false.
        setupTextColorSelector();
        setupHeaderColorSelector();

        combined = false;

    }

}
