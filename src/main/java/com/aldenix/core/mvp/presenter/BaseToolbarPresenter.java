/*
 * Presenter for a chat composer toolbar. It holds the composer's state: the reply target, the
 * message being edited, the pending audio recording and whether recording is running. It turns
 * view events into calls on the BaseToolbarView and on a weakly held BaseToolbarInterface host.
 * Text, media and audio sends hand the current replyPacket to the host and then clear reply mode
 * through hideReplyView. Typing events enter typingSubject through onTyping and are throttled
 * toward the host by the chain built in startPresenter. setToolbarInterface must run before
 * startPresenter and before any method that reads the host, because mToolbarInterface starts null.
 */
package com.aldenix.core.mvp.presenter;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.aldenix.core.Manager.MediaManager;
import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.audio.RecordingItem;
import com.aldenix.core.audio.SHAudioManager;
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Limits;
import com.aldenix.core.helper.FileUtils;
import com.aldenix.core.helper.tagging.TaggingSelector;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHMediaManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.view.contract.BaseToolbarView;
import com.aldenix.core.ui.navigation.actions.ActionToChatColorEdit;
import com.aldenix.core.ui.navigation.actions.ActionToChatSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BaseToolbarPresenter extends PresenterBase
{
    private final String TAG = BaseToolbarPresenter.class.getSimpleName();
    private RecordingItem recordingItem = null;
    private boolean m_isRecording = false;

    /**
     * Message the next send replies to; set by showReplyView and nulled by clearReplyMode,
     * editMessage and cancelEdit.
     */
    private Message replyPacket = null;
    /**
     * Non-null while edit mode is active; handleSendClick routes to onTextEdit instead of
     * onTextSend while it is set.
     */
    private Message editPacket = null;
    /**
     * Weak so the presenter does not keep the host alive; stays null until setToolbarInterface,
     * and every get() on it needs that call first.
     */
    private WeakReference<BaseToolbarInterface> mToolbarInterface;
    /**
     * Starts as TAG instead of null so that a first setChatBackground call with a null url and a
     * background palette still differs under Objects.equals and reaches the view.
     */
    private String chatBackgroundImage = TAG;
    /**
     * True only while askToMute runs, so a pauseAny call made from inside that callback skips
     * view.pauseAny.
     */
    private boolean ignoreMute = false;
    /**
     * Raised around programmatic text or recording-view changes so that onTyping calls they
     * trigger are not reported as user typing.
     */
    private boolean lockTyping = false;

    /**
     * First value is the typing flag, second a label; startPresenter's subscription is the only
     * consumer.
     */
    private final PublishSubject<Pair<Boolean, String>> typingSubject = PublishSubject.create();

    private boolean permissionRequestedWasVideo;

    public BaseToolbarPresenter(BaseToolbarView view)
    {
        super(view);
        Log.d(TAG,"INITX: BaseToolbarPresenter - constructor: ");
    }

    public boolean isRecording()
    {
        return m_isRecording;
    }

    public interface BaseToolbarInterface
    {
        boolean isFeedView();
        StreamBase getStreamBase();
        void onTextSend(String message, Message packet, Map<String, String> tagged);
        void onTextEdit(String message, Message packet, Map<String, String> tagged);
        void onOpenGallery(Message replyPacket);
        void onOpenAudioPicker(Message replyPacket, boolean attach);
        void onMediaSend(Uri uri, Message replyPacket, boolean isOk);
        void onAudioSend(String caption, Uri uri, Message replyPacket, boolean hasValue, Map<String, String> tagged);
        void onJoinClick();
        void askToMute();
        SHSearchManager.Provider getSearchProvider(TaggingSelector.Request request);
        void onTyping(Pair<Boolean, String> message);
    }
    public void setToolbarInterface(BaseToolbarInterface bti)
    {
        mToolbarInterface = new WeakReference<>(bti);
    }

    public BaseToolbarInterface getToolbarInterface()
    {
        return mToolbarInterface.get();
    }

    public Message getEditPacket()
    {
        return editPacket;
    }

    public Message getReplyPacket()
    {
        return replyPacket;
    }

    /**
     * Issues the settings navigation first and the colour-edit navigation second, both for the
     * host's current stream; it does nothing without a view, host or stream.
     */
    public void goToWallpaperColor()
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        BaseToolbarInterface toolbarInterface = mToolbarInterface.get();
        if (view == null || toolbarInterface == null)
            return;
        StreamBase streamBase = toolbarInterface.getStreamBase();
        if (streamBase == null)
            return;

        view.navigate(new ActionToChatSettings(streamBase));
        view.navigate(new ActionToChatColorEdit(streamBase));
    }

    /**
     * Enters edit mode. It drops any reply target and discards an in-progress recording, then
     * fills the field with the message's content for TYPE_TEXT or its caption otherwise. message
     * must be non-null.
     */
    public void editMessage(Message message)
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view == null)
            return;

        editPacket = message;
        replyPacket = null;

        cancelAudioRecording();

        hideReplyView();

        if(message.getNumType().intValue() == PacketBase.TYPE_TEXT)
            setEditText(message.getContent(),true);
        else
            setEditText(message.getCaption(), true);

        view.setEditMode(true);
        view.showEditKeyboard();
    }

    /**
     * Leaves edit mode and reply mode together, empties the field and hides the keyboard; the
     * field is cleared with updateHeight true, unlike the send paths.
     */
    public void cancelEdit()
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view == null)
            return;

        editPacket = null;

        replyPacket = null;

        hideReplyView();

        setEditText("", true);

        view.hideKeyboard();

        view.setEditMode(false);
    }

    public void onJoinClick()
    {
        BaseToolbarInterface bti = mToolbarInterface.get();
        if(bti == null)
            return;
        bti.onJoinClick();
    }

    public void setup()
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view == null)
            return;

        view.toggleSendRecord(false,true);

        view.setEditMode(false);

    }

    public void updateRecordingCaption(String caption)
    {
        if(recordingItem != null)
        {
            recordingItem.setName(caption);
        }
    }

    /**
     * A non-null item is accepted only if its file exists; any failure while checking also turns
     * it into null. A null item deletes the file of the recording held so far. The view switches
     * to the player only when an item survives. For example, an item whose file was removed clears
     * recordingItem and leaves the view as it was.
     */
    public void setRecordingItem(RecordingItem item)
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view == null)
            return;

        if(item != null)
        {
            try {
                File file = new File(item.getFilePath());
                if (!file.exists()) {
                    item = null;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                item = null;
            }
        }
        else
        {
            if(recordingItem!=null)
            {
                try {
                    File file = new File(recordingItem.getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        recordingItem = item;

        if(recordingItem !=null)
        {
            view.setRecordingView();
            view.setPlayer(recordingItem.getFilePath(),recordingItem.getLength());

            // Guards setStopAudioRecording so that view changes it causes are not counted as
            // typing.
            lockTyping = true;
            view.setStopAudioRecording();
            lockTyping = false;
        }
    }

    public RecordingItem getRecordingItem()
    {
        return recordingItem;
    }

    public void openPhotoLibraryFragment()
    {
        BaseToolbarInterface bti = mToolbarInterface.get();
        if(bti != null)
        {
            bti.onOpenGallery(replyPacket);
            hideReplyView();
        }
    }

    public void openAudioSelectFragment(boolean isAudio)
    {
        BaseToolbarInterface bti = mToolbarInterface.get();
        if(bti != null)
        {
            bti.onOpenAudioPicker(replyPacket,isAudio);
            hideReplyView();
        }
    }

    public void handleSendClick(String text, Map<String,String> tagged)
    {
        final BaseToolbarView view = (BaseToolbarView) getViewAs();

        if (view == null)
            return;

        // Null text sends nothing. Whitespace-only text sends nothing, except when editing a
        // caption (non-zero type), where it clears the caption. Surrounding whitespace is trimmed
        // before sending.
        if(text == null)
            return;

        text = text.trim();
        // For example, while editing a photo caption, "   " trims to "" and goes to onTextEdit,
        // clearing the caption. The same input with no edit active returns here.
        if(text.isEmpty() && (editPacket == null || editPacket.getNumType().intValue() == PacketBase.TYPE_TEXT))
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
        } else {
            BaseToolbarInterface bti = mToolbarInterface.get();
            if (bti != null) {

                // editPacket is cleared and edit mode switched off before onTextEdit runs, and the
                // field is then emptied under lockTyping so the reset is not reported as typing.
                if(editPacket!=null)
                {
                    Message packet = editPacket;

                    editPacket = null;

                    view.setEditMode(false);

                    lockTyping = true;
                    bti.onTextEdit(text, packet, tagged);
                    view.setEditText("", false);
                    lockTyping = false;

                    view.hideKeyboard();
                }
                else
                {
                    // For a new message the field is emptied before onTextSend, which receives
                    // replyPacket before hideReplyView nulls it.
                    lockTyping = true;
                    view.setEditText("", false);
                    lockTyping = false;

                    bti.onTextSend(text, replyPacket, tagged);
                }

                hideReplyView();
            }

            // Runs even without a host, so reply mode ends whenever the network is available. With
            // no network, the text, reply and edit state all stay as they were.
            hideReplyView();
        }
    }

    /**
     * Treats the result as successful; the host decides what isOk means.
     */
    public void handleMediaResult(Uri uri)
    {
        handleMediaResult(uri,true);
    }

    public void handleMediaResult(Uri uri, boolean isOk)
    {

        BaseToolbarInterface bti = mToolbarInterface.get();
        if(bti != null)
        {
            bti.onMediaSend(uri,replyPacket,isOk);

            hideReplyView();
        }
    }


    /**
     * Only GROUP sets a reply limit. Any other type, and any limit a case does not set, leaves the
     * view's current value unchanged.
     */
    public void setupLimits(ChannelType type, boolean isFeedView)
    {
        final BaseToolbarView view = (BaseToolbarView) getViewAs();
        if (view == null)
            return;

        switch(type)
        {
            case FORUM:
                view.setMessageLimit(Limits.FORUM_TEXT_LIMIT);
                view.setCaptionLimit(Limits.FORUM_CAPTION_LIMIT);
                break;

            case GROUP:
                view.setMessageLimit(Limits.GROUP_TEXT_LIMIT);
                view.setReplyLimit(Limits.GROUP_REPLY_LIMIT);
                view.setCaptionLimit(Limits.GROUP_CAPTION_LIMIT);
                break;

            case FEED:
                view.setMessageLimit(Limits.FEED_TEXT_LIMIT);
                view.setCaptionLimit(Limits.FEED_CAPTION_LIMIT);
                break;
        }
    }

    public boolean isPermissionRequestedWasVideo() {
        return permissionRequestedWasVideo;
    }

    public void setPermissionRequestedWasVideo(boolean permissionRequestedWasVideo) {
        this.permissionRequestedWasVideo = permissionRequestedWasVideo;
    }

    public void setEditText(String s, boolean updateHeight)
    {
        BaseToolbarView view = (BaseToolbarView) getViewAs();
        if (view == null)
            return;
        view.setEditText(s,updateHeight);
    }

    /**
     * All typing events from this class pass here, so lockTyping covers every source.
     */
    public void onTyping(Pair<Boolean,String> p)
    {
        if(lockTyping)
            return;
        typingSubject.onNext(p);
    }

    /**
     * An empty field while editing still keeps the first flag true. Its second flag is true only
     * for non-text edits, matching handleSendClick, which accepts an empty caption but not empty
     * text. Every change, including clearing, is reported as typing.
     */
    public void onEditSearchText(String s) {

        final BaseToolbarView view = (BaseToolbarView) getViewAs();
        if (view == null)
            return;

        if (s== null || s.length() == 0)
        {
            if(editPacket == null)
                view.toggleSendRecord(false,false);
            else
                view.toggleSendRecord(true,editPacket.getNumType().intValue() != PacketBase.TYPE_TEXT);
        }
        else
        {
                view.toggleSendRecord(true,true);
        }

        onTyping(new Pair<>(true,"typing"));
    }

    public void toggleToolbar(boolean isVisible)
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view == null)
            return;

        view.toggleToolbar(isVisible);

    }


    public void toggleJoin(boolean isVisible)
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view == null)
            return;
        view.toggleJoin(isVisible);
    }

    public void toggleOnlyAdminFrame(boolean isVisible)
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view == null)
            return;

        view.toggleOnlyAdminFrame(isVisible);
    }

    public void toggleOnlyAdminBubble(boolean isVisible)
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view == null)
            return;
        view.toggleOnlyAdminBubble(isVisible);
    }


    /*
    Audio methods
     */

    /**
     * При нажатии на иконку микрофона в нижнем тулбаре переключает начало и стоп записи аудио
     */

    public void toggleAudioRecording() {

        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view==null)
            return;

        if(!m_isRecording)//начало записи
        {
             // Starting a new recording forgets the previous item without deleting its file.
             recordingItem = null;

            // pauseAny runs before askMute, so it is not suppressed by ignoreMute, while any
            // pauseAny triggered inside askToMute is.
            pauseAny();
            askMute();

            try {

                // m_isRecording and the view change only after start succeeds; if the temp file or
                // start fails, state stays "not recording".
                SHAudioManager.getInstance().start(FileUtils.createTempAudioFile(AldenixBuddyApplication.getInstance()));
                m_isRecording = true;
                view.setStartAudioRecording();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        else // конец записи
        {
            m_isRecording = false;

            // The stopped item is used without a null check, so stop must return one whenever
            // recording was running.
            recordingItem = SHAudioManager.getInstance().stop();

            view.setPlayer(recordingItem.getFilePath(),recordingItem.getLength());

            lockTyping = true;
            view.setStopAudioRecording();
            lockTyping = false;

        }
    }

    public void cancelRecordingView()
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view==null)
            return;
        view.cancelRecordingView();
    }

    /*
     Stops playback and, while recording, stops and discards the recording
      */
    public void cancelAudioRecording() {
        BaseToolbarView view = (BaseToolbarView) getViewAs();
        if (view == null)
            return;

        view.pauseAny();

        if (recordingItem!=null)
        {
            // Playback of an existing recording is stopped even when no recording is running.
            SHMediaManager.getInstance().stopMediaWithId(recordingItem.getFilePath());
        }

        // When not recording, a finished recording and its file are kept; only a running recording
        // is discarded below.
        if(!m_isRecording)
            return;

        m_isRecording = false;
        // The item returned by stop is the one whose file is deleted; the reference is then
        // dropped and the view returned to its start state.
        recordingItem = SHAudioManager.getInstance().stop();

        if (recordingItem!=null)
        {
            SHMediaManager.getInstance().stopMediaWithId(recordingItem.getFilePath());
        }

        if (recordingItem!=null)
        {
            MediaUtils.getInstance().deleteMedia(Uri.fromFile(new File(recordingItem.getFilePath())));
        }
        recordingItem = null;

        view.setStartAudioRecording();
    }

    /**
     * A first press with a caption only clears the caption. With no caption, the press asks for
     * confirmation before discarding the audio.
     */
    public void onRemoveButtonClick(String caption) {
        BaseToolbarView view = (BaseToolbarView) getViewAs();
        if (view == null)
            return;
        if (caption != null && !caption.isEmpty())
            view.clearCaptionView();
        else
            view.showWarningCancelAudioDialog();
    }

    public void sendAudioRecording(String caption, Map<String,String> tagged) {
        BaseToolbarView view = (BaseToolbarView) getViewAs();
        if (view == null)return;
        if (!SHConnectivityManager.isNetworkAvailable()){
            view.showInternetConnectionErrorDialog();
            return;
        }

        // The view changes before the host check, so it switches to the sent state even if nothing
        // is handed over below.
        view.setSendAudioRecording();
        BaseToolbarInterface bti = mToolbarInterface.get();
        if(recordingItem !=null)
        {
            SHMediaManager.getInstance().stopMediaWithId(recordingItem.getFilePath());
        }

        // recordingItem and the reply are cleared only when the host received the file. Without a
        // host, the recording stays for a later send.
        if(bti != null && recordingItem!=null)
        {
            bti.onAudioSend(caption, Uri.fromFile(new File(recordingItem.getFilePath())),replyPacket,true,
                    tagged);
            recordingItem = null;
            hideReplyView();
        }
    }

    /*End Audio Methods*/

    public void openCamera()
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view==null)
            return;
        MediaManager.getInstance().setCurrentImageFile(null);
        view.openCamera();
    }

    public void openVideo()
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view==null)
            return;

        MediaManager.getInstance().setCurrentImageFile(null);
        view.openVideo();
    }

    /**
     * Only non-empty text is stored in MediaManager, so clearing the caption field leaves the last
     * stored caption there. Each call still counts as typing.
     */
    public void onCaptionEditText(String s) {

        if (s!= null && s.length() > 0 )
        {
            MediaManager.getInstance().setCaption(s);
        }

        onTyping(new Pair<>(true,"typing"));
    }

    /**
     * With a background palette, the view is updated only when the url changes. For example, a
     * second call with the same url is skipped. Without a background, the view is always updated
     * with a null url.
     */
    public void setChatBackground(String url, StreamPalette palette, StreamPalette.State streamState)
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view==null)
            return;

        if (StreamPalette.hasBackground(palette))
        {
            if (!Objects.equals(url, chatBackgroundImage))
            {
                view.setChatBackground(url, palette, streamState);
                chatBackgroundImage = url;
            }
        }
        else
        {

            view.setChatBackground(null, palette, streamState);
            chatBackgroundImage = null;
        }
    }

    public void showReplyView(Message packet) {

        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view==null)
            return;
        replyPacket = packet;
        view.showReplyView(packet);
    }

    /**
     * ignoreMute brackets the host callback so pauseAny calls it makes do nothing.
     */
    public void askMute()
    {
        BaseToolbarInterface bti = mToolbarInterface.get();
        if(bti!=null)
        {
            ignoreMute = true;
            bti.askToMute();
            ignoreMute = false;
        }
    }

    public void pauseAny()
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view==null)
            return;

        if(!ignoreMute)
            view.pauseAny();
    }

    /**
     * Clears the reply target without touching the view; hideReplyView does both.
     */
    public void clearReplyMode()
    {
        replyPacket = null;
    }

    public void hideReplyView()
    {
        BaseToolbarView view = (BaseToolbarView)getViewAs();
        if (view==null)
            return;

        clearReplyMode();
        view.hideReplyView();
    }

    /**
     * Builds the typing chain. The first event in any three-second window goes to the host and
     * later ones are dropped. Five seconds without an event raises TimeoutException, which
     * retryWhen turns into (false, null) for the host before resubscribing. The chain keeps the
     * WeakReference held at this moment, so a later setToolbarInterface does not reach it.
     */
    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);

        BaseToolbarView bView = (BaseToolbarView)getViewAs();
        if (bView == null)
            return;


        WeakReference<BaseToolbarInterface> weakInterface = mToolbarInterface;
        baseCompositeSubscription
                .add(typingSubject
                        .throttleFirst(3, TimeUnit.SECONDS)
                        .timeout(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .retryWhen(observable -> observable.switchMap(e -> {
                            // The handler's emission only triggers resubscription and never
                            // reaches subscribe, so the stopped notice is delivered in doOnNext.
                            // The timer restarts with each resubscription, so an idle chain
                            // repeats the notice about every five seconds. Other errors end the
                            // chain.
                            if (e instanceof TimeoutException)
                            {
                                return Observable.just(new Pair<>(false, (String)null))
                                        .doOnNext(p -> {
                                            BaseToolbarInterface iface = weakInterface.get();
                                            if (iface != null) iface.onTyping(p);
                                        });
                            }
                            return Observable.error(e);
                        }))
                        .subscribe(p -> {
                            BaseToolbarInterface iface = weakInterface.get();
                            if (iface != null) iface.onTyping(p);
                        }, Throwable::printStackTrace));
    }

    /**
     * Tells the host typing stopped before the base class tears down, since the chain's own
     * timeout notice can no longer arrive.
     */
    @Override
    public void stopPresenter() throws Throwable
    {
        BaseToolbarInterface iface = mToolbarInterface.get();
        if (iface != null) iface.onTyping(new Pair<>(false, null));
        super.stopPresenter();
    }

    /**
     * Runs cancelAudioRecording before the base teardown, so a recording still running at
     * destruction is stopped and its file deleted.
     */
    @Override
    public void destroyPresenter() {

        cancelAudioRecording();

        super.destroyPresenter();
    }
}
