/*
 * Gives static access to the SubscriptionDao of the CoreDatabase obtained through BaseDataAccess.
 */
package com.aldenix.core.db.dataAccess;

import com.aldenix.core.db.dao.SubscriptionDao;

public class SubscriptionDataAccess extends BaseDataAccess {

    public static SubscriptionDao getSubscriptionDao() {
        return getInstance().subscriptionDao();
    }
}
