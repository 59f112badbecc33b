/*
 * Carries out FeedClaimDao over SQLite through Room. Three statement adapters built once in the
 * constructor bind a FeedClaim's seven columns by position for insert, delete and update, and each
 * write method runs its adapter inside a transaction on the shared RoomDatabase. upsertAll opens
 * an outer transaction around the FeedClaimDao logic, so the insertAll and updateAll it calls nest
 * inside it and commit or roll back together. findByUserId binds one string, runs a pooled query
 * and copies each cursor row into a new FeedClaim.
 */
package com.aldenix.core.db.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.model.FeedClaim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of FeedClaimDao over tableFeedClaim, keyed by id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedClaimDao_Impl extends FeedClaimDao {
  // The one database handle that every adapter, transaction and query here goes through.
  private final RoomDatabase __db;

  // Holds the INSERT OR IGNORE statement, reused for every insert.
  private final EntityInsertionAdapter<FeedClaim> __insertionAdapterOfFeedClaim;

  // Deletes by id only.
  private final EntityDeletionOrUpdateAdapter<FeedClaim> __deletionAdapterOfFeedClaim;

  // Rewrites all seven columns of a row matched by id.
  private final EntityDeletionOrUpdateAdapter<FeedClaim> __updateAdapterOfFeedClaim;

  public FeedClaimDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedClaim = new EntityInsertionAdapter<FeedClaim>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions below: id is 1 and timestamp is 7.
        return "INSERT OR IGNORE INTO `tableFeedClaim` (`id`,`userId`,`feedId`,`email`,`hash0`,`status`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedClaim value) {
        // Each nullable string binds SQL NULL, since bindString needs a non-null value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeedId());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHash0());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
        // timestamp comes from a primitive long, so it has no NULL case.
        stmt.bindLong(7, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfFeedClaim = new EntityDeletionOrUpdateAdapter<FeedClaim>(__db) {
      @Override
      public String createQuery() {
        // Only the id of the passed entity matters. A FeedClaim with a null id binds NULL, and id
        // = NULL matches no row.
        return "DELETE FROM `tableFeedClaim` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedClaim value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfFeedClaim = new EntityDeletionOrUpdateAdapter<FeedClaim>(__db) {
      @Override
      public String createQuery() {
        // The eighth placeholder feeds the WHERE clause. OR IGNORE skips a row whose new values
        // would break a constraint instead of failing the batch.
        return "UPDATE OR IGNORE `tableFeedClaim` SET `id` = ?,`userId` = ?,`feedId` = ?,`email` = ?,`hash0` = ?,`status` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedClaim value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeedId());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHash0());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
        stmt.bindLong(7, value.getTimestamp());
        // Binds the id a second time for the WHERE placeholder, after the seven SET values, so the
        // row is found by the id it already has.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<FeedClaim> feedClaimList) {
    // Room check that rejects this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in the order of feedClaimList, with -1 for each row the IGNORE rule skipped.
      // upsertAll depends on that alignment.
      List<Long> _result = __insertionAdapterOfFeedClaim.insertAndReturnIdsList(feedClaimList);
      // If the insert throws, this is skipped and endTransaction rolls the whole batch back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and failure alike, so the transaction is never left open. When nested
      // inside upsertAll, the commit waits for the outer transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<FeedClaim> feedClaimList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update statement once per entity, in list order.
      __updateAdapterOfFeedClaim.handleMultiple(feedClaimList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<FeedClaim> feedClaimList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per entity. Ids with no row are passed over without error.
      __deletionAdapterOfFeedClaim.handleMultiple(feedClaimList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> upsertAll(final List<FeedClaim> feedClaimList) {
    // Opens the outer transaction that the nested insertAll and updateAll join, so a failure in
    // the update batch also undoes the inserts.
    __db.beginTransaction();
    try {
      // Runs the FeedClaimDao logic, whose insertAll and updateAll calls dispatch to the overrides
      // above.
      List<Long> _result = super.upsertAll(feedClaimList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FeedClaim> findByUserId(final String userId) {
    // Fixed SQL with one placeholder. The pooled statement is acquired by argument count.
    final String _sql = "SELECT * FROM tableFeedClaim WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and userId = NULL is never true in SQL, so the result is then
    // empty.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly rather than copied, and no cancellation signal is
    // given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once. A missing column throws instead of mapping the
      // wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Sized to the row count. With no matches the empty list is returned, never null.
      final List<FeedClaim> _result = new ArrayList<FeedClaim>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedClaim _item;
        _item = new FeedClaim();
        final String _tmpId;
        // Each string field keeps SQL NULL as null rather than reading it with getString.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeedId(_tmpFeedId);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final long _tmpTimestamp;
        // There is no NULL check here because the field is a primitive long.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty: every column is a string or a long, which Room binds without type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
