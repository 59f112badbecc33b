/*
 * Marker contract for a settings profile page that adds nothing to the base UI view.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface SettingProfilePageFragmentView extends IBaseUiView
{
}
