/*
 * Runs the phone-verification screen against the app's own backend. setup stores the number and
 * asks for an SMS, and the backend answers with a verification id that completeSignUp later pairs
 * with the typed or auto-read code. A confirmed code is exchanged for a custom token and signed in
 * through Firebase. The resulting user is mapped to a User and checked remotely to choose the
 * registration screen or the main screen. Retry counts, cooldown timestamps and a five-minute
 * session live in fields shared by sendCode, updateState and the one-second ticker from
 * startPresenter, which keeps the resend and call buttons in step. A separate timer offers a call
 * dialog ten seconds after an SMS or a text change.
 */
package com.aldenix.core.mvp.presenter.sign;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.aldenix.core.Manager.AuthManagerFirebase;
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.config.Configs;
import com.aldenix.core.db.PreferencesManager;
import com.aldenix.core.helper.CrashHelper;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.SignUpPageVerificationFragmentView;
import com.aldenix.core.network.ApiCalls;
import com.aldenix.core.network.api.SimpleApi;
import com.aldenix.core.ui.navigation.actions.ActionFadeMain;
import com.aldenix.core.ui.navigation.actions.ActionGoRegister;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

public class SignUpPageVerificationCodeFragmentCustomPresenter extends SignUpPageVerificationCodeFragmentBasePresenter {

  private static String TAG = "SignUpPageVerificationCodeFragmentCustomPresenter";

  /**
   * Pending "call me" dialog timer; schedulePopup disposes the old one before creating a new one,
   * so at most one is pending.
   */
  private Disposable callPopupDisposable = null;

  private boolean allowCallPopup = true;

  /**
   * Millisecond values compared with SystemClock.elapsedRealtime(): 1000*60*5 = 300000 ms for the
   * session and 3000 ms for each cooldown; CALL_POP_UP_TIME is in seconds because it is used with
   * TimeUnit.SECONDS.
   */
  private static final long SESSION_DELAY = 1000 * 60 * 5;
  private static final long SMS_DELAY = 1000 * 3;
  private static final long CALL_DELAY = 1000 * 3;
  private static final long CALL_POP_UP_TIME = 10;
  /**
   * The checks use >=, so with SMS_MAX_TRIES = 3 the fourth SMS request in a session is refused.
   */
  private static final long SMS_MAX_TRIES = 3;
  private static final long CALL_MAX_TRIES = 2;

  private String phoneNumber = null;

  /**
   * Holds the id returned by the backend's start call, not the user's code; it stays null until a
   * send succeeds.
   */
  private String verificationCode = null;
  private int smsTries = 0;
  private int callTries = 0;
  /**
   * Starting at 0, these make the cooldown checks pass as soon as device uptime exceeds 3 s, and
   * checkSession is true only while uptime is under five minutes.
   */
  private long sendTime = 0;
  private long callTime = 0;
  private long sessionTime = 0;

  /**
   * Takes the first run of six digits, so "code 1234567" yields "123456".
   */
  private final Regex smsRegex = new Regex("\\d{6}");

  public SignUpPageVerificationCodeFragmentCustomPresenter(SignUpPageVerificationFragmentView view) {
    super(view);
  }

  @Override
  public void completeSignUp(String code) {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }
    // With no id, no send has succeeded and there is nothing to verify against, so the screen is
    // left.
    if (verificationCode == null) {
      getView().showErrorDialog(view.getUnknownAuthErrorText());
      getView().popBack();
      return;
    }

