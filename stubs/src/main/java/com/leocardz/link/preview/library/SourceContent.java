// Stand-in for Android Link Preview's SourceContent: what TextCrawler read from a page.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    boolean success;
    String title, description, finalUrl, cannonicalUrl;
    final List<String> images = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    /** The host of the final URL. */
    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public List<String> getImages() {
        return images;
    }
}
