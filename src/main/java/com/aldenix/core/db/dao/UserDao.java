/*
 * Keeps tableUser rows through Room. It offers single and batch writes, upserts that insert and
 * then update any row the insert rejected, a profile merge that builds or refreshes one user, a
 * contact-list replace, and blocking or Single-based reads. upsertInfo and mergeContacts call the
 * other methods, and their @Transaction keeps those steps in one transaction.
 */
package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.aldenix.core.model.User;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for tableUser, keyed by uid, with the insert-then-update upsert of CategoryDao.
 */
@Dao
public abstract class UserDao {

    /**
     * Gives a new user its color index.
     */
    public interface ColorFunction {
        /**
         * Called only by upsertInfo, and only for a user whose color index is negative.
         */
        int colorIndexFor(String uid);
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(User user);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insert(List<User> user);

    @Delete
    public abstract void delete(List<User> data);

    @Delete
    public abstract void delete(User data);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(User user);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(List<User> user);

    /**
     * Returns -1 when the user already existed and was updated instead.
     */
    @Transaction
    public long upsert(User user) {
        // IGNORE gives -1 instead of throwing when the row conflicts, which is the cue to update.
        long id = insert(user);
        if (id == -1) {
            update(user);
        }
        return id;
    }

    @Transaction
    public void upsert(List<User> users) {
        List<Long> rowIds = insert(users);
        List<User> toUpdate = new ArrayList<>();
        for (int i = 0; i < rowIds.size(); i++) {
            if (rowIds.get(i) == -1) {
                toUpdate.add(users.get(i));
            }
        }
        if (!toUpdate.isEmpty()) {
            update(toUpdate);
        }
    }

    /**
     * Writes the profile info onto the stored user, or onto a new one; a user without a color
     * index gets one from colorFunction. Returns the user as stored.
     */
    @Transaction
    public User upsertInfo(String id, User.ProfileInfo info, ColorFunction colorFunction) {
        // The read and the write share the transaction, so fields not set below, such as
        // isContact, keep their stored values.
        User user = getUserById(id);
        if (user == null) {
            user = new User();
            user.setUid(id);
        }
        // A stored non-negative index is kept, so a user's color doesn't change across calls.
        if (user.getColorIndex() < 0) {
            user.setColorIndex(colorFunction.colorIndexFor(id));
        }
        // Boolean.TRUE.equals counts a null isRemoved as false.
        user.setRemoved(Boolean.TRUE.equals(info.isRemoved));
        // Each info field overwrites the stored one, even with null.
        user.setFeedId(info.feedId);
        user.setFeedName(info.feedName);
        user.setUserName(info.userName);
        user.setFirstName(info.firstName);
        user.setProfileImage(info.profileImage);
        user.setProfileThumb64(info.profileThumb64);
        user.setForumImage(info.forumImage);
        user.setForumThumb64(info.forumThumb64);
        user.setFeedImage(info.feedImage);
        user.setFeedThumb64(info.feedThumb64);
        user.setHash0(info.hash0);
        upsert(user);
        return user;
    }

    /**
     * The given users become the whole contact list: stored contacts are dropped first.
     */
    @Transaction
    public void mergeContacts(List<User> contacts) {
        // Only isContact = 1 rows are dropped; a non-contact user with the same uid survives and
        // gets updated by the upsert. If upsert throws, the drop rolls back too.
        dropContacts();
        upsert(contacts);
    }

    /**
     * Same SQL as deleteUsers, but deferred until subscription.
     */
    @Query("DELETE FROM tableUser")
    public abstract Completable deleteAll();

    @Query("DELETE FROM tableUser")
    public abstract void deleteUsers();

    @Query("DELETE FROM tableUser WHERE isContact = 1")
    public abstract void dropContacts();

    @Query("SELECT * FROM tableUser")
    public abstract List<User> getAll();

    @Query("SELECT * FROM tableUser WHERE uid = :userId ")
    public abstract User getUserById(String userId);

    @Query("SELECT * FROM tableUser WHERE isContact = 1")
    public abstract List<User> getAllContacts();

    /**
     * SQLite sorts NULL firstNames first in ascending order.
     */
    @Query("SELECT * FROM tableUser ORDER BY firstName ASC ")
    public abstract Single<List<User>> getUsersOrderByName();

    @Query("SELECT * FROM tableUser WHERE isContact = 1")
    public abstract Single<List<User>> getContacts();

    /**
     * Matches keyword anywhere in firstName. SQLite's LIKE ignores ASCII case, % and _ in keyword
     * act as wildcards, and a null keyword matches nothing.
     */
    @Query("SELECT * FROM tableUser WHERE firstName LIKE '%' || :keyword || '%'")
    public abstract Single<List<User>> findByNames(String keyword);
}
