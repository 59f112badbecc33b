/*
 * Contract for a terms screen that loads content from a URL string and shows or hides the accept
 * control.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface TermsFragmentView extends IBaseUiView
{
    void setTermsContent(String url);

    void setAcceptVisible(boolean visible);
}
