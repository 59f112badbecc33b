/*
 * Exposes the UserDao and wraps contact reads, bulk deletion and contact merging in RxJava types
 * composed with RxUtil transformers; each call fetches the DAO again through BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.UserDao;
import com.aldenix.core.helper.RxUtil;
import com.aldenix.core.model.User;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class UserDataAccess extends BaseDataAccess {

    public static UserDao getUserDao() {
        return getInstance().userDao();
    }

    public static Single<List<User>> getContactsRx() {
        return getUserDao().getContacts()
                .compose(RxUtil.applyBackgroundSubscribeMainThreadSingle());
    }

    public static Completable removeUsersRx() {
        // The delete runs only on subscription; if deleteUsers throws, Completable.create passes
        // the error to onError and onComplete is skipped.
        return Completable.create(emitter -> {
            getUserDao().deleteUsers();
            emitter.onComplete();
        }).compose(RxUtil.applyBackgroundSubscribeMainThreadCompletableTransformer());
    }

    public static Completable mergeUsers(List<User> users) {
        return Completable
                .fromAction(() -> getUserDao().mergeContacts(users))
                .compose(RxUtil.applyBackgroundSubscribeMainThreadCompletableTransformer());
    }
}
