/*
 * Contract for a media gallery editor: callers push per-item states with a caption limit, edit and
 * filter toolbox items, captions with a mention map, and the stream base, and read back the
 * selected position.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.adapter.ToolboxAdapter;
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.model.GalleryItemState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface GalleryView extends IBaseUiView
{
    void reloadPage(int pos);

    void clearEditTex();

    void setCaptionLimit(Integer limit);

    void setCaption(String text, Map<String, String> mentions);

    void hideKeyboard();

    void openCamera();

    void setItemStates(ArrayList<GalleryItemState> items, int captionLimit);

    void updateEditToolboxes(int applyToArg, List<ToolboxAdapter.Item> items);

    void selectPosition(int position);

    /**
     * Lets callers read the position the view currently shows, the counterpart of selectPosition.
     */
    int getPosition();

    void updateFilterToolboxes(int applyToArg, List<ToolboxAdapter.Item> items);

    void updateStreamBase(StreamBase streamBase);
}
