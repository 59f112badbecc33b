/*
 * Lists the player controls a cell item offers: removal with or without stopping, updates, muting,
 * playing info, and link-request start and result callbacks.
 */
package com.aldenix.core.mvp.view.contract.cells;

import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;

public interface CellItemPlayerSupport {
	void removePlayer();

	void removePlayer(boolean stop);

	void updatePlayer();

	PlayerSupport.PlayingInfo getPlayingInfo();

	void setMute(boolean muted);

	void linkRequestBegin();

	void linkRequestResult(String url, String title, Long duration);

	void updateTime();
}
