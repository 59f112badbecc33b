/*
 * Carries out the SeenReaderDao operations on a RoomDatabase. Three entity adapters hold the
 * insert, delete and update statements and bind a SeenReader's fields to them, and one shared
 * statement clears the table. Each write runs inside its own transaction, which commits only after
 * setTransactionSuccessful. upsertAll opens an outer transaction around the base class's
 * insert-then-update, so both steps commit or roll back together. Reads bind their argument, open
 * a cursor, and copy each column into a new SeenReader, keeping SQL NULL as null. They then close
 * the cursor and release the query in finally.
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

import com.aldenix.core.model.SeenReader;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of SeenReaderDao over seenReaders, keyed by id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SeenReaderDao_Impl extends SeenReaderDao {
  // The database that every statement and transaction here goes through; the adapters below are
  // built on it too.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SeenReader> __insertionAdapterOfSeenReader;

  private final EntityDeletionOrUpdateAdapter<SeenReader> __deletionAdapterOfSeenReader;

  private final EntityDeletionOrUpdateAdapter<SeenReader> __updateAdapterOfSeenReader;

  // Reused DELETE statement; acquire and release bracket each use so that it can be handed out
  // again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SeenReaderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSeenReader = new EntityInsertionAdapter<SeenReader>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions 1 to 5 used below. OR IGNORE makes a
        // conflicting row return -1 from insertAndReturnIdsList rather than throw.
        return "INSERT OR IGNORE INTO `seenReaders` (`id`,`target`,`userId`,`timestamp`,`hash0`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SeenReader value) {
        // Each field is null-checked and bound as NULL, since bindString and bindLong need a
        // value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTarget());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(4);
        } else {
          // timestamp is a Long and is unboxed here only after the null check.
          stmt.bindLong(4, value.getTimestamp());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHash0());
        }
      }
    };
    this.__deletionAdapterOfSeenReader = new EntityDeletionOrUpdateAdapter<SeenReader>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and id = NULL matches no row, so such an entity deletes nothing.
        return "DELETE FROM `seenReaders` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SeenReader value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfSeenReader = new EntityDeletionOrUpdateAdapter<SeenReader>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, so it never changes a row's key. OR IGNORE skips a row
        // whose update would break a constraint.
        return "UPDATE OR IGNORE `seenReaders` SET `id` = ?,`target` = ?,`userId` = ?,`timestamp` = ?,`hash0` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SeenReader value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTarget());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTimestamp());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHash0());
        }
        // Position 6 is the WHERE id; as with delete, a null id updates no row.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM seenReaders";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<SeenReader> seenReaderList) {
    // Room's guard against blocking calls made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in input order, one per entity, with -1 for each row the IGNORE rule
      // rejected; upsertAll relies on that order.
      List<Long> _result = __insertionAdapterOfSeenReader.insertAndReturnIdsList(seenReaderList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<SeenReader> seenReaderList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the update once per entity, all inside this one transaction.
      __updateAdapterOfSeenReader.handleMultiple(seenReaderList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<SeenReader> seenReaderList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSeenReader.handleMultiple(seenReaderList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> upsertAll(final List<SeenReader> seenReaderList) {
    // The nested beginTransaction calls from insertAll and updateAll join this transaction, so an
    // exception in either rolls back the inserts as well.
    __db.beginTransaction();
    try {
      List<Long> _result = super.upsertAll(seenReaderList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable deleteAll() {
    // Nothing runs until subscription, and each subscription runs the delete again on the
    // subscriber's thread.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          // endTransaction comes before release, so the statement goes back only once the delete
          // has committed or rolled back.
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  @Override
  public List<SeenReader> getReaderByTarget(final String target) {
    final String _sql = "SELECT * FROM seenReaders WHERE target = ?";
    // Borrowed from Room's shared query pool with one argument slot; it is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null target binds NULL, and target = NULL is never true, so the result is an empty list,
    // not an error.
    if (target == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, target);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read in place, not copied, and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once before the loop, so the table's column order doesn't
      // matter; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      // Presized to the row count; zero rows yields an empty list.
      final List<SeenReader> _result = new ArrayList<SeenReader>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SeenReader _item;
        _item = new SeenReader();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpTarget;
        if (_cursor.isNull(_cursorIndexOfTarget)) {
          _tmpTarget = null;
        } else {
          _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        }
        _item.setTarget(_tmpTarget);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final Long _tmpTimestamp;
        // Without this check, getLong would give 0 for a NULL timestamp instead of null.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every path, including a throw while mapping, so the cursor is closed and the query
      // returned to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SeenReader getReaderById(final String id) {
    final String _sql = "SELECT * FROM seenReaders WHERE id = ?";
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final SeenReader _result;
      // Only the first row is read. No row gives null, and so does a null id, because of the same
      // NULL comparison as above.
      if(_cursor.moveToFirst()) {
        _result = new SeenReader();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpTarget;
        if (_cursor.isNull(_cursorIndexOfTarget)) {
          _tmpTarget = null;
        } else {
          _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        }
        _result.setTarget(_tmpTarget);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result.setTimestamp(_tmpTimestamp);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _result.setHash0(_tmpHash0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every column maps to String or Long, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
