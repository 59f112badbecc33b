// Stand-in for the Transcoder fork's DefaultDecoderIOFactory: the app subclasses it to draw decoded video frames.
package com.otaliastudios.transcoder.io_factory;

import com.otaliastudios.transcoder.transcode.base.VideoDecoderOutputBase;

public abstract class DefaultDecoderIOFactory {
    public abstract VideoDecoderOutputBase createVideoOutput();
}
