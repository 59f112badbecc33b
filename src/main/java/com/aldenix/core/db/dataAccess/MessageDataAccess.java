/*
 * Gives static access to the MessageDao of the CoreDatabase obtained through
 * BaseDataAccess.getInstance on each call.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.MessageDao;

public class MessageDataAccess extends BaseDataAccess {
    private static final String TAG = "MessageDataAccess";

    public static MessageDao getMessageDao() {
        return getInstance().messageDao();
    }
}
