/*
 * Gives static access to the ChannelDao of the CoreDatabase obtained through BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.ChannelDao;

public class ChannelDataAccess extends BaseDataAccess {
    public static ChannelDao getChannelDao() {
        return getInstance().channelDao();
    }
}
