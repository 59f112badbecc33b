/*
 * Declares what search screens share. A presenter sets the search text, the list adapter and the
 * names, and marks the name at a position as selected or not. It also moves the progress
 * indicator, toggles its visibility and hides the keyboard.
 */
package com.aldenix.core.mvp.view.contract.search;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.base.IBaseUiView;

import java.util.List;

public interface SearchBaseFragmentView extends IBaseUiView {

    void selectName(int position, boolean isSelected);

    void setSearchText(String text);

    void setProgressPosition(boolean isMargin);

    void setProgressVisibility(boolean visibility);

    void setAdapter(RecyclerView.Adapter adapter);

    void setNames(List<String> names);

    void hideKeyboard();
}
