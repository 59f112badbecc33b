/*
 * Declares Room access to feed rows in tableFeed: single-row writes, a transactional upsert and
 * read-then-delete, bulk deletes, unread totals and lookups. Several of these come both as
 * blocking calls and as RxJava Completable or Single.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Feed;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Room DAO for tableFeed, keyed by id, with the insert-then-update upsert of CategoryDao.
 */
@Dao
public abstract class FeedDao {

    /**
     * The boxed Long is unboxed in upsert. Under IGNORE, -1 means the id already existed.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract Long insert(Feed entity);

    @Delete
    public abstract void delete(Feed entity);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Feed entity);

    /**
     * Returns -1 when the feed already existed and was updated instead.
     */
    @Transaction
    public long upsert(Feed entity) {
        long id = insert(entity);
        if (id == -1) {
            update(entity);
        }
        return id;
    }

    /**
     * With remove set, the feed read is deleted in the same transaction.
     */
    @Transaction
    public Feed getFeedById(String id, boolean remove) {
        // Resolves to the one-argument query overload. A missing feed comes back as null, and
        // nothing is deleted.
        Feed feed = getFeedById(id);
        if (remove && feed != null) {
            delete(feed);
        }
        return feed;
    }

    /**
     * Runs only when the returned Completable is subscribed. deleteFeeds and removeAllTable issue
     * the same delete at once.
     */
    @Query("DELETE FROM tableFeed")
    public abstract Completable deleteAll();

    @Query("DELETE FROM tableFeed")
    public abstract void deleteFeeds();

    /**
     * Returns the number of rows deleted, 0 when no feed has that id.
     */
    @Query("DELETE FROM tableFeed WHERE id = :mId ")
    public abstract int deleteFeedById(String mId);

    @Query("DELETE  FROM tableFeed")
    public abstract void removeAllTable();

    @Query("SELECT * FROM tableFeed")
    public abstract List<Feed> getAll();

    /**
     * SUM over no rows is NULL, so COALESCE turns an empty table into 0. SUM skips rows whose
     * numberUnread is NULL.
     */
    @Query("SELECT COALESCE(SUM(numberUnread), 0) FROM tableFeed")
    public abstract int getCountUnread();

    @Query("SELECT COALESCE(SUM(numberUnread), 0) FROM tableFeed")
    public abstract Single<Integer> getCountUnreadEx();

    /**
     * Rows whose adminId is NULL never match, because != against NULL is not true. A null argument
     * returns no rows.
     */
    @Query("SELECT * FROM tableFeed WHERE adminId != :adminId ")
    public abstract List<Feed> getFollowedFeeds(String adminId);

    @Query("SELECT * FROM tableFeed WHERE adminId != :adminId ")
    public abstract Single<List<Feed>> getFollowedFeedsRx(String adminId);

    @Query("SELECT * FROM tableFeed WHERE id = :mId ")
    public abstract Feed getFeedById(String mId);

    @Query("SELECT * FROM tableFeed WHERE id = :mId ")
    public abstract Single<Feed> getFeedByIdRx(String mId);
}
