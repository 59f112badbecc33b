/*
 * Stores and loads Forum records in the SQLite table tableForum through Room, mapping each Forum
 * to a row of 46 columns. Writes go through three adapters and two reusable delete statements that
 * the constructor builds once. Each write method runs its work inside a database transaction that
 * commits only when no exception escapes. The three readers bind one string argument, walk the
 * cursor and rebuild Forum objects column by column: 0/1 integers become booleans again, flags
 * text goes back through StringMapTypeConverter, and nine nullable columns become an optional
 * StreamPalette with two optional StreamPaletteColor values. Column names and bind positions must
 * stay in step across the INSERT, the UPDATE and all three readers, so a column change has to be
 * made in all of them.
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
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.model.base.StreamPaletteColor;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete ForumDao that Room instantiates for the database. Every query here holds SQL text
 * together with hand-written bind positions and column lookups, so the table shape is fixed by
 * these strings rather than checked at runtime beyond getColumnIndexOrThrow.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ForumDao_Impl extends ForumDao {
  // The database every adapter, statement and query in this class runs against; also the object
  // whose beginTransaction/endTransaction pairs decide what is committed.
  private final RoomDatabase __db;

  // Binds one Forum into the 46 placeholders of the INSERT OR IGNORE statement; shared by insert
  // and insertAll so the compiled statement and its bind order are written once.
  private final EntityInsertionAdapter<Forum> __insertionAdapterOfForum;

  // One instance serves both directions: fromStringMap when binding column 37 (flags) on insert
  // and update, fromString when reading that column back in all three readers. The text it
  // produces must parse back through the same instance.
  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  // Converts StreamPalette's background type to and from the backgroundType text column; used by
  // both binders and all three readers, so both conversion methods have to agree on the stored
  // text.
  private final AuxConverter __auxConverter = new AuxConverter();

  // Deletes by id only; the rest of the Forum passed in is ignored, so a Forum whose id matches a
  // stored row deletes that row even if every other field differs.
  private final EntityDeletionOrUpdateAdapter<Forum> __deletionAdapterOfForum;

  // Rewrites every column of the row whose id equals the Forum's id; rows with no matching id are
  // left alone and nothing is inserted.
  private final EntityDeletionOrUpdateAdapter<Forum> __updateAdapterOfForum;

  // Reusable statement that empties the whole table; the Completable deleteAll() acquires and
  // releases it on each run.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement for deleting one row by id, bound fresh on every deleteForumById call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteForumById;

  // Builds all adapters and shared statements up front so each write method only binds values and
  // executes; nothing here touches the database yet.
  public ForumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: createQuery supplies the SQL once and bind fills it per Forum. Placeholder n
    // in the VALUES list receives bind index n, so the column list order and the bind calls below
    // must match one for one.
    this.__insertionAdapterOfForum = new EntityInsertionAdapter<Forum>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that breaks a table constraint, such as a repeated key, is skipped
        // without an error instead of replacing the stored row. Such a skipped row reports -1 as
        // its insert id to insert and insertAll.
        return "INSERT OR IGNORE INTO `tableForum` (`id`,`name`,`lastMessage`,`adminName`,`numberUnread`,`hash0`,`adminId`,`createdAt`,`myNotification`,`lastText`,`lastPodcast`,`groupImage`,`thumb64`,`backgroundImage`,`headerBackgroundImage`,`groupType`,`posts`,`followers`,`onlyAdminProtect`,`saveForwardProtect`,`platform`,`userGroupType`,`flavour`,`inviteId`,`inviteLink`,`aliasLink`,`disclaimer`,`bio`,`category`,`category_id`,`feedId`,`adminFeedId`,`isHidden`,`isPrivate`,`feedName`,`notificationDontGroup`,`flags`,`textColorDark`,`headerTextColorDark`,`backgroundType`,`background_r`,`background_g`,`background_b`,`feed_background_r`,`feed_background_g`,`feed_background_b`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills positions 1 to 46 from one Forum in the same order as the column list above.
      // Nullable object fields get bindNull when null; the fields bound with bindLong and no null
      // branch always write a number.
      @Override
      public void bind(SupportSQLiteStatement stmt, Forum value) {
        // Each nullable string field follows this pattern: a null getter result becomes SQL NULL,
        // anything else is bound as text. This keeps NULL distinct from an empty string, and the
        // readers map NULL back to null.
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
        // numberUnread is bound straight as a number with no null branch, so this column is always
        // written with a value by this adapter; myNotification at position 9 is handled the same
        // way.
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
        // lastPodcast is a nullable Long: null becomes NULL, otherwise it is unboxed into
        // bindLong. The readers keep it nullable by checking isNull before getLong.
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
        // posts, followers, onlyAdminProtect and saveForwardProtect are written as numbers with no
        // null handling, so positions 17 to 20 always carry a value from this adapter.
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
        if (value.getBio() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getBio());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCategory());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getCategoryId());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getFeedId());
        }
        if (value.getAdminFeedId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getAdminFeedId());
        }
        // Booleans are stored as 1 for true and 0 for false. The readers treat any non-zero value
        // as true, so a stored 2 would also come back as true.
        final int _tmp;
        _tmp = value.getIsHidden() ? 1 : 0;
        stmt.bindLong(33, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getIsPrivate() ? 1 : 0;
        stmt.bindLong(34, _tmp_1);
        if (value.getFeedName() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getFeedName());
        }
        final int _tmp_2;
        _tmp_2 = value.isNotificationDontGroup() ? 1 : 0;
        stmt.bindLong(36, _tmp_2);
        // The flags map is flattened to one text value by the shared converter; if the converter
        // returns null, the column is stored as NULL and later read back by passing null to
        // fromString.
        final String _tmp_3 = __stringMapTypeConverter.fromStringMap(value.getFlags());
        if (_tmp_3 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_3);
        }
        // The palette is spread over columns 38 to 46. When the Forum has no palette, all nine are
        // set to NULL in the else branch; the readers then see nine NULLs and rebuild a null
        // palette, so absence round-trips.
        final StreamPalette _tmpPalette = value.getPalette();
        if (_tmpPalette != null) {
          // toInteger yields a nullable Integer, and a null result is stored as NULL rather than
          // 0. This keeps the three states of textColorDark (unset, false, true) apart, as long as
          // the converter maps them to distinct values.
          final Integer _tmp_4 = BooleanTypeConverter.toInteger(_tmpPalette.getTextColorDark());
          if (_tmp_4 == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindLong(38, _tmp_4);
          }
          final Integer _tmp_5 = BooleanTypeConverter.toInteger(_tmpPalette.getHeaderTextColorDark());
          if (_tmp_5 == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindLong(39, _tmp_5);
          }
          // Whatever text fromBackgroundType produces is what toBackgroundType must accept on
          // read; a null result is stored as NULL.
          final String _tmp_6 = __auxConverter.fromBackgroundType(_tmpPalette.getBackgroundType());
          if (_tmp_6 == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmp_6);
          }
          // A background colour takes three columns, r, g and b. A missing colour writes three
          // NULLs, which the readers take as "no colour" and leave null.
          final StreamPaletteColor _tmpBackground = _tmpPalette.getBackground();
          if (_tmpBackground != null) {
            stmt.bindLong(41, _tmpBackground.getR());
            stmt.bindLong(42, _tmpBackground.getG());
            stmt.bindLong(43, _tmpBackground.getB());
          } else {
            stmt.bindNull(41);
            stmt.bindNull(42);
            stmt.bindNull(43);
          }
          // The palette's header background is written to the feed_background_r/g/b columns, not
          // to columns named after the field. The readers map those same column names back to
          // setHeaderBackground, so the naming must stay matched in all three readers.
          final StreamPaletteColor _tmpHeaderBackground = _tmpPalette.getHeaderBackground();
          if (_tmpHeaderBackground != null) {
            stmt.bindLong(44, _tmpHeaderBackground.getR());
            stmt.bindLong(45, _tmpHeaderBackground.getG());
            stmt.bindLong(46, _tmpHeaderBackground.getB());
          } else {
            stmt.bindNull(44);
            stmt.bindNull(45);
            stmt.bindNull(46);
          }
        } else {
          // With no palette, every one of the nine palette columns is written as NULL. Dropping
          // even one of these calls would leave a parameter unbound for that position.
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
        }
      }
    };
    // Delete adapter. handle and handleMultiple bind each Forum's id into the single placeholder
    // and run the DELETE once per Forum.
    this.__deletionAdapterOfForum = new EntityDeletionOrUpdateAdapter<Forum>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone. A Forum whose id is not in the table deletes nothing and raises no
        // error.
        return "DELETE FROM `tableForum` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Forum value) {
        // A null id binds NULL, and the SQL comparison id = NULL is never true, so deleting a
        // Forum with a null id removes no row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Update adapter: positions 1 to 46 repeat the insert binding exactly and position 47 feeds
    // the WHERE clause. Each row is matched by its current id and overwritten in full.
    this.__updateAdapterOfForum = new EntityDeletionOrUpdateAdapter<Forum>(__db) {
      @Override
      public String createQuery() {
        // Every column is overwritten, including id with its own value. OR IGNORE makes a row
        // whose new values break a constraint be skipped without an error rather than failing the
        // whole call.
        return "UPDATE OR IGNORE `tableForum` SET `id` = ?,`name` = ?,`lastMessage` = ?,`adminName` = ?,`numberUnread` = ?,`hash0` = ?,`adminId` = ?,`createdAt` = ?,`myNotification` = ?,`lastText` = ?,`lastPodcast` = ?,`groupImage` = ?,`thumb64` = ?,`backgroundImage` = ?,`headerBackgroundImage` = ?,`groupType` = ?,`posts` = ?,`followers` = ?,`onlyAdminProtect` = ?,`saveForwardProtect` = ?,`platform` = ?,`userGroupType` = ?,`flavour` = ?,`inviteId` = ?,`inviteLink` = ?,`aliasLink` = ?,`disclaimer` = ?,`bio` = ?,`category` = ?,`category_id` = ?,`feedId` = ?,`adminFeedId` = ?,`isHidden` = ?,`isPrivate` = ?,`feedName` = ?,`notificationDontGroup` = ?,`flags` = ?,`textColorDark` = ?,`headerTextColorDark` = ?,`backgroundType` = ?,`background_r` = ?,`background_g` = ?,`background_b` = ?,`feed_background_r` = ?,`feed_background_g` = ?,`feed_background_b` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Forum value) {
        // Positions 1 to 46 follow the same order and null rules as the insert binder, so a column
        // added to one binder must be added to the other at the same position.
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
        if (value.getBio() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getBio());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCategory());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getCategoryId());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getFeedId());
        }
        if (value.getAdminFeedId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getAdminFeedId());
        }
        final int _tmp;
        _tmp = value.getIsHidden() ? 1 : 0;
        stmt.bindLong(33, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getIsPrivate() ? 1 : 0;
        stmt.bindLong(34, _tmp_1);
        if (value.getFeedName() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getFeedName());
        }
        final int _tmp_2;
        _tmp_2 = value.isNotificationDontGroup() ? 1 : 0;
        stmt.bindLong(36, _tmp_2);
        final String _tmp_3 = __stringMapTypeConverter.fromStringMap(value.getFlags());
        if (_tmp_3 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_3);
        }
        final StreamPalette _tmpPalette = value.getPalette();
        if (_tmpPalette != null) {
          final Integer _tmp_4 = BooleanTypeConverter.toInteger(_tmpPalette.getTextColorDark());
          if (_tmp_4 == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindLong(38, _tmp_4);
          }
          final Integer _tmp_5 = BooleanTypeConverter.toInteger(_tmpPalette.getHeaderTextColorDark());
          if (_tmp_5 == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindLong(39, _tmp_5);
          }
          final String _tmp_6 = __auxConverter.fromBackgroundType(_tmpPalette.getBackgroundType());
          if (_tmp_6 == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmp_6);
          }
          final StreamPaletteColor _tmpBackground = _tmpPalette.getBackground();
          if (_tmpBackground != null) {
            stmt.bindLong(41, _tmpBackground.getR());
            stmt.bindLong(42, _tmpBackground.getG());
            stmt.bindLong(43, _tmpBackground.getB());
          } else {
            stmt.bindNull(41);
            stmt.bindNull(42);
            stmt.bindNull(43);
          }
          final StreamPaletteColor _tmpHeaderBackground = _tmpPalette.getHeaderBackground();
          if (_tmpHeaderBackground != null) {
            stmt.bindLong(44, _tmpHeaderBackground.getR());
            stmt.bindLong(45, _tmpHeaderBackground.getG());
            stmt.bindLong(46, _tmpHeaderBackground.getB());
          } else {
            stmt.bindNull(44);
            stmt.bindNull(45);
            stmt.bindNull(46);
          }
        } else {
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
        }
        // Position 47 is the WHERE id = ? placeholder and is bound from the same getId as position
        // 1. With a null id the WHERE clause matches nothing, so no row is updated.
        if (value.getId() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.getId());
        }
      }
    };
    // The table-wide delete takes no arguments, so the shared statement is reused without any
    // binding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableForum";
        return _query;
      }
    };
    // The single placeholder is bound per call in deleteForumById. The statement is shared, so
    // each acquire must be paired with a release.
    this.__preparedStmtOfDeleteForumById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableForum WHERE id = ? ";
        return _query;
      }
    };
  }

  // Inserts one Forum and returns the row id that SQLite reports. For a row skipped by OR IGNORE
  // that id is -1, so callers can tell an existing row from a new one.
  @Override
  public long insert(final Forum obj) {
    // Room's guard that this blocking call is not made from inside a suspending, coroutine-based
    // transaction, where it would not join that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the INSERT OR IGNORE for obj. For example, inserting a Forum whose id already exists
      // returns -1 and leaves the stored row unchanged.
      long _result = __insertionAdapterOfForum.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // If setTransactionSuccessful was not reached because the insert threw, ending the
      // transaction rolls it back and the exception propagates to the caller.
      __db.endTransaction();
    }
  }

  // Inserts a list inside one transaction. The returned ids come back in the same order as the
  // input list, with -1 for each ignored row.
  @Override
  public List<Long> insertAll(final List<Forum> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For example, inserting [a, b] where b's id is already stored returns [rowIdOfA, -1]. An
      // exception part way through rolls back the rows already inserted in this call.
      List<Long> _result = __insertionAdapterOfForum.insertAndReturnIdsList(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose id matches obj.getId() inside its own transaction. The count of affected
  // rows is not returned.
  @Override
  public void delete(final Forum obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds obj's id and runs the DELETE; zero matches is not an error.
      __deletionAdapterOfForum.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by the id of each Forum in the list within one transaction, so either all of the
  // deletes commit or, if one throws, none do. This overload takes a list; the no-argument
  // deleteAll empties the table.
  @Override
  public void deleteAll(final List<Forum> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element; an empty list executes nothing but still
      // opens and commits an empty transaction.
      __deletionAdapterOfForum.handleMultiple(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Applies the full-row UPDATE OR IGNORE to each Forum in one transaction. Forums whose id is not
  // stored are skipped rather than inserted.
  @Override
  public void updateAll(final List<Forum> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is matched by its own id at bind position 47; duplicates in the list simply
      // overwrite the same row, so the last one wins.
      __updateAdapterOfForum.handleMultiple(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row that has obj's id with all of obj's fields. If no row has that id,
  // nothing changes and no error is raised.
  @Override
  public void update(final Forum obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all 47 positions from obj and executes once.
      __updateAdapterOfForum.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs ForumDao's own upsert inside one transaction. Any calls it makes back into this DAO's
  // methods join that transaction, so if the inherited logic throws, every write it made is rolled
  // back together.
  @Override
  public long upsert(final Forum forum) {
    __db.beginTransaction();
    try {
      // ForumDao_Impl.super reaches the inherited implementation; calling upsert on this object
      // here would recurse into this override without end.
      long _result = ForumDao_Impl.super.upsert(forum);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same wrapping as upsert but for a list: the inherited upsertAll runs in a single transaction
  // and its returned list is passed through unchanged.
  @Override
  public List<Long> upsertAll(final List<Forum> objList) {
    __db.beginTransaction();
    try {
      List<Long> _result = ForumDao_Impl.super.upsertAll(objList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // This two-argument overload delegates to ForumDao's implementation inside a transaction, so any
  // reads it makes through this DAO see one consistent state. The one-argument overload below is
  // the direct SQL lookup.
  @Override
  public Forum getForumById(final String feedId, final boolean mustHaveFlavour) {
    __db.beginTransaction();
    try {
      Forum _result = ForumDao_Impl.super.getForumById(feedId, mustHaveFlavour);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a Completable that empties tableForum when subscribed. Nothing runs at call time, each
  // subscription deletes again, and the thread is chosen by the subscriber's scheduler.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The shared statement is acquired before the transaction begins and released in the
        // finally block after it ends, so the statement goes back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // The count of deleted rows is discarded; the Completable reports only success, or the
          // exception through onError.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Releasing after endTransaction returns the statement for the next call. Without this
          // release the statement would stay held.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  // Deletes the row with the given id and returns how many rows were removed: 1 when the id
  // existed, 0 otherwise.
  @Override
  public int deleteForumById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForumById.acquire();
    // A null id binds NULL; because id = NULL never matches, the call returns 0 and deletes
    // nothing.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports the number of rows the DELETE affected, which is returned
      // unchanged after the commit.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteForumById.release(_stmt);
    }
  }

  // Looks up one Forum by id with a direct query and returns null when no row matches. It reads
  // without opening a transaction of its own.
  @Override
  public Forum getForumById(final String forumId) {
    final String _sql = "SELECT * FROM tableForum WHERE id = ? ";
    // Takes a pooled query object sized for one argument; the release in the finally block returns
    // it to the pool, and it must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null forumId binds NULL, which matches no row through id = NULL, so the method returns
    // null.
    if (forumId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, forumId);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument reads straight from the database cursor without first copying it into
    // memory; null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up by name once, before rows are read.
      // getColumnIndexOrThrow throws if the table lacks a column, for example if the schema and
      // these names drift apart.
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
      final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfAdminFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "adminFeedId");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivate");
      final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
      final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      // The header background colour is read from the feed_background_r/g/b columns, the same
      // columns the binders write it to.
      final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      final Forum _result;
      // Only the first row is read; any further rows matching the id are ignored. With an empty
      // cursor the else branch returns null.
      if(_cursor.moveToFirst()) {
        final StreamPalette _tmpPalette;
        // A palette object is built only when at least one of its nine columns is non-NULL. For
        // example, with only backgroundType set, a palette is created whose two colours are null;
        // with all nine NULL, the Forum gets a null palette.
        if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
          final StreamPaletteColor _tmpBackground;
          // A background colour is created when any of its three channel columns is non-NULL. The
          // channels are then read with getInt and no per-channel null check.
          if (!(_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
            _tmpBackground = new StreamPaletteColor();
            _tmpBackground.setR(_cursor.getInt(_cursorIndexOfBackgroundR));
            _tmpBackground.setG(_cursor.getInt(_cursorIndexOfBackgroundG));
            _tmpBackground.setB(_cursor.getInt(_cursorIndexOfBackgroundB));
          } else {
            _tmpBackground = null;
          }
          final StreamPaletteColor _tmpHeaderBackground;
          if (!(_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
            _tmpHeaderBackground = new StreamPaletteColor();
            _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfHeaderBackgroundR));
            _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfHeaderBackgroundG));
            _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfHeaderBackgroundB));
          } else {
            _tmpHeaderBackground = null;
          }
          // The palette is filled from its columns and the two colours worked out above, then
          // attached to the Forum after all scalar fields are set.
          _tmpPalette = new StreamPalette();
          final Integer _tmp;
          // The isNull check keeps the Integer null for a NULL column instead of reading a number,
          // so toBoolean gets the unset state rather than a default.
          if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
          }
          // toBoolean gets the nullable Integer, so it can restore an unset value as well as true
          // and false; headerTextColorDark below is handled the same way.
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
          // A NULL backgroundType column passes null to toBackgroundType; whatever it returns for
          // null becomes the palette's background type.
          _tmpPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_2));
          _tmpPalette.setBackground(_tmpBackground);
          _tmpPalette.setHeaderBackground(_tmpHeaderBackground);
        } else {
          _tmpPalette = null;
        }
        // The Forum is created empty and filled through setters, one column at a time, in column
        // order.
        _result = new Forum();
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
        // numberUnread, myNotification, posts, followers and the two protect values are read with
        // getInt or getLong and no null check, matching how the binders always write a number for
        // them.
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
        // lastPodcast stays null when its column is NULL; otherwise it is read as a long and
        // boxed.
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
        final String _tmpBio;
        if (_cursor.isNull(_cursorIndexOfBio)) {
          _tmpBio = null;
        } else {
          _tmpBio = _cursor.getString(_cursorIndexOfBio);
        }
        _result.setBio(_tmpBio);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _result.setCategory(_tmpCategory);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _result.setFeedId(_tmpFeedId);
        final String _tmpAdminFeedId;
        if (_cursor.isNull(_cursorIndexOfAdminFeedId)) {
          _tmpAdminFeedId = null;
        } else {
          _tmpAdminFeedId = _cursor.getString(_cursorIndexOfAdminFeedId);
        }
        _result.setAdminFeedId(_tmpAdminFeedId);
        // isHidden, isPrivate and notificationDontGroup come back true for any non-zero integer
        // and false for 0.
        final boolean _tmpIsHidden;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_3 != 0;
        _result.setIsHidden(_tmpIsHidden);
        final boolean _tmpIsPrivate;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_4 != 0;
        _result.setIsPrivate(_tmpIsPrivate);
        final String _tmpFeedName;
        if (_cursor.isNull(_cursorIndexOfFeedName)) {
          _tmpFeedName = null;
        } else {
          _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
        }
        _result.setFeedName(_tmpFeedName);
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
        // The flags text, or null when the column is NULL, goes through the shared converter's
        // fromString, the inverse of fromStringMap used when writing.
        _result.setFlags(__stringMapTypeConverter.fromString(_tmp_6));
        // The palette worked out at the top of this row is attached last; it is null when all nine
        // palette columns were NULL.
        _result.setPalette(_tmpPalette);
      } else {
        // No matching row gives a null result rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when row mapping throws, so
      // neither is held after the call.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every Forum whose feedId column equals the argument, using the same row mapping as
  // getForumById.
  @Override
  public List<Forum> findFeedForums(final String feedId) {
    // Matches on feedId, not on id. There is no ORDER BY, so the list order is whatever SQLite
    // yields.
    final String _sql = "SELECT * FROM tableForum WHERE feedId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null feedId binds NULL, and feedId = NULL matches nothing, so the result is an empty list
    // rather than the rows whose feedId is NULL.
    if (feedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedId);
    }
    // Runs outside any transaction started by this method; the read is a single SELECT.
    __db.assertNotSuspendingTransaction();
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
      final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfAdminFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "adminFeedId");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivate");
      final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
      final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      // The list is sized from the cursor's row count up front, so the loop adds without growing
      // it.
      final List<Forum> _result = new ArrayList<Forum>(_cursor.getCount());
      // moveToNext starts before the first row, so every row is visited once and an empty result
      // leaves the loop body unrun.
      while(_cursor.moveToNext()) {
        final Forum _item;
        final StreamPalette _tmpPalette;
        // Same nine-column rule as the single-row reader: the palette is null only when every
        // palette column in this row is NULL.
        if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
          final StreamPaletteColor _tmpBackground;
          if (!(_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
            _tmpBackground = new StreamPaletteColor();
            _tmpBackground.setR(_cursor.getInt(_cursorIndexOfBackgroundR));
            _tmpBackground.setG(_cursor.getInt(_cursorIndexOfBackgroundG));
            _tmpBackground.setB(_cursor.getInt(_cursorIndexOfBackgroundB));
          } else {
            _tmpBackground = null;
          }
          final StreamPaletteColor _tmpHeaderBackground;
          if (!(_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
            _tmpHeaderBackground = new StreamPaletteColor();
            _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfHeaderBackgroundR));
            _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfHeaderBackgroundG));
            _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfHeaderBackgroundB));
          } else {
            _tmpHeaderBackground = null;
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
          // Background type conversion follows the same path as in getForumById, through the
          // shared AuxConverter.
          _tmpPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_2));
          _tmpPalette.setBackground(_tmpBackground);
          _tmpPalette.setHeaderBackground(_tmpHeaderBackground);
        } else {
          _tmpPalette = null;
        }
        // A new Forum is built for every row, so the returned objects share no state with each
        // other.
        _item = new Forum();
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
        final String _tmpBio;
        if (_cursor.isNull(_cursorIndexOfBio)) {
          _tmpBio = null;
        } else {
          _tmpBio = _cursor.getString(_cursorIndexOfBio);
        }
        _item.setBio(_tmpBio);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeedId(_tmpFeedId);
        final String _tmpAdminFeedId;
        if (_cursor.isNull(_cursorIndexOfAdminFeedId)) {
          _tmpAdminFeedId = null;
        } else {
          _tmpAdminFeedId = _cursor.getString(_cursorIndexOfAdminFeedId);
        }
        _item.setAdminFeedId(_tmpAdminFeedId);
        final boolean _tmpIsHidden;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_3 != 0;
        _item.setIsHidden(_tmpIsHidden);
        final boolean _tmpIsPrivate;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_4 != 0;
        _item.setIsPrivate(_tmpIsPrivate);
        final String _tmpFeedName;
        if (_cursor.isNull(_cursorIndexOfFeedName)) {
          _tmpFeedName = null;
        } else {
          _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
        }
        _item.setFeedName(_tmpFeedName);
        final boolean _tmpNotificationDontGroup;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
        _tmpNotificationDontGroup = _tmp_5 != 0;
        _item.setNotificationDontGroup(_tmpNotificationDontGroup);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfFlags);
        }
        // The flags column is decoded per row through the same converter instance used by the
        // binders.
        _item.setFlags(__stringMapTypeConverter.fromString(_tmp_6));
        _item.setPalette(_tmpPalette);
        // The item is added only after every field and the palette are set.
        _result.add(_item);
      }
      // Returns an empty list, never null, when no row matches.
      return _result;
    } finally {
      // Cleanup runs whether the loop finished or threw part way through.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every Forum whose category_id column equals the argument, mapped row by row exactly as
  // in findFeedForums.
  @Override
  public List<Forum> findForumsByCategory(final String categoryId) {
    // Filters on category_id, which holds the Forum's categoryId, not on the separate category
    // column.
    final String _sql = "SELECT * FROM tableForum WHERE category_id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null categoryId binds NULL and so returns an empty list, because category_id = NULL never
    // matches.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    __db.assertNotSuspendingTransaction();
    // Uncopied cursor with no cancellation signal, as in the other two readers.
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
      final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfAdminFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "adminFeedId");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivate");
      final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
      final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      // Pre-sized from the row count; stays empty when no forum has this category.
      final List<Forum> _result = new ArrayList<Forum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Forum _item;
        final StreamPalette _tmpPalette;
        // Palette present only if any of its nine columns is non-NULL in this row.
        if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
          final StreamPaletteColor _tmpBackground;
          if (!(_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
            _tmpBackground = new StreamPaletteColor();
            _tmpBackground.setR(_cursor.getInt(_cursorIndexOfBackgroundR));
            _tmpBackground.setG(_cursor.getInt(_cursorIndexOfBackgroundG));
            _tmpBackground.setB(_cursor.getInt(_cursorIndexOfBackgroundB));
          } else {
            _tmpBackground = null;
          }
          final StreamPaletteColor _tmpHeaderBackground;
          if (!(_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
            _tmpHeaderBackground = new StreamPaletteColor();
            _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfHeaderBackgroundR));
            _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfHeaderBackgroundG));
            _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfHeaderBackgroundB));
          } else {
            _tmpHeaderBackground = null;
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
        } else {
          _tmpPalette = null;
        }
        _item = new Forum();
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
        final String _tmpBio;
        if (_cursor.isNull(_cursorIndexOfBio)) {
          _tmpBio = null;
        } else {
          _tmpBio = _cursor.getString(_cursorIndexOfBio);
        }
        _item.setBio(_tmpBio);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeedId(_tmpFeedId);
        final String _tmpAdminFeedId;
        if (_cursor.isNull(_cursorIndexOfAdminFeedId)) {
          _tmpAdminFeedId = null;
        } else {
          _tmpAdminFeedId = _cursor.getString(_cursorIndexOfAdminFeedId);
        }
        _item.setAdminFeedId(_tmpAdminFeedId);
        final boolean _tmpIsHidden;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_3 != 0;
        _item.setIsHidden(_tmpIsHidden);
        final boolean _tmpIsPrivate;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_4 != 0;
        _item.setIsPrivate(_tmpIsPrivate);
        final String _tmpFeedName;
        if (_cursor.isNull(_cursorIndexOfFeedName)) {
          _tmpFeedName = null;
        } else {
          _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
        }
        _item.setFeedName(_tmpFeedName);
        final boolean _tmpNotificationDontGroup;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
        _tmpNotificationDontGroup = _tmp_5 != 0;
        _item.setNotificationDontGroup(_tmpNotificationDontGroup);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfFlags);
        }
        // Flags are restored from text through StringMapTypeConverter.fromString.
        _item.setFlags(__stringMapTypeConverter.fromString(_tmp_6));
        _item.setPalette(_tmpPalette);
        _result.add(_item);
      }
      // The list keeps cursor order; there is no ORDER BY on category queries either.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Room asks for the converters that must be supplied from outside. The list is empty because the
  // converters used here are either created in this class's fields or called as static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
