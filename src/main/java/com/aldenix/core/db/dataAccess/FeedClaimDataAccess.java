/*
 * Gives static access to the FeedClaimDao of the CoreDatabase obtained through BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.FeedClaimDao;

public class FeedClaimDataAccess extends BaseDataAccess {

    public static FeedClaimDao getFeedClaimDao() {
        return getInstance().feedClaimDao();
    }
}
