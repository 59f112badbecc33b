/*
 * Declares Room access to podcast rows keyed by id and selected by feedId, with optional category
 * filtering. The ignoring insert and update calls back upsert helpers that insert first and update
 * only the items whose insert returned -1. The Ext queries return PodcastTuple objects, which join
 * each podcast to a Message and a PodcastCategory. @Transaction runs the base query and the
 * relation lookups together.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Embedded;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Relation;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Message;
import com.aldenix.core.model.Podcast;
import com.aldenix.core.model.PodcastCategory;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class PodcastDao {

    public static final String TABLE_NAME = "tablePodcasts";

    @Transaction
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE feedId = :feedId AND category = :category")
    public abstract List<PodcastTuple> findByFeedIdAndCategoryExt(String feedId, String category);

    @Transaction
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE feedId = :feedId")
    public abstract List<PodcastTuple> findByFeedIdExt(String feedId);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(Podcast podcast);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<Podcast> podcastList);

    @Delete
    public abstract void delete(Podcast podcast);

    @Delete
    public abstract void deleteAll(List<Podcast> podcastList);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Podcast podcast);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<Podcast> podcastList);


    @Transaction
    public long upsert(Podcast podcast) {
        // -1 signals an ignored insert, so the existing row is updated and -1 is returned.
        long id = insert(podcast);
        if (id == -1) {
            update(podcast);
        }
        return id;
    }


    @Transaction
    public List<Long> upsertAll(List<Podcast> podcastList) {
        List<Long> rowIds = insertAll(podcastList);

        // Conflicts are counted first so updateAll runs only when at least one insert was ignored.
        int nbConflicts = 0;
        for (Long rowId : rowIds) {
            if (rowId == -1)
                nbConflicts += 1;
        }

        if (nbConflicts > 0) {
            List<Podcast> podcastListToUpdate = new ArrayList<>(nbConflicts);

            // i follows rowIds by position; for ids [3, -1, -1] the second and third podcasts are
            // updated.
            int i = 0;
            for (Long rowId : rowIds) {
                if (rowId == -1)
                    podcastListToUpdate.add(podcastList.get(i));
                i += 1;
            }
            updateAll(podcastListToUpdate);
        }
        return rowIds;
    }
    @Transaction
    public Podcast getById(String uid, boolean delete) {
        // Looks the row up by the id column; the delete flag only acts when a row was found.
        Podcast podcast = this.getById(uid);
        if (delete) {
            if (podcast != null) {
                delete(podcast);
            }
        }
        return podcast;
    }

    /**
     * Keyed by the id column; returns how many rows were deleted, 0 when none matched.
     */
    @Query("DELETE FROM " + TABLE_NAME + " WHERE id = :id ")
    public abstract int deleteById(String id);

    /**
     * Returns an RxJava Completable, so the table is emptied only when it is subscribed to.
     */
    @Query("DELETE FROM " + TABLE_NAME )
    public abstract Completable deleteAll();


    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id = :id ")
    public abstract Podcast getById(String id);

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE feedId = :feedId")
    public abstract List<Podcast> findByFeedId(String feedId);

    /**
     * Podcast row joined to the Message sharing its id and a PodcastCategory sharing its feedId;
     * either may be null when nothing matches.
     */
    public static class PodcastTuple {

        @Embedded
        public Podcast podcast;

        /**
         * Matches the Message whose id equals the podcast's id.
         */
        @Relation(parentColumn = "id", entityColumn = "id")
        public Message message;

        /**
         * Matches on feedId, so the attached category is one sharing the podcast's feed.
         */
        @Relation(parentColumn = "feedId", entityColumn = "feedId")
        public PodcastCategory category;

    }
}
