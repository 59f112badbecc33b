/*
 * Maps Reads objects to rows of tableReads and back through Room. Writes go through three entity
 * adapters and two shared delete statements, all built once in the constructor against the same
 * database. Each write method opens a transaction, marks it successful only after the work
 * returns, and ends it in a finally block, so a thrown exception rolls everything back. Reads bind
 * their arguments into a pooled query, copy every column of each matching row into a new Reads,
 * and close the cursor before handing the query back to the pool. Upsert and the two-argument
 * getById run the superclass logic inside one transaction.
 */
package com.aldenix.core.db.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.model.Reads;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of ReadsDao over tableReads, keyed by id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReadsDao_Impl extends ReadsDao {
  // Database shared by every adapter and statement below; all transactions in this class are begun
  // and ended on it, so nested calls from the superclass join the outer transaction.
  private final RoomDatabase __db;

  // Inserts whole rows; because the SQL uses OR IGNORE, a row whose id already exists is skipped
  // instead of raising a conflict.
  private final EntityInsertionAdapter<Reads> __insertionAdapterOfReads;

  // Deletes by id only; no other field of the passed Reads affects which row is removed.
  private final EntityDeletionOrUpdateAdapter<Reads> __deletionAdapterOfReads;

  // Rewrites every column of the row whose id matches; OR IGNORE makes a row that would break a
  // constraint stay unchanged instead of throwing.
  private final EntityDeletionOrUpdateAdapter<Reads> __updateAdapterOfReads;

  // Reusable compiled statement for deleteById; it must be released after each use so the next
  // caller can acquire it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Reusable compiled statement that empties the whole table, used by the Completable deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The adapters only supply SQL and binding code here; the statements themselves are compiled
  // when first acquired.
  public ReadsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReads = new EntityInsertionAdapter<Reads>(__db) {
      @Override
      public String createQuery() {
        // Placeholders run in column order 1 to 7, and bind below must fill them in exactly that
        // order.
        return "INSERT OR IGNORE INTO `tableReads` (`id`,`channelId`,`messageId`,`userId`,`channelType`,`hash0`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reads value) {
        // Each String column is bound as SQL NULL when the getter returns null, since bindString
        // does not accept null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getMessageId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessageId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getChannelType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChannelType());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash0());
        }
        // Timestamp is a primitive long, so it never needs a null branch and is always bound.
        stmt.bindLong(7, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfReads = new EntityDeletionOrUpdateAdapter<Reads>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tableReads` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reads value) {
        // A null id binds NULL, and id = NULL is never true in SQL, so such an object deletes no
        // row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfReads = new EntityDeletionOrUpdateAdapter<Reads>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `tableReads` SET `id` = ?,`channelId` = ?,`messageId` = ?,`userId` = ?,`channelType` = ?,`hash0` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reads value) {
        // Positions 1 to 7 are the SET values and position 8 is the WHERE key; because both take
        // getId, the id column is rewritten with its own value and never changes.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getMessageId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessageId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getChannelType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChannelType());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash0());
        }
        stmt.bindLong(7, value.getTimestamp());
        // Same id bound again for the WHERE clause; with a null id nothing matches and the update
        // touches no row.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Separate from the deletion adapter: this takes a bare id string rather than a Reads
        // object and reports how many rows it removed.
        final String _query = "DELETE FROM tableReads WHERE id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableReads";
        return _query;
      }
    };
  }

  // Returns the new row id, or -1 when OR IGNORE skipped the row because the id already existed.
  @Override
  public long insert(final Reads reads) {
    // Blocking call; the assertion rejects use from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfReads.insertAndReturnId(reads);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the whole list in one transaction and returns one id per input element in the same
  // order, with -1 for each skipped duplicate; an exception part way rolls back every earlier
  // insert in the list.
  @Override
  public List<Long> insertAll(final List<Reads> readsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfReads.insertAndReturnIdsList(readsList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row with the object's id; the count of removed rows is not returned.
  @Override
  public void delete(final Reads reads) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReads.handle(reads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the id delete once per element in a single transaction, so either all listed rows go or,
  // on an exception, none do.
  @Override
  public void deleteAll(final List<Reads> readsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReads.handleMultiple(readsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // A row whose id is absent from the table is simply not changed; nothing is inserted.
  @Override
  public void update(final Reads reads) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReads.handle(reads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Every element is updated in one transaction; any exception rolls back the updates already done
  // for earlier elements.
  @Override
  public void updateAll(final List<Reads> readsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReads.handleMultiple(readsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the superclass upsert in a transaction, so all the statements it issues commit together
  // or are rolled back together.
  @Override
  public long upsert(final Reads reads) {
    __db.beginTransaction();
    try {
      long _result = super.upsert(reads);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same wrapping as upsert, but for the whole list, so a failure on any element undoes the work
  // on all of them.
  @Override
  public List<Long> upsertAll(final List<Reads> readsList) {
    __db.beginTransaction();
    try {
      List<Long> _result = super.upsertAll(readsList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Delegates to the superclass two-argument lookup inside a transaction so that any reads and
  // writes it performs see one consistent state.
  @Override
  public Reads getById(final String uid, final boolean delete) {
    __db.beginTransaction();
    try {
      Reads _result = super.getById(uid, delete);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows removed: 1 when the id exists, 0 when it does not or when id is
  // null, since id = NULL matches no row.
  @Override
  public int deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction opens; the statement is released in the finally
    // block even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Nothing runs until the Completable is subscribed, and each subscription empties the table
  // again; an exception reaches the subscriber as an error rather than being thrown to the caller.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // The count of deleted rows is discarded; the Completable only signals completion.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Callable must return Void, so null is the only value it can give back.
          return null;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends so the shared statement is free for the next
          // subscription even after a failure.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  // Returns the first matching row, or null when no row has this id; a null id also yields null
  // because id = NULL matches nothing.
  @Override
  public Reads getById(final String id) {
    final String _sql = "SELECT * FROM tableReads WHERE id = ? ";
    // Query object comes from a pool and must be released after the cursor is closed, which the
    // finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before reading; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final Reads _result;
      // Only the first row is read; since id is the key, at most one row can match.
      if(_cursor.moveToFirst()) {
        _result = new Reads();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _result.setChannelId(_tmpChannelId);
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _result.setMessageId(_tmpMessageId);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _result.setChannelType(_tmpChannelType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _result.setHash0(_tmpHash0);
        final long _tmpTimestamp;
        // Read without a null check because the field is a primitive long.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Second argument is compared with channelType, not userId, so only rows matching both the user
  // id and that channel type are returned; an empty list means no match.
  @Override
  public List<Reads> findByUserId(final String userId, final String user) {
    final String _sql = "SELECT * FROM tableReads WHERE userId = ? AND channelType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Argument index moves to 2 for the channelType placeholder; binding order must follow the
    // order of ? in the SQL.
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // List is pre-sized to the row count so adding each mapped row does not trigger resizing.
      final List<Reads> _result = new ArrayList<Reads>(_cursor.getCount());
      // Cursor starts before the first row, so moveToNext visits every row, including the first,
      // and stops after the last.
      while(_cursor.moveToNext()) {
        final Reads _item;
        _item = new Reads();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _item.setChannelId(_tmpChannelId);
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _item.setMessageId(_tmpMessageId);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannelType(_tmpChannelType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Second argument is matched against channelType; passing null returns an empty list, because
  // channelType = NULL is never true.
  @Override
  public List<Reads> findByMessageId(final String messageId, final String uid) {
    final String _sql = "SELECT * FROM tableReads WHERE messageId = ? AND channelType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    _argIndex = 2;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query outside any explicit transaction; rows are mapped one by one in the loop
    // below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Initial capacity equals the number of matching rows, as in findByUserId.
      final List<Reads> _result = new ArrayList<Reads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Reads _item;
        _item = new Reads();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _item.setChannelId(_tmpChannelId);
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _item.setMessageId(_tmpMessageId);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannelType(_tmpChannelType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        // Each row becomes a fresh Reads object; no object is shared between list elements.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is stored as a String or a long, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
