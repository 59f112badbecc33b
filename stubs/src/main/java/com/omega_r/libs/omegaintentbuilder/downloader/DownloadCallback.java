// Stand-in for OmegaIntentBuilder's DownloadCallback: told whether the files arrived, with the intent ready to start.
package com.omega_r.libs.omegaintentbuilder.downloader;

import com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler;

public interface DownloadCallback {
    void onDownloaded(boolean success, ContextIntentHandler contextIntentHandler);
}
