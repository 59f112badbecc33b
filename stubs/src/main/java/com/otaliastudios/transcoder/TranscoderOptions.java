// Stand-in for the Transcoder fork's TranscoderOptions: the builder copies the data source to the output on a worker thread.
package com.otaliastudios.transcoder;

import android.content.Context;
import android.net.Uri;
import com.otaliastudios.transcoder.internal.Logger;
import com.otaliastudios.transcoder.io_factory.DefaultDecoderIOFactory;
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class TranscoderOptions {
    public static class Builder {
        private final String outPath;
        private Context context;
        private Uri source;
        private TranscoderListener listener;

        Builder(String outPath) {
            this.outPath = outPath;
        }

        public Builder addDataSource(Context context, Uri uri) {
            this.context = context;
            this.source = uri;
            return this;
        }

        /** Kept for the callers; no frame is decoded here. */
        public Builder setDecoderIOFactory(DefaultDecoderIOFactory factory) {
            return this;
        }

        /**
         * The strategy is ignored, like the video one below; the library uses it to pick the
         * output format, while this copies the bytes unchanged.
         */
        public Builder setAudioTrackStrategy(DefaultAudioStrategy strategy) {
            return this;
        }

        public Builder setVideoTrackStrategy(DefaultVideoStrategy strategy) {
            return this;
        }

        public Builder setListener(TranscoderListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener is called on the worker thread once the task has finished (a cancel after
         * that does nothing); cancelling the future before then calls onTranscodeCanceled.
         */
        public Future<Void> transcode() {
            FutureTask<Void> task = new FutureTask<Void>(() -> {
                copy();
                return null;
            }) {
                @Override
                protected void done() {
                    if (isCancelled()) {
                        listener.onTranscodeCanceled();
                        return;
                    }
                    try {
                        get();
                        // Always 0, the library's code for a transcoded file; its code for a
                        // transcode not being needed is never sent.
                        listener.onTranscodeCompleted(0);
                    } catch (ExecutionException e) {
                        Logger.e("copy of " + source + " failed", e.getCause());
                        listener.onTranscodeFailed(e.getCause());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            };
            Transcoder.EXECUTOR.execute(task);
            return task;
        }

        private void copy() throws IOException, InterruptedException {
            boolean isFile = "file".equals(source.getScheme());
            // Only file sources get a size, so content sources report no progress at all.
            long total = isFile ? new File(source.getPath()).length() : -1;
            try (InputStream in = isFile ? new FileInputStream(source.getPath()) : context.getContentResolver().openInputStream(source);
                 OutputStream out = new FileOutputStream(outPath)) {
                if (in == null) throw new IOException("cannot open " + source);
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (Thread.interrupted()) throw new InterruptedException();
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) listener.onTranscodeProgress(Math.min(1.0, done / (double) total));
                }
            }
        }
    }
}
