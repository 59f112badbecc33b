/*
 * Gives static access to the AlertRecordDao of the CoreDatabase obtained through BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.AlertRecordDao;

public class AlertRecordDataAccess extends BaseDataAccess {

    public static AlertRecordDao getAlertRecordDao() {
        return getInstance().alertDao();
    }
}
