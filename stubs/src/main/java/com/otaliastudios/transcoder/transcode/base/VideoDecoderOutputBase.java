// Stand-in for the Transcoder fork's VideoDecoderOutputBase: the surface decoded frames are drawn through.
package com.otaliastudios.transcoder.transcode.base;

import android.media.MediaFormat;
import android.view.Surface;

public interface VideoDecoderOutputBase {
    void configureWith(MediaFormat inputFormat, MediaFormat outputFormat, int sourceRotation, int extraRotation);

    Surface getSurface();

    void drawFrame();

    void release();
}
