/*
 * Row contract for picking a user: image URL and base64 thumbnail, name, online icon, and a
 * separately controlled check selector.
 */
package com.aldenix.core.mvp.view.contract;

public interface AddUserItemView {

    void setUserImage(String imageUrl, String imageBase64);

    void setUserName(String userName);

    void setOnlineIconVisibility(boolean visible);

    void setCheckSelectorVisibility(boolean visible);

    void setCheckSelectorSelected(boolean selected);

    void setCheckSelectorEnabled(boolean enabled);
}
