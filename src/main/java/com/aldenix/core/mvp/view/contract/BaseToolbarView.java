/*
 * Contract for a chat input toolbar: text editing, camera and video launch, audio recording states
 * and playback, reply preview, palette and wallpaper, join and admin-only states, length limits
 * and typing text.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamPalette;

import java.util.List;

public interface BaseToolbarView extends IBaseUiView {
    String getEditText();

    int getPhotoEditRequest();

    void openCamera();

    void openVideo();
    void setEditText(String text, boolean force);

    void updatePalette(StreamPalette palette, StreamPalette.State animation);

    void setChatBackground(String chatBackground, StreamPalette palette, StreamPalette.State animation);

    void setEditMode(boolean setEditMode);

    void toggleSendRecord(boolean active, boolean animation);

    void showEditKeyboard();

    void setStartAudioRecording();

    void setRecordingView();

    void setStopAudioRecording();

    void cancelRecordingView();

    void setSendAudioRecording();

    void clearCaptionView();

    void toggleOnlyAdminFrame(boolean join);

    void toggleOnlyAdminBubble(boolean join);

    /**
     * Limits are boxed Integer values, so a caller can pass null.
     */
    void setMessageLimit(Integer limit);

    void setCaptionLimit(Integer limit);

    void setReplyLimit(Integer limit);

    void showWarningCancelAudioDialog();

    /**
     * Playback is set from an audio URI and a long duration and removed with clearPlayer.
     */
    void setPlayer(String audioUri, long duration);

    void clearPlayer();

    void showReplyView(PacketBase packetBase);

    void hideReplyView();

    void toggleJoin(boolean join);

    void toggleToolbar(boolean visible);

    void checkWallpaperColorMessage();

    void updateTypingText(List<String> users);

    void pauseAny();

    void hideKeyboard();
}
