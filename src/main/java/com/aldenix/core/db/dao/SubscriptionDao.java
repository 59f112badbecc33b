/*
 * Stores and queries Subscription rows through Room. It offers batch and single writes, and an
 * upsert that inserts and then updates each rejected row in one transaction. It can delete the
 * whole table or one channel type, look up rows by channel type with a user or group, and bump an
 * unread counter. The abstract methods get their bodies from Room; upsertAll uses only insertAll
 * and updateAll.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Subscription;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for tableSubscriptions, keyed by id; channelType is the common type name ("feed", "forum", "group").
 */
@Dao
public abstract class SubscriptionDao {

    /**
     * Has to stay a final set from a literal so that the annotation strings below are constants.
     */
    private final String TABLE_NAME = "tableSubscriptions";

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<Subscription> subscriptionList);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<Subscription> subscriptionList);

    @Delete
    public abstract void deleteAll(List<Subscription> subscriptionList);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Subscription subscription);

    /**
     * Row ids line up with subscriptionList; each -1 marks an existing row, updated in one batch.
     */
    @Transaction
    public List<Long> upsertAll(List<Subscription> subscriptionList) {
        List<Long> rowIds = insertAll(subscriptionList);
        List<Subscription> toUpdate = new ArrayList<>();
        for (int i = 0; i < rowIds.size(); i++) {
            if (rowIds.get(i) == -1) {
                toUpdate.add(subscriptionList.get(i));
            }
        }
        if (!toUpdate.isEmpty()) {
            updateAll(toUpdate);
        }
        return rowIds;
    }

    @Query("DELETE FROM " + TABLE_NAME)
    public abstract Completable deleteAll();

    @Query("DELETE FROM " + TABLE_NAME + " WHERE channelType = :channelType")
    public abstract void deleteByType(String channelType);

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE channelType = :channelType AND userId = :userId")
    public abstract List<Subscription> findByUserId(String channelType, String userId);

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE channelType = :channelType AND groupId = :groupId")
    public abstract List<Subscription> findByGroupId(String channelType, String groupId);

    /**
     * chatId is matched against the groupId column.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE userId = :userId AND groupId = :chatId")
    public abstract List<Subscription> findByIds(String userId, String chatId);

    /**
     * Takes (chatId, userId), while findByIds and incrementUnread take (userId, chatId); both are
     * Strings, so swapped arguments still compile.
     */
    @Query("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE groupId = :chatId AND userId = :userId")
    public abstract int getSubscriptionCount(String chatId, String userId);

    /**
     * Adds one to each matching row. A NULL numberUnread stays NULL, and with no matching row the
     * table is left as it is.
     */
    @Query("UPDATE " + TABLE_NAME + " SET numberUnread = numberUnread + 1 WHERE userId = :userId AND groupId = :chatId")
    public abstract void incrementUnread(String userId, String chatId);
}