    if (TextUtils.isEmpty(code)) {
      view.showErrorDialog(view.getPleaseEnterCodeText());
    } else {
      verifyCode(verificationCode, code);
    }
  }

  private void verifyCode(String verificationId, String code) {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }

    // Input stays disabled for the whole request; doFinally re-enables it with the second flag
    // false.
    view.enableInput(false, false);

    try {
      // Drops any current Firebase user before the custom-token sign-in; a failure here is only
      // printed.
      FirebaseAuth.getInstance().signOut();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Stops the call dialog from popping up while the code is being checked.
    cancelPopup();

    // Backend check returns a custom token, Firebase turns it into a FirebaseUser, and checkUser
    // navigates; doOnError only shows dialogs and the error still reaches subscribe.
    Disposable disposable = ApiCalls
      .verifyPhoneAuth(verificationId, code)
      .flatMap(customToken ->
        AuthManagerFirebase.getInstance().signInWithCustomToken(customToken))
      .doOnError(err -> {
        if (err instanceof IOException || err instanceof TimeoutException) {
          getView().showInternetConnectionErrorDialog();
        } else if (err instanceof SimpleApi.AuthException) {
          SimpleApi.AuthException authException = (SimpleApi.AuthException) err;
          // Backend code 100500 gets the incorrect-code text and an emptied field for retyping;
          // any other AuthException code gets the generic text.
          if (authException.getCode() == 100500) {
            getView().showErrorDialog(view.getValidationIncorrectText());
            view.setEditTextCode("");
          } else {
            getView().showErrorDialog(view.getUnknownAuthErrorText());
          }
        } else {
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

  private Single<String> verifyNumber(String phoneNumber, boolean isCall) {
    return ApiCalls.startPhoneAuth(phoneNumber, isCall ? "call" : "sms");
  }

  @Override
  public void reSendCode(boolean isCall) {
    sendCode(isCall);
  }

  private void sendCode(boolean isCall) {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }

    // Limits are checked against the counts as they stand; updateState below resets them first
    // only if the session has lapsed.
    if (isCall) {
      if (callTries >= CALL_MAX_TRIES) {
        view.showErrorDialog(view.getTooManyErrorText());
        return;
      }
    } else {
      // Once SMS tries are used up, the reply depends on whether calls remain: plain too-many text
      // if not, getTooManyErrorTextHavePhone otherwise.
      if (smsTries >= SMS_MAX_TRIES) {
        if (callTries >= CALL_MAX_TRIES) {
          view.showErrorDialog(view.getTooManyErrorText());
        } else {
          view.showErrorDialog(view.getTooManyErrorTextHavePhone());
        }
        return;
      }
    }

    view.enableInput(false, false);

    // Resets the counters when the five-minute session has lapsed before the request goes out.
    updateState();

    cancelPopup();

    Disposable disposable = verifyNumber(phoneNumber, isCall)
      .compose(view.getOperationHelper().getComposeSingle())
      .doOnSuccess(s -> {
        // The first success after the session lapses opens a new one and zeroes both counts before
        // counting this send. For example, an SMS six minutes in leaves smsTries at 1.
        boolean existingSession = checkSession();
        if (!existingSession) {
          sessionTime = SystemClock.elapsedRealtime();
          smsTries = 0;
          callTries = 0;
        }
        if (isCall) {
          callTries++;
          // A call only starts the call-button cooldown, while an SMS starts the resend cooldown
          // and the ten-second call-dialog countdown.
          callTime = SystemClock.elapsedRealtime();
          allowCallPopup = false;
        } else {
          smsTries++;
          sendTime = SystemClock.elapsedRealtime();
          schedulePopup();
        }
        updateState();
        view.enableInput(true, true);
      })
      .doOnError(err -> {
        if (err instanceof IOException) {
          CrashHelper.recordException(err);
          getView().showInternetConnectionErrorDialog();
        } else if (err instanceof TimeoutException) {
          getView().showInternetConnectionErrorDialog();
        } else if (err instanceof SimpleApi.AuthException) {
          int code = ((SimpleApi.AuthException) err).getCode();
          if (code == 60200) {
            //invalid phone
            getView().showErrorDialog(view.getInvalidPhoneText());
          } else if (code == 100501 || code == 60203) {
            //too many requests
            getView().showErrorDialog(view.getTooManyErrorTextHavePhone());
          } else {
            getView().showErrorDialog(view.getUnknownAuthErrorText());
          }
        } else {
          CrashHelper.recordException(err);
          getView().showErrorDialog(view.getUnknownAuthErrorText());
        }
        // Any send failure leaves the screen after its dialog.
        getView().popBack();
      })
      .subscribe(s -> verificationCode = s, Throwable::printStackTrace);
    baseCompositeSubscription.add(disposable);
  }

  private boolean checkSession() {
    // True while fewer than 300000 ms have passed since sessionTime.
    return SystemClock.elapsedRealtime() - sessionTime < SESSION_DELAY;
  }

  private void updateState() {
    if (!checkSession()) {
      smsTries = 0;
      callTries = 0;
    }
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }
    // Strict comparison, so at exactly 3000 ms after a send the button is still inactive.
    boolean allowResend = SystemClock.elapsedRealtime() - sendTime > SMS_DELAY;
    boolean allowCall = SystemClock.elapsedRealtime() - callTime > CALL_DELAY;

    view.setResendActive(allowResend);
    view.setCallMeActive(allowCall);

    view.setResendVisible(true);
    view.setCallMeVisible(true);
  }

  /**
   * Copies uid, display name and phone, and adds the token stored under "userManager"/"userToken"
   * only when one is present.
   */
  private User mapUser(FirebaseUser user) {
    User createdUser = new User();
    createdUser.setUid(user.getUid());
    createdUser.setFirstName(user.getDisplayName());
    createdUser.setPhone(user.getPhoneNumber());
    String refToken = PreferencesManager.Instance.retrieveValue(String.class, "userManager", "userToken", null);
    if (refToken != null) createdUser.setToken(refToken);
    return createdUser;
  }

  /**
   * A remote user with a non-empty first name goes to the main screen. A blank name, or no user at
   * all (completion without a value), goes to registration. Going past LONG_OPERATION_TIMEOUT
   * seconds fails the Completable instead.
   */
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
  public void startPresenter(IBaseUiView view) {
    super.startPresenter(view);
    // Re-evaluates buttons and session every second on the main thread for as long as
    // baseCompositeSubscription keeps it.
    Disposable disposable = Observable.interval(1, TimeUnit.SECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(tick -> {
        updateState();
      });
    baseCompositeSubscription.add(disposable);
  }

  @Override
  public void processSmsContent(String content) {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }
    if (content == null) {
      return;
    }
    // Searches from index 0 and returns null when no six-digit run exists.
    MatchResult matchResult = smsRegex.find(content, 0);
    if (matchResult == null) {
      return;
    }
    String found = matchResult.getValue();
    if (found.isEmpty()) {
      return;
    }
    // Fills the field and submits at once, so a matched SMS needs no tap.
    view.setEditTextCode(found);
    completeSignUp(found);
  }

  private void schedulePopup() {
    if (callPopupDisposable != null) {
      callPopupDisposable.dispose();
    }
    callPopupDisposable = Observable.timer(CALL_POP_UP_TIME, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
      .subscribe(x -> {
        // Checked when the timer fires, so the dialog is skipped if the call limit was reached
        // meanwhile.
        if (callTries >= CALL_MAX_TRIES) {
          return;
        }
        SignUpPageVerificationFragmentView view = getViewAs();
        if (view == null) {
          return;
        }
        view.showCallDialog();
        allowCallPopup = false;
      });
  }

  private void cancelPopup() {
    if (callPopupDisposable != null) {
      callPopupDisposable.dispose();
    }
    // Cleared so the next schedulePopup has nothing to dispose.
    callPopupDisposable = null;
  }

  @Override
  public void destroyPresenter() {
    super.destroyPresenter();
    // The popup timer is not in the composite, so it needs its own cancel.
    cancelPopup();
  }

  @Override
  public void onTextChange(String text) {
    // Each keystroke restarts the ten-second countdown, so the dialog appears only after ten
    // seconds without typing.
    schedulePopup();
  }

  @Override
  public void setup(String phoneNumber) {
    SignUpPageVerificationFragmentView view = getViewAs();
    if (view == null) {
      return;
    }
    view.startSmsReceiver();
    this.phoneNumber = phoneNumber;
    // sendCode reads phoneNumber, so setup must run before any resend.
    sendCode(false);
  }
}
