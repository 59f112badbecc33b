/*
 * Exposes the CategoryDao and wraps its bulk category delete in a Completable composed with an
 * RxUtil transformer; nothing is deleted until something subscribes, and onComplete follows only a
 * delete that did not throw.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.CategoryDao;
import com.aldenix.core.helper.RxUtil;

import io.reactivex.Completable;

public class CategoryDataAccess extends BaseDataAccess {
    public static CategoryDao getCategoryDao() {
        return getInstance().categoryDao();
    }

    public static Completable removeCategoriesRx() {
        return Completable.create(emitter -> {
            getCategoryDao().deleteCategories();
            emitter.onComplete();
        }).compose(RxUtil.applyBackgroundSubscribeMainThreadCompletableTransformer());
    }
}
