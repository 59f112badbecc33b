/*
 * Base contract for message screens, extended by the stream and comment views. Callers push
 * incoming messages, unread counts, the stream base and the header palette, and control scrolling.
 * They read saved-media and error texts back from the view.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.model.MessageUiEvent;

import io.reactivex.subjects.Subject;

public interface MediaMessageView extends BaseToolbarView
{
    void newMessageCome(Message item, boolean main);

    void setActionButtonsVisibility(boolean visible);

    void updateUnreadMessages(String text, int msgUnread);

    void updateStreamBase(StreamBase streamBase);

    void messagesUpdated();

    void stickToLast();

    /**
     * Exposes an RxJava Subject, which is both observer and observable, so callers can emit and
     * subscribe to message UI events on the same bus.
     */
    Subject<MessageUiEvent> getMessageEventBus();

    void restoreScroll();

    void setHeaderBackground(String backgroundUrl, StreamPalette palette, StreamPalette.State state);

    void openPhoneIntent(String str);

    void openEmailIntent(String str);

    void openLinkHtmlPage(String str);

    void joinRequiredDialog();

    String getTextYourMediaSaved();

    String getTextYourPhotoSaved();

    String getTextYourVideoSaved();

    String getTextYourAudioSaved();

    String getTextSorryThisFeedNo();

    String getTextDownloadFaild();

    String getTextUnknownError();
}
