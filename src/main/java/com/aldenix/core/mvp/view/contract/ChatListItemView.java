/*
 * Chat list row contract: title, subtitle variants, right-side text, status icons, group image as
 * URL plus base64, read status and palette.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.model.base.StreamPalette;

public interface ChatListItemView {
    void setTitle(String title);

    void setSubtitle(String text);

    void setSubtitleVisibility(boolean visible);

    void setSubtitleDraft(String draft);

    void setSubtitleCategory(boolean enabled);

    void setByTitle(String text);

    void setRightTitle(String text);

    void setRightSubtitle(String text);

    void setRightVisible(boolean visible);

    void setLockIcon(boolean visible);

    void setClaimVisibility(boolean visible);

    void setOnlineIcon(boolean visible);

    void setMultiGroup(boolean enabled);

    void setGroupImage(String imageUrl, String imageBase64);

    void setIndicatorVisible(boolean visible);

    void setDotsVisible(boolean visible);

    void setFeedIconVisibility(boolean visible);

    void setSubtitleMultiline(boolean singleLine);

    /**
     * Read status comes as a plain int code.
     */
    void setReadsStatus(int read);

    void setPalette(StreamPalette palette);

    void swapIndicatorVisible();
}
