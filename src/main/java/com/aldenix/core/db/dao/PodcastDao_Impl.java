/*
 * Stores Podcast rows in tablePodcasts and reads them back, both as plain Podcast objects and as
 * tuples that also carry a related Message and PodcastCategory. Writes go through Room's
 * insertion, deletion and update adapters built once in the constructor, each run inside a
 * transaction on the shared database handle. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, look up column positions by name and copy each column into a fresh object. The
 * two tuple reads make two passes over one cursor: first collecting keys, then, after the related
 * rows have been fetched into maps, building the tuples. upsert, upsertAll and the two-argument
 * getById run superclass logic inside a transaction, and the no-argument deleteAll hands back a
 * Completable that does its work only when subscribed.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.db.typeConverter.BooleanMapTypeConverter;
import com.aldenix.core.db.typeConverter.MediaDataConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Podcast;
import com.aldenix.core.model.PodcastCategory;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Room implementation of PodcastDao over tablePodcasts, keyed by id; the tuple queries fill their relations
 * with one IN query per related table; the message lookup is split into batches within the
 * bind-variable limit.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PodcastDao_Impl extends PodcastDao {
  // Database handle shared by every adapter, pooled statement and query in this class; every write
  // and both tuple reads open their transactions on it.
  private final RoomDatabase __db;

  // Turns the stored localMediaData string into the object that Message.setLocalMediaData takes;
  // it is used only while filling Message relations.
  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  // Parses the flags column of tableMessage into the value passed to Message.setFlags.
  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  // Parses both the hashTagsMap and userTags columns of tableMessage; one instance serves both
  // columns.
  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  // Inserts all six Podcast columns; because of OR IGNORE a row that hits a constraint conflict is
  // skipped rather than raising an error, and the returned row id is then -1.
  private final EntityInsertionAdapter<Podcast> __insertionAdapterOfPodcast;

  // Deletes by the entity's id alone; the other fields of the passed Podcast play no part in
  // matching.
  private final EntityDeletionOrUpdateAdapter<Podcast> __deletionAdapterOfPodcast;

  // Rewrites all six columns of the row whose id matches; OR IGNORE makes a constraint conflict
  // skip that row instead of failing the whole call.
  private final EntityDeletionOrUpdateAdapter<Podcast> __updateAdapterOfPodcast;

  // Pooled statement reused by deleteById; acquire and release must pair so the next caller can
  // bind again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Pooled statement reused by the Completable from deleteAll(); each subscription acquires and
  // releases it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds every adapter and pooled statement up front so later calls only bind values and
  // execute; the SQL strings are compiled when first acquired.
  public PodcastDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions follow the column list in createQuery, so any change to the column
    // order there must be mirrored in the bind positions below.
    this.__insertionAdapterOfPodcast = new EntityInsertionAdapter<Podcast>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `tablePodcasts` (`id`,`feedId`,`category`,`category2Feed`,`hash0`,`serverTs`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podcast value) {
        // Nulls go through bindNull because bindString and bindLong take only non-null values;
        // every nullable field gets the same two-way branch.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFeedId());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategory());
        }
        if (value.getCategory2Feed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategory2Feed());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHash0());
        }
        if (value.getServerTs() == null) {
          stmt.bindNull(6);
        } else {
          // serverTs is a boxed Long, so the null check must come before the unboxing that
          // bindLong needs.
          stmt.bindLong(6, value.getServerTs());
        }
      }
    };
    // A Podcast with a null id binds NULL, and since id = NULL is never true in SQL, that call
    // deletes nothing.
    this.__deletionAdapterOfPodcast = new EntityDeletionOrUpdateAdapter<Podcast>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tablePodcasts` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podcast value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // The id is bound twice: position 1 is the new value written to the column and position 7
    // selects the row in WHERE, so the row is matched by the id the object carries now.
    this.__updateAdapterOfPodcast = new EntityDeletionOrUpdateAdapter<Podcast>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `tablePodcasts` SET `id` = ?,`feedId` = ?,`category` = ?,`category2Feed` = ?,`hash0` = ?,`serverTs` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podcast value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFeedId());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategory());
        }
        if (value.getCategory2Feed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategory2Feed());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHash0());
        }
        if (value.getServerTs() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getServerTs());
        }
        // Position 7 feeds the WHERE clause; with a null id the comparison is never true, so no
        // row is updated.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
      }
    };
    // Trailing space in the SQL is harmless; the single placeholder receives the id in deleteById.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tablePodcasts WHERE id = ? ";
        return _query;
      }
    };
    // No WHERE clause, so executing it removes every row of tablePodcasts.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tablePodcasts";
        return _query;
      }
    };
  }

  // Returns one tuple per podcast row matching both arguments, each tuple holding the podcast, the
  // Message whose id equals the podcast id, and the PodcastCategory whose feedId equals the
  // podcast feedId.
  @Override
  public List<PodcastDao.PodcastTuple> findByFeedIdAndCategoryExt(final String feedId, final String category) {
    // Columns are located by name below, so the column order SELECT * produces does not matter.
    final String _sql = "SELECT * FROM tablePodcasts WHERE feedId = ? AND category = ?";
    // Acquired from Room's pool with two argument slots; released in the inner finally so the
    // pooled object can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null feedId binds NULL, and feedId = NULL never matches, so a null argument yields an
    // empty list rather than rows with no feed.
    if (feedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedId);
    }
    _argIndex = 2;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    // Room throws here if the call happens inside a suspending transaction, where this blocking
    // read would conflict with the coroutine's own transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction keeps the podcast query and both relation queries on one consistent view;
    // without it rows could change between the first pass and the relation fetches.
    __db.beginTransaction();
    try {
      // The copy flag is true in the two methods that walk the cursor twice and false in the
      // single-pass reads further down.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
        final int _cursorIndexOfCategory2Feed = CursorUtil.getColumnIndexOrThrow(_cursor, "category2Feed");
        final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
        final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
        // Keys are podcast ids with null placeholders; the fetch helper replaces each placeholder
        // with the Message whose id matches, and duplicate ids collapse into one key.
        final HashMap<String, Message> _collectionMessage = new HashMap<String, Message>();
        // Keyed by feedId, so podcasts sharing a feed need one lookup: three rows with feedId f1
        // give one key f1 and the same PodcastCategory object in all three tuples.
        final HashMap<String, PodcastCategory> _collectionCategory = new HashMap<String, PodcastCategory>();
        while (_cursor.moveToNext()) {
          // NULL keys are skipped, since they could never match in the IN query; such rows get a
          // null relation in the second pass.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _collectionMessage.put(_cursor.getString(_cursorIndexOfId), null);
          }
          if (!_cursor.isNull(_cursorIndexOfFeedId)) {
            _collectionCategory.put(_cursor.getString(_cursorIndexOfFeedId), null);
          }
        }
        // Rewinds to before the first row so the second loop's moveToNext starts again at row 0;
        // without it the second loop would see no rows.
        _cursor.moveToPosition(-1);
        // After this call each id maps to its Message, or still to null when tableMessage has no
        // row with that id.
        __fetchRelationshiptableMessageAscomAldenixCoreModelMessage(_collectionMessage);
        // Must run before the second pass, which reads the filled map; a feedId with no category
        // row keeps its null value.
        __fetchRelationshiptablePodcastCategoryAscomAldenixCoreModelPodcastCategory(_collectionCategory);
        // The row count is known from the first pass, so the list is sized exactly.
        final List<PodcastDao.PodcastTuple> _result = new ArrayList<PodcastDao.PodcastTuple>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final PodcastDao.PodcastTuple _item;
          final Podcast _tmpPodcast;
          // The Podcast is left null only when every one of the six columns is NULL; any single
          // non-null column is enough to build it.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfFeedId) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfCategory2Feed) && _cursor.isNull(_cursorIndexOfHash0) && _cursor.isNull(_cursorIndexOfServerTs))) {
            _tmpPodcast = new Podcast();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _tmpPodcast.setId(_tmpId);
            final String _tmpFeedId;
            if (_cursor.isNull(_cursorIndexOfFeedId)) {
              _tmpFeedId = null;
            } else {
              _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
            }
            _tmpPodcast.setFeedId(_tmpFeedId);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            _tmpPodcast.setCategory(_tmpCategory);
            final String _tmpCategory2Feed;
            if (_cursor.isNull(_cursorIndexOfCategory2Feed)) {
              _tmpCategory2Feed = null;
            } else {
              _tmpCategory2Feed = _cursor.getString(_cursorIndexOfCategory2Feed);
            }
            _tmpPodcast.setCategory2Feed(_tmpCategory2Feed);
            final String _tmpHash0;
            if (_cursor.isNull(_cursorIndexOfHash0)) {
              _tmpHash0 = null;
            } else {
              _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
            }
            _tmpPodcast.setHash0(_tmpHash0);
            final Long _tmpServerTs;
            if (_cursor.isNull(_cursorIndexOfServerTs)) {
              _tmpServerTs = null;
            } else {
              _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
            }
            _tmpPodcast.setServerTs(_tmpServerTs);
          } else {
            _tmpPodcast = null;
          }
          Message _tmpMessage = null;
          // The lookup key is the podcast id, matching how the map was filled in the first pass; a
          // NULL id gives a null message.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _tmpMessage = _collectionMessage.get(_cursor.getString(_cursorIndexOfId));
          }
          PodcastCategory _tmpCategory_1 = null;
          if (!_cursor.isNull(_cursorIndexOfFeedId)) {
            // get returns the shared object fetched for that feedId, or null when no category row
            // had it.
            _tmpCategory_1 = _collectionCategory.get(_cursor.getString(_cursorIndexOfFeedId));
          }
          _item = new PodcastDao.PodcastTuple();
          _item.podcast = _tmpPodcast;
          _item.message = _tmpMessage;
          _item.category = _tmpCategory_1;
          _result.add(_item);
        }
        // Marks the read successful before returning; endTransaction in the outer finally then
        // commits, and an exception thrown earlier skips this line so the transaction is rolled
        // back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Closing the cursor and releasing the statement happen before endTransaction runs in the
        // outer finally.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Same two-pass tuple build as findByFeedIdAndCategoryExt with one filter instead of two: keys
  // are gathered, relations fetched, the cursor rewound, then tuples assembled.
  @Override
  public List<PodcastDao.PodcastTuple> findByFeedIdExt(final String feedId) {
    // With a single bound argument, a null feedId matches no rows and the result is an empty list.
    final String _sql = "SELECT * FROM tablePodcasts WHERE feedId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (feedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedId);
    }
    __db.assertNotSuspendingTransaction();
    // Both relation queries run inside this transaction, so the podcasts and their relations come
    // from the same database state.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
        final int _cursorIndexOfCategory2Feed = CursorUtil.getColumnIndexOrThrow(_cursor, "category2Feed");
        final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
        final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
        final HashMap<String, Message> _collectionMessage = new HashMap<String, Message>();
        final HashMap<String, PodcastCategory> _collectionCategory = new HashMap<String, PodcastCategory>();
        // First pass only gathers keys; no objects are built until the relation maps are filled.
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _collectionMessage.put(_cursor.getString(_cursorIndexOfId), null);
          }
          if (!_cursor.isNull(_cursorIndexOfFeedId)) {
            _collectionCategory.put(_cursor.getString(_cursorIndexOfFeedId), null);
          }
        }
        // Without this rewind the building loop below would start past the last row and return an
        // empty list.
        _cursor.moveToPosition(-1);
        __fetchRelationshiptableMessageAscomAldenixCoreModelMessage(_collectionMessage);
        __fetchRelationshiptablePodcastCategoryAscomAldenixCoreModelPodcastCategory(_collectionCategory);
        final List<PodcastDao.PodcastTuple> _result = new ArrayList<PodcastDao.PodcastTuple>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final PodcastDao.PodcastTuple _item;
          final Podcast _tmpPodcast;
          // All six columns NULL leaves the tuple's podcast null while the tuple itself is still
          // added to the result.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfFeedId) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfCategory2Feed) && _cursor.isNull(_cursorIndexOfHash0) && _cursor.isNull(_cursorIndexOfServerTs))) {
            _tmpPodcast = new Podcast();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _tmpPodcast.setId(_tmpId);
            final String _tmpFeedId;
            if (_cursor.isNull(_cursorIndexOfFeedId)) {
              _tmpFeedId = null;
            } else {
              _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
            }
            _tmpPodcast.setFeedId(_tmpFeedId);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            _tmpPodcast.setCategory(_tmpCategory);
            final String _tmpCategory2Feed;
            if (_cursor.isNull(_cursorIndexOfCategory2Feed)) {
              _tmpCategory2Feed = null;
            } else {
              _tmpCategory2Feed = _cursor.getString(_cursorIndexOfCategory2Feed);
            }
            _tmpPodcast.setCategory2Feed(_tmpCategory2Feed);
            final String _tmpHash0;
            if (_cursor.isNull(_cursorIndexOfHash0)) {
              _tmpHash0 = null;
            } else {
              _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
            }
            _tmpPodcast.setHash0(_tmpHash0);
            final Long _tmpServerTs;
            if (_cursor.isNull(_cursorIndexOfServerTs)) {
              _tmpServerTs = null;
            } else {
              _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
            }
            _tmpPodcast.setServerTs(_tmpServerTs);
          } else {
            _tmpPodcast = null;
          }
          Message _tmpMessage = null;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _tmpMessage = _collectionMessage.get(_cursor.getString(_cursorIndexOfId));
          }
          PodcastCategory _tmpCategory_1 = null;
          if (!_cursor.isNull(_cursorIndexOfFeedId)) {
            _tmpCategory_1 = _collectionCategory.get(_cursor.getString(_cursorIndexOfFeedId));
          }
          _item = new PodcastDao.PodcastTuple();
          _item.podcast = _tmpPodcast;
          _item.message = _tmpMessage;
          _item.category = _tmpCategory_1;
          _result.add(_item);
        }
        // Commits through endTransaction in the outer finally; if mapping throws first, this line
        // is skipped and the transaction rolls back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the new row id, or -1 when OR IGNORE skipped the row because of a conflict, so callers
  // should test for -1 rather than expect an exception.
  @Override
  public long insert(final Podcast podcast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The transaction around a single insert means the insert is committed only after
      // setTransactionSuccessful; an exception leaves nothing written.
      long _result = __insertionAdapterOfPodcast.insertAndReturnId(podcast);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The returned ids follow the order of the input list, with -1 in each slot whose row was
  // skipped by OR IGNORE.
  @Override
  public List<Long> insertAll(final List<Podcast> podcastList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every insert shares one transaction, so a failure thrown part way rolls back the rows
      // already inserted by this call.
      List<Long> _result = __insertionAdapterOfPodcast.insertAndReturnIdsList(podcastList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The count of deleted rows that handle returns is discarded; a Podcast whose id matches no row
  // passes silently.
  @Override
  public void delete(final Podcast podcast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPodcast.handle(podcast);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<Podcast> podcastList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by its id with the same statement, all inside one transaction.
      __deletionAdapterOfPodcast.handleMultiple(podcastList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Podcast podcast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the row whose id equals the podcast's id; no row is created when none matches, and
      // the affected count is dropped.
      __updateAdapterOfPodcast.handle(podcast);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Podcast> podcastList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All updates share one transaction, so an exception part way leaves none of this call's
      // updates committed.
      __updateAdapterOfPodcast.handleMultiple(podcastList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the superclass upsert inside one transaction, so the steps it performs commit together or
  // not at all.
  @Override
  public long upsert(final Podcast podcast) {
    __db.beginTransaction();
    try {
      // The superclass logic may call this DAO's own methods; their transactions then nest inside
      // this one, and on Android a nested transaction ending without success makes the outer one
      // fail too.
      long _result = super.upsert(podcast);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> upsertAll(final List<Podcast> podcastList) {
    // Same wrapping as upsert, with the whole list handled inside one transaction.
    __db.beginTransaction();
    try {
      List<Long> _result = super.upsertAll(podcastList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the superclass two-argument lookup in a transaction so any read and delete it performs
  // happen as one unit.
  @Override
  public Podcast getById(final String uid, final boolean delete) {
    __db.beginTransaction();
    try {
      Podcast _result = super.getById(uid, delete);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows were deleted: 1 when the id exists, 0 when it does not or when id is
  // null, since id = NULL never matches.
  @Override
  public int deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    // The pooled statement is borrowed here and given back in finally after the transaction ends,
    // so concurrent callers never bind into the same statement at once.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction starts; only executeUpdateDelete needs to be inside
    // it.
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

  // Nothing runs when this method is called; the deletion happens each time the returned
  // Completable is subscribed, on whatever thread the subscriber uses.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Acquired inside call so each subscription borrows and returns the pooled statement
        // itself.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // The deleted-row count is ignored; the Completable only signals completion or the
          // thrown error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Callable needs a return value, and Completable.fromCallable discards it, so null is
          // returned.
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  // Single-query read with no transaction; returns null when no row has this id.
  @Override
  public Podcast getById(final String id) {
    final String _sql = "SELECT * FROM tablePodcasts WHERE id = ? ";
    // A null id binds NULL and matches nothing, so getById(null) returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // Copy flag false because the cursor is read at most once.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategory2Feed = CursorUtil.getColumnIndexOrThrow(_cursor, "category2Feed");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      final Podcast _result;
      // moveToFirst takes the first row; if several rows shared an id, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new Podcast();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _result.setFeedId(_tmpFeedId);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _result.setCategory(_tmpCategory);
        final String _tmpCategory2Feed;
        if (_cursor.isNull(_cursorIndexOfCategory2Feed)) {
          _tmpCategory2Feed = null;
        } else {
          _tmpCategory2Feed = _cursor.getString(_cursorIndexOfCategory2Feed);
        }
        _result.setCategory2Feed(_tmpCategory2Feed);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _result.setHash0(_tmpHash0);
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

  // Plain list of podcasts for one feed without their relations; no matching rows give an empty
  // list, never null.
  @Override
  public List<Podcast> findByFeedId(final String feedId) {
    final String _sql = "SELECT * FROM tablePodcasts WHERE feedId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (feedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedId);
    }
    __db.assertNotSuspendingTransaction();
    // No transaction is needed because only one query runs.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategory2Feed = CursorUtil.getColumnIndexOrThrow(_cursor, "category2Feed");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      // Sized to the row count up front, so adding items never grows the list.
      final List<Podcast> _result = new ArrayList<Podcast>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Podcast _item;
        // Unlike the tuple reads, every row produces a Podcast, even one whose columns are all
        // NULL.
        _item = new Podcast();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeedId(_tmpFeedId);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpCategory2Feed;
        if (_cursor.isNull(_cursorIndexOfCategory2Feed)) {
          _tmpCategory2Feed = null;
        } else {
          _tmpCategory2Feed = _cursor.getString(_cursorIndexOfCategory2Feed);
        }
        _item.setCategory2Feed(_tmpCategory2Feed);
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
        _item.setServerTs(_tmpServerTs);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fills the map in place: each key present in tableMessage gets its Message, and keys with no
  // row keep their null value.
  private void __fetchRelationshiptableMessageAscomAldenixCoreModelMessage(final HashMap<String, Message> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to look up, so the map is left untouched and no query runs.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys for one statement are split into batches of at most MAX_BIND_PARAMETER_CNT;
    // with a limit of 999, 2,100 keys run as 999, 999 and a final 102.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      HashMap<String, Message> _tmpInnerMap = new HashMap<String, Message>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      for (String _mapKey : __mapKeySet) {
        // The inner map starts with null placeholders just like the caller's, so the recursive
        // call fills it the same way.
        _tmpInnerMap.put(_mapKey, null);
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          // The batch is at most the limit, so this recursive call takes the single-query path
          // below and does not split again.
          __fetchRelationshiptableMessageAscomAldenixCoreModelMessage(_tmpInnerMap);
          // Copies the fetched values back; the keys already exist, so this only replaces values
          // and does not disturb the key-set iteration in progress.
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new HashMap<String, Message>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch, which the loop's size check never reached.
      if (_tmpIndex > 0) {
        __fetchRelationshiptableMessageAscomAldenixCoreModelMessage(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      // Returns so the full oversized key set is never bound into one query.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `tableMessage` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    // One placeholder per key: three keys produce IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      // bindString needs no null branch because callers add only non-null cursor values as keys.
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    // No transaction is opened here; the query runs inside the one the calling tuple read holds.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      // getColumnIndex gives -1 when the column is absent; returning then leaves every value null,
      // and the finally block still closes the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
      final int _cursorIndexOfReplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyId");
      final int _cursorIndexOfTweetId = CursorUtil.getColumnIndexOrThrow(_cursor, "tweetId");
      final int _cursorIndexOfMediaAttachmentHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaAttachmentHeight");
      final int _cursorIndexOfMediaAttachmentWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaAttachmentWidth");
      final int _cursorIndexOfForwardFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardFrom");
      final int _cursorIndexOfForwardFromName = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardFromName");
      final int _cursorIndexOfForwardFromThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardFromThumb");
      final int _cursorIndexOfForwardFromRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardFromRefId");
      final int _cursorIndexOfForwardFromRefSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardFromRefSubId");
      final int _cursorIndexOfForwardFromType = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardFromType");
      final int _cursorIndexOfForwardFromTweetId = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardFromTweetId");
      final int _cursorIndexOfLinkedForumId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedForumId");
      final int _cursorIndexOfUserGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "userGroupType");
      final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "edited");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTs");
      final int _cursorIndexOfCipher = CursorUtil.getColumnIndexOrThrow(_cursor, "cipher");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      // Resolves the same id column as the key index above, kept as a separate index used when
      // filling the Message's own id.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      // Several column names differ from the setters they feed: link_description goes to
      // setDescriptionUrl, link_image to setImageUrl, link_title to setTitleUrl, link_url to
      // setUrl.
      final int _cursorIndexOfDescriptionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_description");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_image");
      final int _cursorIndexOfIsUploading = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploading");
      final int _cursorIndexOfTitleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_title");
      final int _cursorIndexOfThumbNailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfFromID = CursorUtil.getColumnIndexOrThrow(_cursor, "fromID");
      final int _cursorIndexOfFeedID = CursorUtil.getColumnIndexOrThrow(_cursor, "feedID");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfDisplayThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "displayThumb");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfPodcastCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastCategory");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfHashTagsMap = CursorUtil.getColumnIndexOrThrow(_cursor, "hashTagsMap");
      final int _cursorIndexOfUserTags = CursorUtil.getColumnIndexOrThrow(_cursor, "userTags");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsCount");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
      final int _cursorIndexOfReadsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "readsCount");
      final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsCount");
      final int _cursorIndexOfMergeId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeId");
      final int _cursorIndexOfMergeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeCount");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          // Rows whose id was not requested are skipped, so the map never gains keys the caller
          // did not ask for.
          if (_map.containsKey(_tmpKey)) {
            final Message _item_1;
      _item_1 = new Message();
              final String _tmpCaption;
              if (_cursor.isNull(_cursorIndexOfCaption)) {
                _tmpCaption = null;
              } else {
                _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
              }
              _item_1.setCaption(_tmpCaption);
              final String _tmpReply_id;
              if (_cursor.isNull(_cursorIndexOfReplyId)) {
                _tmpReply_id = null;
              } else {
                _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
              }
              _item_1.setReply_id(_tmpReply_id);
              final String _tmpTweet_id;
              if (_cursor.isNull(_cursorIndexOfTweetId)) {
                _tmpTweet_id = null;
              } else {
                _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
              }
              _item_1.setTweet_id(_tmpTweet_id);
              final int _tmpMediaAttachmentHeight;
              // Primitive columns are read without a null check; with the SQLite-backed cursor a
              // NULL reads as 0.
              _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
              _item_1.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
              final int _tmpMediaAttachmentWidth;
              _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
              _item_1.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
              final String _tmpForwardFrom;
              if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
                _tmpForwardFrom = null;
              } else {
                _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
              }
              _item_1.setForwardFrom(_tmpForwardFrom);
              final String _tmpForwardFromName;
              if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
                _tmpForwardFromName = null;
              } else {
                _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
              }
              _item_1.setForwardFromName(_tmpForwardFromName);
              final String _tmpForwardFromThumb;
              if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
                _tmpForwardFromThumb = null;
              } else {
                _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
              }
              _item_1.setForwardFromThumb(_tmpForwardFromThumb);
              final String _tmpForwardFromRefId;
              if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
                _tmpForwardFromRefId = null;
              } else {
                _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
              }
              _item_1.setForwardFromRefId(_tmpForwardFromRefId);
              final String _tmpForwardFromRefSubId;
              if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
                _tmpForwardFromRefSubId = null;
              } else {
                _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
              }
              _item_1.setForwardFromRefSubId(_tmpForwardFromRefSubId);
              final String _tmpForwardFromType;
              if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
                _tmpForwardFromType = null;
              } else {
                _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
              }
              _item_1.setForwardFromType(_tmpForwardFromType);
              final String _tmpForwardFromTweetId;
              if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
                _tmpForwardFromTweetId = null;
              } else {
                _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
              }
              _item_1.setForwardFromTweetId(_tmpForwardFromTweetId);
              final String _tmpLinkedForumId;
              if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
                _tmpLinkedForumId = null;
              } else {
                _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
              }
              _item_1.setLinkedForumId(_tmpLinkedForumId);
              final String _tmpUserGroupType;
              if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
                _tmpUserGroupType = null;
              } else {
                _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
              }
              _item_1.setUserGroupType(_tmpUserGroupType);
              final Long _tmpEdited;
              if (_cursor.isNull(_cursorIndexOfEdited)) {
                _tmpEdited = null;
              } else {
                _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
              }
              _item_1.setEdited(_tmpEdited);
              final Long _tmpServerTs;
              if (_cursor.isNull(_cursorIndexOfServerTs)) {
                _tmpServerTs = null;
              } else {
                _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
              }
              _item_1.setServerTs(_tmpServerTs);
              final String _tmpCipher;
              if (_cursor.isNull(_cursorIndexOfCipher)) {
                _tmpCipher = null;
              } else {
                _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
              }
              _item_1.setCipher(_tmpCipher);
              final int _tmpColorIndex;
              _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
              _item_1.setColorIndex(_tmpColorIndex);
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              _item_1.setId(_tmpId);
              final String _tmpStreamId;
              if (_cursor.isNull(_cursorIndexOfStreamId)) {
                _tmpStreamId = null;
              } else {
                _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
              }
              _item_1.setStreamId(_tmpStreamId);
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              _item_1.setType(_tmpType);
              final String _tmpContent;
              if (_cursor.isNull(_cursorIndexOfContent)) {
                _tmpContent = null;
              } else {
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
              }
              _item_1.setContent(_tmpContent);
              final String _tmpAdditionalContent;
              if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
                _tmpAdditionalContent = null;
              } else {
                _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
              }
              _item_1.setAdditionalContent(_tmpAdditionalContent);
              final String _tmpLocalMediaData;
              if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
                _tmpLocalMediaData = null;
              } else {
                _tmpLocalMediaData = _cursor.getString(_cursorIndexOfLocalMediaData);
              }
              // The raw string, possibly null, is handed to the converter, and its result is what
              // the Message stores.
              _item_1.setLocalMediaData(__mediaDataConverter.toMediaData(_tmpLocalMediaData));
              final String _tmpGroupType;
              if (_cursor.isNull(_cursorIndexOfGroupType)) {
                _tmpGroupType = null;
              } else {
                _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
              }
              _item_1.setGroupType(_tmpGroupType);
              final String _tmpHash0;
              if (_cursor.isNull(_cursorIndexOfHash)) {
                _tmpHash0 = null;
              } else {
                _tmpHash0 = _cursor.getString(_cursorIndexOfHash);
              }
              _item_1.setHash0(_tmpHash0);
              final String _tmpDescriptionUrl;
              if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
                _tmpDescriptionUrl = null;
              } else {
                _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
              }
              _item_1.setDescriptionUrl(_tmpDescriptionUrl);
              final String _tmpImageUrl;
              if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                _tmpImageUrl = null;
              } else {
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              }
              _item_1.setImageUrl(_tmpImageUrl);
              final int _tmpIsUploading;
              _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
              _item_1.setIsUploading(_tmpIsUploading);
              final String _tmpTitleUrl;
              if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
                _tmpTitleUrl = null;
              } else {
                _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
              }
              _item_1.setTitleUrl(_tmpTitleUrl);
              final String _tmpThumbNailUrl;
              if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
                _tmpThumbNailUrl = null;
              } else {
                _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
              }
              _item_1.setThumbNailUrl(_tmpThumbNailUrl);
              final String _tmpThumb64;
              if (_cursor.isNull(_cursorIndexOfThumb64)) {
                _tmpThumb64 = null;
              } else {
                _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
              }
              _item_1.setThumb64(_tmpThumb64);
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _item_1.setUrl(_tmpUrl);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              _item_1.setTitle(_tmpTitle);
              final String _tmpTimestamp;
              if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                _tmpTimestamp = null;
              } else {
                _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
              }
              _item_1.setTimestamp(_tmpTimestamp);
              final String _tmpFromID;
              if (_cursor.isNull(_cursorIndexOfFromID)) {
                _tmpFromID = null;
              } else {
                _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
              }
              _item_1.setFromID(_tmpFromID);
              final String _tmpFeedID;
              if (_cursor.isNull(_cursorIndexOfFeedID)) {
                _tmpFeedID = null;
              } else {
                _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
              }
              _item_1.setFeedID(_tmpFeedID);
              final String _tmpDisplayName;
              if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                _tmpDisplayName = null;
              } else {
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
              }
              _item_1.setDisplayName(_tmpDisplayName);
              final String _tmpDisplayThumb;
              if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
                _tmpDisplayThumb = null;
              } else {
                _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
              }
              _item_1.setDisplayThumb(_tmpDisplayThumb);
              final String _tmpPlatform;
              if (_cursor.isNull(_cursorIndexOfPlatform)) {
                _tmpPlatform = null;
              } else {
                _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
              }
              _item_1.setPlatform(_tmpPlatform);
              final String _tmpPodcastCategory;
              if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
                _tmpPodcastCategory = null;
              } else {
                _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
              }
              _item_1.setPodcastCategory(_tmpPodcastCategory);
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfFlags)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfFlags);
              }
              // The three map-like columns are stored as strings and parsed by the converter
              // fields created with this class.
              _item_1.setFlags(__booleanMapTypeConverter.fromString(_tmp));
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfHashTagsMap);
              }
              _item_1.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_1));
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfUserTags)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfUserTags);
              }
              _item_1.setUserTags(__stringMapTypeConverter.fromString(_tmp_2));
              final float _tmpDuration;
              // duration is a primitive float, so a NULL column reads as 0.
              _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
              _item_1.setDuration(_tmpDuration);
              final long _tmpCommentsCount;
              _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
              _item_1.setCommentsCount(_tmpCommentsCount);
              final long _tmpLikesCount;
              _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
              _item_1.setLikesCount(_tmpLikesCount);
              final long _tmpReadsCount;
              _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
              _item_1.setReadsCount(_tmpReadsCount);
              final long _tmpPlaysCount;
              _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
              _item_1.setPlaysCount(_tmpPlaysCount);
              final String _tmpMergeId;
              if (_cursor.isNull(_cursorIndexOfMergeId)) {
                _tmpMergeId = null;
              } else {
                _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
              }
              _item_1.setMergeId(_tmpMergeId);
              final int _tmpMergeCount;
              _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
              _item_1.setMergeCount(_tmpMergeCount);
            // Replaces the null placeholder; if two rows carried the same id, the later one would
            // replace the earlier.
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Fills the map in place, keyed by feedId: each key gets the PodcastCategory read for it, and
  // feeds with no category row keep null.
  private void __fetchRelationshiptablePodcastCategoryAscomAldenixCoreModelPodcastCategory(final HashMap<String, PodcastCategory> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty key set returns without querying, leaving the map as it was.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `tablePodcastCategory` WHERE `feedId` IN (");
    // All keys are bound in a single IN list in one statement, with no batching step here.
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      // Keys come only from non-null feedId values, so bindString is not given null.
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "feedId");
      // An absent feedId column ends the fetch early, leaving every category null in the caller's
      // tuples.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          // Only requested feedIds are stored; other rows returned by the IN query are skipped.
          if (_map.containsKey(_tmpKey)) {
            final PodcastCategory _item_1;
      _item_1 = new PodcastCategory();
              // Most fields are public and assigned directly, while hash0 goes through setHash0
              // below.
              if (_cursor.isNull(_cursorIndexOfUid)) {
                _item_1.uid = null;
              } else {
                _item_1.uid = _cursor.getString(_cursorIndexOfUid);
              }
              if (_cursor.isNull(_cursorIndexOfName)) {
                _item_1.name = null;
              } else {
                _item_1.name = _cursor.getString(_cursorIndexOfName);
              }
              if (_cursor.isNull(_cursorIndexOfThumb)) {
                _item_1.thumb = null;
              } else {
                _item_1.thumb = _cursor.getString(_cursorIndexOfThumb);
              }
              if (_cursor.isNull(_cursorIndexOfThumb64)) {
                _item_1.thumb64 = null;
              } else {
                _item_1.thumb64 = _cursor.getString(_cursorIndexOfThumb64);
              }
              if (_cursor.isNull(_cursorIndexOfFeedId)) {
                _item_1.feedId = null;
              } else {
                _item_1.feedId = _cursor.getString(_cursorIndexOfFeedId);
              }
              if (_cursor.isNull(_cursorIndexOfCategory)) {
                _item_1.category = null;
              } else {
                _item_1.category = _cursor.getString(_cursorIndexOfCategory);
              }
              _item_1.setHash0(_cursor.isNull(_cursorIndexOfHash0) ? null : _cursor.getString(_cursorIndexOfHash0));
              // count is a primitive int, so a NULL count column reads as 0.
              _item_1.count = _cursor.getInt(_cursorIndexOfCount);
              if (_cursor.isNull(_cursorIndexOfDescription)) {
                _item_1.description = null;
              } else {
                _item_1.description = _cursor.getString(_cursorIndexOfDescription);
              }
            // Several category rows with the same feedId each replace the previous, so the caller
            // gets the last one the cursor returned, and without ORDER BY that order is not fixed.
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Returns an empty list, so no converter instances have to be supplied when the database is
  // built; the three converters used here are created by this class's own fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
