/*
 * Declares Room access to messages in tableMessage. Writes insert under the IGNORE rule, and the
 * upsert paths read the -1 it returns for an existing id as the cue to update. upsertMerge also
 * reads the stored row so its local media data can be carried over. Reads cover single and batched
 * ids, paged stream and comment lists ordered by serverTs, gallery subsets of media types, and
 * merge groups. Deletes work by table, stream, comment thread or id.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Message;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for tableMessage, keyed by id, with the insert-then-update upsert of CategoryDao.
 * The merge variants keep the local media data of a stored message that the incoming copy
 * lacks, so a server copy does not drop a pending upload's media.
 */
@Dao
public abstract class MessageDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(Message message);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<Message> messages);

    /**
     * Returns how many rows were deleted, matched by the entity's id.
     */
    @Delete
    public abstract int delete(Message message);

    @Delete
    public abstract void deleteAll(List<Message> messages);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Message message);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<Message> messages);

    /**
     * Returns -1 when the message already existed and was updated instead.
     */
    @Transaction
    public long upsert(Message message) {
        long id = insert(message);
        if (id == -1) {
            update(message);
        }
        return id;
    }

    /**
     * As upsert, but an update keeps the stored local media data when the message has none.
     */
    @Transaction
    public long upsertMerge(Message message) {
        // A non-negative row id means the message was new, so the merge is only needed on the -1
        // path.
        long id = insert(message);
        if (id == -1) {
            // Reads the current row inside the same transaction, before the update overwrites it.
            Message stored = getMessageById(message.getId());
            // Only a null local media value is filled from the stored row; a non-null incoming
            // value wins. The passed message object itself is changed.
            if (stored != null && message.getLocalMediaData() == null) {
                message.setLocalMediaData(stored.getLocalMediaData());
            }
            update(message);
        }
        return id;
    }

    @Transaction
    public List<Long> upsertAll(List<Message> list) {
        // Batch form of upsert without the media merge: ids line up with list, and each -1 entry
        // is updated in one batch.
        List<Long> rowIds = insertAll(list);
        List<Message> toUpdate = new ArrayList<>();
        for (int i = 0; i < rowIds.size(); i++) {
            if (rowIds.get(i) == -1) {
                toUpdate.add(list.get(i));
            }
        }
        if (!toUpdate.isEmpty()) {
            updateAll(toUpdate);
        }
        return rowIds;
    }

    /**
     * One flag per message, in order: true when it was new and inserted.
     */
    @Transaction
    public List<Boolean> upsertMergeAll(List<Message> list) {
        // Sized to the input. An empty list yields an empty result without touching the table.
        List<Boolean> inserted = new ArrayList<>(list.size());
        for (Message message : list) {
            // Each message gets its own insert, and possibly a read and update, all inside this
            // one transaction. The >= 0 test turns a row id into true and -1 into false, so [new,
            // existing] gives [true, false].
            inserted.add(upsertMerge(message) >= 0);
        }
        return inserted;
    }

    /**
     * With remove set, the message read is deleted in the same transaction.
     */
    @Transaction
    public Message getMessageById(String messageId, boolean remove) {
        Message message = getMessageById(messageId);
        if (remove && message != null) {
            delete(message);
        }
        return message;
    }

    public void updateOrInsert(Message message) {
        // Chooses the branch by reading the row first. The insert's row id is discarded, so
        // callers cannot tell which branch ran.
        if (getMessageById(message.getId()) != null) {
            update(message);
        } else {
            insert(message);
        }
    }

    /**
     * The parts of a merged message, oldest first.
     */
    public List<Message> getMergedMessages(String mergeId) {
        // blockingGet waits on the calling thread for the Single from getMerges. The list is empty
        // when no row has that mergeId.
        return getMerges(mergeId).blockingGet();
    }

    @Query("DELETE FROM tableMessage")
    public abstract Completable deleteAll();

    /**
     * The Completable form runs on subscribe. deleteMessages removes the same rows at once and
     * returns the count.
     */
    @Query("DELETE FROM tableMessage WHERE streamId = :channelId ")
    public abstract Completable deleteChannelMessages(String channelId);

    @Query("DELETE FROM tableMessage")
    public abstract void deleteMessage();

    @Query("DELETE FROM tableMessage WHERE id = :messageId ")
    public abstract int deleteMessageById(String messageId);

    @Query("DELETE FROM tableMessage WHERE streamId = :channelId ")
    public abstract int deleteMessages(String channelId);

    /**
     * Deletes rows whose streamId equals messageId and whose tweetId equals parentId, returning
     * the count.
     */
    @Query("DELETE FROM tableMessage WHERE streamId = :messageId AND tweetId = :parentId")
    public abstract int deleteComments(String messageId, String parentId);

    @Query("SELECT * FROM tableMessage")
    public abstract List<Message> getAll();

    @Query("SELECT * FROM tableMessage WHERE mergeId = :merge_id ORDER BY timestamp ASC")
    public abstract Single<List<Message>> getMerges(String merge_id);

    @Query("SELECT * FROM tableMessage where link_url = :url ")
    public abstract Message findByUrl(String url);

    /**
     * tweetId = '' keeps only top-level rows; rows with a NULL tweetId do not match here. Results
     * are newest serverTs first, at most limit rows.
     */
    @Query("SELECT * FROM tableMessage WHERE streamId = :streamId AND tweetId = '' ORDER BY serverTs DESC LIMIT :limit")
    public abstract List<Message> getMessages(String streamId, int limit);

    /**
     * Pages backward with a strict < on serverTs. Passing the oldest serverTs already shown, say
     * 1000, returns rows from 999 down without repeating it.
     */
    @Query("SELECT * FROM tableMessage WHERE streamId = :streamId AND tweetId = '' AND serverTs < :ts ORDER BY serverTs DESC LIMIT :limitCount")
    public abstract List<Message> getMessagesFrom(String streamId, long ts, int limitCount);

    /**
     * A thread is every row in the stream whose tweetId, id or mergeId equals tId, so the root
     * message and its merge parts are included.
     */
    @Query("SELECT * FROM tableMessage WHERE streamId = :rootMessageId AND (tweetId = :tId OR id = :tId OR mergeId = :tId) ORDER BY serverTs DESC LIMIT :limit")
    public abstract List<Message> getComments(String rootMessageId, String tId, int limit);

    @Query("SELECT * FROM tableMessage WHERE streamId = :streamId AND (tweetId = :messageId OR id = :messageId OR mergeId = :messageId)  AND serverTs < :from ORDER BY serverTs DESC LIMIT :limit")
    public abstract List<Message> getCommentsFrom(String streamId, String messageId, long from, int limit);

    /**
     * Skips rows still uploading and keeps only top-level rows (NULL or empty tweetId). Of those
     * it keeps photo, video and audioPhoto types, plus the row with messageId whatever its type,
     * oldest first.
     */
    @Query("SELECT * FROM tableMessage WHERE is_uploading = 0 AND streamId = :streamId AND (tweetId IS NULL OR tweetId = '') AND (id = :messageId OR (type = 'photo' OR type = 'video' OR type = 'audioPhoto')) ORDER BY serverTs ASC")
    public abstract List<Message> getGalleryMessages(String streamId, String messageId);

    /**
     * Same filter as getGalleryMessages, scoped to the thread rows of tweetId, with id kept
     * regardless of type.
     */
    @Query("SELECT * FROM tableMessage WHERE is_uploading = 0 AND  streamId = :streamId AND (tweetId = :tweetId OR id = :tweetId OR mergeId = :tweetId) AND (id = :id OR (type = 'photo' OR type = 'video' OR type = 'audioPhoto')) ORDER BY serverTs ASC")
    public abstract List<Message> getGalleryComments(String streamId, String tweetId, String id);

    @Query("SELECT * FROM tableMessage WHERE id = :id ")
    public abstract Message getMessageById(String id);

    /**
     * Room expands ids into one placeholder per element. An empty list matches no rows.
     */
    @Query("SELECT * FROM tableMessage WHERE id IN (:ids)")
    public abstract List<Message> getMessagesById(List<String> ids);
}
