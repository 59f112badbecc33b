/*
 * Declares Room access to like rows in tableLikes: single and batch inserts, updates and deletes,
 * and a read-then-delete. It also has single and batch upserts that insert first and update what
 * the IGNORE rule skipped, plus lookups by id, user, tweet, or user and tweet together.
 */
package com.aldenix.core.db.dao;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Likes;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for tableLikes, keyed by id, with the insert-then-update upsert of CategoryDao.
 */
@Dao
public abstract class LikesDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(Likes like);

    /**
     * Same batch insert as insertAll. Only insertAll feeds upsertAll.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insert(List<Likes> likes);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<Likes> likes);

    @Delete
    public abstract void delete(Likes like);

    @Delete
    public abstract void deleteAll(List<Likes> likes);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Likes like);

    /**
     * Same batch update as updateAll, which is the one upsertAll calls.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(List<Likes> likes);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<Likes> likes);

    /**
     * With remove set, the like read is deleted in the same transaction.
     */
    @Transaction
    @Nullable
    public Likes getLikeById(String id, boolean remove) {
        // Resolves to the one-argument query overload. When no like has that id it returns null,
        // and nothing is deleted.
        Likes like = getLikeById(id);
        if (remove && like != null) {
            delete(like);
        }
        return like;
    }

    /**
     * Returns -1 when the like already existed and was updated instead.
     */
    @Transaction
    public long upsert(Likes l) {
        // Resolves to the single-entity overload, which returns the new row id, or -1 when the id
        // exists.
        long id = insert(l);
        if (id == -1) {
            update(l);
        }
        return id;
    }

    /**
     * Row ids line up with np; each -1 marks an existing like, updated in one batch.
     */
    @Transaction
    public List<Long> upsertAll(List<Likes> np) {
        // Example: for three likes where only the second already exists, rowIds is [r1, -1, r3],
        // and only the second like reaches updateAll.
        List<Long> rowIds = insertAll(np);
        List<Likes> toUpdate = new ArrayList<>();
        for (int i = 0; i < rowIds.size(); i++) {
            if (rowIds.get(i) == -1) {
                toUpdate.add(np.get(i));
            }
        }
        if (!toUpdate.isEmpty()) {
            updateAll(toUpdate);
        }
        return rowIds;
    }

    /**
     * The Completable form runs on subscribe. deleteLikes performs the same delete immediately.
     */
    @Query("DELETE FROM tableLikes")
    public abstract Completable deleteAll();

    @Query("DELETE FROM tableLikes")
    public abstract void deleteLikes();

    /**
     * Returns the count of rows deleted, 0 when the id is absent.
     */
    @Query("DELETE FROM tableLikes WHERE id = :id ")
    public abstract int deleteLikeById(String id);

    @Query("SELECT * FROM tableLikes")
    public abstract List<Likes> getAll();

    @Query("SELECT * FROM tableLikes WHERE id = :id ")
    public abstract Likes getLikeById(String id);

    /**
     * Room binds mode as 1 or 0 to compare with newMode.
     */
    @Query("SELECT * FROM tableLikes WHERE user_id = :id AND newMode = :mode ")
    public abstract List<Likes> findByUserId(String id, boolean mode);

    @Query("SELECT * FROM tableLikes WHERE tweet_id = :id AND newMode = :mode ")
    public abstract List<Likes> findByTweetId(String id, boolean mode);

    /**
     * A Single of a list emits an empty list, not an error, when nothing matches.
     */
    @Query("SELECT * FROM tableLikes WHERE user_id = :userId AND tweet_id = :tweetId")
    public abstract Single<List<Likes>> findByUserAndTweetId(String userId, String tweetId);
}
