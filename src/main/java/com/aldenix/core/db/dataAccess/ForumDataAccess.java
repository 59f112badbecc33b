/*
 * Gives static access to the ForumDao of the CoreDatabase from BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.ForumDao;

public class ForumDataAccess extends BaseDataAccess {
    public static ForumDao getForumDao() {
        return getInstance().forumDao();
    }
}
