// Stand-in for Firebase Auth's FirebaseUser: a user signed in by phone; ID tokens come from the local account store.
package com.google.firebase.auth;

import com.aldenix.stubs.server.Accounts;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid, phone;
    private String idToken;

    FirebaseUser(FirebaseAuth auth, String uid, String phone) {
        this.auth = auth;
        this.uid = uid;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phone;
    }

    /**
     * Null here; Firebase Auth gives the profile's display name.
     */
    public String getDisplayName() {
        return null;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (auth.getCurrentUser() != this) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_USER_TOKEN_EXPIRED", "The user is signed out."));
        }
        if (forceRefresh || idToken == null || Accounts.uidForIdToken(idToken) == null) idToken = Accounts.issueIdToken(uid);
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    /**
     * Always succeeds here; Firebase Auth fails it when the sign-in is not recent.
     */
    public Task<Void> delete() {
        Accounts.revokeIdTokens(uid);
        if (auth.getCurrentUser() == this) auth.setUser(null);
        return Tasks.forResult(null);
    }
}
