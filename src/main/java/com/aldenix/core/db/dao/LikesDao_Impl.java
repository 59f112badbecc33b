/*
 * Maps `Likes` objects to and from rows of the `tableLikes` SQLite table through Room on Android.
 * The constructor builds the statement holders once: an insert adapter, a delete-by-id adapter, a
 * full-row update adapter, and two shared delete statements. Each write method uses one of them
 * inside a begin / mark-successful / end transaction on the shared `RoomDatabase`, so a batch
 * commits or rolls back as a whole. Read methods bind arguments into a pooled `RoomSQLiteQuery`,
 * walk the cursor, and copy each row's eleven columns into a new `Likes`, turning SQL NULL into
 * Java null and the integer `newMode` into a boolean. `deleteAll` and `findByUserAndTweetId`
 * return RxJava types whose database work runs only when subscribed.
 */
package com.aldenix.core.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.model.Likes;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete DAO for `LikesDao`. Each abstract query or write method of the base class is
 * implemented here against the `RoomDatabase` passed to the constructor.
 */
@SuppressWarnings("unchecked")
public final class LikesDao_Impl extends LikesDao {
  /**
   * Database handle shared by every method and adapter. All transactions, statement compilation
   * and queries go through it, so they share its connection and transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT OR IGNORE statement and binds one `Likes` per row. It is reused for single
   * and batch inserts.
   */
  private final EntityInsertionAdapter<Likes> __insertionAdapterOfLikes;

  /**
   * Compiles a DELETE keyed on `id` only. The other fields of the passed `Likes` play no part in
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<Likes> __deletionAdapterOfLikes;

  /**
   * Compiles an UPDATE that rewrites all eleven columns of the row whose `id` matches the passed
   * object's `id`.
   */
  private final EntityDeletionOrUpdateAdapter<Likes> __updateAdapterOfLikes;

