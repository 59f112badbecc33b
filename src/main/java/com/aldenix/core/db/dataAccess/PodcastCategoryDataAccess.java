/*
 * Gives static access to the PodcastCategoryDao of the CoreDatabase obtained through
 * BaseDataAccess on each call.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.PodcastCategoryDao;

public class PodcastCategoryDataAccess extends BaseDataAccess {
    public static PodcastCategoryDao getPodcastCategoryDao() {
        return getInstance().podcastCategoryDao();
    }
}
