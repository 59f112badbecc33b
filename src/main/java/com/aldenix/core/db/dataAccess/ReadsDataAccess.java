/*
 * Gives static access to the ReadsDao of the CoreDatabase from BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.ReadsDao;

public class ReadsDataAccess extends BaseDataAccess {
    public static ReadsDao getReadsDao() {
        return getInstance().readsDao();
    }
}
