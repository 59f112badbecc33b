/*
 * Contract for presenters that forward a message, with a recording flag.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.model.Message;

public interface IMediaMessagePresenter {
    void forward(Message message, boolean allowRecording);
}
