/*
 * Declares the Room data access for PodcastCategory rows: ignoring inserts, updates and deletes of
 * entity objects, plus SQL deletes and selects keyed by uid or feedId. The concrete helpers build
 * on these calls. upsert and upsertAll first try an ignoring insert and then update only the rows
 * whose insert came back as -1. getById(uid, delete) reads a row and can remove it in the same
 * transaction.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.PodcastCategory;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class PodcastCategoryDao {

    private final String TABLE_NAME = "tablePodcastCategory";


    /**
     * With IGNORE, a row that breaks a constraint is skipped and -1 is returned in place of a row
     * id, which the upsert helpers rely on.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(PodcastCategory podcastCategory);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<PodcastCategory> podcastCategoryList);

    @Delete
    public abstract void delete(PodcastCategory podcastCategory);

    @Delete
    public abstract void deleteAll(List<PodcastCategory> podcastCategoryList);


    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(PodcastCategory podcastCategory);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<PodcastCategory> podcastCategoryList);


    @Transaction
    public long upsert(PodcastCategory podcastCategory) {
        long id = insert(podcastCategory);
        // -1 means the insert was skipped, so the existing row is overwritten by update; the
        // returned value stays -1 in that case, not the id of the updated row.
        if (id == -1) {
            update(podcastCategory);
        }
        return id;
    }


    @Transaction
    public List<Long> upsertAll(List<PodcastCategory> podcastCategoryList) {
        List<Long> rowIds = insertAll(podcastCategoryList);

        // Conflicts are counted first so the update list can be sized exactly and updateAll is
        // skipped when every insert succeeded.
        int nbConflicts = 0;
        for (Long rowId : rowIds) {
            if (rowId == -1)
                nbConflicts += 1;
        }

        if (nbConflicts > 0) {
            List<PodcastCategory> podcastCategoryListToUpdate = new ArrayList<>(nbConflicts);

            // i walks in step with rowIds, which assumes insertAll returns one id per input in
            // input order; for ids [5, -1, 7] only the second item is sent to updateAll.
            int i = 0;
            for (Long rowId : rowIds) {
                if (rowId == -1)
                    podcastCategoryListToUpdate.add(podcastCategoryList.get(i));
                i += 1;
            }
            updateAll(podcastCategoryListToUpdate);
        }
        return rowIds;
    }
    @Transaction
    public PodcastCategory getById(String uid, boolean delete) {
        // Reading and deleting in one transaction makes the returned object the row that was
        // removed; when nothing matches, null is returned and nothing is deleted.
        PodcastCategory podcastCategory = this.getById(uid);
        if (delete) {
            if (podcastCategory != null) {
                delete(podcastCategory);
            }
        }
        return podcastCategory;
    }

    @Query("DELETE FROM " + TABLE_NAME)
    public abstract void deleteCategories();

    @Query("DELETE FROM " + TABLE_NAME + " WHERE uid = :id ")
    public abstract int deleteById(String id);

    @Query("SELECT * FROM " + TABLE_NAME )
    public abstract List<PodcastCategory> getAll();

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE feedId = :feedId")
    public abstract List<PodcastCategory> getWithFeedId(String feedId);

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE uid = :id ")
    public abstract PodcastCategory getById(String id);

}