  /**
   * Shared statement that empties the whole table. Both `deleteAll()` and `deleteLikes()` acquire
   * and release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Shared statement that deletes a single row by `id`. Its parameter is rebound on each call to
   * `deleteLikeById`.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteLikeById;

  /**
   * Builds every adapter and shared statement up front. Their SQL text is fixed here, and only the
   * bound values change between calls.
   */
  public LikesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLikes = new EntityInsertionAdapter<Likes>(__db) {
      @NonNull
      @Override
      protected String createQuery() {
        // The eleven placeholders are filled in column order by `bind` below. Because of OR
        // IGNORE, a row that breaks a table constraint such as a duplicate key is skipped without
        // an exception, and Room then reports -1 as its row id.
        return "INSERT OR IGNORE INTO `tableLikes` (`id`,`channel_id`,`channel_type`,`feed_id`,`tweet_id`,`user_id`,`user_name`,`user_thumb`,`hash0`,`newMode`,`serverTs`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Likes value) {
        // Each nullable String field is bound as SQL NULL when null. This avoids passing null to
        // `bindString`, and the column reads back as null in the query methods.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getChannel_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getChannel_id());
        }
        if (value.getChannel_type() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getChannel_type());
        }
        if (value.getFeed_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getFeed_id());
        }
        if (value.getTweet_id() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getTweet_id());
        }
        if (value.getUser_id() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getUser_id());
        }
        if (value.getUser_name() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getUser_name());
        }
        if (value.getUser_thumb() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getUser_thumb());
        }
        if (value.getHash0() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getHash0());
        }
        // SQLite has no boolean type, so `newMode` is stored as 1 for true and 0 for false. The
        // same encoding is used by `findByUserId` and `findByTweetId` when filtering.
        final int _tmp = value.getNewMode() ? 1 : 0;
        statement.bindLong(10, _tmp);
        // `serverTs` is a boxed Long: null becomes SQL NULL, otherwise the value is unboxed into
        // `bindLong`.
        if (value.getServerTs() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, value.getServerTs());
        }
      }
    };
    this.__deletionAdapterOfLikes = new EntityDeletionOrUpdateAdapter<Likes>(__db) {
      @NonNull
      @Override
      protected String createQuery() {
        // Only `id` is bound, so a `Likes` whose `id` is null matches nothing, because `id = NULL`
        // is never true in SQL.
        return "DELETE FROM `tableLikes` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Likes value) {
        // Parameter 1 is the sole placeholder of the delete query.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfLikes = new EntityDeletionOrUpdateAdapter<Likes>(__db) {
      @NonNull
      @Override
      protected String createQuery() {
        // OR IGNORE makes a row whose new values would break a constraint be left unchanged
        // instead of throwing. The WHERE parameter is the twelfth placeholder, after the eleven
        // SET values.
        return "UPDATE OR IGNORE `tableLikes` SET `id` = ?,`channel_id` = ?,`channel_type` = ?,`feed_id` = ?,`tweet_id` = ?,`user_id` = ?,`user_name` = ?,`user_thumb` = ?,`hash0` = ?,`newMode` = ?,`serverTs` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Likes value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getChannel_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getChannel_id());
        }
        if (value.getChannel_type() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getChannel_type());
        }
        if (value.getFeed_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getFeed_id());
        }
        if (value.getTweet_id() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getTweet_id());
        }
        if (value.getUser_id() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getUser_id());
        }
        if (value.getUser_name() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getUser_name());
        }
        if (value.getUser_thumb() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getUser_thumb());
        }
        if (value.getHash0() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getHash0());
        }
        final int _tmp = value.getNewMode() ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (value.getServerTs() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, value.getServerTs());
        }
        // The same `id` fills both the SET and WHERE positions, so a row is matched by the
        // object's current id and this update can never change a row's id. For example, an object
        // with id "a" updates only the row "a", rewriting its other ten columns.
        if (value.getId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getId());
        }
      }
    };
    // A single compiled DELETE without parameters. `SharedSQLiteStatement` lets repeated calls
    // reuse it rather than recompiling.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableLikes";
        return _query;
      }
    };
    // One-parameter DELETE. Callers must bind argument 1 after `acquire()` and before executing.
    this.__preparedStmtOfDeleteLikeById = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableLikes WHERE id = ? ";
        return _query;
      }
    };
  }

  /**
   * Inserts one row in its own transaction and returns the new row id, or -1 when the row is
   * ignored. `assertNotSuspendingTransaction` is Room's guard against this blocking call running
   * inside a suspending transaction.
   */
  @Override
  public long insert(final Likes like) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `setTransactionSuccessful` runs only after this returns. If the insert throws,
      // `endTransaction` in the finally block rolls the work back.
      final long _result = __insertionAdapterOfLikes.insertAndReturnId(like);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all rows in one transaction and returns their ids in input order, with -1 for each
   * ignored row. An empty list yields an empty result.
   */
  @Override
  public List<Long> insert(final List<Likes> likes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfLikes.insertAndReturnIdsList(likes);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Behaves the same as `insert(List)`, using the same adapter and transaction pattern.
   */
  @Override
  public List<Long> insertAll(final List<Likes> likes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfLikes.insertAndReturnIdsList(likes);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose `id` equals the object's `id`. The affected-row count from `handle` is
   * discarded, so deleting an absent row is silent.
   */
  @Override
  public void delete(final Likes like) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLikes.handle(like);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed object by `id` within one transaction, so either all the deletes commit or
   * none do.
   */
  @Override
  public void deleteAll(final List<Likes> likes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLikes.handleMultiple(likes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the matching row in its own transaction. If no row has that `id`, nothing changes and
   * no error is raised.
   */
  @Override
  public void update(final Likes like) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLikes.handle(like);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the update to each element inside one transaction. Elements without a matching row are
   * passed over.
   */
  @Override
  public void update(final List<Likes> likes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLikes.handleMultiple(likes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same work as `update(List)`, under a different name.
   */
  @Override
  public void updateAll(final List<Likes> likes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLikes.handleMultiple(likes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the base class's `upsert` inside a transaction, so whatever reads and writes it makes
   * through this DAO commit or roll back together. Unlike the other write methods, this one does
   * not call `assertNotSuspendingTransaction`.
   */
  @Override
  public long upsert(final Likes l) {
    __db.beginTransaction();
    try {
      long _result = super.upsert(l);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the base class's `upsertAll` in one transaction, so the whole list is applied
   * atomically. The returned ids come straight from the base method.
   */
  @Override
  public List<Long> upsertAll(final List<Likes> np) {
    __db.beginTransaction();
    try {
      List<Long> _result = super.upsertAll(np);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the base class's two-argument lookup inside a transaction, so any several steps it takes
   * see one consistent state. Its nullable result is passed through unchanged.
   */
  @Override
  @Nullable
  public Likes getLikeById(@NonNull final String id, final boolean mode) {
    __db.beginTransaction();
    try {
      Likes _result = super.getLikeById(id, mode);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Nothing happens until the returned `Completable` is subscribed. Each subscription then empties
   * the table again on the subscriber's thread.
   */
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The shared statement is acquired before the transaction begins and released in the
        // finally block. This keeps it available to later calls even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  /**
   * Synchronous counterpart of `deleteAll()` that uses the same shared statement. It blocks the
   * calling thread until the table is empty.
   */
  @Override
  public void deleteLikes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns the number of rows removed: 0 when no row has that id, and also 0 for a null id, since
   * `id = NULL` matches nothing.
   */
  @Override
  public int deleteLikeById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLikeById.acquire();
    // Argument positions are 1-based in SQLite binding, so the first `?` is index 1.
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
      __preparedStmtOfDeleteLikeById.release(_stmt);
    }
  }

  /**
   * Reads every row with no ordering clause, so list order is whatever SQLite returns.
   */
  @Override
  public List<Likes> getAll() {
    final String _sql = "SELECT * FROM tableLikes";
    // The second argument is the placeholder count, 0 here. The pooled query is returned to the
    // pool by `release()` in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The `false` argument asks `DBUtil` not to copy the cursor, and `null` means no cancellation
    // signal, so rows are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once before the loop. A missing column makes
      // `getColumnIndexOrThrow` throw instead of returning -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_type");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      final int _cursorIndexOfTweetId = CursorUtil.getColumnIndexOrThrow(_cursor, "tweet_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfUserThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "user_thumb");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfNewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "newMode");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      // `getCount()` sizes the list to the row count. An empty table gives an empty list, never
      // null.
      final List<Likes> _result = new ArrayList<Likes>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Likes _item;
        _item = new Likes();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChannel_id;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannel_id = null;
        } else {
          _tmpChannel_id = _cursor.getString(_cursorIndexOfChannelId);
        }
        _item.setChannel_id(_tmpChannel_id);
        final String _tmpChannel_type;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannel_type = null;
        } else {
          _tmpChannel_type = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannel_type(_tmpChannel_type);
        final String _tmpFeed_id;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeed_id = null;
        } else {
          _tmpFeed_id = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeed_id(_tmpFeed_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUser_id(_tmpUser_id);
        final String _tmpUser_name;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUser_name = null;
        } else {
          _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUser_name(_tmpUser_name);
        final String _tmpUser_thumb;
        if (_cursor.isNull(_cursorIndexOfUserThumb)) {
          _tmpUser_thumb = null;
        } else {
          _tmpUser_thumb = _cursor.getString(_cursorIndexOfUserThumb);
        }
        _item.setUser_thumb(_tmpUser_thumb);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final boolean _tmpNewMode;
        final int _tmp;
        // Any nonzero stored value reads as true. For example, a stored 2 gives `newMode == true`,
        // while 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfNewMode);
        _tmpNewMode = _tmp != 0;
        _item.setNewMode(_tmpNewMode);
        final Long _tmpServerTs;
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
      // The cursor is closed and the query released even if mapping a row throws, so neither is
      // left open after an exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Single-argument lookup by `id`. Only the first matching row is mapped, and the method returns
   * null when there is none or when `id` is null.
   */
  @Override
  public Likes getLikeById(final String id) {
    final String _sql = "SELECT * FROM tableLikes WHERE id = ? ";
    // One placeholder, which is bound to `id` just below.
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
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_type");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      final int _cursorIndexOfTweetId = CursorUtil.getColumnIndexOrThrow(_cursor, "tweet_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfUserThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "user_thumb");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfNewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "newMode");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      final Likes _result;
      // `moveToFirst` is false on an empty result, which leads to the null return in the else
      // branch.
      if(_cursor.moveToFirst()) {
        _result = new Likes();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpChannel_id;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannel_id = null;
        } else {
          _tmpChannel_id = _cursor.getString(_cursorIndexOfChannelId);
        }
        _result.setChannel_id(_tmpChannel_id);
        final String _tmpChannel_type;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannel_type = null;
        } else {
          _tmpChannel_type = _cursor.getString(_cursorIndexOfChannelType);
        }
        _result.setChannel_type(_tmpChannel_type);
        final String _tmpFeed_id;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeed_id = null;
        } else {
          _tmpFeed_id = _cursor.getString(_cursorIndexOfFeedId);
        }
        _result.setFeed_id(_tmpFeed_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _result.setTweet_id(_tmpTweet_id);
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUser_id(_tmpUser_id);
        final String _tmpUser_name;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUser_name = null;
        } else {
          _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
        }
        _result.setUser_name(_tmpUser_name);
        final String _tmpUser_thumb;
        if (_cursor.isNull(_cursorIndexOfUserThumb)) {
          _tmpUser_thumb = null;
        } else {
          _tmpUser_thumb = _cursor.getString(_cursorIndexOfUserThumb);
        }
        _result.setUser_thumb(_tmpUser_thumb);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _result.setHash0(_tmpHash0);
        final boolean _tmpNewMode;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNewMode);
        _tmpNewMode = _tmp != 0;
        _result.setNewMode(_tmpNewMode);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _result.setServerTs(_tmpServerTs);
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
   * Returns rows whose `user_id` equals `id` and whose `newMode` matches `mode`. A null `id` gives
   * an empty list, because equality with NULL is never true.
   */
  @Override
  public List<Likes> findByUserId(final String id, final boolean mode) {
    final String _sql = "SELECT * FROM tableLikes WHERE user_id = ? AND newMode = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    // Converts `mode` to the same 1/0 form used when writing. For example, `mode == false` matches
    // only rows stored with 0.
    final int _tmp = mode ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_type");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      final int _cursorIndexOfTweetId = CursorUtil.getColumnIndexOrThrow(_cursor, "tweet_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfUserThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "user_thumb");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfNewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "newMode");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      final List<Likes> _result = new ArrayList<Likes>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Likes _item;
        _item = new Likes();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChannel_id;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannel_id = null;
        } else {
          _tmpChannel_id = _cursor.getString(_cursorIndexOfChannelId);
        }
        _item.setChannel_id(_tmpChannel_id);
        final String _tmpChannel_type;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannel_type = null;
        } else {
          _tmpChannel_type = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannel_type(_tmpChannel_type);
        final String _tmpFeed_id;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeed_id = null;
        } else {
          _tmpFeed_id = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeed_id(_tmpFeed_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUser_id(_tmpUser_id);
        final String _tmpUser_name;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUser_name = null;
        } else {
          _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUser_name(_tmpUser_name);
        final String _tmpUser_thumb;
        if (_cursor.isNull(_cursorIndexOfUserThumb)) {
          _tmpUser_thumb = null;
        } else {
          _tmpUser_thumb = _cursor.getString(_cursorIndexOfUserThumb);
        }
        _item.setUser_thumb(_tmpUser_thumb);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final boolean _tmpNewMode;
        final int _tmp_1;
        // Named `_tmp_1` because `_tmp` already holds the bound mode value in this method.
        _tmp_1 = _cursor.getInt(_cursorIndexOfNewMode);
        _tmpNewMode = _tmp_1 != 0;
        _item.setNewMode(_tmpNewMode);
        final Long _tmpServerTs;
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
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters on `tweet_id` and `newMode` in the same way `findByUserId` filters on `user_id`. The
   * 1/0 encoding and null handling are the same.
   */
  @Override
  public List<Likes> findByTweetId(final String id, final boolean mode) {
    final String _sql = "SELECT * FROM tableLikes WHERE tweet_id = ? AND newMode = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    // Boolean argument mapped to 1 or 0 to match the stored encoding of `newMode`.
    final int _tmp = mode ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_type");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      final int _cursorIndexOfTweetId = CursorUtil.getColumnIndexOrThrow(_cursor, "tweet_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfUserThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "user_thumb");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfNewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "newMode");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      final List<Likes> _result = new ArrayList<Likes>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Likes _item;
        _item = new Likes();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChannel_id;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannel_id = null;
        } else {
          _tmpChannel_id = _cursor.getString(_cursorIndexOfChannelId);
        }
        _item.setChannel_id(_tmpChannel_id);
        final String _tmpChannel_type;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannel_type = null;
        } else {
          _tmpChannel_type = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item.setChannel_type(_tmpChannel_type);
        final String _tmpFeed_id;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeed_id = null;
        } else {
          _tmpFeed_id = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeed_id(_tmpFeed_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUser_id(_tmpUser_id);
        final String _tmpUser_name;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUser_name = null;
        } else {
          _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUser_name(_tmpUser_name);
        final String _tmpUser_thumb;
        if (_cursor.isNull(_cursorIndexOfUserThumb)) {
          _tmpUser_thumb = null;
        } else {
          _tmpUser_thumb = _cursor.getString(_cursorIndexOfUserThumb);
        }
        _item.setUser_thumb(_tmpUser_thumb);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final boolean _tmpNewMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNewMode);
        _tmpNewMode = _tmp_1 != 0;
        _item.setNewMode(_tmpNewMode);
        final Long _tmpServerTs;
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
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Arguments are bound right away, when this method is called, but the query runs only when the
   * returned `Single` is subscribed. Each subscription re-runs the query with the same bound
   * values.
   */
  @Override
  public Single<List<Likes>> findByUserAndTweetId(final String userId, final String tweetId) {
    final String _sql = "SELECT * FROM tableLikes WHERE user_id = ? AND tweet_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (tweetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tweetId);
    }
    // `RxRoom.createSingle` emits the callable's result. Since the callable always returns a list,
    // an empty match emits an empty list rather than an error.
    return RxRoom.createSingle(new Callable<List<Likes>>() {
      @Override
      public List<Likes> call() throws Exception {
        // This runs on the subscriber's thread and does not call `assertNotSuspendingTransaction`,
        // unlike the blocking queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_type");
          final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
          final int _cursorIndexOfTweetId = CursorUtil.getColumnIndexOrThrow(_cursor, "tweet_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
          final int _cursorIndexOfUserThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "user_thumb");
          final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
          final int _cursorIndexOfNewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "newMode");
          final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
          final List<Likes> _result = new ArrayList<Likes>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Likes _item;
            _item = new Likes();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpChannel_id;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannel_id = null;
            } else {
              _tmpChannel_id = _cursor.getString(_cursorIndexOfChannelId);
            }
            _item.setChannel_id(_tmpChannel_id);
            final String _tmpChannel_type;
            if (_cursor.isNull(_cursorIndexOfChannelType)) {
              _tmpChannel_type = null;
            } else {
              _tmpChannel_type = _cursor.getString(_cursorIndexOfChannelType);
            }
            _item.setChannel_type(_tmpChannel_type);
            final String _tmpFeed_id;
            if (_cursor.isNull(_cursorIndexOfFeedId)) {
              _tmpFeed_id = null;
            } else {
              _tmpFeed_id = _cursor.getString(_cursorIndexOfFeedId);
            }
            _item.setFeed_id(_tmpFeed_id);
            final String _tmpTweet_id;
            if (_cursor.isNull(_cursorIndexOfTweetId)) {
              _tmpTweet_id = null;
            } else {
              _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
            }
            _item.setTweet_id(_tmpTweet_id);
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUser_id(_tmpUser_id);
            final String _tmpUser_name;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUser_name = null;
            } else {
              _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
            }
            _item.setUser_name(_tmpUser_name);
            final String _tmpUser_thumb;
            if (_cursor.isNull(_cursorIndexOfUserThumb)) {
              _tmpUser_thumb = null;
            } else {
              _tmpUser_thumb = _cursor.getString(_cursorIndexOfUserThumb);
            }
            _item.setUser_thumb(_tmpUser_thumb);
            final String _tmpHash0;
            if (_cursor.isNull(_cursorIndexOfHash0)) {
              _tmpHash0 = null;
            } else {
              _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
            }
            _item.setHash0(_tmpHash0);
            final boolean _tmpNewMode;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNewMode);
            _tmpNewMode = _tmp != 0;
            _item.setNewMode(_tmpNewMode);
            final Long _tmpServerTs;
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
          // Only the cursor is closed here, because the bound query must stay usable for later
          // subscriptions.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable object is finalized, so it stays
      // bound for as long as the `Single` can still be subscribed.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Tells Room that this DAO needs no type converters, since every column maps to a String, a
   * boolean stored as an integer, or a Long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
