/*
 * Extends the search contract with section titles for top, latest and podcast feeds and for
 * hashtags.
 */
package com.aldenix.core.mvp.view.contract.search;

public interface SearchFeedFragmentView extends SearchBaseFragmentView {

    String getTopFeedTitle();

    String getLatestFeedTitle();

    String getPodcastFeedTitle();

    String getHashTagsTitle();
}
