/*
 * Keeps one shared FirebaseAuth handle, bound lazily on first use, and offers sign-in state,
 * sign-out, account deletion, ID-token lookup and two sign-in paths. fromTask turns each Firebase
 * Task into an RxJava Single. Each Single-returning method wraps its call in Single.defer, so no
 * auth request starts until someone subscribes, and every new subscription makes a fresh request.
 */
package com.aldenix.core.Manager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;

import io.reactivex.Single;

/**
 * The app's sign-in state on Firebase Auth, with the Tasks turned into Singles.
 */
public class AuthManagerFirebase {

    /**
     * Created eagerly when the class loads, but it does not touch FirebaseAuth; that waits for
     * setup() or the first call to auth().
     */
    private static final AuthManagerFirebase instance = new AuthManagerFirebase();

    /**
     * Null until setup() runs, either called directly or from auth() on first use.
     */
    private FirebaseAuth auth;

    public static AuthManagerFirebase getInstance() {
        return instance;
    }

    /**
     * Calling this again just binds to FirebaseAuth.getInstance() once more.
     */
    public void setup() {
        auth = FirebaseAuth.getInstance();
    }

    private FirebaseAuth auth() {
        if (auth == null) setup();
        return auth;
    }

    public boolean isUserLogin() {
        return auth().getCurrentUser() != null;
    }

    public void signOut() {
        auth().signOut();
    }

    /**
     * Waits for the delete, so a refused or failed delete throws; not on the main thread.
     */
    public void deleteAccountUser() throws Exception {
        FirebaseUser user = auth().getCurrentUser();
        // With nobody signed in this returns quietly. Tasks.await blocks until the delete finishes
        // and rethrows its failure wrapped in an ExecutionException.
        if (user != null) Tasks.await(user.delete());
    }

    /**
     * The signed-in user's ID token; fails when nobody is signed in.
     */
    public Single<String> returnCurrentToken() {
        return Single.defer(() -> {
            FirebaseUser user = auth().getCurrentUser();
            if (user == null) return Single.error(new IllegalStateException("No user signed in"));
            // false asks Firebase for the cached token and does not force a refresh.
            return fromTask(user.getIdToken(false)).map(result -> result.getToken());
        });
    }

    public Single<FirebaseUser> signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        return Single.defer(() -> fromTask(auth().signInWithCredential(credential))).map(AuthResult::getUser);
    }

    public Single<FirebaseUser> signInWithCustomToken(String token) {
        return Single.defer(() -> fromTask(auth().signInWithCustomToken(token))).map(AuthResult::getUser);
    }

    private static <T> Single<T> fromTask(Task<T> task) {
        // Runnable::run runs the listener on whichever thread completes the Task, not on the main
        // thread.
        return Single.create(emitter -> task.addOnCompleteListener(Runnable::run, t -> {
            if (t.isSuccessful()) {
                emitter.onSuccess(t.getResult());
            } else {
                Exception error = t.getException();
                // If the Task fails without an exception, a generic error is emitted so the Single
                // still ends.
                emitter.onError(error != null ? error : new IllegalStateException("Task failed"));
            }
        }));
    }
}
