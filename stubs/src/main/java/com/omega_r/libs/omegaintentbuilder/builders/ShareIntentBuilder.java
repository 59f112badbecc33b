// Stand-in for OmegaIntentBuilder's ShareIntentBuilder: an ACTION_SEND (or SEND_MULTIPLE) intent with text and files.
package com.omega_r.libs.omegaintentbuilder.builders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler;
import java.util.ArrayList;
import java.util.List;

public class ShareIntentBuilder {
    final Context context;
    private CharSequence text;
    String mimeType;

    public ShareIntentBuilder(Context context) {
        this.context = context;
    }

    public ShareIntentBuilder text(CharSequence text) {
        this.text = text;
        return this;
    }

    public ShareIntentBuilder mimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadBuilder filesUrls(String... urls) {
        return new DownloadBuilder(this, urls);
    }

    public void startActivity() {
        handler(new ArrayList<>()).startActivity();
    }

    ContextIntentHandler handler(List<Uri> files) {
        Intent intent = new Intent(files.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        if (files.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
        if (files.size() > 1) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(files));
        if (!files.isEmpty()) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(mimeType != null ? mimeType : files.isEmpty() ? "text/plain" : "*/*");
        return new ContextIntentHandler(context, intent);
    }
}
