/*
 * Binds one Category to a list-item view held through a WeakReference. Each bind returns early
 * when the category is null or the view has been collected, and otherwise sets the icon, the name,
 * the count and the palette.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.adapter.CategoriesAdapter;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.view.contract.CategorieItemView;

import java.lang.ref.WeakReference;

public class CategoryItemPresenter {

    private WeakReference<CategorieItemView> view;

    public CategoryItemPresenter(CategorieItemView view)
    {
        this.view = new WeakReference<>(view);
    }

    public void handleBinding(CategoriesAdapter.CountMode countMode,
                                   Category category, StreamPalette palette)
    {
        if(category == null)
            return;

        CategorieItemView v = view.get();
        if(v == null)
            return;

        v.setIcon(category.getIconOpt(), category.getThumb64());
        // The general feed category gets a fixed name, and its description is left as it was.
        if(category.isFeedGeneral())
        {
            v.setGeneralName();
        }
        else
        {
            v.setName(category.getName());
            v.setTvCategorieDesc(category.getDescription());
        }

        int number = category.getCount();
        boolean displayNumber = true;
        // For example, with count 0 and private count 3, PRIVATE_NON_ZERO shows 3 and NON_ZERO
        // hides 0. The number is still passed even when hidden. Other modes show the public count
        // as is.
        switch(countMode)
        {
            case HIDE:
                displayNumber = false;
                break;
            case NON_ZERO:
                if(number <= 0)
                    displayNumber = false;
                break;
            case PRIVATE_ALWAYS:
                number += category.getCountPrivate();
                break;
            case PRIVATE_NON_ZERO:
                number += category.getCountPrivate();
                if(number <= 0)
                    displayNumber = false;
                break;
            default:
        }
        v.setForumsNumber(number);
        v.setForumsShow(displayNumber);

        v.setPalette(palette);
    }
}
