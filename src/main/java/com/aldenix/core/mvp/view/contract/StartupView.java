/*
 * Marker contract for the startup screen that adds nothing to the base UI view.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface StartupView extends IBaseUiView
{
}
