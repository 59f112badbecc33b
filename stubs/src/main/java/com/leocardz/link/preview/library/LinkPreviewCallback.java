// Stand-in for Android Link Preview's callback (com.leocardz:link-preview, not on Maven Central).
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
