/*
 * Chooses the first screen at app start. A logged-in account with a saved user goes to the main
 * screen; anything else goes to sign-up. When a dynamic link is waiting, it is resolved first, and
 * the main screen opens once resolution ends, whether it succeeded, failed or timed out.
 */
package com.aldenix.core.mvp.presenter;

import android.net.Uri;

import com.aldenix.core.Manager.AuthManagerFirebase;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHDynamicLinkManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.StartupView;
import com.aldenix.core.ui.navigation.actions.ActionFadeMain;
import com.aldenix.core.ui.navigation.actions.ActionSignUp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class StartupPresenter extends PresenterBase {
    private static final String TAG = "StartupPresenter";


    public StartupPresenter(StartupView view){
        super(view);
    }

    public void handleBinding() {
    }

    public void mainHomePage(){
        getView().navigate(new ActionFadeMain());
    }

    public void mainPhonePage(){
        getView().navigate(new ActionSignUp());
    }

    public void setup() {
        boolean isLoggedIn = AuthManagerFirebase.getInstance().isUserLogin();
        User user = SHUserManager.getInstance().getSavedUser();
        // Both checks must pass: a login without a saved user, or a saved user without a login,
        // both lead to sign-up.
        if(isLoggedIn && user != null) {
            Uri link = SHDynamicLinkManager.getInstance().getPendingLink();

            if(link == null) {
                mainHomePage();
            } else {
                Disposable disposable = SHOperationManager.getInstance()
                        .resolveDynamicLink(link)
                        .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            // `doFinally` runs after success, error or disposal, so the main
                            // screen opens even when link resolution fails. Both subscribe
                            // handlers are empty, so the outcome itself is never shown.
                            mainHomePage();
                        })
                        .subscribe(result -> {}, throwable -> {});
                baseCompositeSubscription.add(disposable);
            }
        } else {
            mainPhonePage();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        baseCompositeSubscription.clear();
        super.finalize();
    }
}
