/*
 * Extends the search contract with top and latest titles for forums and for communities.
 */
package com.aldenix.core.mvp.view.contract.search;

public interface SearchForumFragmentView extends SearchBaseFragmentView {

    String getTopForumTitle();

    String getLatestForumTitle();

    String getTopCommunityTitle();

    String getLatestCommunityTitle();
}
