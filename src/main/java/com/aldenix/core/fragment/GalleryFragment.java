/*
 * Runs a full-screen media pager. onCreateView reads the gallery and the action type from the
 * navigation arguments, restores any saved per-item states, and hands a prototype message to
 * GalleryPresenter.setup. The presenter answers through the GalleryView callbacks with item
 * states, per-page toolbox lists and caption settings, which become the pager count, a row of
 * action buttons and a horizontal toolbox. The pager's primary-item callback keeps the action row,
 * the toolbox, the seek bar and the shared player control in step with the page on show. Toolbox
 * picks and seek-bar drags change that page's adjuster or filter pipeline, and the page fragment
 * then redraws.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldenix.core.Manager.MediaManager;
import com.aldenix.core.R;
import com.aldenix.core.adapter.PreviewPagerAdapter;
import com.aldenix.core.adapter.ToolboxAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.filters.BaseAdjuster;
import com.aldenix.core.helper.NestBuddyConstants;
import com.aldenix.core.helper.RxDownloadManager;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.model.GalleryItemState;
import com.aldenix.core.mvp.presenter.GalleryPresenter;
import com.aldenix.core.mvp.view.contract.GalleryView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToGallery;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaEdit;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaSend;
import com.aldenix.core.views.MediaPlayerControlView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Full-screen media pager, the destination of ActionToGallery: views a chat's media, or prepares
 * picked or shared media (filters, edits, a voice or photo added) before sending, forwarding or
 * saving an edited photo.
 */
