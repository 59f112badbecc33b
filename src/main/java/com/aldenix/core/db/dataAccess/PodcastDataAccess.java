/*
 * Gives static access to the PodcastDao of the CoreDatabase obtained through BaseDataAccess on
 * each call.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.PodcastDao;

public class PodcastDataAccess extends BaseDataAccess {
    private static final String TAG = "PodcastDataAccess";
    public static PodcastDao getPodcastDao() {
        return getInstance().podcastDao();
    }
}
