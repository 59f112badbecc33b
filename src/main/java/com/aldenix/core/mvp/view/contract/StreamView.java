/*
 * Marker extending the media message contract; the forum view contract builds on it.
 */
package com.aldenix.core.mvp.view.contract;

public interface StreamView extends MediaMessageView
{
}