public class GalleryFragment extends BaseFragment
        implements GalleryView, PreviewPagerAdapter.Listener, ToolboxAdapter.OnSelectListener {

    /**
     * Bundle keys for the item states and the current page index, written in onSaveInstanceState
     * and read back in onCreateView.
     */
    private static final String SAVED_STATES = "SAVED_STATES";
    private static final String SAVED_POSITION = "SAVED_POSITION";

    private GalleryPresenter presenter;
    private ViewPager pager;
    private PreviewPagerAdapter pagerAdapter;
    private RecyclerView toolboxList;
    private ToolboxAdapter toolboxAdapter;
    private SeekBar seekBar;
    private LinearLayout actionsBar;
    private EditText etCaption;
    private ImageView btSend;
    private MediaPlayerControlView playerControl;

    /**
     * The list last handed over by setItemStates. It is null until then, and updateActions and
     * getPosition read null as "nothing loaded yet".
     */
    private ArrayList<GalleryItemState> itemStates = null;
    /**
     * Page index taken from the saved state. getPosition returns it until both the pager and
     * itemStates exist, so the presenter can go back to the page that was on show before the
     * fragment was recreated.
     */
    private int savedPosition = 0;
    /**
     * Toolbox item lists keyed by page position, filled by updateEditToolboxes and
     * updateFilterToolboxes. A page with no entry gives the toolbox adapter null items.
     */
    private final HashMap<Integer, List<ToolboxAdapter.Item>> editToolboxes = new HashMap<>();
    private final HashMap<Integer, List<ToolboxAdapter.Item>> filterToolboxes = new HashMap<>();
    /**
     * Chooses which of the two maps showToolbox reads. The FILTERS action sets it and the EDIT
     * action clears it.
     */
    private boolean showingFilters = false;
    /**
     * The adjuster the seek bar drives. A page change or a toolbox toggle clears it, so a later
     * drag can't change a page that is no longer shown.
     */
    private BaseAdjuster<?> currentAdjuster = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_fragment, container, false);
        Bundle args = getArguments();
        Gallery gallery = ActionToGallery.getGallery(args);
        ActionToGallery.Type type = ActionToGallery.getActionType(args);
        ArrayList<GalleryItemState> restored = null;
        // Without saved state, restored stays null and savedPosition stays 0. The gallery's
        // caption is preset only on a first creation (savedInstanceState == null).
        if (savedInstanceState != null) {
            restored = savedInstanceState.getParcelableArrayList(SAVED_STATES);
            savedPosition = savedInstanceState.getInt(SAVED_POSITION, 0);
        }

        // The presenter must exist before bindWidget, which hands it to the pager adapter.
        // bindWidget must run before setup, because the view callbacks the presenter calls use the
        // pager, the adapters and the caption field that bindWidget looks up.
        setPresenterBase(new GalleryPresenter(this));
        presenter = (GalleryPresenter) getPresenterBase();
        bindWidget(view, type);
        if (gallery != null && savedInstanceState == null && gallery.getMediaCaption() != null) {
            etCaption.setText(gallery.getMediaCaption());
        }
        presenter.setup(protoMessage(gallery, type, NavigationAction.getExtraArgs(args)), gallery, type, restored);
        return view;
    }

    /**
     * The message the media goes out with: the one the navigation carries, else a new one for the
     * gallery's stream.
     */
    @Nullable
    private Message protoMessage(@Nullable Gallery gallery, ActionToGallery.Type type, ActionExtraArgs extra) {
        // An edit message wins over a send message. A new message is built only for type SEND with
        // a gallery. For example, type GALLERY with no extra message returns null, as does SEND
        // when the stream or the cached user is missing.
        Message message = ActionExtraMediaEdit.getMessage(extra);
        if (message == null) message = ActionExtraMediaSend.getMessage(extra);
        if (message != null || type != ActionToGallery.Type.SEND || gallery == null) return message;
        StreamBase stream = gallery.getStreamBase();
        User user = SHUserManager.getInstance().getCachedUser();
        if (stream == null || user == null) return null;
        return SHMessageManager.getInstance().prepareMessage(stream, null, user, null);
    }

    private void bindWidget(View view, ActionToGallery.Type type) {
        // The listeners below reach the fragment through this weak reference, not by capturing it
        // directly, and each one returns when it has been cleared.
        WeakReference<GalleryFragment> wSelf = new WeakReference<>(this);
        pager = view.findViewById(R.id.pager);
        toolboxList = view.findViewById(R.id.toolboxFrame);
        seekBar = view.findViewById(R.id.seek_bar);
        actionsBar = view.findViewById(R.id.tools_container);
        etCaption = view.findViewById(R.id.etCaption);
        btSend = view.findViewById(R.id.send_image_view);
        playerControl = view.findViewById(R.id.playerControl);

        // Uses the child fragment manager, so the page fragments belong to this fragment.
        pagerAdapter = new PreviewPagerAdapter(getChildFragmentManager(), this);
        pagerAdapter.setGalleryPresenter(presenter);
        pager.setAdapter(pagerAdapter);

        toolboxAdapter = new ToolboxAdapter();
        toolboxAdapter.setOnSelectListener(this);
        toolboxList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), RecyclerView.HORIZONTAL, false));
        toolboxList.setAdapter(toolboxAdapter);
        toolboxList.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        // A range of 0..100 maps onto the adjuster's 0..1 scale. For example, a drag to 40 calls
        // adjust(0.4f, true).
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                GalleryFragment self = wSelf.get();
                // Programmatic changes (fromUser false) are ignored. This means the setProgress in
                // onItemSelected doesn't push the value it just read back into the adjuster.
                if (self == null || !fromUser || self.currentAdjuster == null) return;
                self.currentAdjuster.adjust(progress / 100f, true);
                // The adjusted value only shows once the current page's pipeline is rebuilt.
                self.updateCurrentPipeline();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // Only the screens that send or edit have a caption and a send button.
        boolean sends = type != ActionToGallery.Type.GALLERY;
        btSend.setVisibility(sends ? View.VISIBLE : View.GONE);
        // For example, GALLERY hides both controls, SEND shows both, and EDIT_PHOTO shows the send
        // button without a caption field.
        etCaption.setVisibility(sends && type != ActionToGallery.Type.EDIT_PHOTO ? View.VISIBLE : View.GONE);
        btSend.setOnClickListener(v -> {
            GalleryFragment self = wSelf.get();
            if (self == null) return;
            self.hideKeyboard();
            // Sends the caption text with an empty mentions map, after closing the keyboard.
            self.presenter.send(self.etCaption.getText().toString(), new HashMap<>());
        });

        View btBack = view.findViewById(R.id.llBack);
        btBack.setOnClickListener(v -> {
            GalleryFragment self = wSelf.get();
            if (self != null) self.popBack();
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // States are written only once the presenter has delivered them. Otherwise onCreateView
        // gets no list back and passes null to setup.
        if (itemStates != null) outState.putParcelableArrayList(SAVED_STATES, itemStates);
        if (pager != null) outState.putInt(SAVED_POSITION, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the pager before the references are dropped.
        if (pager != null) pager.setAdapter(null);
        pager = null;
        pagerAdapter = null;
        toolboxList = null;
        toolboxAdapter = null;
        seekBar = null;
        actionsBar = null;
        etCaption = null;
        btSend = null;
        playerControl = null;
        // With the presenter gone, the callbacks that can still arrive, such as onActivityResult,
        // onPopBackResult and onPrimaryItemSet, check it for null and do nothing.
        presenter = null;
    }

    // RESULTS =========================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 15 is the camera request of BaseFragment.openCamera.
        if (requestCode == NestBuddyConstants.CAMERA_REQUEST && resultCode == Activity.RESULT_OK && presenter != null) {
            // The captured photo is the URI MediaManager holds for the camera. It is added with
            // true, the same flag a pop-back result carries as RESULT_VALUE_TEMP.
            Uri uri = MediaManager.getInstance().getCurrentImageUri();
            if (uri != null) presenter.addPhoto(uri, true);
        }
    }

    @Override
    public void onPopBackResult(Bundle result) {
        if (result != null && presenter != null) {
            // A screen popped back to this one can return a photo URI under RESULT_VALUE, with its
            // temporary flag under RESULT_VALUE_TEMP. Without a URI nothing is added.
            Uri uri = result.getParcelable("RESULT_VALUE");
            if (uri != null) presenter.addPhoto(uri, result.getBoolean("RESULT_VALUE_TEMP"));
        }
        super.onPopBackResult(result);
    }

    // PAGER ===========================================================================

    @Override
    public void onPrimaryItemSet(int position) {
        // Steps on each page change: tell the presenter the new page, drop the old adjuster and
        // hide the seek bar, rebuild the action row for the page, swap the toolbox to that page's
        // list, and bind the player control to the new page fragment.
        if (presenter == null) return;
        presenter.updateCurrentPage(position);
        currentAdjuster = null;
        seekBar.setVisibility(View.GONE);
        updateActions();
        showToolbox();
        onPrimaryResumed();
    }

    @Override
    public void onPrimaryResumed() {
        // The single player control is rebound to whichever page fragment is current, both on a
        // page change and when that page resumes.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && playerControl != null)
            pagerAdapter.getCurrentFragment().bindMediaControl(playerControl);
    }

    @Override
    public void onPrimaryPaused() {
    }

    private void updateCurrentPipeline() {
        // The redraw works on the page on show, so edits always apply to the current page.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null)
            pagerAdapter.getCurrentFragment().updatePipeline();
    }

    /**
     * One button per action the presenter offers for the page on show.
     */
    private void updateActions() {
        // Needs loaded states so the presenter has a state for the current page. While none exist,
        // the row is left as it is.
        if (actionsBar == null || itemStates == null || itemStates.isEmpty()) return;
        actionsBar.removeAllViews();
        // Each rebuild removes every button, then adds one TextView per action in the set's
        // iteration order.
        Set<GalleryPresenter.Action> actions = presenter.getActionsForState(pager.getCurrentItem());
        for (GalleryPresenter.Action action : actions) {
            TextView button = new TextView(requireContext());
            int padding = getResources().getDimensionPixelSize(R.dimen.swipe_action_padding);
            button.setPadding(padding, padding, padding, padding);
            button.setTextColor(android.graphics.Color.WHITE);
            button.setText(getString(actionTitle(action)));
            button.setOnClickListener(v -> onAction(action));
            actionsBar.addView(button);
        }
    }

    private int actionTitle(GalleryPresenter.Action action) {
        switch (action) {
            case FILTERS:
                return R.string.edit_photo;
            case EDIT:
                return R.string.edit;
            case SAVE:
                return R.string.save_media;
            case SHARE:
                return R.string.share;
            case FORWARD:
                return R.string.forward;
            case RECORD_AUDIO:
                // This title depends on the recording state, so the row must be rebuilt after
                // toggleRecording for the label to switch between stop and record.
                return presenter.isRecording() ? R.string.stop : R.string.recording;
            case SELECT_PHOTO:
                return R.string.add_photo;
            case REMOVE_AUDIO:
                return R.string.cancel_audio;
            case REMOVE_PHOTO:
                return R.string.remove_photo;
            default:
                // Any action not listed above gets the open-feed title.
                return R.string.open_feed;
        }
    }

    private void onAction(GalleryPresenter.Action action) {
        int position = pager.getCurrentItem();
        GalleryItemState state = presenter.getItemState(position);
        // Prefers the edited media (getMediaUpdate) over the original, so saving, sharing and
        // forwarding act on the edited result.
        MediaUtils.MediaData media = state.getMediaUpdate() != null ? state.getMediaUpdate() : state.getMediaData();
        switch (action) {
            case FILTERS:
                showingFilters = true;
                // Both FILTERS and EDIT flip the same toolbox row and differ only in the flag. For
                // example, pressing EDIT while the filter row is open swaps its items to the edit
                // list and hides it.
                toggleToolbox();
                break;
            case EDIT:
                showingFilters = false;
                toggleToolbox();
                break;
            case SAVE:
                save(media);
                break;
            case SHARE:
                presenter.share(media);
                break;
            case FORWARD:
                // Forwards this one item as a one-element list, together with the caption typed so
                // far.
                presenter.forwardFragment(Collections.singletonList(media), etCaption.getText().toString());
                break;
            case RECORD_AUDIO:
                presenter.toggleRecording();
                // Rebuilds the row so the recording button's title follows the new state.
                updateActions();
                break;
            case SELECT_PHOTO:
                presenter.openPhotoLibraryFragment();
                break;
            case REMOVE_AUDIO:
                presenter.removeAudioRecord();
                // Removing the audio changes which actions the presenter offers, so the row is
                // rebuilt.
                updateActions();
                break;
            case REMOVE_PHOTO:
                presenter.removePhoto();
                // Removing the photo changes which actions the presenter offers, so the row is
                // rebuilt.
                updateActions();
                break;
            default:
                break;
        }
    }

    private void toggleToolbox() {
        toolboxList.setVisibility(toolboxList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // Any toggle hides the seek bar and forgets the adjuster, so a drag can't act on a tool
        // from the other list.
        seekBar.setVisibility(View.GONE);
        currentAdjuster = null;
        showToolbox();
    }

    private void showToolbox() {
        if (toolboxAdapter == null || pager == null) return;
        // Reads the list for the current page, which is null if the presenter hasn't sent one.
        // Selection -1 clears any highlight.
        List<ToolboxAdapter.Item> items = (showingFilters ? filterToolboxes : editToolboxes).get(pager.getCurrentItem());
        toolboxAdapter.setItems(items);
        toolboxAdapter.setSelectedItem(-1);
    }

    @Override
    public void onItemSelected(@NonNull ToolboxAdapter.Item item, int pos) {
        // There are two kinds of attachment. A BaseAdjuster shows the seek bar at its value times
        // 100 (for example, 0.25 gives 25). A GPUImageFilter becomes the page pipeline's current
        // filter and the page is redrawn. Any other attachment is only highlighted.
        toolboxAdapter.setSelectedItem(pos);
        GalleryItemState state = presenter.getItemState(pager.getCurrentItem());
        if (item.getAttachment() instanceof BaseAdjuster) {
            currentAdjuster = (BaseAdjuster<?>) item.getAttachment();
            seekBar.setProgress((int) (currentAdjuster.getValue() * 100));
            seekBar.setVisibility(View.VISIBLE);
        } else if (state.getPipeline() != null && item.getAttachment() instanceof com.aldenix.gpuimage.filter.GPUImageFilter) {
            state.getPipeline().setCurrent((com.aldenix.gpuimage.filter.GPUImageFilter) item.getAttachment());
            updateCurrentPipeline();
        }
    }

    private void save(MediaUtils.MediaData media) {
        WeakReference<GalleryFragment> wSelf = new WeakReference<>(this);
        // The write permission is checked first. Only when it is granted and a download manager
        // exists is a download of the media URI queued. Its result is observed on the main thread
        // to show a success or failure dialog, and both subscriptions are added to
        // getPermissionRx().
        Disposable d = getPermissionRx().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)
                .subscribe(allowed -> {
                    GalleryFragment self = wSelf.get();
                    if (self == null || !allowed) return;
                    RxDownloadManager manager = self.getRxDownloadManager();
                    if (manager == null) return;
                    self.getPermissionRx().add(manager.enqueue(manager.makeRequest(media.getUri()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(path -> {
                                GalleryFragment s = wSelf.get();
                                if (s != null) s.showSuccessDialog(s.getString(R.string.your_media_was_successfully_saved));
                            }, e -> {
                                GalleryFragment s = wSelf.get();
                                if (s != null) s.showErrorDialog(s.getString(R.string.download_failed));
                            }));
                });
        getPermissionRx().add(d);
    }

    // VIEW ============================================================================

    @Override
    public void reloadPage(int pos) {
        if (pagerAdapter == null) return;
        // The page on show refreshes in place. Any other position goes through
        // notifyDataSetChanged so the adapter rebuilds it. The action row is rebuilt either way.
        if (pos == pager.getCurrentItem() && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().updateCurrentData();
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        updateActions();
    }

    @Override
    public void clearEditTex() {
        etCaption.setText("");
    }

    @Override
    public void setCaptionLimit(Integer limit) {
        // A null or non-positive limit removes every filter. For example, 200 caps the caption at
        // 200 characters.
        etCaption.setFilters(limit != null && limit > 0
                ? new InputFilter[]{new InputFilter.LengthFilter(limit)} : new InputFilter[0]);
    }

    @Override
    public void setCaption(String text, java.util.Map<String, String> mentions) {
        etCaption.setText(text);
    }

    @Override
    public void hideKeyboard() {
        UiUtil.hideKeyboard(getLifecycleActivity(), etCaption);
    }

    @Override
    public void setItemStates(ArrayList<GalleryItemState> items, int position) {
        // The count is set before the notify so the pager sees the new size. The jump to position
        // is not animated.
        itemStates = items;
        pagerAdapter.setCount(items.size());
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(position, false);
        updateActions();
    }

    @Override
    public void updateEditToolboxes(int position, List<ToolboxAdapter.Item> items) {
        editToolboxes.put(position, items);
        if (!showingFilters && pager != null && position == pager.getCurrentItem()) showToolbox();
    }

    @Override
    public void updateFilterToolboxes(int position, List<ToolboxAdapter.Item> items) {
        filterToolboxes.put(position, items);
        if (showingFilters && pager != null && position == pager.getCurrentItem()) showToolbox();
    }

    @Override
    public void selectPosition(int position) {
        // Unlike setItemStates, this uses the single-argument setCurrentItem, which lets the
        // ViewPager animate the move.
        pager.setCurrentItem(position);
    }

    @Override
    public int getPosition() {
        // After recreation, before setItemStates has run, this returns the saved index. For
        // example, page 3 saved before rotation gives 3 until the states arrive.
        return pager != null && itemStates != null ? pager.getCurrentItem() : savedPosition;
    }

    @Override
    public void updateStreamBase(StreamBase streamBase) {
        // A removed stream takes no more media.
        if (streamBase.isRemoved() && btSend != null) btSend.setVisibility(View.GONE);
    }
}
