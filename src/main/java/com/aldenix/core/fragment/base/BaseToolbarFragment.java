/*
 * Builds the shared bottom toolbar for chat-style screens: a message input with length limits and
 * user tagging, a reply preview box, audio recording with playback and caption, media-pick sheets,
 * an admin-only bubble, a typing indicator, and wallpaper-driven theming. onCreateView inflates
 * the shell layout and lets the subclass attach its content into the coordinator. It then binds
 * widgets and creates a fresh BaseToolbarPresenter, which drives the view through the
 * BaseToolbarView callbacks. Most click, dialog and watcher callbacks reach the fragment through a
 * WeakReference. Drafts are saved per stream id on stop and when the view is destroyed, and
 * restored in onViewCreated; view fields are nulled in onDestroyView while the player controllers
 * and the saved recording live on.
 */
package com.aldenix.core.fragment.base;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.Manager.MediaManager;
import com.aldenix.core.R;
import com.aldenix.core.audio.RecordingItem;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.config.Limits;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.NestBuddyConstants;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiHelper;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TaggingSelector;
import com.aldenix.core.helper.tagging.TaggingSelectorController;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.BaseToolbarPresenter;
import com.aldenix.core.mvp.view.contract.BaseToolbarView;
import com.aldenix.core.service.AldenixMediaService;
import com.aldenix.core.ui.utils.LengthFilterDetect;
import com.aldenix.core.ui.utils.MediaSessionPlayerController;
import com.aldenix.core.ui.utils.PopupUtils;
import com.aldenix.core.views.BetterRecyclerView;
import com.aldenix.core.views.CustomCoordinatorLayout;
import com.aldenix.core.views.FlowerProgress;
import com.aldenix.core.views.ImeEditText;
import com.aldenix.core.views.MediaPlayerControlView;
import com.aldenix.core.views.RecordingControlView;
import com.aldenix.core.views.RoundedConstraintLayout;
import com.aldenix.core.views.ShadowView;

import io.embrace.android.embracesdk.Embrace;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import kotlin.Pair;

/**
 * Acts as its own listener for the length filter, IME content insertion, both media player
 * controllers, the recording control and the tagging controller, so those components call straight
 * back into this fragment.
 */
public abstract class BaseToolbarFragment extends BaseFragment implements BaseToolbarView, LengthFilterDetect.OnLimitReachedListener, ImeEditText.OnInputConnectionListener, MediaSessionPlayerController.Listener, RecordingControlView.ControlListener, TaggingSelectorController.Listener {

    /**
     * Log tag for the Log.d calls in onCreate and onActivityResult.
     */
    private static final String TAG = "BaseToolbarFragment";

    /**
     * Subclasses get their content inserted here by attachContentView; nulled in onDestroyView.
     */
    protected CustomCoordinatorLayout coordinatorLayout;


    /**
     * Loader, frame and list of the tagging suggestion picker; the tagging controller toggles the
     * frame and loader through onTaggingWantsVisibility and onTaggingWantsLoading.
     */
    private FlowerProgress chatSearchLoader;
    private FrameLayout chatSearchFrame;
    private BetterRecyclerView chatSearchRecyclerView;

    private ImageButton sendImageView;
    private ImageView editClearText;
    private ImageView llPhoto;
    /**
     * Created in the constructor and shared by both TaggingSelector instances, so the message
     * input and the caption input use one suggestion list.
     */
    protected TaggingSelectorController taggingSelectorController;
    /**
     * Public, but nulled in onDestroyView, so outside callers must not assume it exists once the
     * view is gone.
     */
    public ImeEditText messageEditText;

    private FrameLayout toolbarLayout;

    //Reply views
    private ConstraintLayout layoutExtraContainer;
    private TextView tvName;
    private SimpleDraweeView ivImage;
    private ImageView ivImagePlay;
    private ViewGroup replyImageFrame;
    /**
     * replyPlayerView plays the audio of a replied-to message and is driven by
     * replyPlayerController.
     */
    private MediaPlayerControlView replyPlayerView;
    /**
     * playerView previews a finished voice recording and is driven by playerController.
     */
    private MediaPlayerControlView playerView;
    /**
     * The controllers are final and outlive view recreation; onDestroyView only unbinds their
     * control views, and bindWidget and setupReplyView bind the new ones.
     */
    private final MediaSessionPlayerController playerController;
    private final MediaSessionPlayerController replyPlayerController;

    /**
     * Pixel size read in onCreateView and used as both width and height when reply thumbnails are
     * resized.
     */
    private int thumbnailSize;

    private View tveExit;
    private TextView tvContent;

    /**
     * A null limit means no length filter; updateMessageLimit decides which of these three applies
     * to the message input.
     */
    private Integer messageLimit = null;
    private Integer replyLimit = null;
    private Integer captionLimit = null;

    /**
     * Request code handed out through getPhotoEditRequest.
     */
    protected static final int PHOTO_EDIT_REQUEST = 42;

    private ImageView audioRecordShow;

    private ConstraintLayout recordingLayout;
    private ShadowView audioShadowLayout;
    private RecordingControlView recordView;
    private ShadowView inputShadowLayout;
    private ConstraintLayout captionLayout;
    private ShadowView captionLayoutShadow;
    private View chatBackgroundOverlay;
    private SimpleDraweeView chatBackgroundDrawee;
    private FlowerProgress chatBackgroundProgress;
    private FrameLayout recentFrame;
    private ViewGroup joinLayout;

    /**
     * Only reset to false in onDestroyView.
     */
    private boolean prevPlayWhenReady = false;

    /**
     * Keeps an in-progress recording across view recreation: copied from the old presenter in
     * onDestroyView and passed to the new presenter in onCreateView.
     */
    private RecordingItem savedRecording = null;

    /**
     * Replaced by a new instance on every onCreateView, so references captured earlier can point
     * to an older presenter.
     */
    private BaseToolbarPresenter presenter;

    // Bubble for admin-only posts: shown, then hidden again after a delay.
    protected View onlyAdminBubble;

    private FrameLayout onlyAdminPostLayout;


    /**
     * Direction of the most recently started fade: 1 for fade-in, -1 for fade-out, 0 before any
     * fade. It is used to skip starting a fade that is already heading the same way.
     */
    private int onlyAdminAnimatorSign = 0;
    private Animator onlyAdminAnimator;

    /**
     * Created lazily once and then reused, so handler.removeCallbacks can find and cancel a
     * pending hide.
     */
    private Runnable onlyAdminRunnable;

    private ImageButton sendRecord;
    private ImageButton btCamera;
    private View btRemove;
    private TextView tvBaseJoin;
    private EditText etCaption;


    /**
     * Only phone numbers are handled: a sheet offers call, add to contacts, copy and cancel, and
     * the method returns true. Null or other object types return false so the caller can handle
     * them. Each button looks the fragment up through a weak reference and does nothing if it has
     * been collected.
     */
    protected boolean handleTextObjectAction(TextControllerDetector.TextObject textObject) {
        if (textObject == null) { return false; }

        WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);
        if (textObject.getType() == TextControllerDetector.ObjectType.PHONE_NUMBER) {
            PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET).title(getString(R.string.what_you_would_like_to_do));

            builder.button(getString(R.string.call), dialog -> {
                BaseToolbarFragment fragment = wFragment.get();
                if (fragment == null) { return true; }
                fragment.openPhoneIntent(textObject.getValue());
                return true;
            });

            builder.button(getString(R.string.add_contacts), dialog -> {
                BaseToolbarFragment fragment = wFragment.get();
                if (fragment == null) { return true; }
                // ACTION_INSERT with the raw-contacts content type opens the contact editor with
                // the tapped number filled in as the phone field.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, textObject.getValue());
                startActivity(intent);
                return true;
            });

            builder.button(getString(R.string.copy), dialog -> {
                BaseToolbarFragment fragment = wFragment.get();
                if (fragment == null) { return true; }
                fragment.copyTextToClipboard(textObject.getValue(), null);
                return true;
            });

