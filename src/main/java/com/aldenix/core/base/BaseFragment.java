/*
 * Forwards UI requests such as progress bars, dialogs, navigation, media capture and system bar
 * colours to a hosting BaseActivity, and drives an optional presenter through the fragment
 * lifecycle. In fullscreen mode, onStart registers a global layout listener on the nav host view.
 * On each layout pass it compares the visible display frame and the real screen size with their
 * last values, then pads or offsets registered views so content stays clear of the status bar and
 * keyboard. onStop removes that listener. onDestroyView dismisses registered dialogs, clears the
 * padding and margin registrations, and destroys and drops the presenter, so the presenter must be
 * set again for each new view. A pop guard and a stored pop-back result link the navigation calls
 * to onResume.
 */
package com.aldenix.core.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.stetho.common.LogUtil;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.aldenix.core.Manager.MediaManager;
import com.aldenix.core.R;
import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.helper.CrashHelper;
import com.aldenix.core.helper.NestBuddyConstants;
import com.aldenix.core.helper.OperationHelper;
import com.aldenix.core.helper.PermissionRx;
import com.aldenix.core.helper.RxDownloadManager;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.SHDynamicLinkManager;
import com.aldenix.core.managers.SHShareManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.User;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToWebView;
import com.aldenix.core.ui.utils.PopupUtils;
import com.aldenix.core.ui.utils.PopupUtils.ImmersiveDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements IBaseUiView {

  /**
   * Optional presenter: started in onStart, paused and resumed with the fragment, stopped in
   * onStop, then destroyed and set to null in onDestroyView.
   */
  private PresenterBase presenterBase;

  public PresenterBase getPresenterBase() {
    return presenterBase;
  }

  public void setPresenterBase(PresenterBase presenterBase) {
    this.presenterBase = presenterBase;
  }

  /**
   * getBaseActivity and the keyboard calls look up the activity through this hook, so a subclass
   * can override it; it is null when the fragment is not attached.
   */
  @Nullable
  protected FragmentActivity getLifecycleActivity() {
    return getActivity();
  }

  private final String TAG = BaseFragment.class.getSimpleName();
  /**
   * Uses the runtime class, so log lines name the concrete subclass while TAG always reads
   * BaseFragment.
   */
  private final String SUPER_TAG = this.getClass().getSimpleName();
  /**
   * Views passed to registerView; RecyclerViews among them get their adapter detached in
   * clearViews when the view is destroyed.
   */
  private final List<View> viewList = new ArrayList<>();
  /**
   * Created on the first registerDialog call and set back to null in onDestroyView, so null means
   * no dialog is tracked.
   */
  private List<Dialog> dialogs = null;
  /**
   * Set through setPopBackResult, delivered once to onPopBackResult on the next onResume, then
   * cleared.
   */
  private Bundle popBackResult = null;
  private EditText showKeyboardAt = null;
  /**
   * Once a pop succeeds, further pop calls are ignored until onViewCreated or onResume resets this
   * flag.
   */
  private boolean isPoppedBack = false;
  protected Handler handler;

  /**
   * Last orientation seen, so onOrientationChange fires once per change rather than on every
   * layout pass.
   */
  private int prevOrientation = Configuration.ORIENTATION_UNDEFINED;
  /**
   * Each pair holds a view and its padding top at registration time; updates add visibleRect.top
   * to that base instead of accumulating. For example, a base of 16 with top 72 always gives 88,
   * never 160 on a second pass.
   */
  private final List<Pair<View, Integer>> paddingTopList = new ArrayList<>();
  private final List<Pair<View, Integer>> marginTopList = new ArrayList<>();
  /**
   * visibleRect is the window's visible frame, windowRect the full real screen size, and prevRect
   * scratch space for comparing each against its last value.
   */
  private final Rect visibleRect = new Rect();
  private final Rect windowRect = new Rect();
  private final Rect prevRect = new Rect();
  private ViewTreeObserver viewTreeObserver = null;
  private OnGlobalLayoutListener listener = null;
  /**
   * Forces the next layout pass to call onUpdateVisibleRect even when neither rect changed, for
   * example after new views are registered.
   */
  private boolean hasPendingResize = true;

  public PermissionRx permissionRx = new PermissionRx();
  public PermissionRx getPermissionRx() {
    return permissionRx;
  }

  /**
   * Runs on every global layout pass. It copies the old rect into prevRect, reads the new one and
   * compares, so the hook only runs when something changed or a resize is pending.
   */
  private void possiblyResizeChildOfContent() {
    final BaseActivity activity = getBaseActivity();
    if (activity == null) {
      return;
    }

    final NavHostFragment navHost = activity.getNavHost();
    if (navHost == null) {
      return;
    }

    final View navHostView = navHost.getView();
    if (navHostView == null) {
      return;
    }

    // Real metrics include system decorations, so windowRect covers the whole physical screen.
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

    prevRect.set(windowRect);
    windowRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    final boolean windowChange = !windowRect.equals(prevRect);

    prevRect.set(visibleRect);
    navHostView.getWindowVisibleDisplayFrame(visibleRect);

    // Runs the hook when the visible frame changed, the screen size changed (for example on
    // rotation), or a resize was requested; the pending flag is then cleared.
    if (!visibleRect.equals(prevRect) | windowChange | hasPendingResize) {
      Log.d(TAG, "VisibleRect " + visibleRect.toString());
      Log.d(TAG, "WindowRect " + windowRect.toString());
      onUpdateVisibleRect(visibleRect, windowRect);
      hasPendingResize = false;
    }

    // Checked separately from the rects, so an orientation change is reported even when the hook
    // did not run.
    if (prevOrientation != activity.getResources().getConfiguration().orientation) {
      prevOrientation = activity.getResources().getConfiguration().orientation;
      onOrientationChange(prevOrientation);
    }
  }

  /**
   * Reuses the observer while it is alive and registers the listener only once. It then runs one
   * pass at once, so views are padded without waiting for the next layout.
   */
  private void setupSoftResize() {
    final BaseActivity activity = getBaseActivity();
    if (activity == null) {
      return;
    }

    // A ViewTreeObserver can stop being alive, after which it throws on use, so a fresh one is
    // fetched from the nav host view.
    if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
      final NavHostFragment navHost = activity.getNavHost();
      if (navHost == null) {
        return;
      }

      final View navHostView = navHost.getView();
      if (navHostView == null) {
        return;
      }

      viewTreeObserver = navHostView.getViewTreeObserver();
    }

    if (listener == null) {
      final BaseFragment fragment = this;
      listener = () -> {
        fragment.possiblyResizeChildOfContent();
      };
      viewTreeObserver.addOnGlobalLayoutListener(listener);
    }

    possiblyResizeChildOfContent();
  }

  /**
   * The listener is always dropped, so the next setupSoftResize registers a new one. Zeroing the
   * rects makes the first pass after restart count as a change.
   */
  private void disableSoftResize() {
    if (viewTreeObserver != null && listener != null && viewTreeObserver.isAlive()) {
      viewTreeObserver.removeOnGlobalLayoutListener(listener);
      viewTreeObserver = null;
    }
    listener = null;

    visibleRect.set(0, 0, 0, 0);
    windowRect.set(0, 0, 0, 0);
  }

  /**
   * Returns the live internal Rect, which is overwritten on each layout pass.
   */
  public Rect getVisibleRect() {
    return visibleRect;
  }

  /**
   * Returns null when the fragment is detached, or when the host is not a BaseActivity, because
   * the failed cast is caught.
   */
  @Nullable
  protected BaseActivity getBaseActivity() {
    BaseActivity activity;
    try {
      activity =  (BaseActivity) getLifecycleActivity();
    } catch (Exception e) {
      activity = null;
      e.printStackTrace();
    }

    return activity;
  }

  protected boolean isFullscreen() {
    BaseActivity activity = getBaseActivity();
    if (activity == null) {
      return false;
    } else {
      return activity.isFullscreen();
    }
  }

  /**
   * Returns 0 without a BaseActivity; registerDialog maps 2 to a fullscreen dialog and 1 to a
   * transparent status bar.
   */
  protected int getScreenMode() {
    final BaseActivity activity = getBaseActivity();
    if (activity == null) {
      return 0;
    } else {
      return activity.getScreenMode();
    }
  }

  protected boolean hasBottomBar() {
    BaseActivity activity = getBaseActivity();
    if (activity == null) {
      return false;
    } else {
      return activity.hasBottomBar();
    }
  }

  /**
   * Subclasses may return a different view to receive the visible-rect padding; the default is the
   * fragment's root view.
   */
  @Nullable
  protected View getPaddingView() {
    return getView();
  }

  private int getNavigationBarHeight() {
    BaseActivity activity = getBaseActivity();
    if (activity == null) {
      return 0;
    } else {
      return activity.getNavigationBarHeight();
    }
  }

  /**
   * The navigation bar height is subtracted from the keyboard gap only when the activity reports a
   * bottom bar.
   */
  protected int getBottomOffset() {
    return hasBottomBar() ? getNavigationBarHeight() : 0;
  }

  protected void onOrientationChange(int newOrientation) {}

  /**
   * Bottom padding is the gap under the visible frame minus the bottom offset. Example: window
   * bottom 2400, visible bottom 1500 with keyboard open and offset 130 gives 770; keyboard closed
   * at 2270 gives 0. Negative results are clamped to 0.
   */
  protected void onUpdateVisibleRect(Rect visibleRect, Rect windowRect) {
    final View view = getPaddingView();
    if (view == null) {
      return;
    }

    final int bottomPadding = getBottomOffset();
    final int marginTop = handlesTopPaddingItself() ? 0 : visibleRect.top;
    int marginBottom = handlesBottomPaddingItself()
        ? 0
        : windowRect.bottom - visibleRect.bottom - bottomPadding;
    if (marginBottom < 0) {
      marginBottom = 0;
    }

    // Left and right padding are set to 0, replacing any horizontal padding the view had.
    view.setPadding(0, marginTop, 0, marginBottom);
    updatePaddingTop(visibleRect);
    updateMarginTop(visibleRect);

    Log.d(TAG, "updateVisibleRect");
  }

  /**
   * Records the current padding top as the base, so call it after the view has its layout padding.
   * Registrations are cleared in onDestroyView and must be repeated for each new view.
   */
  protected void addToAutoUpdatePaddingTop(@Nullable View view) {
    if (view == null) {
      return;
    }

    paddingTopList.add(new Pair(view, view.getPaddingTop()));
    hasPendingResize = true;
  }
  private void updatePaddingTop(final Rect visibleRect) {
    for (final Pair<View, Integer> pair : paddingTopList) {
      final View view = pair.first;
      view.setPadding(
          view.getPaddingLeft(),
          visibleRect.top + pair.second,
          view.getPaddingRight(),
          view.getPaddingBottom()
      );
    }
  }

  /**
   * Only these four layout-param types are recorded; other views are skipped, but a resize is
   * still requested.
   */
  protected void addToAutoUpdateMarginTop(@Nullable View view) {
    if (view == null) {
      return;
    }

    final LayoutParams params = view.getLayoutParams();
    if (params instanceof CoordinatorLayout.LayoutParams) {
      marginTopList.add(new Pair<View, Integer>(
          view, ((CoordinatorLayout.LayoutParams) params).topMargin
      ));
    } else if (params instanceof Toolbar.LayoutParams) {
      marginTopList.add(new Pair<View, Integer>(
          view, ((Toolbar.LayoutParams) params).topMargin
      ));
    } else if (params instanceof CollapsingToolbarLayout.LayoutParams) {
      marginTopList.add(new Pair<View, Integer>(
          view, ((CollapsingToolbarLayout.LayoutParams) params).topMargin
      ));
    } else if (params instanceof ConstraintLayout.LayoutParams) {
      marginTopList.add(new Pair<View, Integer>(
          view, ((ConstraintLayout.LayoutParams) params).topMargin
      ));
    }

    hasPendingResize = true;
  }
  /**
   * setLayoutParams requests another layout, which triggers the listener again; that pass finds
   * unchanged rects and no pending resize, so the hook does not loop.
   */
  private void updateMarginTop(final Rect visibleRect) {
    for (final Pair<View, Integer> pair : marginTopList) {
      final View view = pair.first;
      final LayoutParams params = view.getLayoutParams();

      if (params instanceof CoordinatorLayout.LayoutParams) {
        ((CoordinatorLayout.LayoutParams) params).topMargin = visibleRect.top + pair.second;
      } else if (params instanceof Toolbar.LayoutParams) {
        ((Toolbar.LayoutParams) params).topMargin = visibleRect.top + pair.second;
      } else if (params instanceof CollapsingToolbarLayout.LayoutParams) {
        ((CollapsingToolbarLayout.LayoutParams) params).topMargin = visibleRect.top + pair.second;
      } else if (params instanceof ConstraintLayout.LayoutParams) {
        ((ConstraintLayout.LayoutParams) params).topMargin = visibleRect.top + pair.second;
      }

      view.setLayoutParams(params);
    }
  }

  /**
   * Overrides returning true make onUpdateVisibleRect use 0 for that side's padding.
   */
  protected boolean handlesTopPaddingItself() { return false; }
  protected boolean handlesBottomPaddingItself() { return false; }

  /**
   * Before the fragment is resumed, only the latest EditText is kept, and it is shown in onResume.
   */
  protected void showKeyboardAt(EditText editText) {
    if (this.isResumed()) {
      UiUtil.showKeyboard(getLifecycleActivity(), editText);
    } else {
      showKeyboardAt = editText;
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
  }

  @CallSuper
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // requireContext throws when detached; the error is ignored and the orientation stays
    // undefined, so the first layout pass reports an orientation change.
    try {
      prevOrientation = requireContext().getResources().getConfiguration().orientation;
    } catch (Exception e) {}

    // Main-thread handler for subclasses; all its pending callbacks are removed in onDestroy.
    handler = new Handler(Looper.getMainLooper());
  }

  @CallSuper
  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy");
    handler.removeCallbacksAndMessages(null);
  }

  @CallSuper
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A new view needs a fresh padding pass, and it may pop again even if the previous view had
    // popped.
    hasPendingResize = true;
    isPoppedBack = false;
  }


  @Override
  public void onStart() {
    super.onStart();

    // Locks the activity to portrait unless the subclass allows rotation; a host that is not a
    // BaseActivity is only logged.
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      if (allowsToChangeOrientation()) {
        baseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      } else {
        baseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


    // Soft resize runs only in fullscreen mode; onStop removes it under the same check.
    if (isFullscreen()) {
      hasPendingResize = true;
      setupSoftResize();
    }

    updateSystemBarColor();
    // Records the most recently started fragment class for crash reports.
    CrashHelper.setCustomKey("last_fragment:", this.getClass().getSimpleName());

    LogUtil.d(TAG, "TAG01: onStart register");
    // The presenter receives this fragment as its view on every start.
    if (presenterBase != null)
      presenterBase.startPresenter(this);
  }

  @Override
  public void onStop() {
    LogUtil.d(TAG, "TAG01: onStop unregister");

    if (isFullscreen()) {
      disableSoftResize();
    }
    if (presenterBase != null) {
      // Presenter errors are printed and ignored so that super.onStop always runs.
      try {
        presenterBase.stopPresenter();
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
    }
    super.onStop();
  }

  @CallSuper
  @Override
  public void onResume() {
    Log.d(TAG, "CRX01: onResume - for sub class: " + SUPER_TAG);
    super.onResume();
    Log.d(TAG, "CRX01: after super onResume");
    if (showKeyboardAt != null) {
      UiUtil.showKeyboard(getLifecycleActivity(), showKeyboardAt);
      showKeyboardAt = null;
    }

    if (presenterBase != null)
      presenterBase.resume();

    // The pop-back result is delivered after the presenter resumes, exactly once.
    if (popBackResult != null) {
      onPopBackResult(popBackResult);
      popBackResult = null;
    }
    // Resetting the guard lets a fragment that returns to the foreground pop again.
    isPoppedBack = false;

    AldenixBuddyApplication.getInstance().fragmentResumed(this);
  }

  @CallSuper
  @Override
  public void onPause() {
    if (presenterBase != null)
      presenterBase.pause();

    super.onPause();
  }

  /**
   * True when any tracked dialog is showing; false when none were registered.
   */
  public boolean isShowingDialog() {
    if (this.dialogs == null) {
      return false;
    }

    for (Dialog dialog : this.dialogs) {
      if (dialog.isShowing()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tracks the dialog and replaces its show and dismiss listeners. The listeners hold only weak
   * references, so a dialog that outlives the fragment does not keep it in memory.
   */
  public Dialog registerDialog(Dialog dialog) {
    if (dialogs == null)
      dialogs = new ArrayList<>();

    dialogs.add(dialog);

    final WeakReference<Dialog> dialogRef = new WeakReference<>(dialog);
    final WeakReference<BaseFragment> viewRef = new WeakReference<>(this);
    dialog.setOnShowListener(dialogInterface -> {
      BaseFragment baseFragment = viewRef.get();
      if (baseFragment == null) {
        return;
      }

      Dialog dialog1 = dialogRef.get();
      if (dialog1 != null)
        baseFragment.onDialogShow(dialog1);
    });
    // Dismissal removes the dialog from the list through onDialogDismiss; an override that skips
    // super leaves it tracked.
    dialog.setOnDismissListener(dialogInterface -> {
      BaseFragment baseFragment = viewRef.get();
      if (baseFragment == null) {
        return;
      }

      Dialog dialog12 = dialogRef.get();
      if (dialog12 != null) {
        baseFragment.onDialogDismiss(dialog12);
      }
    });

    // Immersive dialogs copy the host's screen mode and this fragment's bar colour, so they match
    // the screen behind them.
    if (dialog instanceof ImmersiveDialog) {
      final ImmersiveDialog immersiveDialog = (ImmersiveDialog) dialog;
      int screenMode = getScreenMode();
      immersiveDialog.setFullscreen(screenMode == 2);
      immersiveDialog.setTransparentStatus(screenMode == 1);
      immersiveDialog.setSystemBarColor(getSystemBarColor());
    }

    return dialog;
  }

  protected void onDialogShow(Dialog dialog) {}
  protected void onDialogDismiss(Dialog dialog) {
    if (dialogs != null)
      dialogs.remove(dialog);
  }

  /**
   * Adds the view to the list emptied by clearViews; the same view passed twice appears twice.
   */
  @CallSuper
  protected View registerView(View view) {
    LogUtil.d(TAG,"BAS01 - registerView - adding view: " + view.hashCode());
    viewList.add(view);
    LogUtil.d(TAG,"BAS01 - registerView -  after adding view: " + view.hashCode());
    return view;
  }

  /**
   * Detaching adapters lets recycler views release their adapters and item views along with the
   * fragment view. The list is then cleared, so views from an earlier view tree are not kept.
   */
  private void clearViews() {
    for (View view : viewList) {
      // clear recyclers adapter
      if (view instanceof RecyclerView) {
        ((RecyclerView) view).setAdapter(null);
      }
      LogUtil.d(TAG,"BAS01 - registerView - setting view to null: " + view.hashCode());
    }
    viewList.clear();
  }

  /**
   * Errors such as a detached fragment or no app able to handle the URI are printed and ignored.
   */
  @Override
  public void intentViewUri(Uri uri) {
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      Intent view = new Intent(Intent.ACTION_VIEW, uri);
      baseActivity.startActivity(view);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * requireContext throws here when the fragment is detached; this call has no try/catch.
   */
  @Override
  public void copyTextToClipboard(String label, String text) {
      SHShareManager.getInstance().copy(requireContext(), label, text);
  }

  /**
   * Home pops back; every item is reported as handled, including ones this method ignores.
   */
  @CallSuper
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      popBack();
    }
    return true;
  }


  /**
   * Returns null when the host is missing or is not a BaseActivity.
   */
  @Override
  public RxDownloadManager getRxDownloadManager() {
    RxDownloadManager downloadManager = null;
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      return baseActivity.getRxDownloadManager();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return downloadManager;
  }

  /**
   * Stores the target file and the media type in the MediaManager singleton so the result handler
   * can find them. The FileProvider authority must match the one declared in the manifest.
   */
  public void openVideo() {
    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

    File tempFile = MediaManager.getMediaFile("video");

    if (tempFile != null) {
      MediaManager.getInstance().setCurrentImageFile(tempFile);
      MediaManager.getInstance().setMediaType("video");
      Uri photoURI = FileProvider.getUriForFile(requireActivity(), "com.aldenix.core", tempFile);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

      startActivityForResult(intent, NestBuddyConstants.REQUEST_VIDEO_CAPTURE);
    }
  }
  /**
   * Clears the stored file first, so if no camera app is found or file creation fails, no stale
   * file remains.
   */
  public void openCamera() {
    MediaManager.getInstance().setCurrentImageFile(null);
    File tempFile;
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Ensure that there's a camera activity to handle the intent
    if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
      // Create the File where the photo should go
      tempFile = MediaManager.getMediaFile("photo");

      // Continue only if the File was successfully created
      if (tempFile != null) {
        MediaManager.getInstance().setCurrentImageFile(tempFile);
        MediaManager.getInstance().setMediaType("photo");
        Uri photoURI = FileProvider.getUriForFile(requireActivity(), "com.aldenix.core", tempFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        startActivityForResult(takePictureIntent, NestBuddyConstants.CAMERA_REQUEST);
      }
    }
  }

  /**
   * Asks the media scanner to index the file so it shows in the gallery.
   */
  protected void addImageToGallery(File file) {
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(file);
    mediaScanIntent.setData(contentUri);
    requireActivity().sendBroadcast(mediaScanIntent);
  }

  /**
   * Passes results to permissionRx, which is cleared in onDestroyView; super is not called.
   */
  @CallSuper
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    permissionRx.processResults(requestCode, grantResults);
  }

  /**
   * Falls back to a new OperationHelper when no BaseActivity is available, so callers never get
   * null.
   */
  @Override
  public OperationHelper getOperationHelper() {
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      return baseActivity.getOperationHelper();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new OperationHelper();
  }

  @Override
  public void showProgressBar() {
    Log.d(TAG, "LEAK1: BaseFragment - showProgressBar - entered  ");
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      baseActivity.showProgressBar();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void removeProgressBar() {
    Log.d(TAG, "LEAK1: BaseFragment - removeProgressBar - entered  ");
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      baseActivity.removeProgressBar();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void showSuccessDialog(String message) {
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      baseActivity.showSuccessDialog(message);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void showErrorDialog(String message) {
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      baseActivity.showErrorDialog(message);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onInternetAvailable(boolean isConnected) {

  }

  /**
   * Overridable colour; white by default. It also sets the colour of registered immersive dialogs.
   */
  protected int getSystemBarColor() {
    return Color.WHITE;
  }

  /**
   * Sets only the navigation bar colour; the status bar gets its icon style only.
   */
  public void updateSystemBarColor() {
    BaseActivity baseActivity;
    try {
      baseActivity = (BaseActivity) requireActivity();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    final Window window = baseActivity.getWindow();
    if (window == null) {
      return;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final int barColor = getSystemBarColor();
      window.setNavigationBarColor(barColor);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        final View view = window.getDecorView();
        int flags = view.getSystemUiVisibility();
        // Bright colours get dark system icons. White has luminance 1.0, above 0.35, so the light
        // flags are set; black has 0, so they are cleared. The navigation bar flag exists only
        // from Android O.
        if (ColorUtils.calculateLuminance(barColor) > 0.35f) {
          flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
          }
        } else {
          flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
          }
        }

        view.setSystemUiVisibility(flags);
      }
    }
  }

  @Override
  public void showReportSuccessDialog() {
    Log.d(TAG, "LEAK1: BaseFragment - showErrorDialog - entered  ");
    showSuccessDialog(getString(R.string.report_success));
  }

  @Override
  public void showInternetConnectionErrorDialog() {
    Log.d(TAG, "LEAK1: BaseFragment - showErrorDialog - entered  ");
    showErrorDialog(getString(R.string.internet_connection));
  }

  @Override
  public void showGlobalErrorDialog() {

    Log.d(TAG, "LEAK1: BaseFragment - showGlobalErrorDialog - entered  ");
    showErrorDialog(getString(R.string.global_error_dialog));
  }

  @Override
  public void navigate(NavigationAction action) {
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      baseActivity.navigate(action);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Non-inclusive form: the destination itself stays on the back stack.
   */
  @Override
  public boolean popBackTo(@IdRes int... destinationId) {
    return popBackTo(false, destinationId);
  }

  /**
   * The guard is set only when the activity reports a successful pop, so a failed attempt can be
   * retried.
   */
  @Override
  public boolean popBackTo(boolean inclusive, @IdRes int... destinationId) {
    if (isPoppedBack) {
      return false;
    }

    boolean poppedBackTo = false;
    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      poppedBackTo = baseActivity.popBackTo(inclusive, destinationId);
      if (poppedBackTo)
        CrashHelper.log("popBackTo " + getClass().getSimpleName());

      isPoppedBack = poppedBackTo;

    } catch (Exception e) {
       e.printStackTrace();
    }

    return poppedBackTo;
  }

  @Override
  public void popBack() {
    if (isPoppedBack) {
      return;
    }

    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      baseActivity.popBack();
      CrashHelper.log("popBack " + getClass().getSimpleName());

      isPoppedBack = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void popBackWithResult(Bundle result) {
    if (isPoppedBack) {
      return;
    }

    try {
      final BaseActivity baseActivity = (BaseActivity) requireActivity();
      baseActivity.popBackWithResult(result);
      CrashHelper.log("popBackWithResult " + getClass().getSimpleName());
      isPoppedBack = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Package-private, so only classes in this package can queue a result for the next onResume.
   */
  void setPopBackResult(Bundle result) {
    popBackResult = result;
  }

  /**
   * Default only logs; when called from onResume the result is never null.
   */
  public void onPopBackResult(Bundle result) {
    Log.d(TAG, result.toString());
  }

  public void onBackPressed() {
    Log.d(TAG, "Back pressed");
  }

  /**
   * Default false keeps every fragment portrait-locked in onStart.
   */
  protected boolean allowsToChangeOrientation() {
    return false;
  }

  /**
   * Releases per-view state. hasPendingResize is set true again in onViewCreated, and the
   * presenter must be set again before the next onStart.
   */
  @CallSuper
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    permissionRx.clear();

    hasPendingResize = false;
    visibleRect.set(0, 0, 0, 0);
    windowRect.set(0, 0, 0, 0);

    paddingTopList.clear();
    marginTopList.clear();

    // Each tracked dialog is dismissed through PopupUtils, then the list is dropped.
    if (dialogs != null) {
      for (Dialog dialog : dialogs) {
        PopupUtils.dismiss(dialog);
      }
      dialogs.clear();
      dialogs = null;
    }

    if (presenterBase != null)
      presenterBase.destroyPresenter();

    presenterBase = null;

    Log.d(TAG, "CRX01: onDestroyView - ");

    clearViews();
  }

  /**
   * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
   */
  public void openPhoneIntent(String number) {
    try {

      Uri uri = Uri.parse("tel:" + number);
      Intent intent = new Intent(Intent.ACTION_DIAL, uri);

      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void openEmailIntent(String email){
      try {
          /**
           * uri - for composing message. this is simulate user pressing compose (new email)
           * intent - for opening chooser to send a message. NOTE - only emails apps will pop up and not gallery and other apps
           * */
          Uri uri = Uri.parse("mailto:" + email);
          Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
          startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
      } catch (Exception e) {
          e.printStackTrace();
      }
  }



  /*
  this opens the HTML page as follows:
  own dynamic links : opened through a VIEW intent
  other : opened in the internal web view, after a one-time leave alert
  * */
  public void openLinkHtmlPage(String link) {
    // Links this app owns open through a VIEW intent with extras. If starting it throws, control
    // falls through to the web-view path below.
    final SHDynamicLinkManager dynamicLinkManager = SHDynamicLinkManager.getInstance();
    if (dynamicLinkManager.checkLinkIsMine(link)) {
      try {
        Uri webpage = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.putExtra("branch", link);
        intent.putExtra("branch_force_new_session",true);
        startActivity(intent);
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // With no cached user or local info, or after the user has been warned once, the link opens in
    // the web view with no alert.
    User user = SHUserManager.getInstance().getCachedUser();
    if (user == null || user.getLocalInfo() == null || user.getLocalInfo().isNotifiedAboutLeave()) {
      // navigate to web view
      navigate(new ActionToWebView(link));
      return;
    }

    // Shows the leave alert once. Continue records that the user was warned, then navigates only
    // while the fragment has not been collected.
    WeakReference<BaseFragment> fragmentRef = new WeakReference<>(this);
    registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.LEAVE_ALERT_DIALOG)
        .button(getString(R.string.continue_word), dialog1 -> {
          SHUserManager.getInstance().modifyLocalUserInfo(localInfo -> {
            if (localInfo != null) {
              localInfo.setNotifiedAboutLeave(true);
            }
            return true;
          });

          final BaseFragment strongFragment = fragmentRef.get();
          if (strongFragment != null) {
            // navigate to web view
            navigate(new ActionToWebView(link));
          }

          return true;
        })
        .build()).show();
  }

}
