/*
 * Implements PodcastCategoryDao against a RoomDatabase with explicitly bound SQLite statements.
 * The constructor builds reusable insert, delete and update adapters and two shared delete
 * statements. Each write runs between beginTransaction and endTransaction, with
 * setTransactionSuccessful reached only when no exception was thrown, so a failure rolls back. The
 * parent's concrete helpers run inside an outer transaction that the inner writes nest in. Reads
 * bind their argument into a pooled query, map cursor rows field by field into new PodcastCategory
 * objects, and close the cursor and release the query in finally.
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

import com.aldenix.core.model.PodcastCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PodcastCategoryDao_Impl extends PodcastCategoryDao {
  /**
   * Database that every statement runs against; its transaction calls wrap each write below.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR IGNORE statement used by insert and insertAll.
   */
  private final EntityInsertionAdapter<PodcastCategory> __insertionAdapterOfPodcastCategory;

  private final EntityDeletionOrUpdateAdapter<PodcastCategory> __deletionAdapterOfPodcastCategory;

  private final EntityDeletionOrUpdateAdapter<PodcastCategory> __updateAdapterOfPodcastCategory;

  /**
   * Compiled once and shared; each use acquires it and must release it afterwards so later calls
   * can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCategories;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public PodcastCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcastCategory = new EntityInsertionAdapter<PodcastCategory>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indices 1 to 9 in bind below, so a column added to the
        // entity must be added in both places in the same position.
        return "INSERT OR IGNORE INTO `tablePodcastCategory` (`uid`,`name`,`thumb`,`thumb64`,`feedId`,`category`,`hash0`,`count`,`description`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastCategory value) {
        // Each nullable string column is checked explicitly so that an absent value is stored as
        // SQL NULL.
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.thumb == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumb);
        }
        if (value.thumb64 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thumb64);
        }
        if (value.feedId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.feedId);
        }
        if (value.category == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.category);
        }
        // hash0 is read through its getter, while the other columns are read from public fields.
        if (value.getHash0() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHash0());
        }
        // count is a primitive int widened to long, so it has no null branch.
        stmt.bindLong(8, value.count);
        if (value.description == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.description);
        }
      }
    };
    this.__deletionAdapterOfPodcastCategory = new EntityDeletionOrUpdateAdapter<PodcastCategory>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by uid; a null uid binds NULL, and uid = NULL matches no row, so
        // such an object deletes nothing.
        return "DELETE FROM `tablePodcastCategory` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastCategory value) {
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
      }
    };
    this.__updateAdapterOfPodcastCategory = new EntityDeletionOrUpdateAdapter<PodcastCategory>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE turns a constraint violation into a silently skipped row instead of an
        // exception; uid appears in both SET and WHERE.
        return "UPDATE OR IGNORE `tablePodcastCategory` SET `uid` = ?,`name` = ?,`thumb` = ?,`thumb64` = ?,`feedId` = ?,`category` = ?,`hash0` = ?,`count` = ?,`description` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastCategory value) {
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.thumb == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumb);
        }
        if (value.thumb64 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thumb64);
        }
        if (value.feedId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.feedId);
        }
        if (value.category == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.category);
        }
        if (value.getHash0() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHash0());
        }
        stmt.bindLong(8, value.count);
        if (value.description == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.description);
        }
        // Index 10 binds the uid again for the WHERE clause, so the row is found by the object's
        // current uid and a null uid updates nothing.
        if (value.uid == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.uid);
        }
      }
    };
    this.__preparedStmtOfDeleteCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so executing it empties the whole table.
        final String _query = "DELETE FROM tablePodcastCategory";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tablePodcastCategory WHERE uid = ? ";
        return _query;
      }
    };
  }

  @Override
  public long insert(PodcastCategory podcastCategory) {
    // The adapter returns the new row id, or -1 when the ignoring insert skipped the row; the
    // value is returned only after setTransactionSuccessful, so any other failure rolls back and
    // propagates.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPodcastCategory.insertAndReturnId(podcastCategory);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<PodcastCategory> podcastCategoryList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in input order, with -1 at each skipped position; the whole batch shares one
      // transaction, so an exception leaves none of it inserted.
      List<Long> _result = __insertionAdapterOfPodcastCategory.insertAndReturnIdsList(podcastCategoryList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PodcastCategory podcastCategory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows affected is not returned to the caller.
      __deletionAdapterOfPodcastCategory.handle(podcastCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<PodcastCategory> podcastCategoryList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletes of the list commit together or not at all.
      __deletionAdapterOfPodcastCategory.handleMultiple(podcastCategoryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PodcastCategory podcastCategory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A missing row or an ignored conflict leaves the table unchanged without an error.
      __updateAdapterOfPodcastCategory.handle(podcastCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<PodcastCategory> podcastCategoryList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update list is applied in a single transaction.
      __updateAdapterOfPodcastCategory.handleMultiple(podcastCategoryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long upsert(PodcastCategory podcastCategory) {
    // This outer transaction makes the insert and the conditional update inside super.upsert
    // commit together; their own begin and end calls nest inside it.
    __db.beginTransaction();
    try {
      long _result = super.upsert(podcastCategory);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> upsertAll(List<PodcastCategory> podcastCategoryList) {
    __db.beginTransaction();
    try {
      // Keeps insertAll and the follow-up updateAll of the conflicting items in one commit.
      List<Long> _result = super.upsertAll(podcastCategoryList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PodcastCategory getById(String uid, boolean delete) {
    __db.beginTransaction();
    try {
      // The read and the optional delete in super.getById commit as a unit.
      PodcastCategory _result = super.getById(uid, delete);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCategories() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategories.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCategories.release(_stmt);
    }
  }

  @Override
  public int deleteById(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method then returns 0.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // Number of rows removed: 0 when nothing matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<PodcastCategory> getAll() {
    final String _sql = "SELECT * FROM tablePodcastCategory";
    // Pooled query with zero argument slots; it goes back to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once per query rather than per row; a missing column throws
      // before any row is read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<PodcastCategory> _result = new ArrayList<PodcastCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PodcastCategory _item;
        _item = new PodcastCategory();
        // Each string column gets an explicit null check so a NULL cell becomes a null field.
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _item.uid = null;
        } else {
          _item.uid = _cursor.getString(_cursorIndexOfUid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfThumb)) {
          _item.thumb = null;
        } else {
          _item.thumb = _cursor.getString(_cursorIndexOfThumb);
        }
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _item.thumb64 = null;
        } else {
          _item.thumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _item.feedId = null;
        } else {
          _item.feedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _item.category = null;
        } else {
          _item.category = _cursor.getString(_cursorIndexOfCategory);
        }
        // hash0 goes through its setter, unlike the field assignments around it.
        _item.setHash0(_cursor.isNull(_cursorIndexOfHash0) ? null : _cursor.getString(_cursorIndexOfHash0));
        // count is read as int with no null branch, matching the primitive field.
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, in finally so both happen on
      // failure too.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PodcastCategory> getWithFeedId(String feedId) {
    final String _sql = "SELECT * FROM tablePodcastCategory WHERE feedId = ?";
    // One argument slot for feedId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null feedId binds NULL, and feedId = NULL matches no row, so the result is an empty list.
    if (feedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      // A new object is built per row, so the returned items share no state.
      final List<PodcastCategory> _result = new ArrayList<PodcastCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PodcastCategory _item;
        _item = new PodcastCategory();
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _item.uid = null;
        } else {
          _item.uid = _cursor.getString(_cursorIndexOfUid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfThumb)) {
          _item.thumb = null;
        } else {
          _item.thumb = _cursor.getString(_cursorIndexOfThumb);
        }
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _item.thumb64 = null;
        } else {
          _item.thumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _item.feedId = null;
        } else {
          _item.feedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _item.category = null;
        } else {
          _item.category = _cursor.getString(_cursorIndexOfCategory);
        }
        // hash0 again uses the setter, with NULL mapped to null.
        _item.setHash0(_cursor.isNull(_cursorIndexOfHash0) ? null : _cursor.getString(_cursorIndexOfHash0));
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PodcastCategory getById(String id) {
    final String _sql = "SELECT * FROM tablePodcastCategory WHERE uid = ? ";
    // One argument slot for the uid.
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
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final PodcastCategory _result;
      // Only the first row is mapped; no match, including a null id, returns null.
      if(_cursor.moveToFirst()) {
        _result = new PodcastCategory();
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _result.uid = null;
        } else {
          _result.uid = _cursor.getString(_cursorIndexOfUid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfThumb)) {
          _result.thumb = null;
        } else {
          _result.thumb = _cursor.getString(_cursorIndexOfThumb);
        }
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _result.thumb64 = null;
        } else {
          _result.thumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _result.feedId = null;
        } else {
          _result.feedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _result.category = null;
        } else {
          _result.category = _cursor.getString(_cursorIndexOfCategory);
        }
        _result.setHash0(_cursor.isNull(_cursorIndexOfHash0) ? null : _cursor.getString(_cursorIndexOfHash0));
        // Same primitive count read as in the list queries.
        _result.count = _cursor.getInt(_cursorIndexOfCount);
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty list: every column maps directly to a string or an int without type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
