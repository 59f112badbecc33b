/*
 * Carries out PlayDao over SQLite through Room. The constructor builds three statement adapters,
 * each binding a Play's columns by position. The write methods run these adapters inside
 * transactions on the shared RoomDatabase, so each batch commits or rolls back as a whole.
 * upsertAll opens an outer transaction around the PlayDao logic, and the insertAll and updateAll
 * it calls nest inside it. The three finders share one shape: bind one string, query, map each
 * cursor row into a new Play, then close the cursor and release the pooled statement.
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

import com.aldenix.core.model.Play;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of PlayDao over tablePlays, keyed by id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayDao_Impl extends PlayDao {
  // Shared handle for every transaction, adapter and query in this class.
  private final RoomDatabase __db;

  // Holds the INSERT OR IGNORE statement, reused across calls.
  private final EntityInsertionAdapter<Play> __insertionAdapterOfPlay;

  // Deletes by id only.
  private final EntityDeletionOrUpdateAdapter<Play> __deletionAdapterOfPlay;

  // Rewrites all seven columns of a row matched by id.
  private final EntityDeletionOrUpdateAdapter<Play> __updateAdapterOfPlay;

  public PlayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlay = new EntityInsertionAdapter<Play>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind positions: id 1, channelId 2, channelType 3, messageId
        // 4, userId 5, hash0 6, serverTs 7.
        return "INSERT OR IGNORE INTO `tablePlays` (`id`,`channelId`,`channelType`,`messageId`,`userId`,`hash0`,`serverTs`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Play value) {
        // String columns bind SQL NULL when the getter returns null, since bindString needs a
        // value.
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
        if (value.getChannelType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannelType());
        }
        if (value.getMessageId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessageId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserId());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash0());
        }
        // serverTs is a boxed Long that may be null; this check keeps a null from being unboxed
        // into bindLong.
        if (value.getServerTs() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getServerTs());
        }
      }
    };
    this.__deletionAdapterOfPlay = new EntityDeletionOrUpdateAdapter<Play>(__db) {
      @Override
      public String createQuery() {
        // Only the id of the passed Play matters. A Play with a null id binds NULL and deletes
        // nothing, since id = NULL is never true.
        return "DELETE FROM `tablePlays` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Play value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfPlay = new EntityDeletionOrUpdateAdapter<Play>(__db) {
      @Override
      public String createQuery() {
        // The eighth placeholder is the WHERE id. OR IGNORE skips a row whose new values would
        // break a constraint instead of failing the batch.
        return "UPDATE OR IGNORE `tablePlays` SET `id` = ?,`channelId` = ?,`channelType` = ?,`messageId` = ?,`userId` = ?,`hash0` = ?,`serverTs` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Play value) {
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
        if (value.getChannelType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannelType());
        }
        if (value.getMessageId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessageId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserId());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash0());
        }
        // Same null handling as in the insert adapter, so a null serverTs is written back as NULL.
        if (value.getServerTs() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getServerTs());
        }
        // Binds the same id a second time for the WHERE placeholder, so the update finds the row
        // by the id it already has.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<Play> playList) {
    // Room check that rejects this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per input Play, in order, with -1 for each row the IGNORE rule skipped.
      // PlayDao.upsertAll depends on that alignment.
      List<Long> _result = __insertionAdapterOfPlay.insertAndReturnIdsList(playList);
      // Skipped when the insert throws, so endTransaction then rolls the whole batch back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction on both paths. When nested inside upsertAll, the commit waits for the
      // outer transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Play> playList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Executes the update once per Play, in list order.
      __updateAdapterOfPlay.handleMultiple(playList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<Play> playList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Executes the delete once per Play. Ids with no row are passed over without error.
      __deletionAdapterOfPlay.handleMultiple(playList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> upsertAll(final List<Play> playList) {
    // Opens the outer transaction that the nested insertAll and updateAll join, so a failure in
    // the update batch also undoes the inserts.
    __db.beginTransaction();
    try {
      // super runs the PlayDao logic, whose insertAll and updateAll calls dispatch to the
      // overrides above.
      List<Long> _result = super.upsertAll(playList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Play> findByUserId(final String userId) {
    // Fixed SQL with one placeholder. The pooled statement is acquired by argument count.
    final String _sql = "SELECT * FROM tablePlays WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and userId = NULL is never true, so the result is then empty.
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
      // Resolves column positions by name once. A missing column throws instead of mapping the
      // wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      // Sized from the cursor's row count. With no matches the empty list is returned, never null.
      final List<Play> _result = new ArrayList<Play>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Play _item;
        _item = new Play();
        final String _tmpId;
        // Each string field keeps SQL NULL as null rather than reading it with getString.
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
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannelType(_tmpChannelType);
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
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final Long _tmpServerTs;
        // serverTs maps SQL NULL to a null Long rather than reading the column with getLong.
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _item.setServerTs(_tmpServerTs);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Play> findByMessageId(final String messageId) {
    // Same flow as findByUserId; only the WHERE column differs, here messageId.
    final String _sql = "SELECT * FROM tablePlays WHERE messageId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null messageId matches no rows, because NULL never compares equal.
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      // Empty when no play refers to that message.
      final List<Play> _result = new ArrayList<Play>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Play _item;
        _item = new Play();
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
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannelType(_tmpChannelType);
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
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final Long _tmpServerTs;
        // A NULL serverTs stays null on the Play.
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _item.setServerTs(_tmpServerTs);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs whether mapping finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Play> findByChannelId(final String channelId) {
    // Same flow again, filtering on channelId.
    final String _sql = "SELECT * FROM tablePlays WHERE channelId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null channelId yields an empty list.
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      // Pre-sized from the row count; an empty list when the channel has no plays.
      final List<Play> _result = new ArrayList<Play>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Play _item;
        _item = new Play();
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
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannelType(_tmpChannelType);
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
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        // Nullable serverTs is carried over as is, null included.
        _item.setServerTs(_tmpServerTs);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing frees the cursor, and release hands the query object back for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty: every column is a string or a Long, which Room binds without type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
