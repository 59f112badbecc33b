/*
 * Stores and reads SeenReader rows through Room: batch insert, update and delete, an upsert, a
 * reactive wipe of the table, and lookups by target or by id. upsertAll is built only from
 * insertAll and updateAll, whose bodies, like those of the other abstract methods, Room supplies.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.SeenReader;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for seenReaders, keyed by id.
 */
@Dao
public abstract class SeenReaderDao {

    private final String TABLE_NAME = "seenReaders";

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<SeenReader> seenReaderList);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<SeenReader> seenReaderList);

    @Delete
    public abstract void deleteAll(List<SeenReader> seenReaderList);

    /**
     * Row ids line up with seenReaderList; each -1 marks an existing row, updated in one batch.
     */
    @Transaction
    public List<Long> upsertAll(List<SeenReader> seenReaderList) {
        // With the IGNORE rule, a conflicting row doesn't abort the batch; it just gets -1 in its
        // slot.
        List<Long> rowIds = insertAll(seenReaderList);
        List<SeenReader> toUpdate = new ArrayList<>();
        for (int i = 0; i < rowIds.size(); i++) {
            if (rowIds.get(i) == -1) {
                toUpdate.add(seenReaderList.get(i));
            }
        }
        if (!toUpdate.isEmpty()) {
            updateAll(toUpdate);
        }
        return rowIds;
    }

    @Query("DELETE FROM " + TABLE_NAME)
    public abstract Completable deleteAll();

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE target = :target")
    public abstract List<SeenReader> getReaderByTarget(String target);

    /**
     * The return type is a single entity, so at most one matching row is read.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id = :id")
    public abstract SeenReader getReaderById(String id);
}
