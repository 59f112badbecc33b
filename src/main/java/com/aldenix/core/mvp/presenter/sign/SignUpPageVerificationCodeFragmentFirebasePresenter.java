/*
 * Runs the same verification screen through Firebase phone auth itself. sendCode wraps
 * verifyPhoneNumber in a Single whose VerificationCallbacks do one of two things. Either they emit
 * a credential when Firebase verifies on its own, or, through onCodeSent, they store the
 * verification id and resend token on the presenter so the user can type the code. A typed code
 * goes through completeSignUp into a credential and verifyCode. Both paths sign in, map to a User
 * and let checkUser navigate to registration or the main screen. sendCode and verifyCode clear
 * baseCompositeSubscription first, and disposing a send marks its callbacks cancelled so later
 * Firebase events are dropped.
 */
package com.aldenix.core.mvp.presenter.sign;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.aldenix.core.Manager.AuthManagerFirebase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.db.PreferencesManager;
import com.aldenix.core.helper.CrashHelper;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.SignUpPageVerificationFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionFadeMain;
import com.aldenix.core.ui.navigation.actions.ActionGoRegister;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

public class SignUpPageVerificationCodeFragmentFirebasePresenter extends SignUpPageVerificationCodeFragmentBasePresenter {

  private static String TAG = "SignUpPageVerificationCodeFragmentFirebasePresenter";

  private String phoneNumber = null;

  /**
   * Holds the Firebase verification id from onCodeSent, not the SMS code; completeSignUp refuses
   * to proceed while it is null.
   */
  private String verificationCode = null;

  /**
   * Token from the last onCodeSent, handed to the next verifyPhoneNumber; it is null on the first
   * send.
   */
  @Nullable
  private PhoneAuthProvider.ForceResendingToken forceResendingToken = null;

  public SignUpPageVerificationCodeFragmentFirebasePresenter(SignUpPageVerificationFragmentView view) {
    super(view);
  }

  @Override
  public void completeSignUp(String code) {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }
    if (verificationCode == null) {
      getView().showErrorDialog(view.getUnknownAuthErrorText());
      getView().popBack();
      return;
    }

