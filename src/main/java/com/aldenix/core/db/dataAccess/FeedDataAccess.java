/*
 * Gives static access to the FeedDao of the CoreDatabase from BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.FeedDao;

public class FeedDataAccess extends BaseDataAccess {

    public static FeedDao getFeedDao() {
        return getInstance().feedDao();
    }
}
