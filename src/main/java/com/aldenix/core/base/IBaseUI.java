/*
 * Small UI contract for showing an info message and turning progress display on and off.
 */
package com.aldenix.core.base;

public interface IBaseUI {
    void showInfoDialog(String message);

    void showProgressBar();

    void removeProgressBar();

}
