// Stand-in for OmegaIntentBuilder's DownloadBuilder: downloads the files with OkHttp into the cache, then calls back on the main thread.
package com.omega_r.libs.omegaintentbuilder.builders;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.omega_r.libs.omegaintentbuilder.downloader.DownloadCallback;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class DownloadBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final ShareIntentBuilder share;
    private final String[] urls;

    DownloadBuilder(ShareIntentBuilder share, String[] urls) {
        this.share = share;
        this.urls = urls;
    }

    /** Addresses that are not http(s), e.g. content or file uris, are shared as they are. */
    public void download(final DownloadCallback callback) {
        new Thread(() -> {
            List<Uri> files = new ArrayList<>();
            boolean success = true;
            try {
                for (String url : urls) {
                    HttpUrl http = HttpUrl.parse(url);
                    files.add(http == null ? Uri.parse(url) : Uri.fromFile(fetch(http)));
                }
            } catch (IOException e) {
                success = false;
            }
            final boolean ok = success;
            new Handler(Looper.getMainLooper()).post(() -> callback.onDownloaded(ok, share.handler(files)));
        }, "OmegaDownload").start();
    }

    private File fetch(HttpUrl url) throws IOException {
        File dir = new File(share.context.getCacheDir(), "omega_downloads");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        List<String> segments = url.pathSegments();
        String name = new File(segments.get(segments.size() - 1)).getName();
        File file = new File(dir, name.isEmpty() ? "file" : name);
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            MediaType type = response.body().contentType();
            if (share.mimeType == null && type != null) share.mimeType = type.type() + "/" + type.subtype();
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
        }
        return file;
    }
}
