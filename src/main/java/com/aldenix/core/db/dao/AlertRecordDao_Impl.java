/*
 * Maps AlertRecord objects to rows of tableAlertRecord and back on a Room database. The
 * constructor builds the insert, update and delete statements once, and each write method runs
 * them inside its own transaction, so a failure part-way rolls back the whole call. The query
 * methods bind one argument, find every column by name, and fill new AlertRecord objects through
 * their setters. Text columns and the two dates carry NULL both ways, while summaryIndex and
 * summaryCount are always written and read as plain integers. Every query and write blocks the
 * calling thread.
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

import com.aldenix.core.db.typeConverter.DateTypeConverter;
import com.aldenix.core.model.AlertRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Room implementation of AlertRecordDao over tableAlertRecord; the two dates are stored as epoch milliseconds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AlertRecordDao_Impl extends AlertRecordDao {
  // The one database that all adapters, statements, queries and transactions below run against.
  private final RoomDatabase __db;

  // Used by insert and insertAll. It binds all seventeen columns of a record.
  private final EntityInsertionAdapter<AlertRecord> __insertionAdapterOfAlertRecord;

  // Used by deleteAll. Only the record's id is bound, so it decides which row is removed.
  private final EntityDeletionOrUpdateAdapter<AlertRecord> __deletionAdapterOfAlertRecord;

  // Used by update and updateAll. It rewrites every column of the row whose id equals the record's
  // id.
  private final EntityDeletionOrUpdateAdapter<AlertRecord> __updateAdapterOfAlertRecord;

  // A reusable compiled statement that takes a bare id. deleteById acquires it and releases it on
  // each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // A reusable statement that takes no arguments. deleteActivityRecords uses it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteActivityRecords;

  // Only SQL text and binding logic are set up here. No statement runs until a DAO method is
  // called.
  public AlertRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlertRecord = new EntityInsertionAdapter<AlertRecord>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 17 follow this column list, and bind below must use the same numbers.
        // Adding a column means changing the list, the count of ? and bind together. OR IGNORE
        // makes SQLite skip a row that would break a table constraint instead of failing the
        // transaction.
        return "INSERT OR IGNORE INTO `tableAlertRecord` (`id`,`type`,`actorId`,`channelId`,`messageId`,`commentId`,`channelType`,`userChannelType`,`summaryId`,`localSummaryId`,`hint`,`hash0`,`userId`,`timestamp`,`summaryTimestamp`,`summaryIndex`,`summaryCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlertRecord value) {
        // Each nullable text field is bound as SQL NULL when it is null, because Android's
        // bindString rejects a null value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getActorId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActorId());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChannelId());
        }
        if (value.getMessageId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMessageId());
        }
        if (value.getCommentId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCommentId());
        }
        if (value.getChannelType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChannelType());
        }
        if (value.getUserChannelType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserChannelType());
        }
        if (value.getSummaryId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSummaryId());
        }
        if (value.getLocalSummaryId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocalSummaryId());
        }
        if (value.getHint() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHint());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHash0());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUserId());
        }
        // Each date is turned into a Long by DateTypeConverter.toLong. A null result is stored as
        // NULL, and any other result as an integer.
        final Long _tmp;
        _tmp = DateTypeConverter.toLong(value.getTimestamp());
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateTypeConverter.toLong(value.getSummaryTimestamp());
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_1);
        }
        // These two are bound with no null check, so these columns always hold a number.
        stmt.bindLong(16, value.getSummaryIndex());
        stmt.bindLong(17, value.getSummaryCount());
      }
    };
    this.__deletionAdapterOfAlertRecord = new EntityDeletionOrUpdateAdapter<AlertRecord>(__db) {
      @Override
      public String createQuery() {
        // A record with a null id binds NULL here. `id = NULL` is never true in SQL, so such a
        // record deletes nothing.
        return "DELETE FROM `tableAlertRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlertRecord value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfAlertRecord = new EntityDeletionOrUpdateAdapter<AlertRecord>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 17 are the new values and position 18 is the key in the WHERE clause.
        // With OR IGNORE, an update that would break a constraint leaves the row unchanged and
        // raises no error.
        return "UPDATE OR IGNORE `tableAlertRecord` SET `id` = ?,`type` = ?,`actorId` = ?,`channelId` = ?,`messageId` = ?,`commentId` = ?,`channelType` = ?,`userChannelType` = ?,`summaryId` = ?,`localSummaryId` = ?,`hint` = ?,`hash0` = ?,`userId` = ?,`timestamp` = ?,`summaryTimestamp` = ?,`summaryIndex` = ?,`summaryCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlertRecord value) {
        // Positions 1 to 17 use the same order and null handling as the insert binding, so they
        // match the SET list one for one.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getActorId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActorId());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChannelId());
        }
        if (value.getMessageId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMessageId());
        }
        if (value.getCommentId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCommentId());
        }
        if (value.getChannelType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChannelType());
        }
        if (value.getUserChannelType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserChannelType());
        }
        if (value.getSummaryId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSummaryId());
        }
        if (value.getLocalSummaryId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocalSummaryId());
        }
        if (value.getHint() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHint());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHash0());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUserId());
        }
        // Dates are converted the same way as on insert, so reading the row back gives the same
        // values.
        final Long _tmp;
        _tmp = DateTypeConverter.toLong(value.getTimestamp());
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateTypeConverter.toLong(value.getSummaryTimestamp());
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_1);
        }
        stmt.bindLong(16, value.getSummaryIndex());
        stmt.bindLong(17, value.getSummaryCount());
        // Position 18 gets the same id that was written to position 1. The row is found by its id,
        // and the id itself stays as it was.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as the deletion adapter, but takes an id string instead of a whole
        // record.
        final String _query = "DELETE FROM tableAlertRecord WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivityRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM tableAlertRecord";
        return _query;
      }
    };
  }

  @Override
  public AlertRecord getActivityRecordById(final String id) {
    // SELECT * is safe against column order because each column's position is looked up by name
    // below.
    final String _sql = "SELECT * FROM tableAlertRecord WHERE id = ?";
    // Takes a pooled query object with one argument slot. The finally block below hands it back
    // with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. Because `id = NULL` never matches, the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The cursor is always closed in the finally block below, even if reading a column throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up once, by name. getColumnIndexOrThrow throws if a column is
      // missing, so a changed schema fails here instead of giving a half-filled record.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfUserChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "userChannelType");
      final int _cursorIndexOfSummaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryId");
      final int _cursorIndexOfLocalSummaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "localSummaryId");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSummaryTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryTimestamp");
      final int _cursorIndexOfSummaryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryIndex");
      final int _cursorIndexOfSummaryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryCount");
      final AlertRecord _result;
      // Only the first row is read and any further matches are ignored. No matching row gives
      // null.
      if(_cursor.moveToFirst()) {
        _result = new AlertRecord();
        final String _tmpId;
        // isNull is checked first so that a stored NULL becomes a null field rather than whatever
        // getString would return.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpActorId;
        if (_cursor.isNull(_cursorIndexOfActorId)) {
          _tmpActorId = null;
        } else {
          _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
        }
        _result.setActorId(_tmpActorId);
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
        final String _tmpCommentId;
        if (_cursor.isNull(_cursorIndexOfCommentId)) {
          _tmpCommentId = null;
        } else {
          _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
        }
        _result.setCommentId(_tmpCommentId);
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _result.setChannelType(_tmpChannelType);
        final String _tmpUserChannelType;
        if (_cursor.isNull(_cursorIndexOfUserChannelType)) {
          _tmpUserChannelType = null;
        } else {
          _tmpUserChannelType = _cursor.getString(_cursorIndexOfUserChannelType);
        }
        _result.setUserChannelType(_tmpUserChannelType);
        final String _tmpSummaryId;
        if (_cursor.isNull(_cursorIndexOfSummaryId)) {
          _tmpSummaryId = null;
        } else {
          _tmpSummaryId = _cursor.getString(_cursorIndexOfSummaryId);
        }
        _result.setSummaryId(_tmpSummaryId);
        final String _tmpLocalSummaryId;
        if (_cursor.isNull(_cursorIndexOfLocalSummaryId)) {
          _tmpLocalSummaryId = null;
        } else {
          _tmpLocalSummaryId = _cursor.getString(_cursorIndexOfLocalSummaryId);
        }
        _result.setLocalSummaryId(_tmpLocalSummaryId);
        final String _tmpHint;
        if (_cursor.isNull(_cursorIndexOfHint)) {
          _tmpHint = null;
        } else {
          _tmpHint = _cursor.getString(_cursorIndexOfHint);
        }
        _result.setHint(_tmpHint);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _result.setHash0(_tmpHash0);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        // The date is read as a Long, which stays null for NULL, and is then passed to
        // DateTypeConverter.toDate. This is the reverse of the toLong step used when binding.
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = DateTypeConverter.toDate(_tmp);
        _result.setTimestamp(_tmpTimestamp);
        final Date _tmpSummaryTimestamp;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSummaryTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSummaryTimestamp);
        }
        _tmpSummaryTimestamp = DateTypeConverter.toDate(_tmp_1);
        _result.setSummaryTimestamp(_tmpSummaryTimestamp);
        // Read with getInt and no null check, matching the way these columns are always written as
        // numbers.
        final int _tmpSummaryIndex;
        _tmpSummaryIndex = _cursor.getInt(_cursorIndexOfSummaryIndex);
        _result.setSummaryIndex(_tmpSummaryIndex);
        final int _tmpSummaryCount;
        _tmpSummaryCount = _cursor.getInt(_cursorIndexOfSummaryCount);
        _result.setSummaryCount(_tmpSummaryCount);
      } else {
        // No row matched the id.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every exit, including exceptions while reading. The cursor is always closed and
      // the query object always returns to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every record with the given localSummaryId. The result may be empty but is never null.
  @Override
  public List<AlertRecord> findByLocalSummaryId(final String localSummaryId) {
    final String _sql = "SELECT * FROM tableAlertRecord WHERE localSummaryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null argument the query returns an empty list, even for rows whose localSummaryId is
    // NULL, because `= NULL` never matches.
    if (localSummaryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localSummaryId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfUserChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "userChannelType");
      final int _cursorIndexOfSummaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryId");
      final int _cursorIndexOfLocalSummaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "localSummaryId");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSummaryTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryTimestamp");
      final int _cursorIndexOfSummaryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryIndex");
      final int _cursorIndexOfSummaryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryCount");
      // Sized to the row count. This query has no ORDER BY, so the list follows whatever order
      // SQLite returns.
      final List<AlertRecord> _result = new ArrayList<AlertRecord>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once. With no rows
      // the loop never runs and the empty list is returned.
      while(_cursor.moveToNext()) {
        final AlertRecord _item;
        _item = new AlertRecord();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpActorId;
        if (_cursor.isNull(_cursorIndexOfActorId)) {
          _tmpActorId = null;
        } else {
          _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
        }
        _item.setActorId(_tmpActorId);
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
        final String _tmpCommentId;
        if (_cursor.isNull(_cursorIndexOfCommentId)) {
          _tmpCommentId = null;
        } else {
          _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
        }
        _item.setCommentId(_tmpCommentId);
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannelType(_tmpChannelType);
        final String _tmpUserChannelType;
        if (_cursor.isNull(_cursorIndexOfUserChannelType)) {
          _tmpUserChannelType = null;
        } else {
          _tmpUserChannelType = _cursor.getString(_cursorIndexOfUserChannelType);
        }
        _item.setUserChannelType(_tmpUserChannelType);
        final String _tmpSummaryId;
        if (_cursor.isNull(_cursorIndexOfSummaryId)) {
          _tmpSummaryId = null;
        } else {
          _tmpSummaryId = _cursor.getString(_cursorIndexOfSummaryId);
        }
        _item.setSummaryId(_tmpSummaryId);
        final String _tmpLocalSummaryId;
        if (_cursor.isNull(_cursorIndexOfLocalSummaryId)) {
          _tmpLocalSummaryId = null;
        } else {
          _tmpLocalSummaryId = _cursor.getString(_cursorIndexOfLocalSummaryId);
        }
        _item.setLocalSummaryId(_tmpLocalSummaryId);
        final String _tmpHint;
        if (_cursor.isNull(_cursorIndexOfHint)) {
          _tmpHint = null;
        } else {
          _tmpHint = _cursor.getString(_cursorIndexOfHint);
        }
        _item.setHint(_tmpHint);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = DateTypeConverter.toDate(_tmp);
        _item.setTimestamp(_tmpTimestamp);
        final Date _tmpSummaryTimestamp;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSummaryTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSummaryTimestamp);
        }
        _tmpSummaryTimestamp = DateTypeConverter.toDate(_tmp_1);
        _item.setSummaryTimestamp(_tmpSummaryTimestamp);
        final int _tmpSummaryIndex;
        _tmpSummaryIndex = _cursor.getInt(_cursorIndexOfSummaryIndex);
        _item.setSummaryIndex(_tmpSummaryIndex);
        final int _tmpSummaryCount;
        _tmpSummaryCount = _cursor.getInt(_cursorIndexOfSummaryCount);
        _item.setSummaryCount(_tmpSummaryCount);
        // Each record is added only after all seventeen setters have run on it.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the records of one user, newest timestamp first.
  @Override
  public List<AlertRecord> findByUserId(final String userId) {
    // Timestamps are stored as integers, so DESC sorts them numerically. SQLite ranks NULL below
    // every number, so stored values 300, NULL and 200 come back as 300, 200, NULL.
    final String _sql = "SELECT * FROM tableAlertRecord WHERE userId = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId matches no row and gives an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfUserChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "userChannelType");
      final int _cursorIndexOfSummaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryId");
      final int _cursorIndexOfLocalSummaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "localSummaryId");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSummaryTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryTimestamp");
      final int _cursorIndexOfSummaryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryIndex");
      final int _cursorIndexOfSummaryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryCount");
      // The list is filled in cursor order, which keeps the ORDER BY of the query.
      final List<AlertRecord> _result = new ArrayList<AlertRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlertRecord _item;
        _item = new AlertRecord();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpActorId;
        if (_cursor.isNull(_cursorIndexOfActorId)) {
          _tmpActorId = null;
        } else {
          _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
        }
        _item.setActorId(_tmpActorId);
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
        final String _tmpCommentId;
        if (_cursor.isNull(_cursorIndexOfCommentId)) {
          _tmpCommentId = null;
        } else {
          _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
        }
        _item.setCommentId(_tmpCommentId);
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannelType(_tmpChannelType);
        final String _tmpUserChannelType;
        if (_cursor.isNull(_cursorIndexOfUserChannelType)) {
          _tmpUserChannelType = null;
        } else {
          _tmpUserChannelType = _cursor.getString(_cursorIndexOfUserChannelType);
        }
        _item.setUserChannelType(_tmpUserChannelType);
        final String _tmpSummaryId;
        if (_cursor.isNull(_cursorIndexOfSummaryId)) {
          _tmpSummaryId = null;
        } else {
          _tmpSummaryId = _cursor.getString(_cursorIndexOfSummaryId);
        }
        _item.setSummaryId(_tmpSummaryId);
        final String _tmpLocalSummaryId;
        if (_cursor.isNull(_cursorIndexOfLocalSummaryId)) {
          _tmpLocalSummaryId = null;
        } else {
          _tmpLocalSummaryId = _cursor.getString(_cursorIndexOfLocalSummaryId);
        }
        _item.setLocalSummaryId(_tmpLocalSummaryId);
        final String _tmpHint;
        if (_cursor.isNull(_cursorIndexOfHint)) {
          _tmpHint = null;
        } else {
          _tmpHint = _cursor.getString(_cursorIndexOfHint);
        }
        _item.setHint(_tmpHint);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = DateTypeConverter.toDate(_tmp);
        _item.setTimestamp(_tmpTimestamp);
        final Date _tmpSummaryTimestamp;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSummaryTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSummaryTimestamp);
        }
        _tmpSummaryTimestamp = DateTypeConverter.toDate(_tmp_1);
        _item.setSummaryTimestamp(_tmpSummaryTimestamp);
        final int _tmpSummaryIndex;
        _tmpSummaryIndex = _cursor.getInt(_cursorIndexOfSummaryIndex);
        _item.setSummaryIndex(_tmpSummaryIndex);
        final int _tmpSummaryCount;
        _tmpSummaryCount = _cursor.getInt(_cursorIndexOfSummaryCount);
        _item.setSummaryCount(_tmpSummaryCount);
        _result.add(_item);
      }
      // Returned even when empty. The caller gets a fresh list on each call.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the new row id from insertAndReturnId. When OR IGNORE skips the row, Android reports
  // -1.
  @Override
  public long insert(final AlertRecord item) {
    __db.assertNotSuspendingTransaction();
    // Transactions follow begin, mark success, end. If anything throws before
    // setTransactionSuccessful, endTransaction rolls the work back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAlertRecord.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always runs. It commits if success was marked and rolls back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AlertRecord item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this one record. A record whose id matches no row changes nothing and
      // raises no error.
      __updateAdapterOfAlertRecord.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<AlertRecord> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items share one transaction. The ids come back in the same order as the items, and an
      // exception on any item undoes every insert of this call.
      List<Long> _result = __insertionAdapterOfAlertRecord.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<AlertRecord> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the UPDATE for each item in turn, all inside this single transaction.
      __updateAdapterOfAlertRecord.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<AlertRecord> t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per item, matching on id only. Items with a null id remove nothing.
      __deletionAdapterOfAlertRecord.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts. It is released
    // only after endTransaction, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The count of removed rows that executeUpdateDelete returns is dropped, so an id with no
      // row passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteActivityRecords() {
    __db.assertNotSuspendingTransaction();
    // Needs no binding because the statement has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivityRecords.acquire();
    __db.beginTransaction();
    try {
      // All rows go in one statement, and the transaction commits them together.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so a later call can acquire the same compiled
      // statement.
      __preparedStmtOfDeleteActivityRecords.release(_stmt);
    }
  }

  // Returns an empty list: this DAO needs no converter instance from the database, because
  // DateTypeConverter is only called through static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
