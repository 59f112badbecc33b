package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.Channel;

import io.reactivex.Completable;

import java.util.List;

/**
 * Room DAO for tableChannel, keyed by id, with the insert-then-update upsert of CategoryDao.
 */
@Dao
public abstract class ChannelDao {

    /**
     * With IGNORE, an id clash returns -1 instead of throwing. upsert relies on that value.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(Channel channel);

    @Delete
    abstract void delete(Channel channel);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Channel channel);

    /**
     * Returns -1 when the channel already existed and was updated instead.
     */
    @Transaction
    public long upsert(Channel channel) {
        // Insert comes first, so a new channel costs one statement. Only a clash falls through to
        // the update.
        long id = insert(channel);
        if (id == -1) {
            update(channel);
        }
        return id;
    }

    /**
     * With remove set, the channel read is deleted in the same transaction.
     */
    @Transaction
    public Channel getChannelById(String id, boolean remove) {
        // The read and the delete share one transaction, so the returned channel is exactly the
        // row removed.
        Channel channel = getChannelById(id);
        if (remove && channel != null) {
            delete(channel);
        }
        return channel;
    }

    @Query("DELETE FROM tableChannel")
    public abstract Completable deleteAll();

    @Query("DELETE FROM tableChannel")
    public abstract void deleteChannels();

    @Query("DELETE FROM tableChannel WHERE id = :id ")
    public abstract int deleteChannelById(String id);

    @Query("SELECT * FROM tableChannel")
    public abstract List<Channel> getAll();

    @Query("SELECT * FROM tableChannel WHERE id = :id ")
    public abstract Channel getChannelById(String id);
}
