// Stand-in for OmegaIntentBuilder (com.omega_r.libs:omegaintentbuilder, not on Maven Central): entry to the share and email builders.
package com.omega_r.libs.omegaintentbuilder;

import android.content.Context;
import com.omega_r.libs.omegaintentbuilder.builders.EmailIntentBuilder;
import com.omega_r.libs.omegaintentbuilder.builders.ShareIntentBuilder;

public class OmegaIntentBuilder {
    private final Context context;

    private OmegaIntentBuilder(Context context) {
        this.context = context;
    }

    public static OmegaIntentBuilder from(Context context) {
        return new OmegaIntentBuilder(context);
    }

    public ShareIntentBuilder share() {
        return new ShareIntentBuilder(context);
    }

    public EmailIntentBuilder email() {
        return new EmailIntentBuilder();
    }
}
