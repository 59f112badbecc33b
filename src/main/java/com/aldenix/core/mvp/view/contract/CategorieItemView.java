/*
 * Row contract for a category: icon as image plus base64 thumbnail, name or a general name, forum
 * count and its visibility, description and palette.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.model.base.StreamPalette;

public interface CategorieItemView {

    void setIcon(String image, String thumb64);

    void setName(String name);

    void setGeneralName();

    void setForumsShow(boolean visible);

    void setForumsNumber(int count);

    void setTvCategorieDesc(String categorieDesc);

    void setPalette(StreamPalette paletteCategory);
}