            builder.button(getString(R.string.cancel));
            registerDialog(builder.build()).show();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Fades the bubble's alpha to 1 over 300 ms, starting from the current alpha so an interrupted
     * fade-out reverses without a jump. For example, at alpha 0.4 mid fade-out, the old animator
     * is cancelled and 0.4 to 1 starts. It returns early when the bubble is already at 0.99 or
     * above, or when a fade-in is already the latest animation.
     */
    protected void showOnlyAdminBubble() {
        if (onlyAdminBubble != null) {
            if (onlyAdminBubble.getAlpha() >= 0.99f) {
                return;
            }

            onlyAdminBubble.clearAnimation();
            if (onlyAdminAnimator != null) {
                if (onlyAdminAnimatorSign > 0) {
                    return;
                }
                onlyAdminAnimator.cancel();
            }
            onlyAdminAnimator = ObjectAnimator.ofFloat(onlyAdminBubble, "alpha", onlyAdminBubble.getAlpha(), 1f).setDuration(300);
            onlyAdminAnimator.start();
            onlyAdminAnimatorSign = 1;


            // Drops any pending delayed hide so the bubble does not vanish right after being
            // shown; a later schedHideOnlyAdminBubble call is needed to hide it again.
            if (onlyAdminRunnable != null) {
                handler.removeCallbacks(onlyAdminRunnable); // if was early scheduled to hide.
            }
        }
    }

