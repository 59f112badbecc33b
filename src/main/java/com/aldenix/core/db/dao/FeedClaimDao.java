/*
 * Declares Room access to claim rows in tableFeedClaim: batch writes, an upsert built from insert
 * and update in one transaction, and a lookup by userId.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.FeedClaim;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for tableFeedClaim, keyed by id.
 */
@Dao
public abstract class FeedClaimDao {

    /**
     * Concatenated into the findByUserId query annotation, so it must stay a constant expression
     * naming the table.
     */
    private final String TABLE_NAME = "tableFeedClaim";

    /**
     * With IGNORE, a row whose key already exists is skipped and its slot in the returned list
     * holds -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<FeedClaim> feedClaimList);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<FeedClaim> feedClaimList);

    @Delete
    public abstract void deleteAll(List<FeedClaim> feedClaimList);

    /**
     * Row ids line up with feedClaimList; each -1 marks an existing row, updated in one batch.
     */
    @Transaction
    public List<Long> upsertAll(List<FeedClaim> feedClaimList) {
        List<Long> rowIds = insertAll(feedClaimList);
        List<FeedClaim> toUpdate = new ArrayList<>();
        for (int i = 0; i < rowIds.size(); i++) {
            // Picks out by position only the skipped rows, so rows just inserted are not written
            // twice.
            if (rowIds.get(i) == -1) {
                toUpdate.add(feedClaimList.get(i));
            }
        }
        if (!toUpdate.isEmpty()) {
            updateAll(toUpdate);
        }
        return rowIds;
    }

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE userId = :userId")
    public abstract List<FeedClaim> findByUserId(String userId);
}
