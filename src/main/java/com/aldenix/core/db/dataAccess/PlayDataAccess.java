/*
 * Gives static access to the PlayDao of the CoreDatabase from BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.PlayDao;

public class PlayDataAccess extends BaseDataAccess {
    public static PlayDao getPlayDao() {
        return getInstance().playDao();
    }
}
