package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Forum;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for tableForum, keyed by id, with the insert-then-update upsert of CategoryDao.
 */
@Dao
public abstract class ForumDao {

    /**
     * IGNORE turns an id clash into -1, which both upsert and upsertAll test for.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(Forum obj);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<Forum> obj);

    @Delete
    public abstract void delete(Forum obj);

    @Delete
    public abstract void deleteAll(List<Forum> obj);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<Forum> obj);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Forum obj);

    /**
     * Returns -1 when the forum already existed and was updated instead.
     */
    @Transaction
    public long upsert(Forum forum) {
        long id = insert(forum);
        if (id == -1) {
            update(forum);
        }
        return id;
    }

    /**
     * Row ids line up with objList; each -1 marks an existing forum, updated in one batch.
     */
    @Transaction
    public List<Long> upsertAll(List<Forum> objList) {
        List<Long> rowIds = insertAll(objList);
        List<Forum> toUpdate = new ArrayList<>();
        // Index i of rowIds and objList is the same forum, because insertAll returns one id per
        // input in order.
        for (int i = 0; i < rowIds.size(); i++) {
            if (rowIds.get(i) == -1) {
                toUpdate.add(objList.get(i));
            }
        }
        // The update is skipped when every forum was new.
        if (!toUpdate.isEmpty()) {
            updateAll(toUpdate);
        }
        return rowIds;
    }

    /**
     * With remove set, the forum read is deleted in the same transaction.
     */
    @Transaction
    public Forum getForumById(String forumId, boolean remove) {
        // The read and the delete share one transaction, so the returned forum is exactly the row
        // removed.
        Forum forum = getForumById(forumId);
        if (remove && forum != null) {
            delete(forum);
        }
        return forum;
    }

    /**
     * This overloads deleteAll(List), which removes only the given forums, matched by id.
     */
    @Query("DELETE FROM tableForum")
    public abstract Completable deleteAll();

    @Query("DELETE FROM tableForum WHERE id = :id ")
    public abstract int deleteForumById(String id);

    @Query("SELECT * FROM tableForum WHERE id = :forumId ")
    public abstract Forum getForumById(String forumId);

    @Query("SELECT * FROM tableForum WHERE feedId = :feedId ")
    public abstract List<Forum> findFeedForums(String feedId);

    /**
     * The column here is category_id, unlike the camel-case feedId column used above.
     */
    @Query("SELECT * FROM tableForum WHERE category_id = :categoryId ")
    public abstract List<Forum> findForumsByCategory(String categoryId);
}
