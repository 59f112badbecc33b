// Stand-in for Android Link Preview's TextCrawler: fetches the page with OkHttp and reads it with jsoup.
package com.leocardz.link.preview.library;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TextCrawler {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Calls onPre at once and onPos from the fetching thread when the page has been read or has failed. */
    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        final SourceContent content = new SourceContent();
        content.finalUrl = url;
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // An address OkHttp cannot parse fails at once on the calling thread, with no fetch.
            callback.onPos(content, true);
            return;
        }
        // onPos runs on OkHttp's dispatcher thread, not on the UI thread where the library's
        // AsyncTask delivers it, so callers must post UI work themselves.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onPos(content, true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    content.finalUrl = r.request().url().toString();
                    content.cannonicalUrl = r.request().url().host();
                    if (r.isSuccessful()) read(Jsoup.parse(r.body().string(), content.finalUrl), content);
                }
                callback.onPos(content, !content.success);
            }
        });
    }

    private static void read(Document doc, SourceContent content) {
        content.title = firstOf(meta(doc, "og:title"), doc.title());
        content.description = firstOf(meta(doc, "og:description"), meta(doc, "description"));
        String og = meta(doc, "og:image");
        if (og != null) content.images.add(og);
        for (Element img : doc.select("img[src]")) {
            String src = img.attr("src");
            if (!src.isEmpty() && !content.images.contains(src)) content.images.add(src);
        }
        content.success = true;
    }

    private static String meta(Document doc, String name) {
        Element e = doc.selectFirst("meta[property=\"" + name + "\"], meta[name=\"" + name + "\"]");
        return e == null ? null : firstOf(e.attr("content"));
    }

    private static String firstOf(String... values) {
        for (String v : values) if (v != null && !v.trim().isEmpty()) return v.trim();
        return null;
    }
}
