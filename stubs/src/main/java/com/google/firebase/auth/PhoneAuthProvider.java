// Stand-in for Firebase Auth's PhoneAuthProvider: starts a verification in the local account store, which
// delivers the code to the log and the SMS file; there is no automatic retrieval.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import com.aldenix.stubs.server.Accounts;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The resend token is ignored here; Firebase Auth uses it to resend the earlier request's
     * code.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(activity.getMainLooper());
        try {
            String sid = Accounts.start(phoneNumber, "sms", null);
            main.post(() -> callbacks.onCodeSent(sid, new ForceResendingToken()));
            main.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(sid), unit.toMillis(timeout));
        } catch (Accounts.Failure f) {
            // Every failure except status 429 is reported here as an invalid phone number,
            // whatever its cause.
            FirebaseException e = f.status == 429 ? new FirebaseTooManyRequestsException("We have blocked all requests from this device due to unusual activity.")
                    : new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.");
            main.post(() -> callbacks.onVerificationFailed(e));
        }
    }
}
