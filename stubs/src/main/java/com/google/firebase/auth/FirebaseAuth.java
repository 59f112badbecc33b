// Stand-in for Firebase Auth's FirebaseAuth: signs in with the custom tokens and phone codes of the local
// server's account store (com.aldenix.stubs.server.Accounts); state listeners are called on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.aldenix.stubs.server.Accounts;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseTooManyRequestsException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser user;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public String getUid() {
        FirebaseUser u = user;
        return u == null ? null : u.getUid();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void signOut() {
        setUser(null);
    }

    /**
     * The task comes back already complete, whereas the library completes it later, after a
     * network call.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        String[] account = Accounts.redeemCustomToken(token);
        if (account == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN",
                    "The custom token format is incorrect. Please check the documentation."));
        }
        return signIn(account);
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        try {
            return signIn(Accounts.check(credential.verificationId, credential.getSmsCode()));
        } catch (Accounts.Failure f) {
            return Tasks.forException(f.status == 429 ? new FirebaseTooManyRequestsException("Too many attempts.")
                    : new FirebaseAuthInvalidCredentialsException(f.status == 404 ? "ERROR_SESSION_EXPIRED" : "ERROR_INVALID_VERIFICATION_CODE",
                    "The verification code or id is invalid."));
        }
    }

    private Task<AuthResult> signIn(String[] account) {
        FirebaseUser u = new FirebaseUser(this, account[0], account[1]);
        setUser(u);
        return Tasks.forResult(() -> u);
    }

    void setUser(FirebaseUser u) {
        if (user == u) return;
        user = u;
        for (AuthStateListener l : listeners) new Handler(Looper.getMainLooper()).post(() -> l.onAuthStateChanged(this));
    }
}
