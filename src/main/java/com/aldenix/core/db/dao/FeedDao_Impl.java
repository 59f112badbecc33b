/*
 * Stores Feed objects in the SQLite table tableFeed and reads them back, implementing the abstract
 * FeedDao with the Room library. The constructor prepares three entity adapters and three shared
 * delete statements. Insert, update and delete hand a Feed to an adapter whose bind method copies
 * its properties into numbered placeholders, while the five Feed-returning queries walk a Cursor
 * and rebuild each Feed column by column, including a nested StreamPalette spread over nine
 * columns. Every write runs between beginTransaction and endTransaction and commits only after
 * setTransactionSuccessful. Borrowed statements go back to their pools in finally blocks, except
 * in the Rx reads, which release theirs in finalize so a Single can run its query on each
 * subscription.
 */
package com.aldenix.core.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.db.typeConverter.AuxConverter;
import com.aldenix.core.db.typeConverter.BooleanTypeConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.model.base.StreamPaletteColor;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Silences unchecked and deprecation warnings for the whole class, including every anonymous
 * adapter and callable nested inside it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedDao_Impl extends FeedDao {
  // The database handle that every method goes through: it opens and ends transactions, runs
  // queries via DBUtil, and is the owner that each adapter and shared statement is bound to in the
  // constructor.
  private final RoomDatabase __db;

  // Writes a whole Feed as one new row. Because its SQL is INSERT OR IGNORE, a Feed that conflicts
  // with an existing row is skipped instead of raising an error, and insertAndReturnId then
  // reports -1 rather than a row id.
  private final EntityInsertionAdapter<Feed> __insertionAdapterOfFeed;

  // Removes a row by its id alone; every other property of the Feed passed to delete is ignored by
  // this adapter.
  private final EntityDeletionOrUpdateAdapter<Feed> __deletionAdapterOfFeed;

  // Rewrites all columns of the row whose id matches. UPDATE OR IGNORE means that a change which
  // would break a table constraint is dropped silently rather than thrown back to update().
  private final EntityDeletionOrUpdateAdapter<Feed> __updateAdapterOfFeed;

  // The shared whole-table delete. It has no placeholders, and it backs both the Rx deleteAll and
  // the blocking deleteFeeds, which acquire and release it in turn.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The shared single-row delete. It has one placeholder for the id, which deleteFeedById binds
  // anew on each call before executing it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedById;

  // A second whole-table delete used only by removeAllTable; its SQL differs from
  // __preparedStmtOfDeleteAll only in spacing, so both empty the same table.
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllTable;

  // Serializes the Feed flags map to one text column and parses it back. The same instance serves
  // both bind methods and every row mapper in this class.
  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  // Turns the palette background type into the text stored in the backgroundType column, and turns
  // that text back into a background type when rows are read.
  private final AuxConverter __auxConverter = new AuxConverter();

  // Builds every adapter and shared statement once against the given database. None of them holds
  // row data between calls, so one DAO instance can serve every method below.
  public FeedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeed = new EntityInsertionAdapter<Feed>(__db) {
      @Override
      public String createQuery() {
        // Lists 54 columns, and the bind method below must fill placeholders 1 to 54 in exactly
        // this order. Adding or moving a column means changing this list, the count of question
        // marks and every index in both bind methods together.
        return "INSERT OR IGNORE INTO `tableFeed` (`id`,`name`,`lastMessage`,`adminName`,`numberUnread`,`hash0`,`adminId`,`createdAt`,`myNotification`,`lastText`,`lastPodcast`,`groupImage`,`thumb64`,`backgroundImage`,`headerBackgroundImage`,`groupType`,`posts`,`followers`,`onlyAdminProtect`,`saveForwardProtect`,`platform`,`userGroupType`,`flavour`,`inviteId`,`inviteLink`,`aliasLink`,`disclaimer`,`bio`,`feedUrl`,`rssLink`,`following`,`forumCount`,`forumCountPrivate`,`forumMembers`,`forumCategories`,`podcastCount`,`isVerified`,`allowClaim`,`allowFeedForums`,`allowPodcastCategories`,`allowDirect`,`playsCount`,`playsUniqueCount`,`notificationDontGroup`,`flags`,`textColorDark`,`headerTextColorDark`,`backgroundType`,`background_r`,`background_g`,`background_b`,`feed_background_r`,`feed_background_g`,`feed_background_b`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Feed value) {
        // Placeholder 1 is the id column. A null id is still bound, as NULL, because every
        // placeholder needs a value for the statement to run with the intended data.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // Placeholders 2 to 4 take name, lastMessage and adminName; each follows the same pattern
        // of binding NULL for a null string so that readers can restore the null.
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
        // numberUnread has no null branch and is written as a number. This is the column that
        // getCountUnread and getCountUnreadEx add up across all rows.
        stmt.bindLong(5, value.getNumberUnread());
        if (value.getHash0() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash0());
        }
        // adminId is the column that getFollowedFeeds compares with !=. A row stored with NULL
        // here is left out of that query for every argument, since a comparison with NULL is never
        // true in SQL.
        if (value.getAdminId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdminId());
        }
        // createdAt is stored as the text the getter returns, with no parsing or conversion; the
        // readers hand the same text back to setCreatedAt.
        if (value.getCreatedAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreatedAt());
        }
        // myNotification is bound without a null check and read back with getInt, so it
        // round-trips as a plain number.
        stmt.bindLong(9, value.getMyNotification());
        if (value.getLastText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastText());
        }
        // lastPodcast is the one nullable number in this row: a present value is bound as a long
        // and an absent one as NULL, and the readers restore it as a Long that may be null.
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
        // Placeholders 17 to 20 are bound without null checks. posts is read back with getLong,
        // while followers, onlyAdminProtect and saveForwardProtect are read with getInt.
        stmt.bindLong(17, value.getPosts());
        stmt.bindLong(18, value.getFollowers());
        stmt.bindLong(19, value.getOnlyAdminProtect());
        stmt.bindLong(20, value.getSaveForwardProtect());
        // Columns 21 to 30 are all nullable text, bound in the same order that the INSERT column
        // list names them, from platform to rssLink.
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
        if (value.getFeedUrl() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getFeedUrl());
        }
        if (value.getRssLink() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getRssLink());
        }
        // Columns 31 to 36 are numeric counters bound directly; each is read back with getInt by
        // the row mappers.
        stmt.bindLong(31, value.getFollowing());
        stmt.bindLong(32, value.getForumCount());
        stmt.bindLong(33, value.getForumCountPrivate());
        stmt.bindLong(34, value.getForumMembers());
        stmt.bindLong(35, value.getForumCategories());
        stmt.bindLong(36, value.getPodcastCount());
        // Primitive booleans are stored as 1 for true and 0 for false. The readers treat any
        // non-zero value as true, so a stored 2 would also come back as true.
        final int _tmp = value.getIsVerified() ? 1 : 0;
        stmt.bindLong(37, _tmp);
        final int _tmp_1 = value.getAllowClaim() ? 1 : 0;
        stmt.bindLong(38, _tmp_1);
        final int _tmp_2 = value.getAllowFeedForums() ? 1 : 0;
        stmt.bindLong(39, _tmp_2);
        final int _tmp_3 = value.getAllowPodcastCategories() ? 1 : 0;
        stmt.bindLong(40, _tmp_3);
        final int _tmp_4 = value.getAllowDirect() ? 1 : 0;
        stmt.bindLong(41, _tmp_4);
        // Both play counters are bound as numbers without null checks, at placeholders 42 and 43.
        stmt.bindLong(42, value.getPlaysCount());
        stmt.bindLong(43, value.getPlaysUniqueCount());
        // The getter here is isNotificationDontGroup rather than a get-prefixed one, but the value
        // is stored the same way as the booleans just above, as 1 or 0 in column 44.
        final int _tmp_5 = value.isNotificationDontGroup() ? 1 : 0;
        stmt.bindLong(44, _tmp_5);
        // The flags map is serialized to a single string by the map converter. If the converter
        // yields null, column 45 is NULL, and the readers then pass null back to fromString.
        final String _tmp_6 = __stringMapTypeConverter.fromStringMap(value.getFlags());
        if (_tmp_6 == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, _tmp_6);
        }
        // A null palette writes NULL into all nine palette columns, 46 to 54. The readers rebuild
        // a null palette only when all nine are NULL, so a palette whose own fields are all null
        // is also read back as null rather than as an empty palette.
        final StreamPalette _tmpPalette = value.getPalette();
        if (_tmpPalette != null) {
          // textColorDark goes through BooleanTypeConverter.toInteger; when that returns null the
          // column is bound as NULL, otherwise the integer is bound as a long.
          final Integer _tmp_7 = BooleanTypeConverter.toInteger(_tmpPalette.getTextColorDark());
          if (_tmp_7 == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindLong(46, _tmp_7);
          }
          // The header text colour flag uses the same converter and the same null handling, in
          // column 47.
          final Integer _tmp_8 = BooleanTypeConverter.toInteger(_tmpPalette.getHeaderTextColorDark());
          if (_tmp_8 == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindLong(47, _tmp_8);
          }
          // The background type is turned into text by the aux converter; a null result leaves
          // column 48 NULL.
          final String _tmp_9 = __auxConverter.fromBackgroundType(_tmpPalette.getBackgroundType());
          if (_tmp_9 == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmp_9);
          }
          // The background colour takes columns 49 to 51, background_r, background_g and
          // background_b. A missing colour writes three NULLs, so on reading it comes back as null
          // rather than as a colour with zero components.
          final StreamPaletteColor _tmpBackground = _tmpPalette.getBackground();
          if (_tmpBackground != null) {
            stmt.bindLong(49, _tmpBackground.getR());
            stmt.bindLong(50, _tmpBackground.getG());
            stmt.bindLong(51, _tmpBackground.getB());
          } else {
            stmt.bindNull(49);
            stmt.bindNull(50);
            stmt.bindNull(51);
          }
          // The header background is written to the feed_background_r, _g and _b columns 52 to 54.
          // The readers map those same three columns back through setHeaderBackground, so the two
          // sides must change together.
          final StreamPaletteColor _tmpHeaderBackground = _tmpPalette.getHeaderBackground();
          if (_tmpHeaderBackground != null) {
            stmt.bindLong(52, _tmpHeaderBackground.getR());
            stmt.bindLong(53, _tmpHeaderBackground.getG());
            stmt.bindLong(54, _tmpHeaderBackground.getB());
          } else {
            stmt.bindNull(52);
            stmt.bindNull(53);
            stmt.bindNull(54);
          }
        } else {
          // With no palette at all, each of the nine palette placeholders is bound to NULL, so the
          // stored row holds no palette data and reads back with a null palette.
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
        }
      }
    };
    // Deletion adapter: handle binds only the id of the given Feed and deletes the matching row,
    // if there is one.
    this.__deletionAdapterOfFeed = new EntityDeletionOrUpdateAdapter<Feed>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tableFeed` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Feed value) {
        // A null id binds NULL, and because id = NULL matches no row in SQL, nothing is deleted in
        // that case and no error is raised.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Update adapter: handle binds the full row plus the id again and rewrites the row that has
    // that id.
    this.__updateAdapterOfFeed = new EntityDeletionOrUpdateAdapter<Feed>(__db) {
      @Override
      public String createQuery() {
        // The SET list mirrors the insert column order, with placeholder 55 for the WHERE clause.
        // Both placeholder 1 and 55 receive the same getId value, so this statement cannot move a
        // row to a new id; it only rewrites the rest.
        return "UPDATE OR IGNORE `tableFeed` SET `id` = ?,`name` = ?,`lastMessage` = ?,`adminName` = ?,`numberUnread` = ?,`hash0` = ?,`adminId` = ?,`createdAt` = ?,`myNotification` = ?,`lastText` = ?,`lastPodcast` = ?,`groupImage` = ?,`thumb64` = ?,`backgroundImage` = ?,`headerBackgroundImage` = ?,`groupType` = ?,`posts` = ?,`followers` = ?,`onlyAdminProtect` = ?,`saveForwardProtect` = ?,`platform` = ?,`userGroupType` = ?,`flavour` = ?,`inviteId` = ?,`inviteLink` = ?,`aliasLink` = ?,`disclaimer` = ?,`bio` = ?,`feedUrl` = ?,`rssLink` = ?,`following` = ?,`forumCount` = ?,`forumCountPrivate` = ?,`forumMembers` = ?,`forumCategories` = ?,`podcastCount` = ?,`isVerified` = ?,`allowClaim` = ?,`allowFeedForums` = ?,`allowPodcastCategories` = ?,`allowDirect` = ?,`playsCount` = ?,`playsUniqueCount` = ?,`notificationDontGroup` = ?,`flags` = ?,`textColorDark` = ?,`headerTextColorDark` = ?,`backgroundType` = ?,`background_r` = ?,`background_g` = ?,`background_b` = ?,`feed_background_r` = ?,`feed_background_g` = ?,`feed_background_b` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Feed value) {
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
        // Every column is overwritten. Updating with a Feed loaded earlier replaces numberUnread
        // and all other values with that object's values; nothing is merged with what the row
        // currently holds.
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
        // The nullable lastPodcast is handled as in the insert adapter: a long when present, NULL
        // when absent.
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
        if (value.getFeedUrl() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getFeedUrl());
        }
        if (value.getRssLink() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getRssLink());
        }
        stmt.bindLong(31, value.getFollowing());
        stmt.bindLong(32, value.getForumCount());
        stmt.bindLong(33, value.getForumCountPrivate());
        stmt.bindLong(34, value.getForumMembers());
        stmt.bindLong(35, value.getForumCategories());
        stmt.bindLong(36, value.getPodcastCount());
        // Booleans in the update are written as 1 or 0, matching the insert adapter, so rows
        // written by either path read back the same way.
        final int _tmp = value.getIsVerified() ? 1 : 0;
        stmt.bindLong(37, _tmp);
        final int _tmp_1 = value.getAllowClaim() ? 1 : 0;
        stmt.bindLong(38, _tmp_1);
        final int _tmp_2 = value.getAllowFeedForums() ? 1 : 0;
        stmt.bindLong(39, _tmp_2);
        final int _tmp_3 = value.getAllowPodcastCategories() ? 1 : 0;
        stmt.bindLong(40, _tmp_3);
        final int _tmp_4 = value.getAllowDirect() ? 1 : 0;
        stmt.bindLong(41, _tmp_4);
        stmt.bindLong(42, value.getPlaysCount());
        stmt.bindLong(43, value.getPlaysUniqueCount());
        final int _tmp_5 = value.isNotificationDontGroup() ? 1 : 0;
        stmt.bindLong(44, _tmp_5);
        // The flags map is serialized again here; passing a Feed with null flags can replace
        // stored flags with NULL, depending on what fromStringMap returns for null.
        final String _tmp_6 = __stringMapTypeConverter.fromStringMap(value.getFlags());
        if (_tmp_6 == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, _tmp_6);
        }
        // The palette columns are rewritten too, so updating with a Feed whose palette is null
        // clears all nine palette columns of the stored row.
        final StreamPalette _tmpPalette = value.getPalette();
        if (_tmpPalette != null) {
          final Integer _tmp_7 = BooleanTypeConverter.toInteger(_tmpPalette.getTextColorDark());
          if (_tmp_7 == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindLong(46, _tmp_7);
          }
          final Integer _tmp_8 = BooleanTypeConverter.toInteger(_tmpPalette.getHeaderTextColorDark());
          if (_tmp_8 == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindLong(47, _tmp_8);
          }
          final String _tmp_9 = __auxConverter.fromBackgroundType(_tmpPalette.getBackgroundType());
          if (_tmp_9 == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmp_9);
          }
          final StreamPaletteColor _tmpBackground = _tmpPalette.getBackground();
          if (_tmpBackground != null) {
            stmt.bindLong(49, _tmpBackground.getR());
            stmt.bindLong(50, _tmpBackground.getG());
            stmt.bindLong(51, _tmpBackground.getB());
          } else {
            stmt.bindNull(49);
            stmt.bindNull(50);
            stmt.bindNull(51);
          }
          final StreamPaletteColor _tmpHeaderBackground = _tmpPalette.getHeaderBackground();
          // As in the insert adapter, the header background colour goes to the feed_background
          // columns 52 to 54.
          if (_tmpHeaderBackground != null) {
            stmt.bindLong(52, _tmpHeaderBackground.getR());
            stmt.bindLong(53, _tmpHeaderBackground.getG());
            stmt.bindLong(54, _tmpHeaderBackground.getB());
          } else {
            stmt.bindNull(52);
            stmt.bindNull(53);
            stmt.bindNull(54);
          }
        } else {
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
        }
        // Placeholder 55 feeds the WHERE clause. A null id matches no row, so in that case the
        // update changes nothing and handle reports zero affected rows.
        if (value.getId() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, value.getId());
        }
      }
    };
    // Shared statement for clearing the table. Its SQL has no placeholders, so the same compiled
    // form can be reused on every call without binding anything.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row of tableFeed is removed.
        final String _query = "DELETE FROM tableFeed";
        return _query;
      }
    };
    // Placeholder 1 receives the id on each call. Because the statement object is shared,
    // deleteFeedById acquires, binds, runs and releases it within one call.
    this.__preparedStmtOfDeleteFeedById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches rows by exact id equality; a NULL argument therefore matches nothing.
        final String _query = "DELETE FROM tableFeed WHERE id = ? ";
        return _query;
      }
    };
    // Separate shared statement for removeAllTable, with the same effect as the one behind
    // deleteAll and deleteFeeds.
    this.__preparedStmtOfRemoveAllTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM tableFeed";
        return _query;
      }
    };
  }

  @Override
  public Long insert(final Feed entity) {
    // Room check that throws if this blocking call is made from inside a suspending transaction,
    // before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the Feed and executes the INSERT; any exception skips
      // setTransactionSuccessful, so endTransaction rolls the work back.
      final Long _result = __insertionAdapterOfFeed.insertAndReturnId(entity);
      // Reached only when the insert did not throw; without this call endTransaction would roll
      // the row back even after a successful insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path, committing when the transaction was marked successful and rolling back
      // otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Feed entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds just the id through the deletion adapter and executes the DELETE inside the
      // transaction opened above.
      __deletionAdapterOfFeed.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Feed entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds all 55 placeholders through the update adapter and runs the UPDATE; the affected-row
      // count from handle is not returned to the caller.
      __updateAdapterOfFeed.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long upsert(final Feed entity) {
    __db.beginTransaction();
    try {
      // Calls the superclass body explicitly; calling upsert without super would re-enter this
      // override and recurse.
      long _result = FeedDao_Impl.super.upsert(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Feed getFeedById(final String id, final boolean needSync) {
    __db.beginTransaction();
    try {
      // Like upsert, explicitly calls the superclass so this override does not call itself; the
      // result may be null if the superclass returns null.
      Feed _result = FeedDao_Impl.super.getFeedById(id, needSync);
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
        // The shared statement is borrowed on the subscribing thread and handed back in finally,
        // even if the delete throws; Completable.fromCallable then reports that exception as an
        // error.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // A Callable of Void has to return something, so it returns null; the Completable
          // ignores the value and only signals completion.
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  @Override
  public void deleteFeeds() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which is dropped here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the statement to its pool whether the delete
      // succeeded or threw.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteFeedById(final String mId) {
    __db.assertNotSuspendingTransaction();
    // Borrowing the shared statement before binding gives this call exclusive use of it until the
    // release in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedById.acquire();
    int _argIndex = 1;
    // A null mId is bound as NULL rather than rejected, which turns the delete into one that
    // matches no rows.
    if (mId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mId);
    }
    __db.beginTransaction();
    try {
      // The number of affected rows from executeUpdateDelete becomes the return value once the
      // transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFeedById.release(_stmt);
    }
  }

  @Override
  public void removeAllTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllTable.release(_stmt);
    }
  }

  @Override
  public List<Feed> getAll() {
    final String _sql = "SELECT * FROM tableFeed";
    // Declares zero arguments because the SQL has no placeholders; the pooled query object is
    // given back with release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query outside any transaction; false asks DBUtil not to copy the cursor and null
    // passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks one of these columns, so a schema change without matching code fails
      // here instead of reading the wrong column.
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
      final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
      final int _cursorIndexOfRssLink = CursorUtil.getColumnIndexOrThrow(_cursor, "rssLink");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
      final int _cursorIndexOfForumCount = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCount");
      final int _cursorIndexOfForumCountPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCountPrivate");
      final int _cursorIndexOfForumMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "forumMembers");
      final int _cursorIndexOfForumCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCategories");
      final int _cursorIndexOfPodcastCount = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastCount");
      final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
      final int _cursorIndexOfAllowClaim = CursorUtil.getColumnIndexOrThrow(_cursor, "allowClaim");
      final int _cursorIndexOfAllowFeedForums = CursorUtil.getColumnIndexOrThrow(_cursor, "allowFeedForums");
      final int _cursorIndexOfAllowPodcastCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "allowPodcastCategories");
      final int _cursorIndexOfAllowDirect = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDirect");
      final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsCount");
      final int _cursorIndexOfPlaysUniqueCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsUniqueCount");
      final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      // The background and feed_background column groups both end in r, g and b, hence the _1
      // suffix on the second set of indexes, which is used for the header background.
      final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfR_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfG_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfB_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      // Sizing the list by the row count up front avoids growing it while rows are added.
      final List<Feed> _result = new ArrayList<Feed>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StreamPalette _tmpPalette;
        // The palette counts as absent only when all nine palette columns are NULL. A single
        // non-NULL value, say background_r = 0 with the other eight NULL, still builds a
        // StreamPalette from whatever is present.
        if (((_cursor.isNull(_cursorIndexOfTextColorDark)) && (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) && (_cursor.isNull(_cursorIndexOfBackgroundType)) && (_cursor.isNull(_cursorIndexOfR)) && (_cursor.isNull(_cursorIndexOfG)) && (_cursor.isNull(_cursorIndexOfB)) && (_cursor.isNull(_cursorIndexOfR_1)) && (_cursor.isNull(_cursorIndexOfG_1)) && (_cursor.isNull(_cursorIndexOfB_1)))) {
          _tmpPalette = null;
        } else {
          final StreamPaletteColor _tmpBackground;
          // Each colour is likewise null only when its three components are all NULL. If some but
          // not all are NULL, a colour object is still created and every component is read with
          // getInt.
          if (_cursor.isNull(_cursorIndexOfR) && _cursor.isNull(_cursorIndexOfG) && _cursor.isNull(_cursorIndexOfB)) {
            _tmpBackground = null;
          } else {
            _tmpBackground = new StreamPaletteColor();
            _tmpBackground.setR(_cursor.getInt(_cursorIndexOfR));
            _tmpBackground.setG(_cursor.getInt(_cursorIndexOfG));
            _tmpBackground.setB(_cursor.getInt(_cursorIndexOfB));
          }
          final StreamPaletteColor _tmpHeaderBackground;
          // The header background comes from the feed_background columns, the same ones the bind
          // methods wrote it to.
          if (_cursor.isNull(_cursorIndexOfR_1) && _cursor.isNull(_cursorIndexOfG_1) && _cursor.isNull(_cursorIndexOfB_1)) {
            _tmpHeaderBackground = null;
          } else {
            _tmpHeaderBackground = new StreamPaletteColor();
            _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfR_1));
            _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfG_1));
            _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfB_1));
          }
          // The palette object is created after its two colours so they can be attached at the
          // end, once the three scalar palette fields are set.
          _tmpPalette = new StreamPalette();
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
          }
          // A nullable Integer is handed to BooleanTypeConverter.toBoolean, so a NULL column
          // reaches the converter as null instead of as 0.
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
          // The stored text goes back through the aux converter, the inverse of the
          // fromBackgroundType call in the bind methods.
          _tmpPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_2));
          _tmpPalette.setBackground(_tmpBackground);
          _tmpPalette.setHeaderBackground(_tmpHeaderBackground);
        }
        final Feed _item;
        // Each Feed is built with its no-argument constructor and filled through setters, one
        // column at a time in table order.
        _item = new Feed();
        final String _tmpId;
        // Each text column is checked with isNull first, so a NULL in the row becomes a null
        // property on the Feed.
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
        // numberUnread is read without a NULL check, as an int, matching the unconditional
        // bindLong in the adapters.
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
        // lastPodcast is the only numeric column restored as a nullable Long, matching the NULL
        // that the bind methods write when it is absent.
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
        // posts is read with getLong; the counters after it are read with getInt.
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
        final String _tmpFeedUrl;
        if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
          _tmpFeedUrl = null;
        } else {
          _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
        }
        _item.setFeedUrl(_tmpFeedUrl);
        final String _tmpRssLink;
        if (_cursor.isNull(_cursorIndexOfRssLink)) {
          _tmpRssLink = null;
        } else {
          _tmpRssLink = _cursor.getString(_cursorIndexOfRssLink);
        }
        _item.setRssLink(_tmpRssLink);
        final int _tmpFollowing;
        _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing);
        _item.setFollowing(_tmpFollowing);
        final int _tmpForumCount;
        _tmpForumCount = _cursor.getInt(_cursorIndexOfForumCount);
        _item.setForumCount(_tmpForumCount);
        final int _tmpForumCountPrivate;
        _tmpForumCountPrivate = _cursor.getInt(_cursorIndexOfForumCountPrivate);
        _item.setForumCountPrivate(_tmpForumCountPrivate);
        final int _tmpForumMembers;
        _tmpForumMembers = _cursor.getInt(_cursorIndexOfForumMembers);
        _item.setForumMembers(_tmpForumMembers);
        final int _tmpForumCategories;
        _tmpForumCategories = _cursor.getInt(_cursorIndexOfForumCategories);
        _item.setForumCategories(_tmpForumCategories);
        final int _tmpPodcastCount;
        _tmpPodcastCount = _cursor.getInt(_cursorIndexOfPodcastCount);
        _item.setPodcastCount(_tmpPodcastCount);
        final boolean _tmpIsVerified;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsVerified);
        // Any non-zero stored value counts as true, matching the 1 or 0 that the bind methods
        // write.
        _tmpIsVerified = _tmp_3 != 0;
        // The isVerified column is restored through setVerified; the setter name differs from the
        // column name.
        _item.setVerified(_tmpIsVerified);
        final boolean _tmpAllowClaim;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAllowClaim);
        _tmpAllowClaim = _tmp_4 != 0;
        _item.setAllowClaim(_tmpAllowClaim);
        final boolean _tmpAllowFeedForums;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfAllowFeedForums);
        _tmpAllowFeedForums = _tmp_5 != 0;
        _item.setAllowFeedForums(_tmpAllowFeedForums);
        final boolean _tmpAllowPodcastCategories;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAllowPodcastCategories);
        _tmpAllowPodcastCategories = _tmp_6 != 0;
        _item.setAllowPodcastCategories(_tmpAllowPodcastCategories);
        final boolean _tmpAllowDirect;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAllowDirect);
        _tmpAllowDirect = _tmp_7 != 0;
        _item.setAllowDirect(_tmpAllowDirect);
        final int _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getInt(_cursorIndexOfPlaysCount);
        _item.setPlaysCount(_tmpPlaysCount);
        final int _tmpPlaysUniqueCount;
        _tmpPlaysUniqueCount = _cursor.getInt(_cursorIndexOfPlaysUniqueCount);
        _item.setPlaysUniqueCount(_tmpPlaysUniqueCount);
        final boolean _tmpNotificationDontGroup;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
        _tmpNotificationDontGroup = _tmp_8 != 0;
        // notificationDontGroup is restored with the same non-zero-means-true rule as the other
        // booleans.
        _item.setNotificationDontGroup(_tmpNotificationDontGroup);
        final String _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getString(_cursorIndexOfFlags);
        }
        // fromString receives null for a NULL flags column; what it returns in that case is up to
        // the map converter.
        _item.setFlags(__stringMapTypeConverter.fromString(_tmpFlags));
        // The palette, built before the Feed, is attached last and may be null when all nine
        // palette columns were NULL.
        _item.setPalette(_tmpPalette);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even if mapping throws partway, for example
      // from getColumnIndexOrThrow.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountUnread() {
    final String _sql = "SELECT COALESCE(SUM(numberUnread), 0) FROM tableFeed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY yields one row, so this branch is taken whenever the query
      // succeeds and the else branch acts as a guard.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<Integer> getCountUnreadEx() {
    final String _sql = "SELECT COALESCE(SUM(numberUnread), 0) FROM tableFeed";
    // The statement is acquired here but released only in finalize below, so it stays usable for
    // repeated subscriptions to the same Single.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // No suspending-transaction check is made inside the callable; the query runs on whatever
        // thread subscribes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Because of COALESCE the value is not NULL, so an empty table makes this Single emit
            // 0 rather than fail.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a missing value turns into an EmptyResultSetException
          // that carries the SQL text.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Feed> getFollowedFeeds(final String adminId) {
    final String _sql = "SELECT * FROM tableFeed WHERE adminId != ? ";
    // One argument slot is declared for the single placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (adminId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adminId);
    }
    __db.assertNotSuspendingTransaction();
    // From here on the row mapping matches getAll; a column change has to be applied to all five
    // Feed mappers in this class.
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
      final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
      final int _cursorIndexOfRssLink = CursorUtil.getColumnIndexOrThrow(_cursor, "rssLink");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
      final int _cursorIndexOfForumCount = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCount");
      final int _cursorIndexOfForumCountPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCountPrivate");
      final int _cursorIndexOfForumMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "forumMembers");
      final int _cursorIndexOfForumCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCategories");
      final int _cursorIndexOfPodcastCount = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastCount");
      final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
      final int _cursorIndexOfAllowClaim = CursorUtil.getColumnIndexOrThrow(_cursor, "allowClaim");
      final int _cursorIndexOfAllowFeedForums = CursorUtil.getColumnIndexOrThrow(_cursor, "allowFeedForums");
      final int _cursorIndexOfAllowPodcastCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "allowPodcastCategories");
      final int _cursorIndexOfAllowDirect = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDirect");
      final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsCount");
      final int _cursorIndexOfPlaysUniqueCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsUniqueCount");
      final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfR_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfG_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfB_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      // The list is sized to the number of matching rows; with no matches the loop never runs and
      // an empty list is returned.
      final List<Feed> _result = new ArrayList<Feed>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StreamPalette _tmpPalette;
        // Same all-nine-NULL rule as in getAll decides whether the palette is null.
        if (((_cursor.isNull(_cursorIndexOfTextColorDark)) && (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) && (_cursor.isNull(_cursorIndexOfBackgroundType)) && (_cursor.isNull(_cursorIndexOfR)) && (_cursor.isNull(_cursorIndexOfG)) && (_cursor.isNull(_cursorIndexOfB)) && (_cursor.isNull(_cursorIndexOfR_1)) && (_cursor.isNull(_cursorIndexOfG_1)) && (_cursor.isNull(_cursorIndexOfB_1)))) {
          _tmpPalette = null;
        } else {
          final StreamPaletteColor _tmpBackground;
          if (_cursor.isNull(_cursorIndexOfR) && _cursor.isNull(_cursorIndexOfG) && _cursor.isNull(_cursorIndexOfB)) {
            _tmpBackground = null;
          } else {
            _tmpBackground = new StreamPaletteColor();
            _tmpBackground.setR(_cursor.getInt(_cursorIndexOfR));
            _tmpBackground.setG(_cursor.getInt(_cursorIndexOfG));
            _tmpBackground.setB(_cursor.getInt(_cursorIndexOfB));
          }
          final StreamPaletteColor _tmpHeaderBackground;
          // The _1 indexes are the feed_background columns, which fill the header background.
          if (_cursor.isNull(_cursorIndexOfR_1) && _cursor.isNull(_cursorIndexOfG_1) && _cursor.isNull(_cursorIndexOfB_1)) {
            _tmpHeaderBackground = null;
          } else {
            _tmpHeaderBackground = new StreamPaletteColor();
            _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfR_1));
            _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfG_1));
            _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfB_1));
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
        final Feed _item;
        _item = new Feed();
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
        // adminId is restored here, the same column the WHERE clause filtered on; a row reaching
        // this point has a non-NULL adminId different from the argument.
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
        // As in getAll, a NULL lastPodcast stays null rather than becoming 0.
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
        final String _tmpFeedUrl;
        if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
          _tmpFeedUrl = null;
        } else {
          _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
        }
        _item.setFeedUrl(_tmpFeedUrl);
        final String _tmpRssLink;
        if (_cursor.isNull(_cursorIndexOfRssLink)) {
          _tmpRssLink = null;
        } else {
          _tmpRssLink = _cursor.getString(_cursorIndexOfRssLink);
        }
        _item.setRssLink(_tmpRssLink);
        final int _tmpFollowing;
        _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing);
        _item.setFollowing(_tmpFollowing);
        final int _tmpForumCount;
        _tmpForumCount = _cursor.getInt(_cursorIndexOfForumCount);
        _item.setForumCount(_tmpForumCount);
        final int _tmpForumCountPrivate;
        _tmpForumCountPrivate = _cursor.getInt(_cursorIndexOfForumCountPrivate);
        _item.setForumCountPrivate(_tmpForumCountPrivate);
        final int _tmpForumMembers;
        _tmpForumMembers = _cursor.getInt(_cursorIndexOfForumMembers);
        _item.setForumMembers(_tmpForumMembers);
        final int _tmpForumCategories;
        _tmpForumCategories = _cursor.getInt(_cursorIndexOfForumCategories);
        _item.setForumCategories(_tmpForumCategories);
        final int _tmpPodcastCount;
        _tmpPodcastCount = _cursor.getInt(_cursorIndexOfPodcastCount);
        _item.setPodcastCount(_tmpPodcastCount);
        final boolean _tmpIsVerified;
        final int _tmp_3;
        // Booleans are decoded with the non-zero-means-true rule used by every mapper here.
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsVerified);
        _tmpIsVerified = _tmp_3 != 0;
        _item.setVerified(_tmpIsVerified);
        final boolean _tmpAllowClaim;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAllowClaim);
        _tmpAllowClaim = _tmp_4 != 0;
        _item.setAllowClaim(_tmpAllowClaim);
        final boolean _tmpAllowFeedForums;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfAllowFeedForums);
        _tmpAllowFeedForums = _tmp_5 != 0;
        _item.setAllowFeedForums(_tmpAllowFeedForums);
        final boolean _tmpAllowPodcastCategories;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAllowPodcastCategories);
        _tmpAllowPodcastCategories = _tmp_6 != 0;
        _item.setAllowPodcastCategories(_tmpAllowPodcastCategories);
        final boolean _tmpAllowDirect;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAllowDirect);
        _tmpAllowDirect = _tmp_7 != 0;
        _item.setAllowDirect(_tmpAllowDirect);
        final int _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getInt(_cursorIndexOfPlaysCount);
        _item.setPlaysCount(_tmpPlaysCount);
        final int _tmpPlaysUniqueCount;
        _tmpPlaysUniqueCount = _cursor.getInt(_cursorIndexOfPlaysUniqueCount);
        _item.setPlaysUniqueCount(_tmpPlaysUniqueCount);
        final boolean _tmpNotificationDontGroup;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
        _tmpNotificationDontGroup = _tmp_8 != 0;
        _item.setNotificationDontGroup(_tmpNotificationDontGroup);
        final String _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getString(_cursorIndexOfFlags);
        }
        // The flags string is parsed back into a map by the same converter instance that
        // serialized it.
        _item.setFlags(__stringMapTypeConverter.fromString(_tmpFlags));
        _item.setPalette(_tmpPalette);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are released in finally whether or not the mapping finished.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<Feed>> getFollowedFeedsRx(final String adminId) {
    final String _sql = "SELECT * FROM tableFeed WHERE adminId != ? ";
    // Acquired outside the callable and released only in finalize, so every subscription reuses
    // the same bound statement and the same adminId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (adminId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adminId);
    }
    return RxRoom.createSingle(new Callable<List<Feed>>() {
      @Override
      public List<Feed> call() throws Exception {
        // The query runs inside the callable on the subscribing thread, without the
        // suspending-transaction check the blocking version makes.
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
          final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
          final int _cursorIndexOfRssLink = CursorUtil.getColumnIndexOrThrow(_cursor, "rssLink");
          final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
          final int _cursorIndexOfForumCount = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCount");
          final int _cursorIndexOfForumCountPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCountPrivate");
          final int _cursorIndexOfForumMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "forumMembers");
          final int _cursorIndexOfForumCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCategories");
          final int _cursorIndexOfPodcastCount = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastCount");
          final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
          final int _cursorIndexOfAllowClaim = CursorUtil.getColumnIndexOrThrow(_cursor, "allowClaim");
          final int _cursorIndexOfAllowFeedForums = CursorUtil.getColumnIndexOrThrow(_cursor, "allowFeedForums");
          final int _cursorIndexOfAllowPodcastCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "allowPodcastCategories");
          final int _cursorIndexOfAllowDirect = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDirect");
          final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsCount");
          final int _cursorIndexOfPlaysUniqueCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsUniqueCount");
          final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
          final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
          final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
          final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
          final int _cursorIndexOfG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
          final int _cursorIndexOfB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
          final int _cursorIndexOfR_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
          final int _cursorIndexOfG_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
          final int _cursorIndexOfB_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
          // Row decoding below matches getFollowedFeeds column for column.
          final List<Feed> _result = new ArrayList<Feed>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StreamPalette _tmpPalette;
            // The palette is null only when all nine palette columns are NULL, as in the other
            // mappers.
            if (((_cursor.isNull(_cursorIndexOfTextColorDark)) && (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) && (_cursor.isNull(_cursorIndexOfBackgroundType)) && (_cursor.isNull(_cursorIndexOfR)) && (_cursor.isNull(_cursorIndexOfG)) && (_cursor.isNull(_cursorIndexOfB)) && (_cursor.isNull(_cursorIndexOfR_1)) && (_cursor.isNull(_cursorIndexOfG_1)) && (_cursor.isNull(_cursorIndexOfB_1)))) {
              _tmpPalette = null;
            } else {
              final StreamPaletteColor _tmpBackground;
              if (_cursor.isNull(_cursorIndexOfR) && _cursor.isNull(_cursorIndexOfG) && _cursor.isNull(_cursorIndexOfB)) {
                _tmpBackground = null;
              } else {
                _tmpBackground = new StreamPaletteColor();
                _tmpBackground.setR(_cursor.getInt(_cursorIndexOfR));
                _tmpBackground.setG(_cursor.getInt(_cursorIndexOfG));
                _tmpBackground.setB(_cursor.getInt(_cursorIndexOfB));
              }
              final StreamPaletteColor _tmpHeaderBackground;
              if (_cursor.isNull(_cursorIndexOfR_1) && _cursor.isNull(_cursorIndexOfG_1) && _cursor.isNull(_cursorIndexOfB_1)) {
                _tmpHeaderBackground = null;
              } else {
                _tmpHeaderBackground = new StreamPaletteColor();
                _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfR_1));
                _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfG_1));
                _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfB_1));
              }
              // The two colours are decoded before the palette object, then attached to it after
              // the scalar fields.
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
            final Feed _item;
            _item = new Feed();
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
            // posts is read as a long here as in the other mappers.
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
            final String _tmpFeedUrl;
            if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
              _tmpFeedUrl = null;
            } else {
              _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
            }
            _item.setFeedUrl(_tmpFeedUrl);
            final String _tmpRssLink;
            if (_cursor.isNull(_cursorIndexOfRssLink)) {
              _tmpRssLink = null;
            } else {
              _tmpRssLink = _cursor.getString(_cursorIndexOfRssLink);
            }
            _item.setRssLink(_tmpRssLink);
            final int _tmpFollowing;
            _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing);
            _item.setFollowing(_tmpFollowing);
            final int _tmpForumCount;
            _tmpForumCount = _cursor.getInt(_cursorIndexOfForumCount);
            _item.setForumCount(_tmpForumCount);
            final int _tmpForumCountPrivate;
            _tmpForumCountPrivate = _cursor.getInt(_cursorIndexOfForumCountPrivate);
            _item.setForumCountPrivate(_tmpForumCountPrivate);
            final int _tmpForumMembers;
            _tmpForumMembers = _cursor.getInt(_cursorIndexOfForumMembers);
            _item.setForumMembers(_tmpForumMembers);
            final int _tmpForumCategories;
            _tmpForumCategories = _cursor.getInt(_cursorIndexOfForumCategories);
            _item.setForumCategories(_tmpForumCategories);
            final int _tmpPodcastCount;
            _tmpPodcastCount = _cursor.getInt(_cursorIndexOfPodcastCount);
            _item.setPodcastCount(_tmpPodcastCount);
            final boolean _tmpIsVerified;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsVerified);
            // Non-zero means true, matching the 1 or 0 written by the adapters.
            _tmpIsVerified = _tmp_3 != 0;
            _item.setVerified(_tmpIsVerified);
            final boolean _tmpAllowClaim;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAllowClaim);
            _tmpAllowClaim = _tmp_4 != 0;
            _item.setAllowClaim(_tmpAllowClaim);
            final boolean _tmpAllowFeedForums;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAllowFeedForums);
            _tmpAllowFeedForums = _tmp_5 != 0;
            _item.setAllowFeedForums(_tmpAllowFeedForums);
            final boolean _tmpAllowPodcastCategories;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAllowPodcastCategories);
            _tmpAllowPodcastCategories = _tmp_6 != 0;
            _item.setAllowPodcastCategories(_tmpAllowPodcastCategories);
            final boolean _tmpAllowDirect;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAllowDirect);
            _tmpAllowDirect = _tmp_7 != 0;
            _item.setAllowDirect(_tmpAllowDirect);
            final int _tmpPlaysCount;
            _tmpPlaysCount = _cursor.getInt(_cursorIndexOfPlaysCount);
            _item.setPlaysCount(_tmpPlaysCount);
            final int _tmpPlaysUniqueCount;
            _tmpPlaysUniqueCount = _cursor.getInt(_cursorIndexOfPlaysUniqueCount);
            _item.setPlaysUniqueCount(_tmpPlaysUniqueCount);
            final boolean _tmpNotificationDontGroup;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
            _tmpNotificationDontGroup = _tmp_8 != 0;
            _item.setNotificationDontGroup(_tmpNotificationDontGroup);
            final String _tmpFlags;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmpFlags = null;
            } else {
              _tmpFlags = _cursor.getString(_cursorIndexOfFlags);
            }
            // The flags text is parsed by the shared map converter; a NULL column passes null in.
            _item.setFlags(__stringMapTypeConverter.fromString(_tmpFlags));
            _item.setPalette(_tmpPalette);
            _result.add(_item);
          }
          // An empty result gives an empty list, which a Single can emit, so unlike getFeedByIdRx
          // no EmptyResultSetException is thrown here.
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound for later subscriptions
          // until finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the statement back to Room's pool once the callable is collected, ending its use
        // by this Single.
        _statement.release();
      }
    });
  }

  @Override
  public Feed getFeedById(final String mId) {
    final String _sql = "SELECT * FROM tableFeed WHERE id = ? ";
    // One placeholder, for the id, so one argument slot is declared.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mId);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs directly, outside any transaction, unlike the two-argument getFeedById which
    // wraps the superclass logic in one.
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
      final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
      final int _cursorIndexOfRssLink = CursorUtil.getColumnIndexOrThrow(_cursor, "rssLink");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
      final int _cursorIndexOfForumCount = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCount");
      final int _cursorIndexOfForumCountPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCountPrivate");
      final int _cursorIndexOfForumMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "forumMembers");
      final int _cursorIndexOfForumCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCategories");
      final int _cursorIndexOfPodcastCount = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastCount");
      final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
      final int _cursorIndexOfAllowClaim = CursorUtil.getColumnIndexOrThrow(_cursor, "allowClaim");
      final int _cursorIndexOfAllowFeedForums = CursorUtil.getColumnIndexOrThrow(_cursor, "allowFeedForums");
      final int _cursorIndexOfAllowPodcastCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "allowPodcastCategories");
      final int _cursorIndexOfAllowDirect = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDirect");
      final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsCount");
      final int _cursorIndexOfPlaysUniqueCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsUniqueCount");
      final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfR_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfG_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfB_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      final Feed _result;
      // moveToFirst is false for an empty result, which leads to the null return in the else
      // branch.
      if(_cursor.moveToFirst()) {
        final StreamPalette _tmpPalette;
        // Same palette rule as the list queries: all nine palette columns NULL gives a null
        // palette.
        if (((_cursor.isNull(_cursorIndexOfTextColorDark)) && (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) && (_cursor.isNull(_cursorIndexOfBackgroundType)) && (_cursor.isNull(_cursorIndexOfR)) && (_cursor.isNull(_cursorIndexOfG)) && (_cursor.isNull(_cursorIndexOfB)) && (_cursor.isNull(_cursorIndexOfR_1)) && (_cursor.isNull(_cursorIndexOfG_1)) && (_cursor.isNull(_cursorIndexOfB_1)))) {
          _tmpPalette = null;
        } else {
          final StreamPaletteColor _tmpBackground;
          if (_cursor.isNull(_cursorIndexOfR) && _cursor.isNull(_cursorIndexOfG) && _cursor.isNull(_cursorIndexOfB)) {
            _tmpBackground = null;
          } else {
            _tmpBackground = new StreamPaletteColor();
            _tmpBackground.setR(_cursor.getInt(_cursorIndexOfR));
            _tmpBackground.setG(_cursor.getInt(_cursorIndexOfG));
            _tmpBackground.setB(_cursor.getInt(_cursorIndexOfB));
          }
          final StreamPaletteColor _tmpHeaderBackground;
          if (_cursor.isNull(_cursorIndexOfR_1) && _cursor.isNull(_cursorIndexOfG_1) && _cursor.isNull(_cursorIndexOfB_1)) {
            _tmpHeaderBackground = null;
          } else {
            _tmpHeaderBackground = new StreamPaletteColor();
            _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfR_1));
            _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfG_1));
            _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfB_1));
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
        // The single result is built directly into _result instead of into a list item.
        _result = new Feed();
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
        final String _tmpBio;
        if (_cursor.isNull(_cursorIndexOfBio)) {
          _tmpBio = null;
        } else {
          _tmpBio = _cursor.getString(_cursorIndexOfBio);
        }
        _result.setBio(_tmpBio);
        final String _tmpFeedUrl;
        if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
          _tmpFeedUrl = null;
        } else {
          _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
        }
        _result.setFeedUrl(_tmpFeedUrl);
        final String _tmpRssLink;
        if (_cursor.isNull(_cursorIndexOfRssLink)) {
          _tmpRssLink = null;
        } else {
          _tmpRssLink = _cursor.getString(_cursorIndexOfRssLink);
        }
        _result.setRssLink(_tmpRssLink);
        final int _tmpFollowing;
        _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing);
        _result.setFollowing(_tmpFollowing);
        final int _tmpForumCount;
        _tmpForumCount = _cursor.getInt(_cursorIndexOfForumCount);
        _result.setForumCount(_tmpForumCount);
        final int _tmpForumCountPrivate;
        _tmpForumCountPrivate = _cursor.getInt(_cursorIndexOfForumCountPrivate);
        _result.setForumCountPrivate(_tmpForumCountPrivate);
        final int _tmpForumMembers;
        _tmpForumMembers = _cursor.getInt(_cursorIndexOfForumMembers);
        _result.setForumMembers(_tmpForumMembers);
        final int _tmpForumCategories;
        _tmpForumCategories = _cursor.getInt(_cursorIndexOfForumCategories);
        _result.setForumCategories(_tmpForumCategories);
        final int _tmpPodcastCount;
        _tmpPodcastCount = _cursor.getInt(_cursorIndexOfPodcastCount);
        _result.setPodcastCount(_tmpPodcastCount);
        final boolean _tmpIsVerified;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsVerified);
        _tmpIsVerified = _tmp_3 != 0;
        _result.setVerified(_tmpIsVerified);
        final boolean _tmpAllowClaim;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAllowClaim);
        _tmpAllowClaim = _tmp_4 != 0;
        _result.setAllowClaim(_tmpAllowClaim);
        final boolean _tmpAllowFeedForums;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfAllowFeedForums);
        _tmpAllowFeedForums = _tmp_5 != 0;
        _result.setAllowFeedForums(_tmpAllowFeedForums);
        final boolean _tmpAllowPodcastCategories;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAllowPodcastCategories);
        _tmpAllowPodcastCategories = _tmp_6 != 0;
        _result.setAllowPodcastCategories(_tmpAllowPodcastCategories);
        final boolean _tmpAllowDirect;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAllowDirect);
        _tmpAllowDirect = _tmp_7 != 0;
        _result.setAllowDirect(_tmpAllowDirect);
        final int _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getInt(_cursorIndexOfPlaysCount);
        _result.setPlaysCount(_tmpPlaysCount);
        final int _tmpPlaysUniqueCount;
        _tmpPlaysUniqueCount = _cursor.getInt(_cursorIndexOfPlaysUniqueCount);
        _result.setPlaysUniqueCount(_tmpPlaysUniqueCount);
        final boolean _tmpNotificationDontGroup;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
        _tmpNotificationDontGroup = _tmp_8 != 0;
        _result.setNotificationDontGroup(_tmpNotificationDontGroup);
        final String _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getString(_cursorIndexOfFlags);
        }
        // Flags are parsed back by the shared map converter; a NULL column passes null in.
        _result.setFlags(__stringMapTypeConverter.fromString(_tmpFlags));
        _result.setPalette(_tmpPalette);
      } else {
        // No row with that id: the blocking lookup reports it as null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<Feed> getFeedByIdRx(final String mId) {
    final String _sql = "SELECT * FROM tableFeed WHERE id = ? ";
    // Bound here and released in finalize, so the same id is looked up on every subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mId);
    }
    return RxRoom.createSingle(new Callable<Feed>() {
      @Override
      public Feed call() throws Exception {
        // The lookup runs on the subscribing thread each time the Single is subscribed.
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
          final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
          final int _cursorIndexOfRssLink = CursorUtil.getColumnIndexOrThrow(_cursor, "rssLink");
          final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
          final int _cursorIndexOfForumCount = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCount");
          final int _cursorIndexOfForumCountPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCountPrivate");
          final int _cursorIndexOfForumMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "forumMembers");
          final int _cursorIndexOfForumCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "forumCategories");
          final int _cursorIndexOfPodcastCount = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastCount");
          final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
          final int _cursorIndexOfAllowClaim = CursorUtil.getColumnIndexOrThrow(_cursor, "allowClaim");
          final int _cursorIndexOfAllowFeedForums = CursorUtil.getColumnIndexOrThrow(_cursor, "allowFeedForums");
          final int _cursorIndexOfAllowPodcastCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "allowPodcastCategories");
          final int _cursorIndexOfAllowDirect = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDirect");
          final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsCount");
          final int _cursorIndexOfPlaysUniqueCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsUniqueCount");
          final int _cursorIndexOfNotificationDontGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationDontGroup");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
          final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
          final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
          final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
          final int _cursorIndexOfG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
          final int _cursorIndexOfB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
          final int _cursorIndexOfR_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
          final int _cursorIndexOfG_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
          final int _cursorIndexOfB_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
          final Feed _result;
          // An empty cursor leaves _result null, which the check below turns into an error.
          if(_cursor.moveToFirst()) {
            final StreamPalette _tmpPalette;
            // Palette decoding follows the same all-nine-NULL rule as the other mappers.
            if (((_cursor.isNull(_cursorIndexOfTextColorDark)) && (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) && (_cursor.isNull(_cursorIndexOfBackgroundType)) && (_cursor.isNull(_cursorIndexOfR)) && (_cursor.isNull(_cursorIndexOfG)) && (_cursor.isNull(_cursorIndexOfB)) && (_cursor.isNull(_cursorIndexOfR_1)) && (_cursor.isNull(_cursorIndexOfG_1)) && (_cursor.isNull(_cursorIndexOfB_1)))) {
              _tmpPalette = null;
            } else {
              final StreamPaletteColor _tmpBackground;
              if (_cursor.isNull(_cursorIndexOfR) && _cursor.isNull(_cursorIndexOfG) && _cursor.isNull(_cursorIndexOfB)) {
                _tmpBackground = null;
              } else {
                _tmpBackground = new StreamPaletteColor();
                _tmpBackground.setR(_cursor.getInt(_cursorIndexOfR));
                _tmpBackground.setG(_cursor.getInt(_cursorIndexOfG));
                _tmpBackground.setB(_cursor.getInt(_cursorIndexOfB));
              }
              final StreamPaletteColor _tmpHeaderBackground;
              if (_cursor.isNull(_cursorIndexOfR_1) && _cursor.isNull(_cursorIndexOfG_1) && _cursor.isNull(_cursorIndexOfB_1)) {
                _tmpHeaderBackground = null;
              } else {
                _tmpHeaderBackground = new StreamPaletteColor();
                _tmpHeaderBackground.setR(_cursor.getInt(_cursorIndexOfR_1));
                _tmpHeaderBackground.setG(_cursor.getInt(_cursorIndexOfG_1));
                _tmpHeaderBackground.setB(_cursor.getInt(_cursorIndexOfB_1));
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
            // The found row is built directly into _result.
            _result = new Feed();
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
            final String _tmpBio;
            if (_cursor.isNull(_cursorIndexOfBio)) {
              _tmpBio = null;
            } else {
              _tmpBio = _cursor.getString(_cursorIndexOfBio);
            }
            _result.setBio(_tmpBio);
            final String _tmpFeedUrl;
            if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
              _tmpFeedUrl = null;
            } else {
              _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
            }
            _result.setFeedUrl(_tmpFeedUrl);
            final String _tmpRssLink;
            if (_cursor.isNull(_cursorIndexOfRssLink)) {
              _tmpRssLink = null;
            } else {
              _tmpRssLink = _cursor.getString(_cursorIndexOfRssLink);
            }
            _result.setRssLink(_tmpRssLink);
            final int _tmpFollowing;
            _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing);
            _result.setFollowing(_tmpFollowing);
            final int _tmpForumCount;
            _tmpForumCount = _cursor.getInt(_cursorIndexOfForumCount);
            _result.setForumCount(_tmpForumCount);
            final int _tmpForumCountPrivate;
            _tmpForumCountPrivate = _cursor.getInt(_cursorIndexOfForumCountPrivate);
            _result.setForumCountPrivate(_tmpForumCountPrivate);
            final int _tmpForumMembers;
            _tmpForumMembers = _cursor.getInt(_cursorIndexOfForumMembers);
            _result.setForumMembers(_tmpForumMembers);
            final int _tmpForumCategories;
            _tmpForumCategories = _cursor.getInt(_cursorIndexOfForumCategories);
            _result.setForumCategories(_tmpForumCategories);
            final int _tmpPodcastCount;
            _tmpPodcastCount = _cursor.getInt(_cursorIndexOfPodcastCount);
            _result.setPodcastCount(_tmpPodcastCount);
            final boolean _tmpIsVerified;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsVerified);
            _tmpIsVerified = _tmp_3 != 0;
            _result.setVerified(_tmpIsVerified);
            final boolean _tmpAllowClaim;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAllowClaim);
            _tmpAllowClaim = _tmp_4 != 0;
            _result.setAllowClaim(_tmpAllowClaim);
            final boolean _tmpAllowFeedForums;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAllowFeedForums);
            _tmpAllowFeedForums = _tmp_5 != 0;
            _result.setAllowFeedForums(_tmpAllowFeedForums);
            final boolean _tmpAllowPodcastCategories;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAllowPodcastCategories);
            _tmpAllowPodcastCategories = _tmp_6 != 0;
            _result.setAllowPodcastCategories(_tmpAllowPodcastCategories);
            final boolean _tmpAllowDirect;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAllowDirect);
            _tmpAllowDirect = _tmp_7 != 0;
            _result.setAllowDirect(_tmpAllowDirect);
            final int _tmpPlaysCount;
            _tmpPlaysCount = _cursor.getInt(_cursorIndexOfPlaysCount);
            _result.setPlaysCount(_tmpPlaysCount);
            final int _tmpPlaysUniqueCount;
            _tmpPlaysUniqueCount = _cursor.getInt(_cursorIndexOfPlaysUniqueCount);
            _result.setPlaysUniqueCount(_tmpPlaysUniqueCount);
            final boolean _tmpNotificationDontGroup;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfNotificationDontGroup);
            _tmpNotificationDontGroup = _tmp_8 != 0;
            _result.setNotificationDontGroup(_tmpNotificationDontGroup);
            final String _tmpFlags;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmpFlags = null;
            } else {
              _tmpFlags = _cursor.getString(_cursorIndexOfFlags);
            }
            // Flags are restored through the shared map converter, as in the other mappers.
            _result.setFlags(__stringMapTypeConverter.fromString(_tmpFlags));
            _result.setPalette(_tmpPalette);
          } else {
            _result = null;
          }
          // Reached only with no matching row; the exception message includes the SQL text so the
          // failing query is visible.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed on success and on error; the statement is kept for later
          // subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement when the callable is collected, not after each run.
        _statement.release();
      }
    });
  }

  // Empty because every converter used here is either created as a field or called statically, so
  // none has to be supplied from outside this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
