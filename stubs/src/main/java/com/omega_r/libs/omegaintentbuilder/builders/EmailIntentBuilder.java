// Stand-in for OmegaIntentBuilder's EmailIntentBuilder: a mailto intent to the given addresses.
package com.omega_r.libs.omegaintentbuilder.builders;

import android.content.Intent;
import android.net.Uri;

public class EmailIntentBuilder {
    private String[] to = new String[0];

    public EmailIntentBuilder emailTo(String... addresses) {
        to = addresses;
        return this;
    }

    public Intent createIntent() {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, to);
    }
}
