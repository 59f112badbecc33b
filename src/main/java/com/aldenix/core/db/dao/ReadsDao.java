/*
 * Declares Room access to Reads rows. The ignoring inserts, updates and deletes back an upsert
 * pair that inserts first and then updates only the items the insert skipped. Lookups go by id, by
 * user and channel type, or by message and channel type. Removing every row is deferred behind an
 * RxJava Completable.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Reads;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class ReadsDao {

    final String TABLE_NAME = "tableReads";

    /**
     * Returns the new row id, or -1 when a constraint conflict made the insert skip the row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(Reads reads);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<Reads> readsList);

    @Delete
    public abstract void delete(Reads reads);

    @Delete
    public abstract void deleteAll(List<Reads> readsList);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Reads reads);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<Reads> readsList);


    @Transaction
    public long upsert(Reads reads) {
        // On -1 the existing row is overwritten by update, and the returned id stays -1.
        long id = insert(reads);
        if (id == -1) {
            update(reads);
        }
        return id;
    }


    @Transaction
    public List<Long> upsertAll(List<Reads> readsList) {
        List<Long> rowIds = insertAll(readsList);

        // Conflicts are counted first so an update list is built only when needed.
        int nbConflicts = 0;
        for (Long rowId : rowIds) {
            if (rowId == -1)
                nbConflicts += 1;
        }

        if (nbConflicts > 0) {
            List<Reads> readListToUpdate = new ArrayList<>(nbConflicts);

            // i tracks the position in readsList, relying on rowIds following input order; ids
            // [-1, 8] send only the first item to updateAll.
            int i = 0;
            for (Long rowId : rowIds) {
                if (rowId == -1)
                    readListToUpdate.add(readsList.get(i));
                i += 1;
            }
            updateAll(readListToUpdate);
        }
        return rowIds;
    }

    @Transaction
    public Reads getById(String uid, boolean delete) {
        // Read and delete share one transaction, so the returned Reads is the removed row; no
        // match returns null.
        Reads reads = this.getById(uid);
        if (delete) {
            if (reads != null) {
                delete(reads);
            }
        }
        return reads;
    }

    /**
     * Keyed by the id column; returns the number of deleted rows.
     */
    @Query("DELETE FROM " + TABLE_NAME + " WHERE id = :id ")
    public abstract int deleteById(String id);

    /**
     * Deferred as a Completable: nothing is deleted until it is subscribed.
     */
    @Query("DELETE FROM " + TABLE_NAME )
    public abstract Completable deleteAll();


    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id = :id ")
    public abstract Reads getById(String id);

    /**
     * The user's reads in channels of the given type.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE userId = :userId AND channelType = :user")
    public abstract List<Reads> findByUserId(String userId, String user);

    /**
     * The message's reads in a channel of the given type; a null argument matches nothing.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE messageId = :messageId AND channelType = :uid")
    public abstract List<Reads> findByMessageId(String messageId, String uid);
}
