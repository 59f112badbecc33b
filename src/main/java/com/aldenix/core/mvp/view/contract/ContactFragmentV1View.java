/*
 * Adds no methods to IBaseUiView and exists only as its own view type.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface ContactFragmentV1View extends IBaseUiView {
}
