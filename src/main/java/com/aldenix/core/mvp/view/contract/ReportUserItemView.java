/*
 * Row contract for a reportable user: name and image strings plus two button states, reported or
 * report.
 */
package com.aldenix.core.mvp.view.contract;

public interface ReportUserItemView
{
    void setUserName(String value);

    void setUserImage(String value);

    void setButtonReported();

    void setButtonReport();
}
