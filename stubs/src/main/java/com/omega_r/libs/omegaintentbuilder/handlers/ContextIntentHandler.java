// Stand-in for OmegaIntentBuilder's ContextIntentHandler: starts a built intent from a context.
package com.omega_r.libs.omegaintentbuilder.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ContextIntentHandler {
    private final Context context;
    private final Intent intent;

    public ContextIntentHandler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void startActivity() {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
