/*
 * Base for the static DAO accessors: the application object serves as the Context, and getInstance
 * passes it to CoreDatabase.getInstance on every call.
 */
package com.aldenix.core.db.dataAccess;

import android.content.Context;

import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.db.CoreDatabase;

public abstract class BaseDataAccess {

    public static Context getContext() {
        return AldenixBuddyApplication.getInstance();
    }

    public static CoreDatabase getInstance() {
        return CoreDatabase.getInstance(getContext());
    }
}