    /**
     * Hides the bubble 3000 ms after the latest call. The removeCallbacks before posting restarts
     * the countdown rather than queueing several hides: calls at 0 s and at 2 s give one hide at 5
     * s.
     */
    protected void schedHideOnlyAdminBubble() {
        if (onlyAdminRunnable == null) {
            WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);
            onlyAdminRunnable = () -> {
                BaseToolbarFragment fragment = wFragment.get();
                if (fragment == null) { return; }
                // Once the fragment is detached, the delayed hide does nothing.
                if (fragment.isDetached()) { return; }
                fragment.hideOnlyAdminBubble();
            };
        }
        handler.removeCallbacks(onlyAdminRunnable); //clear previous
        handler.postDelayed(onlyAdminRunnable, 3000);
    }

    /**
     * Mirror of showOnlyAdminBubble: fades to 0 over 300 ms from the current alpha. It returns
     * early when alpha is already at 0.01 or below, or when a fade-out is already the latest
     * animation.
     */
    protected void hideOnlyAdminBubble() {
        if (onlyAdminBubble != null) {
            if (onlyAdminBubble.getAlpha() <= 0.01f) {
                return;
            }
            onlyAdminBubble.clearAnimation();
            if (onlyAdminAnimator != null) {
                if (onlyAdminAnimatorSign < 0) {
                    return;
                }
                onlyAdminAnimator.cancel();
            }
            onlyAdminAnimator = ObjectAnimator.ofFloat(onlyAdminBubble, "alpha", onlyAdminBubble.getAlpha(), 0f).setDuration(300);
            onlyAdminAnimator.start();
            onlyAdminAnimatorSign = -1;
        }
    }


    /**
     * Changes visibility only, independently of the alpha fades; GONE also removes the bubble from
     * layout.
     */
    @Override
    public void toggleOnlyAdminBubble(boolean toggle) {
        if (onlyAdminBubble != null) {
            onlyAdminBubble.setVisibility(toggle ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void toggleOnlyAdminFrame(boolean toggle){
        if (onlyAdminPostLayout != null) {
            onlyAdminPostLayout.setVisibility(toggle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a popup explaining the wallpaper color, with a "got it" button and a "change" button
     * that asks the presenter to open the wallpaper color screen.
     */
    @Override
    public void checkWallpaperColorMessage() {
        // Captures the presenter current at call time; if the view is recreated before the button
        // is pressed, the old presenter is the one asked.
        WeakReference<BaseToolbarPresenter> wContext = new WeakReference<>(presenter);

        registerDialog(
                new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                        .body(getString(R.string.wallpaper_color_message))
                        .button(getString(R.string.got_it))
                        .button(getString(R.string.change), dialog -> {
                            BaseToolbarPresenter presenter = wContext.get();
                            if (presenter == null) { return true; }
                            presenter.goToWallpaperColor();
                            return true;
                        })
                        .build()
        ).show();
    }

    /**
     * The tagging controller and both player controllers are built here, so they exist before
     * onCreate sets the listeners and they survive view recreation.
     */
    public BaseToolbarFragment() {
        super();
        this.taggingSelectorController = new TaggingSelectorController();
        this.playerController = new MediaSessionPlayerController();
        this.replyPlayerController = new MediaSessionPlayerController();
    }

    /**
     * @param savedInstanceState - saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both controllers report to this fragment through the
        // MediaSessionPlayerController.Listener methods.
        playerController.setListener(this);
        replyPlayerController.setListener(this);

        Log.d(TAG, "LEAK1: onCreate - entered ");
    }

    /**
     * Called by LengthFilterDetect when input would exceed the active limit; it hides the keyboard
     * for both inputs before the error dialog appears.
     */
    @Override
    public void onLimitReached(int attemptSize) {
        UiUtil.hideKeyboard(getLifecycleActivity(), messageEditText);
        UiUtil.hideKeyboard(getLifecycleActivity(), etCaption);
        showErrorDialog(getString(R.string.max_input_reached));
    }

    /**
     * True while an existing message is being edited; it selects the length limit and makes
     * saveDraft clear the draft instead of storing it.
     */
    private boolean editMode;

    /**
     * In edit mode the clear-edit button replaces the photo button; the length limit is recomputed
     * because edits use other limits.
     */
    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        editClearText.setVisibility(editMode ? View.VISIBLE : View.GONE);
        llPhoto.setVisibility(editMode ? View.GONE : View.VISIBLE);
        updateMessageLimit();
    }

    /**
     * Picks the limit for the message input. In edit mode, a text message uses the message limit,
     * and anything else (including a null edit packet) uses the caption limit. Otherwise, an
     * active reply uses the reply limit, and plain messages use the message limit. Example:
     * editing a photo caption with captionLimit 200 installs a 200-character filter.
     */
    private void updateMessageLimit() {
        Integer limit;
        if (editMode) {
            Message editPacket = presenter.getEditPacket();
            if ((editPacket != null) && (editPacket.getNumType() == PacketBase.TYPE_TEXT)) {
                limit = messageLimit;
            } else {
                limit = captionLimit;
            }
        } else {
            PacketBase replyPacket = presenter.getReplyPacket();
            if (replyPacket != null) {
                limit = replyLimit;
            } else {
                limit = messageLimit;
            }
        }

        if (limit != null) {
            // The whole filter array is replaced, so an earlier LengthFilterDetect is dropped
            // rather than stacked; a null limit leaves an empty array, which removes the
            // filtering.
            messageEditText.setFilters(new InputFilter[]{new LengthFilterDetect(this, limit)});
        } else {
            messageEditText.setFilters(new InputFilter[]{});
        }
    }

    @Override
    public void setMessageLimit(Integer limit) {
        this.messageLimit = limit;
        updateMessageLimit();
    }

    @Override
    public void setReplyLimit(Integer limit) {
        this.replyLimit = limit;
        updateMessageLimit();
    }

    @Override
    public void setCaptionLimit(Integer limit) {
        this.captionLimit = limit;
        updateMessageLimit();

        if (limit != null) {
            // The caption field of the recording panel always uses the caption limit, independent
            // of edit or reply state, so it is filtered here as well.
            etCaption.setFilters(new InputFilter[]{new LengthFilterDetect(this, limit)});
        } else {
            etCaption.setFilters(new InputFilter[]{});
        }
    }

    /**
     * The message bar is shown while offline (active false) and hidden when online; it is looked
     * up on each call and nothing happens once the view is gone.
     */
    @Override
    public void onInternetAvailable(boolean active) {
        View view = getView();
        if (view == null) { return; }
        View messageBar = view.findViewById(R.id.message_bar);
        if (messageBar == null) { return; }
        messageBar.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    /**
     * @param inflater layout inflater
     * @param container container for view
     * @param savedInstanceState - saved instance state
     * @return creates and returns view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        final View view = inflater.inflate(R.layout.base_toolbar_fragment, container, false);

        coordinatorLayout = view.findViewById(R.id.toolbar_coordinator_layout);

        // The subclass content goes into the coordinator before any toolbar widgets are bound; the
        // returned view is not used here.
        attachContentView(inflater, coordinatorLayout, savedInstanceState);

        Context context = requireContext();
        Resources resources = context.getResources();
        thumbnailSize = resources.getDimensionPixelSize(R.dimen.default_thumbnail_size);

        // Loading widget here
        bindWidget(view);
        // The presenter is built after bindWidget, so the watchers and click handlers reach it
        // through the fragment field at event time, not at binding time.
        setPresenterBase(new BaseToolbarPresenter(this));
        presenter = (BaseToolbarPresenter) getPresenterBase();
        presenter.setup();
        // Gives a recording that was in progress before view recreation back to the new presenter;
        // null on the first creation.
        presenter.setRecordingItem(savedRecording);

        // Refreshed on every view creation so the record and dialog callbacks that read wPresenter
        // see the current presenter.
        wPresenter = new WeakReference<>(presenter);

        // Marks the end of app startup for the Embrace SDK once the first toolbar view is built.
        Embrace.getInstance().endAppStartup();

        return view;
    }

    /**
     * Forwards message input changes to presenter.onEditSearchText. It is static and holds the
     * fragment weakly, so an EditText outliving the fragment does not keep it alive.
     */
    private static class TextWatcherListener implements TextWatcher {

        private final WeakReference<BaseToolbarFragment> weakReference;
        private String lastText = null;

        TextWatcherListener(BaseToolbarFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            BaseToolbarFragment fragment = weakReference.get();
            if (fragment == null) { return; }
            String newText = charSequence.toString();
            // Example: setting the same string twice triggers one presenter call; only a real
            // change goes through.
            if (Objects.equals(newText, lastText)) { return; }  // ignore repeated updates with the same text
            lastText = newText;
            fragment.presenter.onEditSearchText(newText);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Nothing
        }
    }

    /**
     * Same pattern as TextWatcherListener, but it forwards the recording caption to
     * presenter.onCaptionEditText.
     */
    private static class CaptionTextWatcherListener implements TextWatcher {

        private final WeakReference<BaseToolbarFragment> weakReference;
        private String lastText = null;

        CaptionTextWatcherListener(BaseToolbarFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            BaseToolbarFragment fragment = weakReference.get();
            if (fragment == null) { return; }
            String newText = charSequence.toString();
            if (Objects.equals(newText, lastText)) { return; }  // ignore repeated updates with the same text
            lastText = newText;
            fragment.presenter.onCaptionEditText(newText);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Nothing
        }
    }

    /**
     * Read with get() by the record callbacks and option sheets, which return early when it yields
     * null.
     */
    private WeakReference<BaseToolbarPresenter> wPresenter;
    private RoundedConstraintLayout inputLayout;


    /**
     * Stores an empty draft (null text and null tags) for the current stream. Any exception, such
     * as a null presenter or toolbar interface, is caught so clearing never throws.
     */
    private void clearDraft() {
        try {
            StreamBase streamBase = getBaseToolBarPresenter().getToolbarInterface().getStreamBase();
            if (streamBase != null) {
                SHChannelManager.getInstance().updateStreamDraft(streamBase.getId(), null, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores the stream's saved draft into the message input. The text is set first, and the
     * user tag spans are then applied to that Editable by looking up each tagged name in the
     * draft's map. Names missing from the map get null and are not turned into tags. Finally the
     * cursor moves to the end of the restored text.
     */
    private void updateDraft() {
        try {
            // Load to input field last draft which typed here
            StreamBase streamBase = getBaseToolBarPresenter().getToolbarInterface().getStreamBase();
            if (streamBase != null) {
                SHChannelManager.Draft draft = SHChannelManager.getInstance().getStreamDraft(streamBase.getId());
                if (draft != null) {
                    messageEditText.setText(draft.getDraft());
                    Editable editText = messageEditText.getText();

                    if (editText != null && draft.getUserTags() != null) {
                        // notify editText with tagged users in draft
                        TaggingSelector.setUserTags(editText, (String name) -> {
                            String userTag = draft.getUserTags().get(name);
                            if (userTag == null) { return null; }
                            // Each restored tag gets the controller's current tag appearance, so
                            // restored tags look like freshly picked ones.
                            return new Pair<>(userTag, taggingSelectorController.getUserTagAppearance());
                        });
                    }

                    // move to last valid message position
                    if (draft.getDraft() != null) {
                        messageEditText.setSelection(draft.getDraft().length());
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * In edit mode the draft is cleared, so the text of a message being edited is not restored
     * later as a new message. Otherwise the text and the tag map are stored under the stream id,
     * or cleared when there is no text or no tag selector. Exceptions are caught like in
     * clearDraft.
     */
    private void saveDraft() {
        if (editMode) {
            clearDraft();
            return;
        }
        // Skips saving once the view fields have been nulled by onDestroyView.
        if (messageEditText != null) {
            try {
                // Save last draft which typed here so it can be restored later.
                StreamBase streamBase = getBaseToolBarPresenter().getToolbarInterface().getStreamBase();
                Editable editable = messageEditText.getText();
                if (streamBase != null) {
                    if (editable != null && taggingTextSelector != null) {
                        SHChannelManager.getInstance().updateStreamDraft(streamBase.getId(), editable.toString(), taggingTextSelector.getUserTagsMap());
                    } else {
                        SHChannelManager.getInstance().updateStreamDraft(streamBase.getId(), null, null);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has created the presenter, which updateDraft needs to find the
        // stream.
        updateDraft();
    }

    /**
     * Order matters: the recording item and the draft are captured while the presenter and the
     * input still exist. Only after super returns are the tagging requests cancelled and every
     * view reference nulled. The fragment can outlive its view, so these fields must not pin the
     * old hierarchy.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            savedRecording = presenter.getRecordingItem();
        }
        saveDraft();

        super.onDestroyView();

        taggingTextSelector.cancelActiveRequest();
        taggingCaptionSelector.cancelActiveRequest();
        taggingSelectorController.cleanUp();

        chatSearchLoader = null;
        chatSearchFrame = null;

        // Detaching the adapter lets the recycler release it before the reference is dropped.
        chatSearchRecyclerView.setAdapter(null);
        chatSearchRecyclerView = null;

        typingArea = null;
        tvTypingBlock1 = null;
        tvTypingBlock2 = null;
        barNegativeSpace = null;
        coordinatorLayout = null;
        layoutExtraContainer = null;
        recordingLayout = null;
        sendImageView = null;
        editClearText = null;
        sendRecord = null;
        recordView = null;

        messageEditText = null;
        llPhoto = null;
        tveExit = null;

        audioRecordShow = null;
        playerView = null;
        // The controller is kept for the next view but must stop pointing at the destroyed control
        // view; replyPlayerController is handled the same way below.
        playerController.bindControlView(null);
        toolbarLayout = null;


        tvName = null;
        tvContent = null;

        ivImage = null;
        ivImagePlay = null;
        replyImageFrame = null;

        inputLayout = null;
        inputShadowLayout = null;
        joinLayout = null;

        captionLayout = null;
        captionLayoutShadow = null;

        onlyAdminPostLayout = null;

        audioShadowLayout = null;

        etCaption = null;

        btRemove = null;

        btCamera = null;

        tvBaseJoin = null;

        replyPlayerView = null;
        replyPlayerController.bindControlView(null);

        chatBackgroundProgress = null;
        chatBackgroundDrawee = null;
        chatBackgroundOverlay = null;

        recentFrame = null;

        onlyAdminBubble = null;

        prevPlayWhenReady = false;
    }



    @Override
    public void onPause() {
        super.onPause();
        // Both players stop when the fragment pauses and start again in onResume, tying playback
        // to the foreground.
        playerController.stop();
        replyPlayerController.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerController.start();
        replyPlayerController.start();
    }

    /**
     * Subclasses inflate their screen content into the given coordinator. It is called from
     * onCreateView before the toolbar widgets are bound.
     */
    protected abstract View attachContentView(LayoutInflater inflater, ViewGroup coordinatorLayout, Bundle savedInstanceState);

    /**
     * For a successful photo or video capture, the presenter receives the URI that MediaManager
     * holds for the capture. That URI is cleared on every path, so a later result cannot reuse it.
     * Other request codes, and cancelled captures, go to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "MED02: requestCode  " + requestCode + "resultCode   " + resultCode);
        if (requestCode == NestBuddyConstants.CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            presenter.handleMediaResult(MediaManager.getInstance().getCurrentImageUri());
            MediaManager.getInstance().setCurrentImageUri(null);
        } else if (requestCode == NestBuddyConstants.REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
            presenter.handleMediaResult(MediaManager.getInstance().getCurrentImageUri());
            MediaManager.getInstance().setCurrentImageUri(null);
        } else {
            MediaManager.getInstance().setCurrentImageUri(null);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEditorInputConnectionListener(Uri linkUri) {
        // Content inserted by the keyboard, for example an image, is handled like a picked media
        // result, with false as the second argument.
        presenter.handleMediaResult(linkUri, false);
    }

    /**
     * Returns null before the first onCreateView.
     */
    public BaseToolbarPresenter getBaseToolBarPresenter() {
        return presenter;
    }

    @Override
    public int getPhotoEditRequest() {
        return PHOTO_EDIT_REQUEST;
    }

    /**
     * A spacer below the input whose height updateNegativeSpace sets in dp.
     */
    private Space barNegativeSpace;

    private ViewGroup typingArea;
    private TextView tvTypingBlock1;
    private TextView tvTypingBlock2;

    /**
     * Gates the send button click; toggleSendRecord can leave the button visible while this is
     * false, so taps are ignored.
     */
    private boolean sendEnabled = true;

    /**
     * One selector per input (message and caption); both are final, outlive the view, and are
     * wired to the shared controller in bindWidget.
     */
    private final TaggingSelector taggingTextSelector = new TaggingSelector();
    private final TaggingSelector taggingCaptionSelector = new TaggingSelector();

    /**
     * The last palette and state, kept so getSystemBarColor can pick a color after updatePalette.
     */
    private StreamPalette lastPalette = null;
    private StreamPalette.State lastPaletteState = null;

    /**
     * Looks up every toolbar view, sets the input types, wires tagging to both inputs and installs
     * all click listeners. Listeners reach the fragment through one weak reference and do nothing
     * once it has been collected.
     */
    private void bindWidget(final View view) {

        WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);
        final TextWatcherListener textWatcherListener = new TextWatcherListener(this);
        final CaptionTextWatcherListener captionTextWatcherListener = new CaptionTextWatcherListener(this);

        chatSearchFrame = (FrameLayout) view.findViewById(R.id.chat_search_picker_frame);
        chatSearchRecyclerView = view.findViewById(R.id.chat_search_picker_list);
        chatSearchLoader = (FlowerProgress) view.findViewById(R.id.chat_search_picker_loader);

        chatSearchRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        // The shared controller renders suggestions into this list, for whichever input is
        // tagging.
        this.taggingSelectorController.setRecyclerView(chatSearchRecyclerView);
        this.taggingSelectorController.setListener(this);

        taggingTextSelector.setController(this.taggingSelectorController);
        taggingCaptionSelector.setController(this.taggingSelectorController);

        messageEditText = (ImeEditText) view.findViewById(R.id.et_text);
        // Multi-line text with sentence capitalisation; etCaption gets the same flags.
        messageEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageEditText.setOnInputConnectionListener(this);

        typingArea = view.findViewById(R.id.typing_area);
        tvTypingBlock1 = view.findViewById(R.id.tv_typing_block_1);
        tvTypingBlock2 = view.findViewById(R.id.tv_typing_block_2);
        // The typing indicator starts hidden; updateTypingText and toggleToolbar show it later.
        UiUtil.setVisibilityWithParent(tvTypingBlock1, View.GONE, false);
        UiUtil.setVisibilityWithParent(tvTypingBlock2, View.GONE, false);

        typingArea.setVisibility(View.GONE);

        barNegativeSpace = view.findViewById(R.id.input_area_negative_space);

        toolbarLayout = (FrameLayout) view.findViewById(R.id.base_bottom_main);
        recordingLayout = (ConstraintLayout) view.findViewById(R.id.base_toolbar_audio);
        inputLayout = (RoundedConstraintLayout) view.findViewById(R.id.base_toolbar_input_round);
        inputShadowLayout = (ShadowView) view.findViewById(R.id.base_toolbar_input);
        joinLayout = (ViewGroup) view.findViewById(R.id.base_toolbar_join);
        onlyAdminPostLayout = (FrameLayout) view.findViewById(R.id.base_only_admin_post);
        tvBaseJoin = view.findViewById(R.id.tvBaseJoin);

        recordView = view.findViewById(R.id.record_control);
        recordView.setControlListener(this);
        sendRecord = view.findViewById(R.id.send_record);
        playerView = view.findViewById(R.id.player_view);
        playerController.bindControlView(playerView);

        audioShadowLayout = view.findViewById(R.id.footer_shadow);
        btCamera = view.findViewById(R.id.btCamera);
        etCaption = view.findViewById(R.id.etCaption);
        etCaption.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);

        btRemove = view.findViewById(R.id.btRemove);

        captionLayout = view.findViewById(R.id.ll_caption_layout);
        captionLayoutShadow = view.findViewById(R.id.audio_shadow);

        chatBackgroundDrawee = view.findViewById(R.id.chat_background_image);
        chatBackgroundProgress = view.findViewById(R.id.chat_background_spinner);
        chatBackgroundOverlay = view.findViewById(R.id.chat_background_overlay);

        onlyAdminBubble = view.findViewById(R.id.only_admin_post);
        recentFrame = view.findViewById(R.id.rl_show_recent);
        recentFrame.setVisibility(View.GONE);

        layoutExtraContainer = view.findViewById(R.id.layoutExtraContainer);
        sendImageView = view.findViewById(R.id.send_image_view);
        editClearText = view.findViewById(R.id.edit_clear_text);
        audioRecordShow = view.findViewById(R.id.audio_record_show);
        llPhoto = view.findViewById(R.id.llphoto);

        setBaseToolBarColors();

        // When an input loses focus, its pending tag search is cancelled so suggestions do not
        // stay up for a field no longer being edited.
        taggingTextSelector.attach(messageEditText);
        messageEditText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            if (!hasFocus) {
                fragment.taggingTextSelector.cancelActiveRequest();
            }
        });

        taggingCaptionSelector.attach(etCaption);
        etCaption.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            if (!hasFocus) {
                fragment.taggingCaptionSelector.cancelActiveRequest();
            }
        });
        messageEditText.addTextChangedListener(textWatcherListener);

        etCaption.addTextChangedListener(captionTextWatcherListener);

        // The microphone first switches to the recording panel, then asks for the record
        // permission; the actual toggle waits for the grant.
        audioRecordShow.setOnClickListener(view1 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            fragment.setRecordingView();
            fragment.toggleAudioRecording();
        });

        sendImageView.setOnClickListener(view12 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            if (!fragment.sendEnabled) { return; }
            // The send button passes the current text and the user-tag map of the message input.
            fragment.presenter.handleSendClick(fragment.messageEditText.getText().toString(), fragment.taggingTextSelector.getUserTagsMap());
        });

        editClearText.setOnClickListener(view13 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            fragment.presenter.cancelEdit();
        });

        llPhoto.setOnClickListener(view14 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            fragment.openACameraOptionDialog();
        });

        btCamera.setOnClickListener(view15 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            fragment.openVoicePicCameraOptionDialog();
        });

        sendRecord.setOnClickListener(view17 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            // Sends the recorded audio with the caption text and the caption's user tags.
            fragment.presenter.sendAudioRecording(fragment.etCaption.getText().toString(), fragment.taggingCaptionSelector.getUserTagsMap());
        });

        btRemove.setOnClickListener(view16 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            // The remove button passes the current caption text to the presenter.
            fragment.presenter.onRemoveButtonClick(fragment.etCaption.getText().toString());
        });

        tvBaseJoin.setOnClickListener(view18 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            fragment.presenter.onJoinClick();
        });

        recentFrame.setOnClickListener(view18 -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            fragment.recentArrowClick();
        });

        setupReplyView();

        addToAutoUpdateMarginTop(recentFrame);
        // Subclasses choose the arrow direction by overriding isRecentUp.
        setRecentUp(isRecentUp());
    }

    /**
     * The default is false, which rotates the recent arrow by 180 degrees.
     */
    protected boolean isRecentUp() {
        return false;
    }

    /**
     * The icon rotation depends on up (0 when up, 180 otherwise); the same right margin is applied
     * in both cases.
     */
    private void setRecentUp(boolean up) {
        FrameLayout recent = recentFrame.findViewById(R.id.fl_show_recent);
        ImageView icon = recentFrame.findViewById(R.id.iv_show_recent);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recent.getLayoutParams();
        if (up) {
            layoutParams.rightMargin = UiUtil.convertPxToDp(15);
            icon.setRotation(0);
        } else {
            layoutParams.rightMargin = UiUtil.convertPxToDp(15);
            icon.setRotation(180);
        }
        recent.setLayoutParams(layoutParams);
    }

    /**
     * Called when the recent frame is tapped; the default does nothing and subclasses override it.
     */
    protected void recentArrowClick() {

    }

    public void setRecentVisible(boolean visible) {
        recentFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecordToggle(RecordingControlView view) {
        toggleAudioRecording();
    }

    /**
     * While a recording is running, a confirmation is asked first; otherwise the recording panel
     * is closed at once.
     */
    @Override
    public void onRecordCancel(RecordingControlView view) {
        if (presenter.isRecording()) {
            showWarningCancelAudioDialog();
        } else {
            cancelRecordingView();
        }
    }

    /**
     * Each timer tick reports a "record" typing event so other participants can see that this user
     * is recording.
     */
    @Override
    public void onRecordTick(RecordingControlView view) {
        BaseToolbarPresenter presenter = wPresenter.get();
        if (presenter == null) { return; }
        presenter.onTyping(new android.util.Pair<>(true, "record"));
    }

    /**
     * Yes (danger style) closes the recording panel through cancelRecordingView; No just
     * dismisses. Nothing is shown without an activity.
     */
    @Override
    public void showWarningCancelAudioDialog() {
        if (getLifecycleActivity() ==  null) { return; }

        WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);
        registerDialog(
                new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                        .title(getString(R.string.confirm))
                        .body(getString(R.string.cancel_audio))
                        .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.yes), dialog -> {
                            BaseToolbarFragment fragment = wFragment.get();
                            if (fragment == null) { return true; }
                            fragment.cancelRecordingView();
                            return true;
                        })
                        .button(getString(R.string.no))
                        .build()
        ).show();

    }

    /**
     * The presenter toggles recording only after RECORD_AUDIO is granted. The subscription is
     * added to the permission helper so it can be disposed together with it.
     */
    private void toggleAudioRecording() {
        BaseToolbarPresenter presenter = wPresenter.get();
        if (presenter == null) { return; }

        Disposable d = getPermissionRx().checkPermission(Manifest.permission.RECORD_AUDIO, this).subscribe(allow -> {
            if (allow) {
                presenter.toggleAudioRecording();
            }
        });
        getPermissionRx().add(d);


    }

    public void setReplyVisibility(int visibility){
        layoutExtraContainer.setVisibility(visibility);
    }

    /**
     * Inflates the reply layout straight into the extra container and binds its views. The exit
     * button hides the reply through the presenter. The reply player is bound to its controller,
     * and the box starts hidden. It runs once per view from bindWidget.
     */
    public void setupReplyView() {
        WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);
        ViewGroup extraContainerView = getExtraContainerView();
        getLayoutInflater().inflate(R.layout.reply_layout, extraContainerView, true);
        tveExit = extraContainerView.findViewById(R.id.exit);
        tveExit.setOnClickListener(view -> {
            BaseToolbarFragment fragment = wFragment.get();
            if (fragment == null) { return; }
            fragment.presenter.hideReplyView();
        });
        tvName = (TextView) extraContainerView.findViewById(R.id.name);
        tvContent = (TextView) extraContainerView.findViewById(R.id.content);
        ivImage = (SimpleDraweeView) extraContainerView.findViewById(R.id.ivImage);
        ivImagePlay = (ImageView) extraContainerView.findViewById(R.id.ivImage_receiver_play);
        replyImageFrame = (ViewGroup) extraContainerView.findViewById(R.id.reply_image_frame);
        replyPlayerView = extraContainerView.findViewById(R.id.reply_player_view);
        replyPlayerController.bindControlView(replyPlayerView);

        setReplyVisibility(View.GONE);
    }

    /**
     * The reply limit now applies, so the limit is recomputed after the content is filled in.
     */
    @Override
    public void showReplyView(PacketBase reply) {
        setReplyVisibility(View.VISIBLE);

        setReplyToolBarColors();
        setContentReplyBox(reply);
        updateMessageLimit();
    }

    /**
     * Restores the base look and drops back to the message limit.
     */
    @Override
    public void hideReplyView() {
        setBaseToolBarColors();
        setReplyVisibility(View.GONE);
        updateMessageLimit();
    }

    /**
     * Shows only the name and the text, each cut to its reply limit; all media views are hidden.
     */
    public void setTextReplyBox(String name, String text) {
        tvName.setText(StringUtils.ellipsize(name,Limits.REPLY_NAME_LIMIT));
        replyPlayerView.setVisibility(View.GONE);
        ivImage.setVisibility(View.GONE);
        ivImagePlay.setVisibility(View.GONE);
        replyImageFrame.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(StringUtils.ellipsize(text, Limits.REPLY_TEXT_LIMIT));
    }

    /**
     * Shows the thumbnail resized to a square of thumbnailSize; the image load is skipped when
     * there is no activity, but the visibilities are still set.
     */
    public void setPhotoReplyBox(String name, String thumbnailUrl) {
        tvName.setText(StringUtils.ellipsize(name,Limits.REPLY_NAME_LIMIT));
        replyPlayerView.setVisibility(View.GONE);
        ivImage.setVisibility(View.VISIBLE);
        ivImagePlay.setVisibility(View.GONE);
        replyImageFrame.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.GONE);
        if (getLifecycleActivity() != null) {
            FrescoHelper.loadInto(ivImage)
                    .uri(thumbnailUrl)
                    .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                    .load();
        }
    }

    /**
     * Same as the photo box, plus the play overlay on the thumbnail.
     */
    public void setVideoReplyBox(String name, String thumbnailUrl) {
        tvName.setText(StringUtils.ellipsize(name,Limits.REPLY_NAME_LIMIT));
        replyPlayerView.setVisibility(View.GONE);
        ivImage.setVisibility(View.VISIBLE);
        ivImagePlay.setVisibility(View.VISIBLE);
        replyImageFrame.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.GONE);
        if (getLifecycleActivity() != null) {
            FrescoHelper.loadInto(ivImage)
                    .uri(thumbnailUrl)
                    .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                    .load();
        }
    }

    /**
     * The duration is set before the media is bound, so the reply player can show it; image and
     * text views are hidden.
     */
    public void setAudioReplyBox(String name, String path, long time, String inputContent) {
        tvName.setText(name);
        tvName.setText(StringUtils.ellipsize(name,Limits.REPLY_NAME_LIMIT));
        replyPlayerView.setVisibility(View.VISIBLE);

        replyPlayerController.setupDuration(time);
        replyPlayerController.bindMedia(path);

        tvContent.setVisibility(View.GONE);
        replyImageFrame.setVisibility(View.GONE);
        ivImage.setVisibility(View.GONE);
        ivImagePlay.setVisibility(View.GONE);
    }

    /**
     * The content is the title cut to the text limit, then a newline and the URL's host cut to the
     * same limit. If the title gives null, only the host is shown, and a URL that cannot be parsed
     * leaves the host empty.
     */
    public void setLinkPreviewReplyBox(String name, String title, String url) {
        tvName.setText(StringUtils.ellipsize(name,Limits.REPLY_NAME_LIMIT));
        replyPlayerView.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        String content = StringUtils.ellipsize(title, Limits.REPLY_TEXT_LIMIT);
        String host = "";
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) { }
        if (content == null) {
            content = StringUtils.ellipsize(host, Limits.REPLY_TEXT_LIMIT);
        } else {
            content += "\n" + StringUtils.ellipsize(host, Limits.REPLY_TEXT_LIMIT);
        }

        tvContent.setText(content);
        replyImageFrame.setVisibility(View.GONE);
        ivImage.setVisibility(View.GONE);
        ivImagePlay.setVisibility(View.GONE);
    }

    @Override
    public void showEditKeyboard() {
        // The field is read when the runnable runs 500 ms later, not when it is posted.
        handler.postDelayed(() -> showKeyboardAt(messageEditText),500);
    }

    @Override
    public void setStartAudioRecording() {
        recordView.setState(RecordingControlView.State.STARTED);
    }

    /**
     * Switches from recording to review: the player, caption and remove button appear, and the
     * record control hides. Focus and the keyboard move to an emptied caption, and the spacer
     * collapses to 0 dp.
     */
    @Override
    public void setStopAudioRecording() {
        playerView.setVisibility(View.VISIBLE);
        captionLayout.setVisibility(View.VISIBLE);
        captionLayoutShadow.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.GONE);
        recordView.setState(RecordingControlView.State.STOPPED);
        btRemove.setVisibility(View.VISIBLE);
        etCaption.requestFocus();
        UiUtil.showKeyboard(getLifecycleActivity(), etCaption);
        // Clearing the caption also reports an empty caption to the presenter through the caption
        // watcher if the previous text was different.
        etCaption.setText("");
        updateNegativeSpace(0);
    }

    @Override
    public void hideKeyboard(){
        UiUtil.hideKeyboard(requireContext(), messageEditText);
        UiUtil.hideKeyboard(requireContext(), etCaption);
    }

    /**
     * Replaces the input bar with the recording panel in the stopped state with a reset timer. The
     * player and caption stay hidden until setStopAudioRecording.
     */
    @Override
    public void setRecordingView() {
        inputShadowLayout.setVisibility(View.GONE);
        recordView.resetTimer();
        recordView.setState(RecordingControlView.State.STOPPED);
        recordingLayout.setVisibility(View.VISIBLE);
        audioShadowLayout.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);

        captionLayout.setVisibility(View.GONE);
        captionLayoutShadow.setVisibility(View.GONE);

        hideKeyboard();
        updateNegativeSpace(0);
    }

    /**
     * Converts dp to pixels with the screen density and truncates: at density 2.75, 10 dp gives 27
     * px.
     */
    public void updateNegativeSpace(int dp){
        ViewGroup.LayoutParams params = barNegativeSpace.getLayoutParams();
        params.height = (int) (requireContext().getResources().getDisplayMetrics().density * dp);
        barNegativeSpace.setLayoutParams(params);
    }

    /**
     * After a recording is sent, the normal input returns, the spacer goes back to 10 dp and the
     * preview player is emptied.
     */
    @Override
    public void setSendAudioRecording() {
        toolbarLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        audioShadowLayout.setVisibility(View.GONE);
        inputShadowLayout.setVisibility(View.VISIBLE);
        btRemove.setVisibility(View.GONE);

        UiUtil.hideKeyboard(getLifecycleActivity(), etCaption);

        updateNegativeSpace(10);

        clearPlayer();
    }

    @Override
    public void clearCaptionView() {
        etCaption.getText().clear();
    }

    /**
     * Ends the "record" typing status only if a recording is running, then cancels it. The kept
     * recording item is cleared so onDestroyView cannot carry it into a new view. The normal input
     * bar is then restored.
     */
    @Override
    public void cancelRecordingView() {
        BaseToolbarPresenter presenter = wPresenter.get();
        if (presenter != null) {
            if (presenter.isRecording()) {
                presenter.onTyping(new android.util.Pair<>(false, null));
            }
            presenter.cancelAudioRecording();
            // drop the kept recording so it is not restored later
            presenter.setRecordingItem(null);
        }
        toolbarLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        audioShadowLayout.setVisibility(View.GONE);
        inputShadowLayout.setVisibility(View.VISIBLE);
        btRemove.setVisibility(View.GONE);
        updateNegativeSpace(10);
    }

    private ConstraintLayout getExtraContainerView() {
        return layoutExtraContainer;
    }

    @Override
    public void clearPlayer() {
        // Binding an empty media id unloads the preview player.
        playerController.bindMedia("");
    }

    @Override
    public void setPlayer(String localUri, long duration) {
        // The duration is set before binding so the control can show it; the media is bound with
        // the service's recording extras.
        playerController.setupDuration(duration);

        playerController.bindMedia(localUri, AldenixMediaService.recordingExtras());
    }

    @Override
    public String getEditText() {
        return messageEditText.getText().toString();
    }

    @Override
    public void setEditText(@Nullable String editValue, boolean moveCursor) {
        // Null becomes an empty string so the cursor move below has a length to use.
        if (editValue == null) { editValue = ""; }
        Message editPacket = presenter.getEditPacket();

        messageEditText.setText(editValue);
        // When editing, the tag spans of the edited message are rebuilt from the packet's own tag
        // lookup. Without an edit packet, the text is set again as plain text.
        if (editPacket != null) {
            TaggingSelector.setUserTags(messageEditText.getEditableText(), (String name) -> {
                String userTag = editPacket.getUserTag(name);
                if (userTag == null) { return null; }
                return new Pair<>(userTag, taggingSelectorController.getUserTagAppearance());
            });
        } else {
            messageEditText.setText(editValue);
        }

        if (moveCursor) {
            messageEditText.setSelection(editValue.length());
        }

        // Clears the stored draft so it cannot overwrite this text when the view is recreated.
        clearDraft(); // clean last draft to auto reset
    }

    /**
     * Media sheet used from the recording review. The caption typed so far is pushed to the
     * presenter first, so it is kept while the camera or library is open. It offers a photo
     * (camera permission, with the video flag set to false), a library pick (storage permission)
     * and cancel.
     */
    public void openVoicePicCameraOptionDialog() {
        if (getLifecycleActivity() == null) { return; }
        UiUtil.hideKeyboard(getLifecycleActivity(), etCaption);

        BaseToolbarPresenter presenter = this.wPresenter.get();
        if (presenter != null) {
            presenter.updateRecordingCaption(etCaption.getText().toString());
        }

        WeakReference<BaseToolbarPresenter> wPresenter = this.wPresenter;
        WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);

        registerDialog(
                new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                        .title(getResources().getString(R.string.add_media))
                        .button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.take_a_photo), dialog -> {
                            BaseToolbarPresenter presenter1 = wPresenter.get();
                            BaseToolbarFragment fragment = wFragment.get();

                            if (presenter1 != null && fragment != null) {
                                presenter1.setPermissionRequestedWasVideo(false);

                                Disposable d = fragment.getPermissionRx().checkPermission(Manifest.permission.CAMERA, fragment).subscribe(allow -> {
                                    if (allow) {
                                        presenter1.openCamera();
                                    }
                                });
                                fragment.getPermissionRx().add(d);

                            }
                            return true;
                        })
                        .button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.select_media), dialog -> {
                            BaseToolbarPresenter presenter1 = wPresenter.get();
                            BaseToolbarFragment fragment = wFragment.get();

                            if (presenter1 != null && fragment != null) {
                                Disposable d = fragment.getPermissionRx().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, fragment).subscribe(allow -> {
                                    if (allow) {
                                        presenter1.openPhotoLibraryFragment();
                                    }
                                });
                                fragment.getPermissionRx().add(d);
                            }
                            return true;
                        })
                        .button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.cancel))
                        .build()
        ).show();
    }

    /**
     * Media sheet for the message input: photo, video, library media and audio file, each behind
     * the matching permission. Create podcast is added only for a feed view, and cancel comes
     * last. The video flag is set before the camera permission is requested, so the presenter
     * knows which capture was meant.
     */
    public void openACameraOptionDialog() {
        if (getLifecycleActivity() == null) { return; }
        UiUtil.hideKeyboard(getLifecycleActivity(), messageEditText);

        WeakReference<BaseToolbarPresenter> wPresenter = this.wPresenter;
        WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);

        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET);
        builder.title(getResources().getString(R.string.add_media))
                .button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.take_a_photo), dialog -> {
                    BaseToolbarPresenter presenter = wPresenter.get();
                    BaseToolbarFragment fragment = wFragment.get();

                    if (presenter != null && fragment != null) {
                        presenter.setPermissionRequestedWasVideo(false);

                        Disposable d = fragment.getPermissionRx().checkPermission(Manifest.permission.CAMERA, fragment).subscribe(allow -> {
                            if (allow) {
                                presenter.openCamera();
                            }
                        });
                        fragment.getPermissionRx().add(d);

                    }
                    return true;
                })
                .button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.record_a_video), dialog -> {
                    BaseToolbarPresenter presenter = wPresenter.get();
                    BaseToolbarFragment fragment = wFragment.get();

                    if (presenter != null && fragment != null) {
                        presenter.setPermissionRequestedWasVideo(true);

                        Disposable d = fragment.getPermissionRx().checkPermission(Manifest.permission.CAMERA, fragment).subscribe(allow -> {
                            if (allow) {
                                presenter.openVideo();
                            }
                        });
                        fragment.getPermissionRx().add(d);
                    }
                    return true;
                })
                .button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.select_media), dialog -> {
                    BaseToolbarPresenter presenter = wPresenter.get();
                    BaseToolbarFragment fragment = wFragment.get();
                    if (presenter != null && fragment != null) {
                        Disposable d = fragment.getPermissionRx().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, fragment).subscribe(allow -> {
                            if (allow) {
                                presenter.openPhotoLibraryFragment();
                            }
                        });
                        fragment.getPermissionRx().add(d);
                    }
                    return true;
                })
                .button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.select_audio_file), dialog -> {
                    BaseToolbarPresenter presenter = wPresenter.get();
                    BaseToolbarFragment fragment = wFragment.get();
                    if (presenter != null && fragment != null) {
                        Disposable d = fragment.getPermissionRx().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, fragment).subscribe(allow -> {
                            if (allow) {
                                presenter.openAudioSelectFragment(false);
                            }
                        });
                        fragment.getPermissionRx().add(d);
                    }
                    return true;
                });

        // Whether the podcast entry appears is decided once, when the sheet is built.
        BaseToolbarPresenter.BaseToolbarInterface toolbarInterface = presenter.getToolbarInterface();
        if (toolbarInterface != null && toolbarInterface.isFeedView()) {
            builder.button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.create_podcast), dialog -> {
                BaseToolbarPresenter presenter = wPresenter.get();
                BaseToolbarFragment fragment = wFragment.get();
                if (presenter != null && fragment != null) {
                    Disposable d = fragment.getPermissionRx().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, fragment).subscribe(allow -> {
                        if (allow) {
                            openCreatePodcastDialog(presenter);
                        }
                    });
                    fragment.getPermissionRx().add(d);
                }
                return true;
            });
        }

        builder.button(PopupUtils.ButtonStyle.NORMAL, getResources().getString(R.string.cancel));
        registerDialog(builder.build()).show();
    }

    /**
     * Does nothing while the activity is missing or finishing.
     */
    public void addMediaToGallery(File file) {
        if (null == getLifecycleActivity() || getLifecycleActivity().isFinishing()) {
            //Activity is not ready
        } else {
            UiHelper.addImageToGallery(getLifecycleActivity(), file);
        }
    }

    /**
     * Chooses the edit-popup label from the message type string. Podcasts get "edit title" and
     * text gets "edit text". The listed media types get "edit caption" when a non-empty caption
     * exists, and "add caption" otherwise. Any other type gets an empty string.
     */
    protected String getTextDisplayForPopUpEdit(Message packetBase) {
        String type = packetBase.getType();
        switch (type) {
            case "podcast":
                return getString(R.string.edit_title);
            case "text":
                return getString(R.string.edit_text);
            case "audio":
            case "merge":
            case "photo":
            case "video":
            case "audioPhoto":
            case "linkPreview": {
                String caption = packetBase.getCaption();
                if (caption != null && !caption.isEmpty()) {
                    return getString(R.string.edit_caption);
                }
                return getString(R.string.add_caption);
            }
            default:
                return "";
        }
    }

    /**
     * OK opens the audio picker in podcast mode (true); the presenter passed in is used, not the
     * current field.
     */
    public void openCreatePodcastDialog(BaseToolbarPresenter presenter) {
        WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);
        registerDialog(
                new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                        .body(getString(R.string.create_podcast_popup))
                        .button(getString(R.string.ok), dialog -> {
                            BaseToolbarFragment fragment = wFragment.get();
                            if (fragment == null) { return true; }
                            presenter.openAudioSelectFragment(true);
                            return true;
                        })
                        .button(getString(R.string.cancel))
                        .build()
        ).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tagging controller runs only between onStart and onStop.
        taggingSelectorController.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving here as well stores the draft when the app goes to the background without the
        // view being destroyed.
        saveDraft();
        taggingSelectorController.stop();
        if (messageEditText != null) {
            UiUtil.hideKeyboard(getLifecycleActivity(), messageEditText);
        }
    }

    /**
     * Loads the wallpaper into the background image, resized to the screen size, using the small
     * cache. Each load event rewrites state.isBackgroundLoaded and reapplies the palette: false on
     * submit or failure, true once any image is set. If the display metrics cannot be read,
     * nothing is loaded.
     */
    @Override
    public void setChatBackground(String url, StreamPalette palette, StreamPalette.State state) {
        DisplayMetrics metrics;
        try {
            metrics = requireContext().getResources().getDisplayMetrics();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        WeakReference<BaseToolbarFragment> wFragment = new WeakReference<>(this);

        FrescoHelper.loadInto(chatBackgroundDrawee)
                .syncDisc(true)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(url)
                .listener(new FrescoHelper.MergeControllerListener(
                        new FrescoHelper.BaseController() {

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                                super.onSubmit(id, callerContext);
                                BaseToolbarFragment fragment = wFragment.get();
                                // The state is updated even after the fragment is gone; only the
                                // palette refresh needs the fragment.
                                state.isBackgroundLoaded = false;
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state);
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                BaseToolbarFragment fragment = wFragment.get();
                                state.isBackgroundLoaded = false;
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state);
                                }
                            }

                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                BaseToolbarFragment fragment = wFragment.get();
                                state.isBackgroundLoaded = true;
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state);
                                }
                            }

                            @Override
                            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                                super.onIntermediateImageSet(id, imageInfo);
                                BaseToolbarFragment fragment = wFragment.get();
                                state.isBackgroundLoaded = true;
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state);
                                }
                            }
                        },
                        new FrescoHelper.VisibleController(FrescoHelper.VisibleController.Mode.PROGRESS, chatBackgroundProgress)
                ))
                .resize(ResizeOptions.forDimensions(metrics.widthPixels, metrics.heightPixels))
                .load();

    }

    /**
     * Stores the palette and applies it. The themed look is used only when the background has
     * loaded and the palette has one. A BLACK background gets white icons, white text, a
     * black_shade input and a white stroke. Other backgrounds get black icons and text, a
     * bottom_shade input and a gray stroke. Without a background the input returns to plain white
     * with a shadow.
     */
    @Override
    public void updatePalette(StreamPalette palette, StreamPalette.State paletteState) {
        Context context = requireContext();

        final float scaleFactor = context.getResources().getDisplayMetrics().density;

        final int color1 = ContextCompat.getColor(context, R.color.strong_gray);
        final int colorBlack = ContextCompat.getColor(context, R.color.black);

        this.lastPalette = palette;
        this.lastPaletteState = paletteState;

        if (paletteState.isBackgroundLoaded && StreamPalette.hasBackground(palette)) {
            int hintColor = ContextCompat.getColor(context, R.color.white);
            BaseToolbarPresenter.BaseToolbarInterface toolbarInterface = presenter.getToolbarInterface();
            boolean isFeedView = toolbarInterface != null && toolbarInterface.isFeedView();
            audioRecordShow.setImageResource(R.drawable.ic_microphone);
            sendImageView.setImageResource(R.drawable.ic_send_icon_black);
            if (palette.getBackgroundType() == StreamPalette.BackgroundType.BLACK) {
                audioRecordShow.setColorFilter(hintColor);
                sendImageView.setColorFilter(hintColor);
                editClearText.setColorFilter(hintColor);
                llPhoto.setColorFilter(hintColor);
                inputLayout.setBackgroundResource(R.color.black_shade);
                inputLayout.setStrokeColor(hintColor);
                messageEditText.setTextColor(hintColor);
            } else {
                audioRecordShow.setColorFilter(colorBlack);
                sendImageView.setColorFilter(colorBlack);
                editClearText.setColorFilter(colorBlack);
                llPhoto.setColorFilter(colorBlack);
                messageEditText.setTextColor(colorBlack);
                inputLayout.setBackgroundResource(R.color.bottom_shade);
                inputLayout.setStrokeColor(color1);
            }

            // The light or dark overlay over the wallpaper is chosen by
            // StreamPalette.isDarkTextCombined.
            if (StreamPalette.isDarkTextCombined(palette, false, isFeedView)) {
                chatBackgroundOverlay.setBackgroundResource(R.color.wallpaper_overlay_light);
            } else {
                chatBackgroundOverlay.setBackgroundResource(R.color.wallpaper_overlay_dark);
            }
            chatBackgroundOverlay.setVisibility(View.VISIBLE);

            // The stroke is 0.5 dp in pixels: 1.5 px at density 3.
            inputLayout.setStrokeWidth(scaleFactor * 0.5f);
            inputShadowLayout.setShadowEnabled(false);
        } else {
            audioRecordShow.setImageResource(R.drawable.ic_mic_grad);
            sendImageView.setImageResource(R.drawable.ic_send);
            audioRecordShow.setColorFilter(null);
            sendImageView.setColorFilter(null);
            editClearText.setColorFilter(colorBlack);
            llPhoto.setColorFilter(colorBlack);
            messageEditText.setTextColor(colorBlack);
            chatBackgroundOverlay.setBackgroundResource(R.color.trans);
            chatBackgroundOverlay.setVisibility(View.GONE);
            inputLayout.setBackgroundResource(R.color.white);
            inputLayout.setStrokeColor(color1);
            inputLayout.setStrokeWidth(0);
            inputShadowLayout.setShadowEnabled(true);
        }

        // Reapplies the reply or base toolbar look and the system bar color after the palette has
        // changed.
        updateToolbar();
        updateSystemBarColor();
    }

    /**
     * Black only while a loaded wallpaper is shown; otherwise white, including before any palette
     * has arrived.
     */
    @Override
    protected @ColorInt int getSystemBarColor() {
        StreamPalette.State paletteState = this.lastPaletteState;
        StreamPalette palette = this.lastPalette;
        if ((paletteState != null) && (palette != null) && paletteState.isBackgroundLoaded && StreamPalette.hasBackground(palette)) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }

    @Override
    public boolean onPlayerLongPress(MediaSessionPlayerController playerController) {
        // Returning false leaves long presses on the players unhandled.
        return false;
    }

    @Override
    public void onActiveStateChanged(MediaSessionPlayerController playerController, boolean isActive) {

    }

    @Override
    public void pauseAny() {

    }

    /**
     * hasText shows the send button instead of the microphone. sendEnabled is stored separately,
     * so a visible send button can still be inert.
     */
    @Override
    public void toggleSendRecord(boolean hasText, boolean sendEnabled) {
        audioRecordShow.setVisibility(hasText ? View.GONE : View.VISIBLE);
        sendImageView.setVisibility(hasText ? View.VISIBLE : View.GONE);
        this.sendEnabled = sendEnabled;
        updateToolbar();
    }

    @Override
    public void toggleToolbar(boolean isMessage) {
        // The input toolbar and the typing indicator are shown and hidden together.
        toolbarLayout.setVisibility(isMessage ? View.VISIBLE : View.GONE);
        typingArea.setVisibility(isMessage ? View.VISIBLE : View.GONE);
    }

    @Override
    public void toggleJoin(boolean isJoin) {
        joinLayout.setVisibility(isJoin ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the reply look while a reply packet is set, and the base look otherwise.
     */
    private void updateToolbar() {
        if (presenter.getReplyPacket() == null) {
            setBaseToolBarColors();
        } else {
            setReplyToolBarColors();
        }
    }

    private void setReplyToolBarColors() {

    }

    private void setBaseToolBarColors() {

    }

    /**
     * Fills the reply box according to the packet's numeric type. Photo and audio-photo use the
     * photo box, audio and podcast the audio box (with a media id from AldenixMediaService), and
     * video the video box. Link previews get "" for a null title or URL. Any other type leaves the
     * box as it was.
     */
    public void setContentReplyBox(PacketBase reply) {
        final String displayName = reply.getDisplayName();

        final String name = StringUtils.ellipsizeSplit(displayName, Limits.REPLY_NAME_LIMIT, "");
        switch (reply.getNumType()) {
            case PacketBase.TYPE_TEXT:
                setTextReplyBox(name, reply.getContent());
                break;
            case PacketBase.TYPE_PHOTO:
            case PacketBase.TYPE_AUDIO_PHOTO:
                setPhotoReplyBox(name, reply.getThumbNailUrl());
                break;
            case PacketBase.TYPE_AUDIO:
            case PacketBase.TYPE_PODCAST:
                setAudioReplyBox(name, AldenixMediaService.messageToMediaId(reply), reply.getDurationMs(), reply.getCaption());
                break;
            case PacketBase.TYPE_VIDEO:
                setVideoReplyBox(name, reply.getThumbNailUrl());
                break;
            case PacketBase.TYPE_LINK_PREVIEW:
                String title = reply.getTitleUrl() != null ? reply.getTitleUrl() : "";
                String url = reply.getUrl() != null ? reply.getUrl() : "";
                setLinkPreviewReplyBox(name, title, url);
                break;
        }
    }

    /**
     * Shows at most two entries: an empty list hides both blocks, one entry fills the first block,
     * and with three entries only the first two are shown.
     */
    @Override
    public void updateTypingText(List<String> typingUsersList) {
        if (typingUsersList.isEmpty()) {
            UiUtil.setVisibilityWithParent(tvTypingBlock1, View.GONE, false);
            UiUtil.setVisibilityWithParent(tvTypingBlock2, View.GONE, false);
        } else if (typingUsersList.size() == 1) {
            UiUtil.setVisibilityWithParent(tvTypingBlock1, View.VISIBLE, false);
            UiUtil.setVisibilityWithParent(tvTypingBlock2, View.GONE, false);
            tvTypingBlock1.setText(typingUsersList.get(0));
        } else {
            UiUtil.setVisibilityWithParent(tvTypingBlock1, View.VISIBLE, false);
            UiUtil.setVisibilityWithParent(tvTypingBlock2, View.VISIBLE, false);
            tvTypingBlock1.setText(typingUsersList.get(0));
            tvTypingBlock2.setText(typingUsersList.get(1));
        }
    }

    @Override
    public void onTaggingWantsVisibility(TaggingSelectorController controller, boolean isVisible) {
        // The controller can call after onDestroyView has nulled the picker views, hence the null
        // checks here and in onTaggingWantsLoading.
        if (chatSearchFrame == null) { return; }
        chatSearchFrame.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaggingWantsLoading(TaggingSelectorController controller, boolean isLoading) {
        if (chatSearchLoader == null) { return; }
        chatSearchLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls presenter.askMute before each search, then returns the toolbar interface's provider
     * for the request, or null when there is no interface.
     */
    @Override
    public SHSearchManager.Provider onTaggingGetSearchProvider(TaggingSelectorController controller, TaggingSelector.Request request) {
        presenter.askMute();

        BaseToolbarPresenter.BaseToolbarInterface toolbarInterface = presenter.getToolbarInterface();
        if (toolbarInterface == null) { return null; }
        return toolbarInterface.getSearchProvider(request);
    }

    @Override
    public void onTaggingUpdated(TaggingSelectorController controller) {

    }

}
