/*
 * Declares Room access to play rows in tablePlays: batch insert, update and delete, a
 * transactional upsert that updates the rows the insert skipped, and lookups by userId, messageId
 * or channelId.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Play;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for tablePlays, keyed by id.
 */
@Dao
public abstract class PlayDao {

    /**
     * Concatenated into all three query annotations, so it must remain a constant expression
     * naming the table.
     */
    private final String TABLE_NAME = "tablePlays";

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<Play> playList);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<Play> playList);

    @Delete
    public abstract void deleteAll(List<Play> playList);

    /**
     * Row ids line up with playList; each -1 marks an existing row, updated in one batch.
     */
    @Transaction
    public List<Long> upsertAll(List<Play> playList) {
        List<Long> rowIds = insertAll(playList);
        List<Play> toUpdate = new ArrayList<>();
        for (int i = 0; i < rowIds.size(); i++) {
            // Gathers by position the rows IGNORE skipped. An empty input returns an empty id list
            // and never calls updateAll.
            if (rowIds.get(i) == -1) {
                toUpdate.add(playList.get(i));
            }
        }
        if (!toUpdate.isEmpty()) {
            updateAll(toUpdate);
        }
        return rowIds;
    }

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE userId = :userId")
    public abstract List<Play> findByUserId(String userId);

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE messageId = :messageId")
    public abstract List<Play> findByMessageId(String messageId);

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE channelId = :channelId")
    public abstract List<Play> findByChannelId(String channelId);
}