    if (TextUtils.isEmpty(code)) {
      view.showErrorDialog(view.getPleaseEnterCodeText());
    } else {
      // Pairs the stored verification id with the typed code; nothing is checked until sign-in.
      PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationCode, code);
      verifyCode(credential);
    }
  }

  /**
   * Called from VerificationCallbacks.onCodeSent; the id and token are stored even when the view
   * is gone, so a later completeSignUp can use them.
   */
  public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
    SignUpPageVerificationFragmentView view = getViewAs();

    this.verificationCode = verificationId;
    this.forceResendingToken = token;

    if (view == null) {
      return;
    }

    view.removeProgressBar();
    view.enableInput(true, true);
  }

  private void verifyCode(PhoneAuthCredential credential) {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }

    // Disposes a pending send, whose cancellable marks its callbacks cancelled, so a late
    // auto-verification cannot start a second sign-in.
    baseCompositeSubscription.clear();

    view.enableInput(false, false);

    try {
      FirebaseAuth.getInstance().signOut();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Sign-in errors map to dialogs by type; invalid credentials also empty the field, and errors
    // matching no branch show nothing.
    Disposable disposable = AuthManagerFirebase.getInstance().signInWithPhoneAuthCredential(credential)
      .doOnError(err -> {
        if (err instanceof FirebaseNetworkException || err instanceof TimeoutException) {
          getView().showInternetConnectionErrorDialog();
        } else if (err instanceof FirebaseAuthInvalidCredentialsException) {
          getView().showErrorDialog(view.getValidationIncorrectText());
          view.setEditTextCode("");
        } else if (err instanceof FirebaseException) {
          getView().showErrorDialog(view.getUnknownAuthErrorText());
        }
      })
      .map(user -> mapUser(user))
      .flatMapCompletable(user -> checkUser(user))
      .doFinally(() -> {
        view.enableInput(true, false);
      })
      .compose(view.getOperationHelper().getComposeCompletable())
      .subscribe(() -> {
      }, Throwable::printStackTrace);
    baseCompositeSubscription.add(disposable);
  }

  private Single<PhoneAuthCredential> verifyNumber(String phoneNumber) {
    WeakReference<SignUpPageVerificationCodeFragmentFirebasePresenter> presenterWeakReference =
      new WeakReference<>(this);

    // The emitter stays pending until Firebase completes or fails verification or the Single is
    // disposed; onCodeSent alone does not finish it.
    return Single.create(emitter -> {
      SignUpPageVerificationCodeFragmentFirebasePresenter presenter = presenterWeakReference.get();
      if (presenter == null) {
        emitter.onError(new IllegalStateException());
        return;
      }

      SignUpPageVerificationFragmentView view = presenter.getViewAs();
      if (view == null) {
        emitter.onError(new Error());
        return;
      }

      VerificationCallbacks callbacks =
        new VerificationCallbacks(this, emitter);

      try {
        FirebaseAuth.getInstance().signOut();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Starts the asynchronous Firebase request with a 5-second auto-retrieval timeout, the
      // view's activity and the last resend token.
      PhoneAuthProvider.getInstance().verifyPhoneNumber(
        phoneNumber, 5, TimeUnit.SECONDS,
        view.findActivity(), callbacks,
        presenter.forceResendingToken
      );
    });
  }

  @Override
  public void reSendCode(boolean isCall) {
    // isCall is ignored; every resend is another Firebase SMS request.
    sendCode();
  }

  private void sendCode() {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }

    // Ends earlier flows, including an older verifyNumber, whose callbacks then ignore further
    // events.
    baseCompositeSubscription.clear();

    view.enableInput(false, false);
    view.setResendVisible(true);

    Disposable disposable = verifyNumber(phoneNumber)
      .doOnSuccess(s -> {
          // Reached only when Firebase verified without typing; the received code is shown and
          // input stays off during sign-in.
          view.setEditTextCode(s.getSmsCode());
          view.enableInput(false, false);
        }
      )
      .doOnError(err -> {
        // Before a code was ever sent there is no way to type one, so the screen is left.
        // Other errors leave the screen in the handler below.
        if (verificationCode == null && err instanceof ErrTimeout) {
          getView().popBack();
        }
      })
      .flatMap(phoneAuthCredential -> AuthManagerFirebase.getInstance().signInWithPhoneAuthCredential(phoneAuthCredential))
      .doOnError(err -> {
        Log.d(TAG, err.toString());
        // Covers failures from both verification and sign-in; every error except ErrTimeout leaves
        // the screen after its dialog.
        if (err instanceof FirebaseNetworkException || err instanceof TimeoutException) {
          getView().showInternetConnectionErrorDialog();
        } else if (err instanceof FirebaseAuthInvalidCredentialsException) {
          //invalid phone
          getView().showErrorDialog(view.getInvalidPhoneText());
        } else if (err instanceof FirebaseTooManyRequestsException) {
          //too many requests
          getView().showErrorDialog(view.getTooManyErrorText());
        } else if (err instanceof FirebaseException) {
          CrashHelper.recordException(err);
          getView().showErrorDialog(view.getUnknownAuthErrorText());
        }
        if (!(err instanceof ErrTimeout)) {
          getView().popBack();
        }
      })
      .map(user -> mapUser(user))
      .observeOn(AndroidSchedulers.mainThread())
      .flatMapCompletable(user -> checkUser(user))
      .compose(view.getOperationHelper().getComposeCompletable())
      .doFinally(() -> {
        view.enableInput(true, false);
      })
      .subscribe(() -> {
      }, Throwable::printStackTrace);
    baseCompositeSubscription.add(disposable);
  }

  private User mapUser(FirebaseUser user) {
    User createdUser = new User();
    createdUser.setUid(user.getUid());
    createdUser.setFirstName(user.getDisplayName());
    createdUser.setPhone(user.getPhoneNumber());
    String refToken = PreferencesManager.Instance.retrieveValue(String.class, "userManager", "userToken", null);
    if (refToken != null) createdUser.setToken(refToken);
    return createdUser;
  }

  private Completable checkUser(User user) {
    return SHUserManager.getInstance().getRemoteUser(user.getUid(), true)
      .timeout(Configs.LONG_OPERATION_TIMEOUT, TimeUnit.SECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSuccess(remoteUser -> {
        if (remoteUser.getFirstName() != null && !remoteUser.getFirstName().isEmpty()) {
          signEventCompleted();
        } else {
          signUpFirstNameCompleted(user);
        }
      })
      .doOnComplete(() -> {
        signUpFirstNameCompleted(user);
      })
      .ignoreElement();
  }

  public void signUpFirstNameCompleted(User user) {
    getView().navigate(new ActionGoRegister(user));
  }

  public void signEventCompleted() {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }
    view.hideKeyboard();
    getView().navigate(new ActionFadeMain());
  }

  @Override
  public void setup(String phoneNumber) {
    this.phoneNumber = phoneNumber;
    sendCode();
  }

  /**
   * Turns Firebase verification callbacks into emitter events; it holds the presenter only weakly.
   */
  private static class VerificationCallbacks extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {

    private boolean isCanceled = false;
    private WeakReference<SignUpPageVerificationCodeFragmentFirebasePresenter> wPresenter;
    private SingleEmitter<PhoneAuthCredential> emitter;

    public VerificationCallbacks(SignUpPageVerificationCodeFragmentFirebasePresenter presenter, SingleEmitter<PhoneAuthCredential> emitter) {
      this.wPresenter = new WeakReference<>(presenter);
      this.emitter = emitter;

      WeakReference<VerificationCallbacks> callbacksWeakReference = new WeakReference<VerificationCallbacks>(this);

      // Disposing the Single marks these callbacks cancelled through a weak reference, so the
      // cancellable does not keep them alive.
      emitter.setCancellable(() -> {
        VerificationCallbacks verificationCallbacks = callbacksWeakReference.get();
        if (verificationCallbacks == null) {
          return;
        }
        verificationCallbacks.setCanceled();
      });
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential credential) {

      // Every callback checks isCanceled first, so nothing reaches a disposed flow.
      if (isCanceled) {
        return;
      }

      Log.i(TAG, "startPhoneNumberVerification - onVerificationCompleted");

      if (emitter != null) {
        emitter.onSuccess(credential);
      }
    }

    @Override
    public void onCodeAutoRetrievalTimeOut(String verificationId) {
      if (isCanceled) {
        return;
      }

      super.onCodeAutoRetrievalTimeOut(verificationId);
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {

      if (isCanceled) {
        return;
      }

      Log.i(TAG, "onVerificationFailed");

      if (emitter != null) {
        emitter.onError(e);
      }
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

      if (isCanceled) {
        return;
      }

      Log.i(TAG, "onCodeSent");

      SignUpPageVerificationCodeFragmentFirebasePresenter presenter = wPresenter.get();
      if (presenter == null) {
        return;
      }
      // Hands the id and token to the presenter, leaving the emitter pending for a later
      // auto-verification or failure.
      presenter.onCodeSent(verificationId, token);
      super.onCodeSent(verificationId, token);
    }

    public void setCanceled() {
      isCanceled = true;
      // Nulling the emitter blocks any further emission even if a callback slipped past the flag.
      this.emitter = null;
    }
  }

  /**
   * No call dialog is offered in this flow, so typing needs no handling.
   */
  @Override
  public void onTextChange(String text) {

  }

  @Override
  public void processSmsContent(String content) {

  }

  /**
   * Marker type that both error handlers in sendCode test for.
   */
  private static class ErrTimeout extends Error {
  }
}
