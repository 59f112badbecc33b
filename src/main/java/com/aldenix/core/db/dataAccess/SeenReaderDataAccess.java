/*
 * Gives static access to the SeenReaderDao of the CoreDatabase obtained through BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.SeenReaderDao;

public class SeenReaderDataAccess extends BaseDataAccess {

    public static SeenReaderDao getSeenReaderDao() {
        return getInstance().seenReaderDao();
    }
}
