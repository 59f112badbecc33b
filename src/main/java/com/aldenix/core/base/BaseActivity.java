/*
 * Shared base for activities. It sets the window's system-bar mode, watches layout changes to
 * react to the soft keyboard, keeps a registry of dialogs to close, and routes navigation and
 * progress display. screenMode is either 0, TRANSPARENT_SOFT_RESIZE or TRANSPARENT_STATUSBAR. It
 * is set by the two setup methods and reapplied on focus gain and after layout changes. The layout
 * listener is added in onResume() and removed in onPause(). It compares the visible frame and the
 * real display size against their last values, then calls onUpdateVisibleRect() and
 * onSoftResize(). Navigation, resize tracking and pop-back results all depend on subclasses
 * overriding getNavigation() and getNavHost(), which return null here.
 */
package com.aldenix.core.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.aldenix.core.R;
import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.helper.CrashHelper;
import com.aldenix.core.helper.OperationHelper;
import com.aldenix.core.helper.RxDownloadManager;
import com.aldenix.core.helper.SpinnerDialogHelper;
import com.aldenix.core.managers.SHShareManager;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements IBaseUI, IBaseUiView, OperationHelper.Listener {
    private final static String TAG = BaseActivity.class.getSimpleName();

    /**
     * Created on first registerDialog() and dismissed, cleared and nulled in onStop().
     */
    private List<Dialog> dialogs = null;

    public static final int TRANSPARENT_SOFT_RESIZE = 1;
    public static final int TRANSPARENT_STATUSBAR = 2;
    /**
     * Last visible display frame and last real display size. prevRect holds the previous value of
     * each during comparison. All three are reused on every layout pass.
     */
    private final Rect visibleRect = new Rect();
    private final Rect windowRect = new Rect();
    private final Rect prevRect = new Rect();

    protected Handler handler;

    private ViewTreeObserver viewTreeObserver = null;

    private ViewTreeObserver.OnGlobalLayoutListener listener = null;

    private final OperationHelper operationHelper = new OperationHelper();

    /**
     * True right after a setup method runs, so the next layout change does not reapply the mode it
     * caused.
     */
    private boolean hasPendingResize = false;
    private int screenMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        operationHelper.setListener(this);
        // Both onCreate overloads do the same setup. The null check keeps one handler if both run.
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operationHelper.setListener(this);
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts, including any popBackWithResult() step not yet run.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplies the current mode each time the window regains focus. With screenMode 0 nothing
        // is done.
        if(hasFocus){
            if(screenMode == TRANSPARENT_SOFT_RESIZE){
                setupTransparentStatusBar();
            }else if(screenMode == TRANSPARENT_STATUSBAR){
                setupFullscreen();
            }
        }
    }

    public void setupScreenMode(int mode) {
        // Any value other than TRANSPARENT_SOFT_RESIZE, including 0, selects fullscreen.
        if (mode == TRANSPARENT_SOFT_RESIZE) {
            setupTransparentStatusBar();
            return;
        }
        setupFullscreen();
    }

    public void setupTransparentStatusBar() {
        try {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // The new flags are ORed into the current ones, so flags already set stay set.
            flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The check is strictly greater than M, so API 24 and up get a transparent status bar
            // colour, while API 23 and below get the translucent-status flag.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            decorView.setSystemUiVisibility(flags);

            // If any call above throws, the error is printed and neither this flag nor screenMode
            // changes.
            hasPendingResize = true;
            screenMode = TRANSPARENT_SOFT_RESIZE;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setupFullscreen() {
        try {

            Window window = getWindow();
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // Unlike the transparent mode, this also hides the navigation bar, with sticky
            // immersive behaviour so it hides again after being swiped in.
            flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            decorView.setSystemUiVisibility(flags);

            hasPendingResize = true;
            screenMode = TRANSPARENT_STATUSBAR;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Global layout callback. It fires the hooks only when the visible frame or the real display
     * size differs from the last pass. Example: the keyboard opens and the frame bottom drops from
     * 2400 to 1500 while the display stays 1080x2400. The frame differs, so both hooks run. The
     * non-short-circuit | evaluates both sides.
     */
    private void possiblyResizeChildOfContent() {
        NavHostFragment navHost = getNavHost();
        if (navHost == null) return;
        View view = navHost.getView();
        if (view == null) return;

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so this rect is the whole physical display.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        boolean hasChanged = false;
        prevRect.set(windowRect);
        windowRect.set(0, 0, metrics.widthPixels, metrics.heightPixels);
        hasChanged = !windowRect.equals(prevRect);

        // prevRect is reused here to hold the old visible frame.
        prevRect.set(visibleRect);
        view.getWindowVisibleDisplayFrame(visibleRect);
        if (!visibleRect.equals(prevRect) | hasChanged) {
            onUpdateVisibleRect(visibleRect, windowRect);
            onSoftResize(hasPendingResize);
            // Cleared after the call, so a setup method that onSoftResize() runs does not leave
            // the flag set.
            hasPendingResize = false;
        }

    }

    /**
     * Hook for subclasses. Both rects are the shared fields and are overwritten on later passes,
     * so copy them to keep values.
     */
    protected void onUpdateVisibleRect(Rect visibleRect, Rect windowRect) {

    }

    protected void onSoftResize(boolean hasChanged) {
        // The first change after a setup method is skipped. Later changes reapply the current
        // mode. With mode 0 nothing happens.
        if(hasChanged) return;
        if(screenMode == TRANSPARENT_SOFT_RESIZE){
            setupTransparentStatusBar();
        }else if(screenMode == TRANSPARENT_STATUSBAR){
            setupFullscreen();
        }
    }

    private void setupSoftResize() {

        // A dead observer is replaced with the nav host view's current one. Without a nav host or
        // its view nothing is registered until the next onResume().
        if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
            NavHostFragment navHost = getNavHost();
            if (navHost == null) return;
            View view = navHost.getView();
            if (view == null) return;

            viewTreeObserver = view.getViewTreeObserver();
        }

        // The non-null listener marks registration as done, so repeated resumes add it only once.
        if (listener == null) {
            listener = this::possiblyResizeChildOfContent;
            viewTreeObserver.addOnGlobalLayoutListener(listener);
        }

    }

    private void disableSoftResize() {
        // Removal is attempted only on a live observer. A dead one stays stored until
        // setupSoftResize() replaces it.
        if (viewTreeObserver != null && listener != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
            viewTreeObserver = null;
        }

        // Listener and rects are reset in every case. The first layout after the next resume then
        // differs from the zeroed rects and counts as a change.
        listener = null;
        visibleRect.set(0, 0, 0, 0);
        windowRect.set(0, 0, 0, 0);
    }

    public boolean isFullscreen() {
        return screenMode != 0;
    }

    public boolean hasBottomBar() {
        // True when the device has a navigation bar and fullscreen mode is not hiding it.
        return hasNavBar() && screenMode != TRANSPARENT_STATUSBAR;
    }

    private boolean hasNavBar() {
        try {
            // Asks the system window manager by reflection on hidden platform classes. Any failure
            // falls back to assuming a navigation bar when the device has no permanent menu key.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            IBinder serviceBinder = (IBinder) getServiceMethod.invoke(serviceManagerClass, "window");
            Class<?> stub = Class.forName("android.view.IWindowManager$Stub");
            Method asInterfaceMethod = stub.getMethod("asInterface", IBinder.class);
            Object windowManagerService = asInterfaceMethod.invoke(stub, serviceBinder);
            Method hasNavBar = windowManagerService.getClass().getMethod("hasNavigationBar");
            return (boolean) hasNavBar.invoke(windowManagerService);
        } catch (Exception e) {
            return !ViewConfiguration.get(this).hasPermanentMenuKey();
        }
    }


    public int getScreenMode() {
        return screenMode;
    }

    public int getNavigationBarHeight() {
        Resources resources = getResources();
        int orientation = resources.getConfiguration().orientation;
        // Reads the platform's own dimension for the current orientation. If the resource is
        // absent the result is 0.
        int resourceId = resources.getIdentifier(
                orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    @Override
    protected void onResume() {
        super.onResume();
        setupSoftResize();

        // Reports this activity to the application object on every resume.
        AldenixBuddyApplication.getInstance().activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableSoftResize();
    }

    @Override
    public void showErrorDialog(String message) {
        // Registered so onStop() closes it. Marked non-cancelable, so back and outside touches do
        // not close it.
        final Dialog dialog = registerDialog(new PopupUtils.Builder(this, PopupUtils.DialogType.POPUP)
                .title(getString(R.string.error))
                .body(message)
                .button(getString(R.string.ok))
                .build()
        );

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showSuccessDialog(String message) {
        final Dialog dialog = registerDialog(new PopupUtils.Builder(this, PopupUtils.DialogType.POPUP)
                .title(getString(R.string.success))
                .body(message)
                .button(getString(R.string.ok))
                .build()
        );

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Empty here; subclasses override these to show their own dialogs or react to connectivity.
     */
    public void showGlobalErrorDialog() {

    }

    public void showReportSuccessDialog() {
    }

    public void showInfoDialog(String message) {

    }

    @Override
    public void showInternetConnectionErrorDialog() {

    }

    @Override
    public void onInternetAvailable(boolean available) {
    }

    @Override
    public void navigate(NavigationAction action) {
        // Without a navigation controller the action is dropped silently. Otherwise it is logged
        // before it runs.
        NavController navigation = getNavigation();
        if (navigation != null) {
            CrashHelper.log("Navigate: " + action.toString());
            action.perform(navigation);
        }
    }

    @Override
    public void popBack() {
        NavController navigation = getNavigation();
        if (navigation != null) {
            navigation.popBackStack();
        }
    }

    /**
     * Both return null here. Subclasses that host navigation override them.
     */
    public NavController getNavigation() {
        return null;
    }

    public NavHostFragment getNavHost() {
        return null;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        // Fallback estimate in dp when the system resource is missing
        return (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) *
                resources.getDisplayMetrics().density);
    }

    public Dialog registerDialog(Dialog dialog) {
        if (dialogs == null) {
            dialogs = new ArrayList<>();
        }
        dialogs.add(dialog);

        // Immersive dialogs copy the activity's bar mode so showing them does not change how the
        // system bars look: fullscreen for TRANSPARENT_STATUSBAR, transparent status for
        // TRANSPARENT_SOFT_RESIZE.
        if (dialog instanceof PopupUtils.ImmersiveDialog) {
            PopupUtils.ImmersiveDialog immersiveDialog = (PopupUtils.ImmersiveDialog) dialog;

            int screenMode = getScreenMode();
            immersiveDialog.setFullscreen(screenMode == TRANSPARENT_STATUSBAR);
            immersiveDialog.setTransparentStatus(screenMode == TRANSPARENT_SOFT_RESIZE);
            immersiveDialog.setSystemBarColor(Color.WHITE);
        }

        // The same dialog is returned, so the call can wrap a builder result.
        return dialog;
    }

    @Override
    public void intentViewUri(Uri requestedUri) {
        startActivity(new Intent(Intent.ACTION_VIEW, requestedUri));
    }

    @Override
    protected void onStop() {
        // Dismisses every registered dialog before super.onStop(). The list is dropped and rebuilt
        // on the next registration.
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                PopupUtils.dismiss(dialog);
            }
            dialogs.clear();
            dialogs = null;
        }
        super.onStop();
    }

    @Override
    public boolean popBackTo(@IdRes int... ids) {
        return popBackTo(false, ids);
    }

    @Override
    public boolean popBackTo(boolean inclusive, @IdRes int... ids) {
        NavController navigation = getNavigation();
        if (navigation == null) return false;

        // Ids are tried in order and the first one that pops ends the search. Example: with ids A
        // and B, if A is not on the stack, B is tried. Returns false if none pops or there is no
        // controller.
        for (int i : ids) {
            if (navigation.popBackStack(i, inclusive)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RxDownloadManager getRxDownloadManager() {
        return ((AldenixBuddyApplication) getApplication()).getRxDownloadManager();
    }

    @Override
    public void popBackWithResult(final Bundle bundle) {
        // Without a nav host this is a plain pop and the bundle is not delivered.
        NavHostFragment navHost = getNavHost();
        if (navHost == null) {
            popBack();
            return;
        }
        final FragmentManager childFragmentManager = navHost.getChildFragmentManager();
        final FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                try {
                    // After the pop, the first child fragment of the nav host is the one that
                    // receives the result.
                    Fragment fragment = childFragmentManager.getFragments().get(0);
                    if (fragment instanceof BaseFragment) {
                        BaseFragment baseFragment = (BaseFragment) fragment;
                        // A resumed fragment gets the result now. Otherwise it is stored on the
                        // fragment through setPopBackResult() for later.
                        if (baseFragment.isResumed()) {
                            baseFragment.setPopBackResult(null);
                            baseFragment.onPopBackResult(bundle);
                        } else {
                            baseFragment.setPopBackResult(bundle);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener removes itself after the first back-stack change, so the result is
                // delivered at most once.
                childFragmentManager.removeOnBackStackChangedListener(this);
            }
        };
        // The listener is added and the pop done together in a later main-loop step, so the
        // listener is in place before the pop changes the stack.
        handler.post(() -> {
            childFragmentManager.addOnBackStackChangedListener(listener);
            popBack();
        });
        Log.d(TAG, bundle.toString());
    }

    @Override
    public void copyTextToClipboard(String text, String label) {
        SHShareManager.getInstance().copy(this, text, label);
    }

    @Override
    public void onStartOperation(OperationHelper op) {
        SpinnerDialogHelper.getInstance().showProgressAnimation(this, true, false);
    }

    @Override
    public void onStopOperation(OperationHelper op) {
        SpinnerDialogHelper.getInstance().showProgressAnimation(this, false, false);
    }

    @Override
    public void showProgressBar() {
        // Progress requests go through operationHelper, which calls back into onStartOperation()
        // and onStopOperation().
        operationHelper.start();
    }

    @Override
    public void removeProgressBar() {
        operationHelper.stop();
    }

    @Override
    public OperationHelper getOperationHelper() {
        return operationHelper;
    }

    @Override
    public void onBackPressed() {
        // Without a nav host the controller pops directly. With one, the first child fragment gets
        // onBackPressed() first, then the default back handling runs. A missing fragment or one
        // that is not a BaseFragment is only printed.
        NavHostFragment navHost = getNavHost();
        if (navHost == null) {
            getNavigation().popBackStack();
        } else {
            FragmentManager childFragmentManager = navHost.getChildFragmentManager();
            try {
                BaseFragment fragment = (BaseFragment) childFragmentManager.getFragments().get(0);
                fragment.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }


    }
}
