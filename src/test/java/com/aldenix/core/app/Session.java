package com.aldenix.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldenix.core.Manager.AuthManagerFirebase;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.fragment.MainHomeFragment;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.User;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.network.ApiCalls;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a signed-up user through the app's own sign-up calls, the running app, and waiting on its main looper. */
public final class Session {

    private Session() {
    }

    private static final AtomicInteger phones = new AtomicInteger(new Random().nextInt(7_000_000));

    /** A new phone number, one per call: a number seen before is the same user, with the same code. */
    public static String newPhone() {
        return "202" + (2_000_000 + phones.getAndIncrement());
    }

    /** Signs a new user in (code from the stand-in SMS gateway, custom token) and creates the user with this name. */
    public static User signUp(String name) throws InterruptedException {
        FirebaseUser firebaseUser = signIn(newPhone());
        // As the app's sign-up screens do, give the user watch time for its first remote answer (no such user yet),
        // which clears the stored user: handled after createUser, it would wipe the new user's local info.
        waitFor(() -> {
            SHUserManager.UserMonitor watch = SHUserManager.INSTANCE.getMonitor();
            return watch != null && watch.getUserId().equals(firebaseUser.getUid())
                    && watch.getStateEvent() == Monitor.StateEvent.READY
                    && watch.getEventSource().blockingFirst().getType() == Monitor.EventType.REMOVED;
        });
        User user = new User();
        user.setUid(firebaseUser.getUid());
        user.setPhone(firebaseUser.getPhoneNumber());
        await(SHOperationManager.INSTANCE.createUser(user, name, null).toSingleDefault(user));
        waitFor(() -> SHUserManager.INSTANCE.getCachedUser() != null);
        return user;
    }

    /** Signs the current user out and the phone's account in (code from the stand-in SMS gateway, custom token); the same phone is the same user. */
    public static FirebaseUser signIn(String phone) throws InterruptedException {
        String sid = await(ApiCalls.startPhoneAuth(phone, "sms"));
        String[] code = new String[1];
        waitFor(() -> (code[0] = smsCodeFor(phone)) != null);
        AuthManagerFirebase.getInstance().signOut(); // as the app's code check does before it signs in
        return await(ApiCalls.verifyPhoneAuth(sid, code[0])
                .flatMap(token -> AuthManagerFirebase.getInstance().signInWithCustomToken(token)));
    }

    /** Waits for the completable (a write to the stand-in server, say) to finish; fails on its error. */
    public static void write(Completable completable) throws InterruptedException {
        await(completable.toSingleDefault(true));
    }

    /** The value stored at this node of the stand-in server's tree. */
    public static Object serverValue(DatabaseReference reference) {
        try {
            return await(RxFbUtils.INSTANCE.observeSingleValueEvent(reference)).getValue();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The value of a Single that may deliver on the main looper; fails on its error. */
    public static <T> T await(Single<T> single) throws InterruptedException {
        Object[] result = new Object[2];
        single.subscribe(value -> result[0] = value, error -> result[1] = error);
        waitFor(() -> result[0] != null || result[1] != null);
        if (result[1] != null) throw new AssertionError((Throwable) result[1]);
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Launches the app as the launcher does and waits for the main hub (a signed-in user). */
    public static HomePageActivity startOnMainHub() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
        waitFor(() -> top(activity) instanceof MainHomeFragment);
        return activity;
    }

    /** Taps the view with this id on the activity's top screen, the looper idle before and after. */
    public static void tap(HomePageActivity activity, int id) throws InterruptedException {
        idle();
        assertTrue(top(activity).requireView().findViewById(id).performClick());
        idle();
    }

    /** The screen on top of the activity's navigation host. */
    public static Fragment top(HomePageActivity activity) {
        return activity.getNavHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper, with time passing, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 400 && !done; i++) {
            idle();
            Thread.sleep(50);
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }

    /** The code the stand-in server delivered for this phone: the SMS gateway is its log file. */
    public static String smsCodeFor(String phone) {
        File file = new File(System.getProperty("aldenix.sms.file", System.getProperty("java.io.tmpdir") + "/aldenix-sms.txt"));
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath());
        } catch (IOException e) {
            return null;
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] parts = lines.get(i).split("\t");
            if (parts[0].replaceAll("[^0-9+]", "").endsWith(phone.substring(phone.length() - 7))) {
                return parts[2];
            }
        }
        return null;
    }

    /** Taps the button with this text in a dialog on screen (Robolectric also lists dismissed ones), once. */
    public static void answer(String text) throws InterruptedException {
        boolean[] tapped = new boolean[1];
        waitFor(() -> {
            for (Dialog dialog : shownDialogs()) {
                if (!tapped[0]) tapped[0] = click(dialog.getWindow().getDecorView(), text);
            }
            return tapped[0];
        });
    }

    /**
     * The dialogs on screen of this test's activities: a screen of an earlier test stays alive in the sandbox, and an
     * operation of it whose completion the looper's reset dropped shows its timeout error later.
     */
    public static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            boolean ofThisTest = !(context instanceof Activity) || ((Activity) context).getApplication() == RuntimeEnvironment.getApplication();
            if (dialog.isShowing() && ofThisTest) shown.add(dialog);
        }
        return shown;
    }

    /** Clicks the view showing this text (or the row holding it) under the given view. */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
