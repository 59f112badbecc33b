// Stand-in for the Transcoder fork (com.otaliastudios.transcoder, not on Maven Central): no codecs on a JVM, so it copies the source.
package com.otaliastudios.transcoder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Transcoder {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static TranscoderOptions.Builder into(String outPath) {
        return new TranscoderOptions.Builder(outPath);
    }
}
