/*
 * Gives code that has no Context of its own the running application instance as a Context.
 */
package com.aldenix.core;

import android.content.Context;

import com.aldenix.core.app.AldenixBuddyApplication;

public class App {

    public static Context getContext() {
        return AldenixBuddyApplication.getInstance();
    }
}
