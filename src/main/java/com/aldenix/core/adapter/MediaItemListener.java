/*
 * Callback reporting which PacketBase item in a media list was tapped.
 */
package com.aldenix.core.adapter;

import com.aldenix.core.model.base.PacketBase;

public interface MediaItemListener {
    void onMediaClick(PacketBase listing);
}
