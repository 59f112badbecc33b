/*
 * Gives static access to the LikesDao of the CoreDatabase from BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.LikesDao;

public class LikesDataAccess extends BaseDataAccess {

    public static LikesDao getLikesDao() {
        return getInstance().likesDao();
    }
}
