/*
 * Maps Channel objects to rows of tableChannel and back using Room's statement adapters and cursor
 * helpers. A write flattens a Channel into forty columns in a fixed order. Plain fields bind
 * directly, flags pass through StringMapTypeConverter, and the optional palette fills nine
 * trailing columns, including two RGB triples. Reads look up each column by name and rebuild the
 * palette only when at least one of its columns holds data. Every write runs between
 * beginTransaction and endTransaction, and pooled statements and cursors are released in finally
 * blocks so that a failed call does not keep them.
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

import com.aldenix.core.db.typeConverter.AuxConverter;
import com.aldenix.core.db.typeConverter.BooleanTypeConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.model.base.StreamPaletteColor;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelDao_Impl extends ChannelDao {
  // Database that every adapter, shared statement and query in this class is bound to. It also
  // supplies the transaction calls that bracket each write.
  private final RoomDatabase __db;

  // Writes a whole Channel as one new row. The column list and the bind indices must stay in step
  // with the update adapter and with both cursor readers below.
  private final EntityInsertionAdapter<Channel> __insertionAdapterOfChannel;

  // Removes a row chosen only by the Channel's id. No other field of the passed object is read.
  private final EntityDeletionOrUpdateAdapter<Channel> __deletionAdapterOfChannel;

  // Rewrites every column of the row whose id matches the Channel's id. It uses the same forty
  // bindings as the insert adapter, plus one extra WHERE binding.
  private final EntityDeletionOrUpdateAdapter<Channel> __updateAdapterOfChannel;

  // One compiled "delete everything" statement shared by deleteAll and deleteChannels. Both
  // acquire and release it, so neither may keep it past its own finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Compiled single-id delete used by deleteChannelById. Its one placeholder is rebound on every
  // call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteChannelById;

  // Instance converter between the Channel flags map and the single text column `flags`. It is
  // used both when binding (fromStringMap) and when reading (fromString).
  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  // Instance converter for the palette's background type. It turns the type into text for column
  // 34 and back when a row is read.
  private final AuxConverter __auxConverter = new AuxConverter();

  // Builds all adapters and shared statements once per DAO, all tied to the same database. Their
  // SQL comes from createQuery, which the Room classes call when they need the statement.
  public ChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip the row, without raising an error, when it would break a
        // constraint. The forty placeholders are filled by position, so the order of the names
        // here is the contract for bind() below.
        return "INSERT OR IGNORE INTO `tableChannel` (`id`,`name`,`lastMessage`,`adminName`,`numberUnread`,`hash0`,`adminId`,`createdAt`,`myNotification`,`lastText`,`lastPodcast`,`groupImage`,`thumb64`,`backgroundImage`,`headerBackgroundImage`,`groupType`,`posts`,`followers`,`onlyAdminProtect`,`saveForwardProtect`,`platform`,`userGroupType`,`flavour`,`inviteId`,`inviteLink`,`aliasLink`,`disclaimer`,`isDialog`,`isRemoved`,`notificationDontGroup`,`flags`,`textColorDark`,`headerTextColorDark`,`backgroundType`,`background_r`,`background_g`,`background_b`,`feed_background_r`,`feed_background_g`,`feed_background_b`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        // Each nullable text field is checked first so that NULL is bound explicitly. Android's
        // bindString does not accept a null value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastMessage());
        }
        if (value.getAdminName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAdminName());
        }
        // numberUnread is a primitive, so it is bound as a number and this column is never written
        // as NULL.
        stmt.bindLong(5, value.getNumberUnread());
        if (value.getHash0() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash0());
        }
        if (value.getAdminId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdminId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreatedAt());
        }
        // myNotification is a primitive int and always bound as a number. The same holds for
        // posts, followers and the two protect counters further down.
        stmt.bindLong(9, value.getMyNotification());
        if (value.getLastText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastText());
        }
        // lastPodcast is a boxed Long. It can be absent, so it binds NULL instead of a number.
        if (value.getLastPodcast() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLastPodcast());
        }
        if (value.getGroupImage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGroupImage());
        }
        if (value.getThumb64() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThumb64());
        }
        if (value.getBackgroundImage() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBackgroundImage());
        }
        if (value.getHeaderBackgroundImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHeaderBackgroundImage());
        }
        if (value.getGroupType() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getGroupType());
        }
        stmt.bindLong(17, value.getPosts());
        stmt.bindLong(18, value.getFollowers());
        stmt.bindLong(19, value.getOnlyAdminProtect());
        stmt.bindLong(20, value.getSaveForwardProtect());
        if (value.getPlatform() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPlatform());
        }
        if (value.getUserGroupType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUserGroupType());
        }
        if (value.getFlavour() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getFlavour());
        }
        if (value.getInviteId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getInviteId());
        }
        if (value.getInviteLink() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getInviteLink());
        }
        if (value.getAliasLink() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getAliasLink());
        }
        if (value.getDisclaimer() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDisclaimer());
        }
        // Each boolean is stored as 1 or 0. The readers treat any nonzero value as true, so a
        // stored 1 comes back as true.
        final int _tmp;
        _tmp = value.getIsDialog() ? 1 : 0;
        stmt.bindLong(28, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getIsRemoved() ? 1 : 0;
        stmt.bindLong(29, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isNotificationDontGroup() ? 1 : 0;
        stmt.bindLong(30, _tmp_2);
        // The flags map becomes one string. If the converter returns null, the column gets NULL
        // instead.
        final String _tmp_3 = __stringMapTypeConverter.fromStringMap(value.getFlags());
        if (_tmp_3 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_3);
        }
        // The palette has no table of its own; its fields are spread over columns 32–40. All nine
        // slots must be bound on every path, because the statement is reused and a slot left
        // unbound could keep an older value.
        final StreamPalette _tmpPalette = value.getPalette();
        if (_tmpPalette != null) {
          // textColorDark goes through BooleanTypeConverter as a nullable Integer. A null result
          // is stored as NULL, not 0, so "unset" stays distinct from false.
          final Integer _tmp_4 = BooleanTypeConverter.toInteger(_tmpPalette.getTextColorDark());
          if (_tmp_4 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindLong(32, _tmp_4);
          }
          final Integer _tmp_5 = BooleanTypeConverter.toInteger(_tmpPalette.getHeaderTextColorDark());
          if (_tmp_5 == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindLong(33, _tmp_5);
          }
          // The background type is stored as text produced by AuxConverter. A null conversion
          // leaves column 34 NULL.
          final String _tmp_6 = __auxConverter.fromBackgroundType(_tmpPalette.getBackgroundType());
          if (_tmp_6 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_6);
          }
          // A present background colour fills background_r, background_g and background_b
          // together. A missing one sets all three to NULL, which is the state the readers test
          // for.
          final StreamPaletteColor _tmpBackground = _tmpPalette.getBackground();
          if (_tmpBackground != null) {
            stmt.bindLong(35, _tmpBackground.getR());
            stmt.bindLong(36, _tmpBackground.getG());
            stmt.bindLong(37, _tmpBackground.getB());
          } else {
            stmt.bindNull(35);
            stmt.bindNull(36);
            stmt.bindNull(37);
          }
          // The palette's header background is written into the feed_background_r/g/b columns. The
          // readers rebuild the header background from those same three columns, so the mapping is
          // symmetric.
          final StreamPaletteColor _tmpHeaderBackground = _tmpPalette.getHeaderBackground();
          if (_tmpHeaderBackground != null) {
            stmt.bindLong(38, _tmpHeaderBackground.getR());
            stmt.bindLong(39, _tmpHeaderBackground.getG());
            stmt.bindLong(40, _tmpHeaderBackground.getB());
          } else {
            stmt.bindNull(38);
            stmt.bindNull(39);
            stmt.bindNull(40);
          }
        } else {
          // A missing palette sets all nine palette columns to NULL. Reading such a row gives a
          // Channel with a null palette again.
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
        }
      }
    };
    this.__deletionAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // Matches by id only. If the Channel's id is null, "id = NULL" is never true in SQL, so
        // nothing is deleted.
        return "DELETE FROM `tableChannel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        // This is the only binding for the delete statement, so equal ids delete the same row
        // whatever the other fields hold.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a constraint conflict caused by the new values silently leaves that row
        // unchanged. Forty SET placeholders come first, and the WHERE id placeholder is the
        // forty-first.
        return "UPDATE OR IGNORE `tableChannel` SET `id` = ?,`name` = ?,`lastMessage` = ?,`adminName` = ?,`numberUnread` = ?,`hash0` = ?,`adminId` = ?,`createdAt` = ?,`myNotification` = ?,`lastText` = ?,`lastPodcast` = ?,`groupImage` = ?,`thumb64` = ?,`backgroundImage` = ?,`headerBackgroundImage` = ?,`groupType` = ?,`posts` = ?,`followers` = ?,`onlyAdminProtect` = ?,`saveForwardProtect` = ?,`platform` = ?,`userGroupType` = ?,`flavour` = ?,`inviteId` = ?,`inviteLink` = ?,`aliasLink` = ?,`disclaimer` = ?,`isDialog` = ?,`isRemoved` = ?,`notificationDontGroup` = ?,`flags` = ?,`textColorDark` = ?,`headerTextColorDark` = ?,`backgroundType` = ?,`background_r` = ?,`background_g` = ?,`background_b` = ?,`feed_background_r` = ?,`feed_background_g` = ?,`feed_background_b` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        // Indices 1–40 repeat the insert adapter's bindings exactly. A column added to one
        // statement must be added here too, and the WHERE index must then shift.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastMessage());
        }
        if (value.getAdminName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAdminName());
        }
        stmt.bindLong(5, value.getNumberUnread());
        if (value.getHash0() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash0());
        }
        if (value.getAdminId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdminId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreatedAt());
        }
        stmt.bindLong(9, value.getMyNotification());
        if (value.getLastText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastText());
        }
        if (value.getLastPodcast() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLastPodcast());
        }
        if (value.getGroupImage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGroupImage());
        }
        if (value.getThumb64() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThumb64());
        }
        if (value.getBackgroundImage() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBackgroundImage());
        }
        if (value.getHeaderBackgroundImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHeaderBackgroundImage());
        }
        if (value.getGroupType() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getGroupType());
        }
        stmt.bindLong(17, value.getPosts());
        stmt.bindLong(18, value.getFollowers());
        stmt.bindLong(19, value.getOnlyAdminProtect());
        stmt.bindLong(20, value.getSaveForwardProtect());
        if (value.getPlatform() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPlatform());
        }
        if (value.getUserGroupType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUserGroupType());
        }
        if (value.getFlavour() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getFlavour());
        }
        if (value.getInviteId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getInviteId());
        }
        if (value.getInviteLink() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getInviteLink());
        }
        if (value.getAliasLink() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getAliasLink());
        }
        if (value.getDisclaimer() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDisclaimer());
        }
        final int _tmp;
        _tmp = value.getIsDialog() ? 1 : 0;
        stmt.bindLong(28, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getIsRemoved() ? 1 : 0;
        stmt.bindLong(29, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isNotificationDontGroup() ? 1 : 0;
        stmt.bindLong(30, _tmp_2);
        final String _tmp_3 = __stringMapTypeConverter.fromStringMap(value.getFlags());
        if (_tmp_3 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_3);
        }
        final StreamPalette _tmpPalette = value.getPalette();
        if (_tmpPalette != null) {
          final Integer _tmp_4 = BooleanTypeConverter.toInteger(_tmpPalette.getTextColorDark());
          if (_tmp_4 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindLong(32, _tmp_4);
          }
          final Integer _tmp_5 = BooleanTypeConverter.toInteger(_tmpPalette.getHeaderTextColorDark());
          if (_tmp_5 == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindLong(33, _tmp_5);
          }
          final String _tmp_6 = __auxConverter.fromBackgroundType(_tmpPalette.getBackgroundType());
          if (_tmp_6 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_6);
          }
          final StreamPaletteColor _tmpBackground = _tmpPalette.getBackground();
          if (_tmpBackground != null) {
            stmt.bindLong(35, _tmpBackground.getR());
            stmt.bindLong(36, _tmpBackground.getG());
            stmt.bindLong(37, _tmpBackground.getB());
          } else {
            stmt.bindNull(35);
            stmt.bindNull(36);
            stmt.bindNull(37);
          }
          final StreamPaletteColor _tmpHeaderBackground = _tmpPalette.getHeaderBackground();
          if (_tmpHeaderBackground != null) {
            stmt.bindLong(38, _tmpHeaderBackground.getR());
            stmt.bindLong(39, _tmpHeaderBackground.getG());
            stmt.bindLong(40, _tmpHeaderBackground.getB());
          } else {
            stmt.bindNull(38);
            stmt.bindNull(39);
            stmt.bindNull(40);
          }
        } else {
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
        }
        // Slot 41 takes the same id as slot 1. So `id` is set to its current value and cannot
        // change through update. Example: for a Channel with id "c7", the row "c7" is rewritten,
        // and if no such row exists nothing happens. A null id matches no row.
        if (value.getId() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every channel row is removed in one statement.
        final String _query = "DELETE FROM tableChannel";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChannelById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row or rows whose id equals the one bound argument.
        final String _query = "DELETE FROM tableChannel WHERE id = ? ";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Channel channel) {
    // Room check that rejects this blocking call when the thread is inside one of the database's
    // suspending transactions.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChannel.insertAndReturnId(channel);
      // Marks the transaction for commit before returning. If insertion throws, this line is
      // skipped, and endTransaction in finally rolls back instead.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void delete(final Channel channel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() binds the Channel and runs the DELETE once.
      __deletionAdapterOfChannel.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Channel channel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChannel.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long upsert(final Channel channel) {
    __db.beginTransaction();
    try {
      // Calls the parent's implementation, not this class's insert or update. Any calls it makes
      // to them nest inside this transaction.
      long _result = super.upsert(channel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Channel getChannelById(final String id, final boolean isDialog) {
    __db.beginTransaction();
    try {
      Channel _result = super.getChannelById(id,isDialog);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The shared statement is acquired before the transaction starts. It is released after
        // endTransaction in finally, so it is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // A Callable<Void> must return something, so null is returned after the transaction has
          // been marked successful.
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  @Override
  public void deleteChannels() {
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

  @Override
  public int deleteChannelById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannelById.acquire();
    // The single placeholder is index 1. Binding happens before the transaction so that the
    // statement is fully prepared when executed.
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports the affected-row count that this method returns.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannelById.release(_stmt);
    }
  }

  @Override
  public List<Channel> getAll() {
    final String _sql = "SELECT * FROM tableChannel";
    // Takes a pooled query object sized for zero arguments. It is released in finally so the pool
    // can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copied one, and null gives no cancellation
    // signal, so the full scan cannot be cancelled through this call.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if a column is missing from the table, so a schema without one of these forty names fails
      // here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfAdminName = CursorUtil.getColumnIndexOrThrow(_cursor, "adminName");
      final int _cursorIndexOfNumberUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "numberUnread");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfAdminId = CursorUtil.getColumnIndexOrThrow(_cursor, "adminId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMyNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "myNotification");
      final int _cursorIndexOfLastText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastText");
      final int _cursorIndexOfLastPodcast = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPodcast");
      final int _cursorIndexOfGroupImage = CursorUtil.getColumnIndexOrThrow(_cursor, "groupImage");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
      final int _cursorIndexOfHeaderBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "headerBackgroundImage");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfPosts = CursorUtil.getColumnIndexOrThrow(_cursor, "posts");
      final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "followers");
      final int _cursorIndexOfOnlyAdminProtect = CursorUtil.getColumnIndexOrThrow(_cursor, "onlyAdminProtect");
      final int _cursorIndexOfSaveForwardProtect = CursorUtil.getColumnIndexOrThrow(_cursor, "saveForwardProtect");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfUserGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "userGroupType");
      final int _cursorIndexOfFlavour = CursorUtil.getColumnIndexOrThrow(_cursor, "flavour");
      final int _cursorIndexOfInviteId = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteId");
      final int _cursorIndexOfInviteLink = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteLink");
      final int _cursorIndexOfAliasLink = CursorUtil.getColumnIndexOrThrow(_cursor, "aliasLink");
      final int _cursorIndexOfDisclaimer = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer");
      final int _cursorIndexOfIsDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "isDialog");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfFeedBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfFeedBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfFeedBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      // Capacity is taken from the row count, so the list does not grow while rows are added.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamPalette _tmpPalette;
        // The palette is treated as absent only when all nine palette columns are NULL. Example: a
        // row with only backgroundType set gets a palette whose colours and dark-text flags come
        // from NULL columns.
        if (_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfFeedBackgroundR) && _cursor.isNull(_cursorIndexOfFeedBackgroundG) && _cursor.isNull(_cursorIndexOfFeedBackgroundB)) {
          _tmpPalette = null;
        } else {
          final StreamPaletteColor _tmpBackground;
          // The background colour is null only when all three of its columns are NULL. If any one
          // holds a value, all three are read with getInt, including any NULL among them.
          if (_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB)) {
            _tmpBackground = null;
          } else {
            _tmpBackground = new StreamPaletteColor();
            _tmpBackground.setR(_cursor.getInt(_cursorIndexOfBackgroundR));
            _tmpBackground.setG(_cursor.getInt(_cursorIndexOfBackgroundG));
            _tmpBackground.setB(_cursor.getInt(_cursorIndexOfBackgroundB));
          }
          final StreamPaletteColor _tmpHeaderBackground;
          // The feed_background columns rebuild the header background, matching where bind() wrote
          // it.
          if (_cursor.isNull(_cursorIndexOfFeedBackgroundR) && _cursor.isNull(_cursorIndexOfFeedBackgroundG) && _cursor.isNull(_cursorIndexOfFeedBackgroundB)) {
            _tmpHeaderBackground = null;
          } else {
            _tmpHeaderBackground = new StreamPaletteColor();
            _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfFeedBackgroundR));
            _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfFeedBackgroundG));
            _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfFeedBackgroundB));
          }
          // The palette is built and filled field by field. Both colours were decided above, so
          // they can be attached at the end.
          _tmpPalette = new StreamPalette();
          final Integer _tmp;
          // NULL is kept as a null Integer before conversion, so BooleanTypeConverter sees the
          // missing value rather than 0.
          if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
          }
          _tmpPalette.setTextColorDark(BooleanTypeConverter.toBoolean(_tmp));
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfHeaderTextColorDark);
          }
          _tmpPalette.setHeaderTextColorDark(BooleanTypeConverter.toBoolean(_tmp_1));
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfBackgroundType)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfBackgroundType);
          }
          // AuxConverter turns stored text, or null, back into the palette's background type.
          _tmpPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_2));
          _tmpPalette.setBackground(_tmpBackground);
          _tmpPalette.setHeaderBackground(_tmpHeaderBackground);
        }
        // A fresh Channel is filled through its setters in column order. Text columns are checked
        // for NULL so a missing value becomes a Java null.
        final Channel _item = new Channel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _item.setLastMessage(_tmpLastMessage);
        final String _tmpAdminName;
        if (_cursor.isNull(_cursorIndexOfAdminName)) {
          _tmpAdminName = null;
        } else {
          _tmpAdminName = _cursor.getString(_cursorIndexOfAdminName);
        }
        _item.setAdminName(_tmpAdminName);
        // Primitive columns are read without a NULL check. This matches bind(), which never writes
        // NULL into them.
        final int _tmpNumberUnread;
        _tmpNumberUnread = _cursor.getInt(_cursorIndexOfNumberUnread);
        _item.setNumberUnread(_tmpNumberUnread);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpAdminId;
        if (_cursor.isNull(_cursorIndexOfAdminId)) {
          _tmpAdminId = null;
        } else {
          _tmpAdminId = _cursor.getString(_cursorIndexOfAdminId);
        }
        _item.setAdminId(_tmpAdminId);
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.setCreatedAt(_tmpCreatedAt);
        final int _tmpMyNotification;
        _tmpMyNotification = _cursor.getInt(_cursorIndexOfMyNotification);
        _item.setMyNotification(_tmpMyNotification);
        final String _tmpLastText;
        if (_cursor.isNull(_cursorIndexOfLastText)) {
          _tmpLastText = null;
        } else {
          _tmpLastText = _cursor.getString(_cursorIndexOfLastText);
        }
        _item.setLastText(_tmpLastText);
        // lastPodcast keeps NULL as a null Long, unlike the primitive columns around it.
        final Long _tmpLastPodcast;
        if (_cursor.isNull(_cursorIndexOfLastPodcast)) {
          _tmpLastPodcast = null;
        } else {
          _tmpLastPodcast = _cursor.getLong(_cursorIndexOfLastPodcast);
        }
        _item.setLastPodcast(_tmpLastPodcast);
        final String _tmpGroupImage;
        if (_cursor.isNull(_cursorIndexOfGroupImage)) {
          _tmpGroupImage = null;
        } else {
          _tmpGroupImage = _cursor.getString(_cursorIndexOfGroupImage);
        }
        _item.setGroupImage(_tmpGroupImage);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _item.setThumb64(_tmpThumb64);
        final String _tmpBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        _item.setBackgroundImage(_tmpBackgroundImage);
        final String _tmpHeaderBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfHeaderBackgroundImage)) {
          _tmpHeaderBackgroundImage = null;
        } else {
          _tmpHeaderBackgroundImage = _cursor.getString(_cursorIndexOfHeaderBackgroundImage);
        }
        _item.setHeaderBackgroundImage(_tmpHeaderBackgroundImage);
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _item.setGroupType(_tmpGroupType);
        // posts is read as a long, while followers and the protect counters are read as ints.
        final long _tmpPosts;
        _tmpPosts = _cursor.getLong(_cursorIndexOfPosts);
        _item.setPosts(_tmpPosts);
        final int _tmpFollowers;
        _tmpFollowers = _cursor.getInt(_cursorIndexOfFollowers);
        _item.setFollowers(_tmpFollowers);
        final int _tmpOnlyAdminProtect;
        _tmpOnlyAdminProtect = _cursor.getInt(_cursorIndexOfOnlyAdminProtect);
        _item.setOnlyAdminProtect(_tmpOnlyAdminProtect);
        final int _tmpSaveForwardProtect;
        _tmpSaveForwardProtect = _cursor.getInt(_cursorIndexOfSaveForwardProtect);
        _item.setSaveForwardProtect(_tmpSaveForwardProtect);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _item.setUserGroupType(_tmpUserGroupType);
        final String _tmpFlavour;
        if (_cursor.isNull(_cursorIndexOfFlavour)) {
          _tmpFlavour = null;
        } else {
          _tmpFlavour = _cursor.getString(_cursorIndexOfFlavour);
        }
        _item.setFlavour(_tmpFlavour);
        final String _tmpInviteId;
        if (_cursor.isNull(_cursorIndexOfInviteId)) {
          _tmpInviteId = null;
        } else {
          _tmpInviteId = _cursor.getString(_cursorIndexOfInviteId);
        }
        _item.setInviteId(_tmpInviteId);
        final String _tmpInviteLink;
        if (_cursor.isNull(_cursorIndexOfInviteLink)) {
          _tmpInviteLink = null;
        } else {
          _tmpInviteLink = _cursor.getString(_cursorIndexOfInviteLink);
        }
        _item.setInviteLink(_tmpInviteLink);
        final String _tmpAliasLink;
        if (_cursor.isNull(_cursorIndexOfAliasLink)) {
          _tmpAliasLink = null;
        } else {
          _tmpAliasLink = _cursor.getString(_cursorIndexOfAliasLink);
        }
        _item.setAliasLink(_tmpAliasLink);
        final String _tmpDisclaimer;
        if (_cursor.isNull(_cursorIndexOfDisclaimer)) {
          _tmpDisclaimer = null;
        } else {
          _tmpDisclaimer = _cursor.getString(_cursorIndexOfDisclaimer);
        }
        _item.setDisclaimer(_tmpDisclaimer);
        // Any nonzero stored integer reads as true. For example, a stored 2 comes back true, and a
        // later write stores it as 1.
        final boolean _tmpIsDialog;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDialog);
        _tmpIsDialog = _tmp_3 != 0;
        _item.setIsDialog(_tmpIsDialog);
        final boolean _tmpIsRemoved;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRemoved);
        _tmpIsRemoved = _tmp_4 != 0;
        _item.setIsRemoved(_tmpIsRemoved);
        final boolean _tmpNotificationDontGroup;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
        _tmpNotificationDontGroup = _tmp_5 != 0;
        _item.setNotificationDontGroup(_tmpNotificationDontGroup);
        // The flags text is passed to fromString even when the column is NULL. What a missing
        // value becomes is decided by the converter.
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfFlags);
        }
        _item.setFlags(__stringMapTypeConverter.fromString(_tmp_6));
        // The palette built at the top of the loop is attached last. It is null only under the
        // all-NULL rule above.
        _item.setPalette(_tmpPalette);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object returned to its pool on every path, including
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Channel getChannelById(final String id) {
    final String _sql = "SELECT * FROM tableChannel WHERE id = ? ";
    // Pooled query object with room for exactly one argument. The id is bound to index 1 below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // This is a plain read with no transaction; only the two-argument overload above adds one.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfAdminName = CursorUtil.getColumnIndexOrThrow(_cursor, "adminName");
      final int _cursorIndexOfNumberUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "numberUnread");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfAdminId = CursorUtil.getColumnIndexOrThrow(_cursor, "adminId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMyNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "myNotification");
      final int _cursorIndexOfLastText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastText");
      final int _cursorIndexOfLastPodcast = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPodcast");
      final int _cursorIndexOfGroupImage = CursorUtil.getColumnIndexOrThrow(_cursor, "groupImage");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
      final int _cursorIndexOfHeaderBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "headerBackgroundImage");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfPosts = CursorUtil.getColumnIndexOrThrow(_cursor, "posts");
      final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "followers");
      final int _cursorIndexOfOnlyAdminProtect = CursorUtil.getColumnIndexOrThrow(_cursor, "onlyAdminProtect");
      final int _cursorIndexOfSaveForwardProtect = CursorUtil.getColumnIndexOrThrow(_cursor, "saveForwardProtect");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfUserGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "userGroupType");
      final int _cursorIndexOfFlavour = CursorUtil.getColumnIndexOrThrow(_cursor, "flavour");
      final int _cursorIndexOfInviteId = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteId");
      final int _cursorIndexOfInviteLink = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteLink");
      final int _cursorIndexOfAliasLink = CursorUtil.getColumnIndexOrThrow(_cursor, "aliasLink");
      final int _cursorIndexOfDisclaimer = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer");
      final int _cursorIndexOfIsDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "isDialog");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfFeedBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfFeedBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfFeedBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      final Channel _result;
      // Only the first row is read. If more than one row had this id, the rest are ignored.
      if(_cursor.moveToFirst()) {
        final StreamPalette _tmpPalette;
        // Same palette rule as in getAll: the palette is null only when all nine palette columns
        // are NULL.
        if (_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfFeedBackgroundR) && _cursor.isNull(_cursorIndexOfFeedBackgroundG) && _cursor.isNull(_cursorIndexOfFeedBackgroundB)) {
          _tmpPalette = null;
        } else {
          final StreamPaletteColor _tmpBackground;
          if (_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB)) {
            _tmpBackground = null;
          } else {
            _tmpBackground = new StreamPaletteColor();
            _tmpBackground.setR(_cursor.getInt(_cursorIndexOfBackgroundR));
            _tmpBackground.setG(_cursor.getInt(_cursorIndexOfBackgroundG));
            _tmpBackground.setB(_cursor.getInt(_cursorIndexOfBackgroundB));
          }
          final StreamPaletteColor _tmpHeaderBackground;
          if (_cursor.isNull(_cursorIndexOfFeedBackgroundR) && _cursor.isNull(_cursorIndexOfFeedBackgroundG) && _cursor.isNull(_cursorIndexOfFeedBackgroundB)) {
            _tmpHeaderBackground = null;
          } else {
            _tmpHeaderBackground = new StreamPaletteColor();
            _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfFeedBackgroundR));
            _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfFeedBackgroundG));
            _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfFeedBackgroundB));
          }
          _tmpPalette = new StreamPalette();
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
          }
          _tmpPalette.setTextColorDark(BooleanTypeConverter.toBoolean(_tmp));
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfHeaderTextColorDark);
          }
          _tmpPalette.setHeaderTextColorDark(BooleanTypeConverter.toBoolean(_tmp_1));
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfBackgroundType)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfBackgroundType);
          }
          _tmpPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_2));
          _tmpPalette.setBackground(_tmpBackground);
          _tmpPalette.setHeaderBackground(_tmpHeaderBackground);
        }
        _result = new Channel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _result.setLastMessage(_tmpLastMessage);
        final String _tmpAdminName;
        if (_cursor.isNull(_cursorIndexOfAdminName)) {
          _tmpAdminName = null;
        } else {
          _tmpAdminName = _cursor.getString(_cursorIndexOfAdminName);
        }
        _result.setAdminName(_tmpAdminName);
        final int _tmpNumberUnread;
        _tmpNumberUnread = _cursor.getInt(_cursorIndexOfNumberUnread);
        _result.setNumberUnread(_tmpNumberUnread);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _result.setHash0(_tmpHash0);
        final String _tmpAdminId;
        if (_cursor.isNull(_cursorIndexOfAdminId)) {
          _tmpAdminId = null;
        } else {
          _tmpAdminId = _cursor.getString(_cursorIndexOfAdminId);
        }
        _result.setAdminId(_tmpAdminId);
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.setCreatedAt(_tmpCreatedAt);
        final int _tmpMyNotification;
        _tmpMyNotification = _cursor.getInt(_cursorIndexOfMyNotification);
        _result.setMyNotification(_tmpMyNotification);
        final String _tmpLastText;
        if (_cursor.isNull(_cursorIndexOfLastText)) {
          _tmpLastText = null;
        } else {
          _tmpLastText = _cursor.getString(_cursorIndexOfLastText);
        }
        _result.setLastText(_tmpLastText);
        final Long _tmpLastPodcast;
        if (_cursor.isNull(_cursorIndexOfLastPodcast)) {
          _tmpLastPodcast = null;
        } else {
          _tmpLastPodcast = _cursor.getLong(_cursorIndexOfLastPodcast);
        }
        _result.setLastPodcast(_tmpLastPodcast);
        final String _tmpGroupImage;
        if (_cursor.isNull(_cursorIndexOfGroupImage)) {
          _tmpGroupImage = null;
        } else {
          _tmpGroupImage = _cursor.getString(_cursorIndexOfGroupImage);
        }
        _result.setGroupImage(_tmpGroupImage);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _result.setThumb64(_tmpThumb64);
        final String _tmpBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        _result.setBackgroundImage(_tmpBackgroundImage);
        final String _tmpHeaderBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfHeaderBackgroundImage)) {
          _tmpHeaderBackgroundImage = null;
        } else {
          _tmpHeaderBackgroundImage = _cursor.getString(_cursorIndexOfHeaderBackgroundImage);
        }
        _result.setHeaderBackgroundImage(_tmpHeaderBackgroundImage);
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _result.setGroupType(_tmpGroupType);
        final long _tmpPosts;
        _tmpPosts = _cursor.getLong(_cursorIndexOfPosts);
        _result.setPosts(_tmpPosts);
        final int _tmpFollowers;
        _tmpFollowers = _cursor.getInt(_cursorIndexOfFollowers);
        _result.setFollowers(_tmpFollowers);
        final int _tmpOnlyAdminProtect;
        _tmpOnlyAdminProtect = _cursor.getInt(_cursorIndexOfOnlyAdminProtect);
        _result.setOnlyAdminProtect(_tmpOnlyAdminProtect);
        final int _tmpSaveForwardProtect;
        _tmpSaveForwardProtect = _cursor.getInt(_cursorIndexOfSaveForwardProtect);
        _result.setSaveForwardProtect(_tmpSaveForwardProtect);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _result.setPlatform(_tmpPlatform);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _result.setUserGroupType(_tmpUserGroupType);
        final String _tmpFlavour;
        if (_cursor.isNull(_cursorIndexOfFlavour)) {
          _tmpFlavour = null;
        } else {
          _tmpFlavour = _cursor.getString(_cursorIndexOfFlavour);
        }
        _result.setFlavour(_tmpFlavour);
        final String _tmpInviteId;
        if (_cursor.isNull(_cursorIndexOfInviteId)) {
          _tmpInviteId = null;
        } else {
          _tmpInviteId = _cursor.getString(_cursorIndexOfInviteId);
        }
        _result.setInviteId(_tmpInviteId);
        final String _tmpInviteLink;
        if (_cursor.isNull(_cursorIndexOfInviteLink)) {
          _tmpInviteLink = null;
        } else {
          _tmpInviteLink = _cursor.getString(_cursorIndexOfInviteLink);
        }
        _result.setInviteLink(_tmpInviteLink);
        final String _tmpAliasLink;
        if (_cursor.isNull(_cursorIndexOfAliasLink)) {
          _tmpAliasLink = null;
        } else {
          _tmpAliasLink = _cursor.getString(_cursorIndexOfAliasLink);
        }
        _result.setAliasLink(_tmpAliasLink);
        final String _tmpDisclaimer;
        if (_cursor.isNull(_cursorIndexOfDisclaimer)) {
          _tmpDisclaimer = null;
        } else {
          _tmpDisclaimer = _cursor.getString(_cursorIndexOfDisclaimer);
        }
        _result.setDisclaimer(_tmpDisclaimer);
        final boolean _tmpIsDialog;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDialog);
        _tmpIsDialog = _tmp_3 != 0;
        _result.setIsDialog(_tmpIsDialog);
        final boolean _tmpIsRemoved;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRemoved);
        _tmpIsRemoved = _tmp_4 != 0;
        _result.setIsRemoved(_tmpIsRemoved);
        final boolean _tmpNotificationDontGroup;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
        _tmpNotificationDontGroup = _tmp_5 != 0;
        _result.setNotificationDontGroup(_tmpNotificationDontGroup);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfFlags);
        }
        _result.setFlags(__stringMapTypeConverter.fromString(_tmp_6));
        _result.setPalette(_tmpPalette);
      } else {
        // No matching row gives null, not an empty Channel.
        _result = null;
      }
      return _result;
    } finally {
      // Released in finally, as in getAll, so a failure during mapping still frees the cursor and
      // the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, so no converter instances are requested from outside. The two
  // converters used here are created as fields, and BooleanTypeConverter is called statically.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
