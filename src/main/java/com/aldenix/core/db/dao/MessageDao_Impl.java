/*
 * Stores Message objects in the tableMessage table through Room and reads them back as lists or as
 * single Messages. Writes go through three entity adapters and four shared DELETE statements, all
 * built once in the constructor. Reads acquire a pooled RoomSQLiteQuery, bind their arguments by
 * 1-based position and open a cursor on the same database. They then resolve every column index by
 * name and copy each row into a fresh Message, using the converter fields for the flags,
 * hashTagsMap, userTags and localMediaData text columns. getMerges alone returns an RxJava Single;
 * every other read runs on the caller's thread and gives back its cursor and statement in finally
 * blocks.
 */
package com.aldenix.core.db.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.db.typeConverter.BooleanMapTypeConverter;
import com.aldenix.core.db.typeConverter.MediaDataConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Message;
import io.reactivex.Completable;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Room implementation of MessageDao. Each write runs in its own transaction, and each shared
 * statement is handed back to its pool in a finally block, so neither is left held if the SQL
 * throws.
 *
 * Room DAO implementation that maps rows of tableMessage to Message objects. The converter fields
 * are created once per DAO and reused for every row read.
 *
 * Room DAO for tableMessage. Each query maps every column of a row onto a Message through its
 * setters. Nullable text and boxed numbers keep SQL NULL as null, while int, long and float
 * columns fall back to 0.
 *
 * Room DAO implementation that reads tableMessage rows into Message objects with a hand-maintained
 * column-to-setter mapping.
 *
 * Room DAO implementation for Message rows. The three converters are created once per DAO and
 * reused for every row, so they turn stored text columns back into objects without building a new
 * converter each time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl extends MessageDao {
  /**
   * Database the queries run against. Every cursor is opened through DBUtil.query on this
   * instance.
   */
  // This is the database the queries run against, and it is used for the transaction check and for
  // opening cursors.
  // Every write in this class opens and closes its own transaction on this database.
  private final RoomDatabase __db;

  // Insert adapter covering all 51 columns. INSERT OR IGNORE makes SQLite skip a row that would
  // break a UNIQUE, PRIMARY KEY, NOT NULL or CHECK constraint instead of raising an error, so an
  // existing row is left as it was rather than replaced. Its bind method must fill placeholders 1
  // to 51 in exactly the column order that its createQuery lists. insert and insertAll are the
  // only methods here that use it.
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  /**
   * One converter instance serves every row this DAO reads. A converter that kept per-call state
   * would carry it from one row to the next.
   */
  // The converters turn stored text into the richer Message fields and are created once for each
  // DAO instance.
  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  // Converts the flags map for the single flags column. fromStringMap turns the map into text when
  // a row is bound, and fromString turns the stored text back into a map when a row is read. Both
  // directions must agree on one text format, or flags read back will differ from what was
  // written.
  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  // Serves two columns, hashTagsMap and userTags, in both directions: fromStringMap when binding
  // and fromString when reading. Because one instance handles both columns, any change to its text
  // format changes both at once and also affects how rows already stored are parsed.
  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  // Delete adapter keyed only on id. Its bind reads nothing but getId, so the other fields of the
  // Message passed to delete or deleteAll play no part. A Message with a null id binds NULL, and
  // id = NULL is never true in SQL, so such a call removes nothing and reports 0.
  private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

  // Update adapter that rewrites all 51 columns of the row whose id equals the Message's id.
  // Placeholder 19 and the WHERE placeholder 52 both take getId, so the id column is set to the
  // value it already has. UPDATE OR IGNORE makes SQLite skip a row whose new values would break a
  // constraint, which leaves that row unchanged without an error.
  private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

  // DELETE without a WHERE clause, so running it empties tableMessage. The Completable deleteAll
  // and the synchronous deleteMessage both acquire this same statement object.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One-argument DELETE on streamId, shared by the Completable deleteChannelMessages and the
  // synchronous deleteMessages. Each of them binds its channelId to placeholder 1 before
  // executing.
  private final SharedSQLiteStatement __preparedStmtOfDeleteChannelMessages;

  // DELETE keyed on id, used only by deleteMessageById, which binds the id and returns the count
  // of rows removed.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessageById;

  // DELETE that needs both streamId and tweetId to match, used only by deleteComments. Placeholder
  // 1 takes the stream value and placeholder 2 takes the tweetId value, so rows with that tweetId
  // in other streams are kept.
  private final SharedSQLiteStatement __preparedStmtOfDeleteComments;

  // Builds the three entity adapters and the four shared statements, all tied to the given
  // database; constructing them executes no SQL. Java runs the field initializers before this
  // body, so the converter fields already exist when the adapters are created, and the adapters'
  // bind methods can call them on first use.
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room calls bind once for each Message just before it executes the compiled INSERT, so all 51
    // placeholders have to be set on every call. No branch in bind returns early, and each if has
    // an else, which keeps every placeholder filled whatever the Message contains.
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes what each placeholder number means: caption is 1, id is 19,
        // streamId is 20, localMediaData is 24, flags is 42 and mergeCount is 51. Adding or moving
        // a column means changing this list, the number of question marks and every index in bind
        // together, and making the same change to the UPDATE adapter's column list and bind.
        return "INSERT OR IGNORE INTO `tableMessage` (`caption`,`replyId`,`tweetId`,`mediaAttachmentHeight`,`mediaAttachmentWidth`,`forwardFrom`,`forwardFromName`,`forwardFromThumb`,`forwardFromRefId`,`forwardFromRefSubId`,`forwardFromType`,`forwardFromTweetId`,`linkedForumId`,`userGroupType`,`edited`,`serverTs`,`cipher`,`colorIndex`,`id`,`streamId`,`type`,`content`,`additionalContent`,`localMediaData`,`groupType`,`hash0`,`link_description`,`link_image`,`is_uploading`,`link_title`,`thumbnail_url`,`thumb64`,`link_url`,`title`,`timestamp`,`fromID`,`feedID`,`displayName`,`displayThumb`,`platform`,`podcastCategory`,`flags`,`hashTagsMap`,`userTags`,`duration`,`commentsCount`,`likesCount`,`readsCount`,`playsCount`,`mergeId`,`mergeCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Each nullable String is tested first because bindString does not accept null. The null
        // branch stores SQL NULL instead, which every read detects with isNull and turns back into
        // null. A null caption therefore comes back as null, not as an empty string.
        if (value.getCaption() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCaption());
        }
        // Getter names need not match column names: getReply_id supplies replyId and getTweet_id
        // supplies tweetId. The column list in createQuery, not the getter name, decides where a
        // value lands, so a renamed getter must stay at the same index.
        if (value.getReply_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReply_id());
        }
        // The value stored in tweetId decides which reads return the row. getMessages and
        // getMessagesFrom require tweetId = '', so a row stored with NULL here is left out of
        // them. getGalleryMessages accepts either NULL or '', and the comment queries compare
        // tweetId with a given parent id.
        if (value.getTweet_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTweet_id());
        }
        // Height and width come from int getters and are bound as longs, with no null branch. The
        // reads use getInt, which narrows the long back to int; that is exact for any int value,
        // so 1080 is stored as 1080 and read back as 1080.
        stmt.bindLong(4, value.getMediaAttachmentHeight());
        stmt.bindLong(5, value.getMediaAttachmentWidth());
        // Placeholders 6 to 12 hold the forward-from fields. All of them are nullable text and are
        // bound in the same order as their columns appear in the INSERT.
        if (value.getForwardFrom() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getForwardFrom());
        }
        if (value.getForwardFromName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getForwardFromName());
        }
        if (value.getForwardFromThumb() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getForwardFromThumb());
        }
        if (value.getForwardFromRefId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getForwardFromRefId());
        }
        if (value.getForwardFromRefSubId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getForwardFromRefSubId());
        }
        if (value.getForwardFromType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getForwardFromType());
        }
        if (value.getForwardFromTweetId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getForwardFromTweetId());
        }
        // linkedForumId and userGroupType are nullable text at placeholders 13 and 14, handled the
        // same way as the other strings.
        if (value.getLinkedForumId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLinkedForumId());
        }
        if (value.getUserGroupType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserGroupType());
        }
        // edited and serverTs are boxed Longs, so unlike the int and long fields they can be
        // stored as NULL. A null getEdited stores NULL at placeholder 15 and every read returns it
        // as null. A value of 42 is bound as 42 and read back as 42.
        if (value.getEdited() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getEdited());
        }
        // serverTs drives ordering and paging in the stream and comment reads. A row stored with
        // NULL here never satisfies serverTs < ?, so getMessagesFrom and getCommentsFrom skip it.
        // Under ORDER BY serverTs DESC, SQLite places such a row after all rows that have a value.
        if (value.getServerTs() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getServerTs());
        }
        if (value.getCipher() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCipher());
        }
        // colorIndex is an int bound as a long. There is no null case, so every row stores a
        // number here.
        stmt.bindLong(18, value.getColorIndex());
        // id sits at placeholder 19, partway through the list. The delete adapter, the update
        // adapter's WHERE clause, deleteMessageById, getMessageById and getMessagesById all match
        // on this value. A row stored with a NULL id cannot be reached by any of them.
        if (value.getId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getId());
        }
        // streamId is the value the stream, comment and gallery reads and the channel deletes
        // compare with their first argument. A NULL stored here matches none of them, since
        // streamId = ? is never true for NULL.
        if (value.getStreamId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getStreamId());
        }
        // type is compared by the gallery reads against the exact strings photo, video and
        // audioPhoto. SQLite compares text case-sensitively by default, so a stored value of Photo
        // would not match.
        if (value.getType() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getContent());
        }
        if (value.getAdditionalContent() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAdditionalContent());
        }
        // The media object is first turned into text by the converter. Whether NULL or text is
        // stored depends on what the converter returns, not on the field itself. The same
        // converter's toMediaData reverses this when a row is read.
        final String _tmp = __mediaDataConverter.fromMediaData(value.getLocalMediaData());
        if (_tmp == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp);
        }
        if (value.getGroupType() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getGroupType());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getHash0());
        }
        // The link fields use getter names that differ from their columns. getDescriptionUrl goes
        // to link_description and getImageUrl to link_image; further down, getTitleUrl goes to
        // link_title, getThumbNailUrl to thumbnail_url and getUrl to link_url. Every read has to
        // pair the same column with the matching setter.
        if (value.getDescriptionUrl() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDescriptionUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getImageUrl());
        }
        // isUploading is a plain int with no null branch, bound at placeholder 29. The gallery
        // reads keep only rows where is_uploading = 0, so any non-zero value, such as 1, hides the
        // row from them until it is updated back to 0.
        stmt.bindLong(29, value.getIsUploading());
        if (value.getTitleUrl() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getTitleUrl());
        }
        if (value.getThumbNailUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getThumbNailUrl());
        }
        if (value.getThumb64() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getThumb64());
        }
        // link_url is the column that findByUrl compares for equality. A lookup must pass exactly
        // the string stored here; a difference in case or a trailing slash gives no match.
        if (value.getUrl() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getTitle());
        }
        // timestamp is stored as text, separately from the numeric serverTs. getMerges orders by
        // this column, while the other ordered list reads order by serverTs.
        if (value.getTimestamp() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getTimestamp());
        }
        if (value.getFromID() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getFromID());
        }
        if (value.getFeedID() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getFeedID());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getDisplayName());
        }
        if (value.getDisplayThumb() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDisplayThumb());
        }
        if (value.getPlatform() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getPlatform());
        }
        if (value.getPodcastCategory() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getPodcastCategory());
        }
        // flags is turned into text by the boolean-map converter; the method name fromStringMap is
        // the converter's own. The converter's result decides between NULL and text at placeholder
        // 42.
        final String _tmp_1 = __booleanMapTypeConverter.fromStringMap(value.getFlags());
        if (_tmp_1 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_1);
        }
        // hashTagsMap and userTags go through the same string-map converter, into placeholders 43
        // and 44. A null result from the converter stores NULL, as for any other text column.
        final String _tmp_2 = __stringMapTypeConverter.fromStringMap(value.getHashTagsMap());
        if (_tmp_2 == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, _tmp_2);
        }
        final String _tmp_3 = __stringMapTypeConverter.fromStringMap(value.getUserTags());
        if (_tmp_3 == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, _tmp_3);
        }
        // duration is a float that bindDouble widens to double. The reads use getFloat, which
        // narrows it back, so a value such as 12.5 returns exactly.
        stmt.bindDouble(45, value.getDuration());
        // The four counters come from long getters and are bound directly, so they are never
        // stored as NULL and read back unchanged.
        stmt.bindLong(46, value.getCommentsCount());
        stmt.bindLong(47, value.getLikesCount());
        stmt.bindLong(48, value.getReadsCount());
        stmt.bindLong(49, value.getPlaysCount());
        // mergeId is nullable text. getMerges selects by it, and the comment and gallery-comment
        // reads match it against the given parent id, so setting it here attaches the row to that
        // group.
        if (value.getMergeId() == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.getMergeId());
        }
        // mergeCount is the 51st and last placeholder. That index must equal the number of
        // question marks in the INSERT, or Room binds past the end of the statement.
        stmt.bindLong(51, value.getMergeCount());
      }
    };
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // Only the id column appears in the WHERE clause. The DELETE therefore removes whatever
        // row currently carries that id, even if its other stored fields differ from the Message
        // passed in.
        return "DELETE FROM `tableMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // A null id goes through bindNull, so the DELETE runs but matches no row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 51 repeat the INSERT's column order, and placeholder 52 is the WHERE
        // id.
        return "UPDATE OR IGNORE `tableMessage` SET `caption` = ?,`replyId` = ?,`tweetId` = ?,`mediaAttachmentHeight` = ?,`mediaAttachmentWidth` = ?,`forwardFrom` = ?,`forwardFromName` = ?,`forwardFromThumb` = ?,`forwardFromRefId` = ?,`forwardFromRefSubId` = ?,`forwardFromType` = ?,`forwardFromTweetId` = ?,`linkedForumId` = ?,`userGroupType` = ?,`edited` = ?,`serverTs` = ?,`cipher` = ?,`colorIndex` = ?,`id` = ?,`streamId` = ?,`type` = ?,`content` = ?,`additionalContent` = ?,`localMediaData` = ?,`groupType` = ?,`hash0` = ?,`link_description` = ?,`link_image` = ?,`is_uploading` = ?,`link_title` = ?,`thumbnail_url` = ?,`thumb64` = ?,`link_url` = ?,`title` = ?,`timestamp` = ?,`fromID` = ?,`feedID` = ?,`displayName` = ?,`displayThumb` = ?,`platform` = ?,`podcastCategory` = ?,`flags` = ?,`hashTagsMap` = ?,`userTags` = ?,`duration` = ?,`commentsCount` = ?,`likesCount` = ?,`readsCount` = ?,`playsCount` = ?,`mergeId` = ?,`mergeCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // The bindings below mirror the insert adapter's bindings one for one. A column added to
        // one list but not the other would shift every later value into the wrong column.
        if (value.getCaption() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCaption());
        }
        if (value.getReply_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReply_id());
        }
        if (value.getTweet_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTweet_id());
        }
        stmt.bindLong(4, value.getMediaAttachmentHeight());
        stmt.bindLong(5, value.getMediaAttachmentWidth());
        if (value.getForwardFrom() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getForwardFrom());
        }
        if (value.getForwardFromName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getForwardFromName());
        }
        if (value.getForwardFromThumb() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getForwardFromThumb());
        }
        if (value.getForwardFromRefId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getForwardFromRefId());
        }
        if (value.getForwardFromRefSubId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getForwardFromRefSubId());
        }
        if (value.getForwardFromType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getForwardFromType());
        }
        if (value.getForwardFromTweetId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getForwardFromTweetId());
        }
        if (value.getLinkedForumId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLinkedForumId());
        }
        if (value.getUserGroupType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserGroupType());
        }
        // edited keeps its NULL branch on update as well, so setting it to null on a Message and
        // updating clears the stored value rather than leaving the old one.
        if (value.getEdited() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getEdited());
        }
        if (value.getServerTs() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getServerTs());
        }
        if (value.getCipher() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCipher());
        }
        // colorIndex at 18 and the id at 19 sit between the boxed serverTs group and streamId,
        // exactly as in the INSERT.
        stmt.bindLong(18, value.getColorIndex());
        if (value.getId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getId());
        }
        if (value.getStreamId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getStreamId());
        }
        if (value.getType() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getContent());
        }
        if (value.getAdditionalContent() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAdditionalContent());
        }
        // localMediaData goes through the same converter as on insert, so the media text of an
        // updated row matches what an insert of the same Message would have stored.
        final String _tmp = __mediaDataConverter.fromMediaData(value.getLocalMediaData());
        if (_tmp == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp);
        }
        if (value.getGroupType() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getGroupType());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getHash0());
        }
        if (value.getDescriptionUrl() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDescriptionUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getImageUrl());
        }
        // is_uploading is rewritten on every update. Updating a Message whose isUploading is 0
        // makes the row visible to the gallery reads, and any other value hides it.
        stmt.bindLong(29, value.getIsUploading());
        if (value.getTitleUrl() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getTitleUrl());
        }
        if (value.getThumbNailUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getThumbNailUrl());
        }
        if (value.getThumb64() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getThumb64());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getTitle());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getTimestamp());
        }
        if (value.getFromID() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getFromID());
        }
        if (value.getFeedID() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getFeedID());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getDisplayName());
        }
        if (value.getDisplayThumb() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDisplayThumb());
        }
        if (value.getPlatform() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getPlatform());
        }
        if (value.getPodcastCategory() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getPodcastCategory());
        }
        // flags, hashTagsMap and userTags are rebuilt from the Message's current maps. An update
        // therefore replaces the stored text completely rather than merging keys into what the row
        // already holds.
        final String _tmp_1 = __booleanMapTypeConverter.fromStringMap(value.getFlags());
        if (_tmp_1 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_1);
        }
        final String _tmp_2 = __stringMapTypeConverter.fromStringMap(value.getHashTagsMap());
        if (_tmp_2 == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, _tmp_2);
        }
        final String _tmp_3 = __stringMapTypeConverter.fromStringMap(value.getUserTags());
        if (_tmp_3 == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, _tmp_3);
        }
        // The counters and duration are written from the Message as given. A Message built with
        // default counts, for example 0 likes, overwrites whatever counts the row had.
        stmt.bindDouble(45, value.getDuration());
        stmt.bindLong(46, value.getCommentsCount());
        stmt.bindLong(47, value.getLikesCount());
        stmt.bindLong(48, value.getReadsCount());
        stmt.bindLong(49, value.getPlaysCount());
        if (value.getMergeId() == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.getMergeId());
        }
        stmt.bindLong(51, value.getMergeCount());
        // The WHERE value is read from the same Message as the SET values, so update targets the
        // row whose stored id equals getId. A Message with a null id binds NULL here and updates
        // no row.
        if (value.getId() == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindString(52, value.getId());
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and lends the compiled statement through
    // acquire, so repeated deletes skip reparsing. The four defined here differ only in their SQL
    // text and in how many placeholders their callers must bind.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableMessage";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChannelMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder, filled with the channel id by whichever method acquires this statement.
        // A NULL there deletes nothing.
        final String _query = "DELETE FROM tableMessage WHERE streamId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessageById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder for the id. deleteMessageById returns how many rows this DELETE removed.
        final String _query = "DELETE FROM tableMessage WHERE id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteComments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold, so rows with the given tweetId in other streams, and rows of
        // this stream with another tweetId, are kept.
        final String _query = "DELETE FROM tableMessage WHERE streamId = ? AND tweetId = ?";
        return _query;
      }
    };
  }

  // Inserts one message and returns the row id that SQLite reports for it. Because the INSERT uses
  // OR IGNORE, a conflicting row is skipped without an exception, and the returned value is -1.
  // Callers that need to know whether the row was new have to test for -1.
  @Override
  public long insert(final Message message) {
    // assertNotSuspendingTransaction throws when called from inside a suspending Room transaction,
    // and it runs before any transaction is opened here, so that case fails without writing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId acquires the adapter's compiled statement, fills it through the bind
      // method above, executes it and hands the statement back.
      final long _result = __insertionAdapterOfMessage.insertAndReturnId(message);
      // Success is marked only after the insert has returned. If the insert throws, this line is
      // skipped, and endTransaction in the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs on both the normal and the exceptional path and closes the transaction
      // opened above; it commits only if success was marked first.
      __db.endTransaction();
    }
  }

  // Inserts the messages in list order inside one transaction and returns their ids in the same
  // order. A row skipped by OR IGNORE contributes -1, so for messages a, b and c where only c
  // conflicts, the result might be [7, 8, -1]. An exception on any row rolls back the rows
  // inserted earlier in the same call.
  @Override
  public List<Long> insertAll(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnIdsList runs the compiled INSERT once per element, rebinding all 51
      // placeholders each time. An empty list gives an empty id list and commits an empty
      // transaction.
      final List<Long> _result = __insertionAdapterOfMessage.insertAndReturnIdsList(messages);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row carrying this message's id and returns how many rows the DELETE removed. With
  // no row carrying that id, the result is 0.
  @Override
  public int delete(final Message message) {
    __db.assertNotSuspendingTransaction();
    // _total starts at 0 and takes the adapter's count. If the DELETE throws, the method leaves
    // before the return, so no count is reported for a rolled-back delete.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds only the id through the delete adapter and returns the number of rows that
      // executeUpdateDelete reports.
      _total +=__deletionAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the id DELETE once per message inside one transaction and discards the counts. Messages
  // with no matching row are passed over silently, and an exception rolls back every delete made
  // earlier in the same call.
  @Override
  public void deleteAll(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple rebinds the single id placeholder for each element and executes it again;
      // an empty list executes nothing.
      __deletionAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites every column of the row whose id equals this message's id. When no row matches,
  // nothing changes; when OR IGNORE skips a constraint clash, the row also stays as it was.
  // Neither case raises an error or is reported, because the count from handle is discarded.
  @Override
  public void update(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all 52 placeholders from the Message and executes the UPDATE once.
      __updateAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each message by id in list order inside one transaction. An exception rolls all of
  // them back, while rows skipped by OR IGNORE or ids with no row simply leave those rows
  // unchanged.
  @Override
  public void updateAll(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple executes the UPDATE once per element with fresh bindings, so the last
      // Message in the list wins if two of them share an id.
      __updateAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the parent's upsert inside a transaction opened here, so the statements it issues commit
  // together or not at all. Its result is returned unchanged.
  @Override
  public long upsert(final Message message) {
    // The transaction is opened before the parent's logic runs, so any read it makes to decide
    // between inserting and updating sees the same state as the write that follows.
    __db.beginTransaction();
    try {
      final long _result = super.upsert(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the parent's upsertMerge in one transaction. If the parent throws,
  // setTransactionSuccessful is skipped, and the finally block rolls back everything it wrote.
  @Override
  public long upsertMerge(final Message message) {
    __db.beginTransaction();
    try {
      final long _result = super.upsertMerge(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The parent's upsertAll runs for the whole list under a single transaction. A failure part-way
  // through undoes the rows written before it, and the id list is passed through unchanged.
  @Override
  public List<Long> upsertAll(final List<Message> list) {
    __db.beginTransaction();
    try {
      final List<Long> _result = super.upsertAll(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same wrapping for upsertMergeAll: all of its work shares one transaction, and its Boolean list
  // is returned exactly as the parent built it.
  @Override
  public List<Boolean> upsertMergeAll(final List<Message> list) {
    __db.beginTransaction();
    try {
      final List<Boolean> _result = super.upsertMergeAll(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The parent's two-argument lookup runs inside a transaction, so any several reads or writes it
  // issues share one transaction. Success is marked whether the result is null or not, since
  // finding nothing is not treated as a failure.
  @Override
  public Message getMessageById(final String messageId, final boolean flag) {
    __db.beginTransaction();
    try {
      final Message _result = super.getMessageById(messageId, flag);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Builds a Completable that does nothing until it is subscribed. Each subscription acquires the
  // shared no-WHERE DELETE, empties the table inside a transaction and releases the statement.
  // fromCallable sets no scheduler, so the work runs on the subscribing thread unless the caller
  // adds subscribeOn.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired before the transaction starts and released after it ends, in
        // the finally block, so an exception from the DELETE still returns it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows removed, but a Completable only signals
          // completion, so the count is dropped. Callers who need it can use deleteMessage's
          // sibling methods that return int.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Callable<Void> must return a value, so null is returned. fromCallable turns a normal
          // return into onComplete and an exception into onError.
          return null;
        } finally {
          // endTransaction comes before release, so the statement is handed back only after the
          // transaction it ran in has closed.
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  // Returns a Completable that, on each subscription, deletes every row whose streamId equals
  // channelId. The argument is captured now and bound when the Callable runs. A null channelId
  // binds NULL and deletes nothing.
  @Override
  public Completable deleteChannelMessages(final String channelId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The shared statement is acquired inside call, so two subscriptions made at the same time
        // each acquire their own use of it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannelMessages.acquire();
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, channelId);
        }
        // Only the execute step sits inside the transaction; the bind just above prepares the
        // statement and does not touch the table.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // The statement goes back in the finally block after the transaction closes, whether the
          // DELETE succeeded or threw.
          __preparedStmtOfDeleteChannelMessages.release(_stmt);
        }
      }
    });
  }

  // Takes no argument and runs the same shared DELETE without WHERE as deleteAll, removing every
  // row of tableMessage. Unlike deleteAll, it runs synchronously on the caller's thread and
  // returns no count.
  @Override
  public void deleteMessage() {
    __db.assertNotSuspendingTransaction();
    // This acquires the same SharedSQLiteStatement object as the Completable deleteAll, so the two
    // share one compiled DELETE.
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

  // Deletes the rows whose id equals messageId and returns how many were removed: 0 when no row
  // has that id, and always 0 for a null messageId, because id = NULL is never true.
  @Override
  public int deleteMessageById(final String messageId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessageById.acquire();
    int _argIndex = 1;
    if (messageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageId);
    }
    __db.beginTransaction();
    try {
      // The count is stored in _result before success is marked, so the value is returned after
      // the finally block has closed the transaction and released the statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing in finally puts the statement back for the next caller even when
      // executeUpdateDelete throws.
      __preparedStmtOfDeleteMessageById.release(_stmt);
    }
  }

  // Synchronous form of deleteChannelMessages. It uses the same shared statement and bind, but
  // runs on the caller's thread and returns the number of rows removed, for example 3 when the
  // channel held three rows.
  @Override
  public int deleteMessages(final String channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannelMessages.acquire();
    int _argIndex = 1;
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete's count includes every row of the channel, whatever its tweetId, since
      // the SQL filters on streamId alone.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannelMessages.release(_stmt);
    }
  }

  // Removes the rows in one stream whose tweetId equals parentId and returns how many went. The
  // parameter named messageId is bound to the streamId placeholder. For example, arguments s1 and
  // m1 delete the rows of stream s1 with tweetId m1, while the row whose id is m1 stays unless its
  // own tweetId is m1.
  @Override
  public int deleteComments(final String messageId, final String parentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteComments.acquire();
    int _argIndex = 1;
    if (messageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageId);
    }
    // The second placeholder receives parentId and is tested against tweetId. Both placeholders
    // must match for a row to be removed, and a null in either one removes nothing.
    _argIndex = 2;
    if (parentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, parentId);
    }
    __db.beginTransaction();
    try {
      // The count covers only rows that matched both values; it is 0 when the stream has no row
      // with that tweetId.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteComments.release(_stmt);
    }
  }

  // Reads every row of tableMessage with no ORDER BY, so the list order is whatever order SQLite
  // scans in. It runs synchronously on the caller's thread, and an empty table yields an empty
  // list, never null.
  @Override
  public List<Message> getAll() {
    final String _sql = "SELECT * FROM tableMessage";
    // There are no placeholders, so the pooled query is acquired with an argument count of 0. It
    // goes back to the pool through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The assert runs before the cursor opens, so a call from inside a suspending transaction
    // fails without touching the database.
    __db.assertNotSuspendingTransaction();
    // DBUtil.query opens the cursor on this database. false asks for no in-memory copy of the
    // result, and null passes no cancellation signal, so the query runs until it completes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is resolved by name once, before the loop, so every row is read by position.
      // getColumnIndexOrThrow throws when a column is absent, so a table missing any of these 51
      // columns fails here, before any Message is built.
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      // link_description through timestamp are the link fields. Each setter below is paired with
      // its column, for example link_title feeds setTitleUrl and thumbnail_url feeds
      // setThumbNailUrl.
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
      // getCount sizes the list to the row count up front, so adding rows never makes it grow.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both advances and reports whether a
      // row exists. With no rows, the loop body never runs and the empty list is returned.
      while (_cursor.moveToNext()) {
        final Message _item;
        // A new Message is created for every row, so no state carries over between rows; each
        // field is then set one column at a time.
        _item = new Message();
        final String _tmpCaption;
        // isNull is checked before getString so that a NULL column yields null explicitly. The
        // same guard appears for every nullable text column and boxed column below.
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _item.setCaption(_tmpCaption);
        final String _tmpReply_id;
        if (_cursor.isNull(_cursorIndexOfReplyId)) {
          _tmpReply_id = null;
        } else {
          _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
        }
        _item.setReply_id(_tmpReply_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        final int _tmpMediaAttachmentHeight;
        // Height has no isNull guard. getInt always produces a number, so the int field always
        // receives a value.
        _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
        _item.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
        final int _tmpMediaAttachmentWidth;
        _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
        _item.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
        final String _tmpForwardFrom;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForwardFrom = null;
        } else {
          _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _item.setForwardFrom(_tmpForwardFrom);
        final String _tmpForwardFromName;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForwardFromName = null;
        } else {
          _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _item.setForwardFromName(_tmpForwardFromName);
        final String _tmpForwardFromThumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForwardFromThumb = null;
        } else {
          _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _item.setForwardFromThumb(_tmpForwardFromThumb);
        final String _tmpForwardFromRefId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForwardFromRefId = null;
        } else {
          _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _item.setForwardFromRefId(_tmpForwardFromRefId);
        final String _tmpForwardFromRefSubId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForwardFromRefSubId = null;
        } else {
          _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _item.setForwardFromRefSubId(_tmpForwardFromRefSubId);
        final String _tmpForwardFromType;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForwardFromType = null;
        } else {
          _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _item.setForwardFromType(_tmpForwardFromType);
        final String _tmpForwardFromTweetId;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForwardFromTweetId = null;
        } else {
          _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _item.setForwardFromTweetId(_tmpForwardFromTweetId);
        final String _tmpLinkedForumId;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinkedForumId = null;
        } else {
          _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _item.setLinkedForumId(_tmpLinkedForumId);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _item.setUserGroupType(_tmpUserGroupType);
        final Long _tmpEdited;
        // edited is boxed, and the isNull guard is what keeps a NULL column as null. getLong on
        // its own would give 0 and make an unedited row look like one edited at 0.
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmpEdited = null;
        } else {
          _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
        }
        _item.setEdited(_tmpEdited);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _item.setServerTs(_tmpServerTs);
        final String _tmpCipher;
        if (_cursor.isNull(_cursorIndexOfCipher)) {
          _tmpCipher = null;
        } else {
          _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
        }
        _item.setCipher(_tmpCipher);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        final String _tmpId;
        // id is read back like any other text column, so a NULL id comes back as null on the
        // Message and the row is still added to the list.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpStreamId;
        if (_cursor.isNull(_cursorIndexOfStreamId)) {
          _tmpStreamId = null;
        } else {
          _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
        }
        _item.setStreamId(_tmpStreamId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpAdditionalContent;
        if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
          _tmpAdditionalContent = null;
        } else {
          _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
        }
        _item.setAdditionalContent(_tmpAdditionalContent);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        // The localMediaData text, or null, is handed to toMediaData, which builds the media
        // object. What a null input produces is decided by the converter.
        _item.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _item.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpDescriptionUrl;
        if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
        }
        _item.setDescriptionUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIsUploading;
        // is_uploading is read with getInt and set unchanged, so a 0 here means the same as the 0
        // the gallery queries filter on.
        _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
        _item.setIsUploading(_tmpIsUploading);
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
        }
        _item.setTitleUrl(_tmpTitleUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _item.setThumbNailUrl(_tmpThumbNailUrl);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _item.setThumb64(_tmpThumb64);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpFromID;
        if (_cursor.isNull(_cursorIndexOfFromID)) {
          _tmpFromID = null;
        } else {
          _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
        }
        _item.setFromID(_tmpFromID);
        final String _tmpFeedID;
        if (_cursor.isNull(_cursorIndexOfFeedID)) {
          _tmpFeedID = null;
        } else {
          _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        }
        _item.setFeedID(_tmpFeedID);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayThumb;
        if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
          _tmpDisplayThumb = null;
        } else {
          _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
        }
        _item.setDisplayThumb(_tmpDisplayThumb);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpPodcastCategory;
        if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
          _tmpPodcastCategory = null;
        } else {
          _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
        }
        _item.setPodcastCategory(_tmpPodcastCategory);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        // The flags text goes through the boolean-map converter's fromString to become a map of
        // Boolean values.
        _item.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        // hashTagsMap and, next, userTags both go through the same string-map converter's
        // fromString.
        _item.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
        final float _tmpDuration;
        // duration is read as a float, the type it had before bindDouble widened it on write.
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpCommentsCount;
        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
        _item.setCommentsCount(_tmpCommentsCount);
        final long _tmpLikesCount;
        _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
        _item.setLikesCount(_tmpLikesCount);
        final long _tmpReadsCount;
        _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
        _item.setReadsCount(_tmpReadsCount);
        final long _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
        _item.setPlaysCount(_tmpPlaysCount);
        final String _tmpMergeId;
        if (_cursor.isNull(_cursorIndexOfMergeId)) {
          _tmpMergeId = null;
        } else {
          _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
        }
        _item.setMergeId(_tmpMergeId);
        final int _tmpMergeCount;
        _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
        _item.setMergeCount(_tmpMergeCount);
        // Only a fully populated Message is added. An exception mid-row leaves the method before
        // the partly filled object reaches the list.
        _result.add(_item);
      }
      // The list is returned before the finally block runs, but the finally block still closes the
      // cursor and releases the statement afterwards.
      return _result;
    } finally {
      // The cursor is closed first and the pooled query is released after it, so the query is not
      // handed back while a cursor still reads its results.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a Single that queries when it is subscribed and emits the rows sharing merge_id,
  // ordered by the timestamp column ascending rather than by serverTs as the other list reads do.
  // A null merge_id binds NULL, so the Single emits an empty list, since mergeId = NULL is never
  // true.
  @Override
  public Single<List<Message>> getMerges(String merge_id) {
    final String _sql = "SELECT * FROM tableMessage WHERE mergeId = ? ORDER BY timestamp ASC";
    // The query is acquired and bound now, at call time, not once per subscription. Every
    // subscription reuses this one bound statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null merge_id is bound as NULL once here and stays that way for every subscription.
    if (merge_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, merge_id);
    }
    // RxRoom.createSingle runs call for each subscriber and emits its list. An exception thrown
    // from call is delivered as onError.
    return RxRoom.createSingle(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        // The cursor is opened inside call, so the query runs on whatever thread subscribes to the
        // Single, and a later subscription sees rows written since the first one.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
          final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
          final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
          final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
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
          // The list is built fresh on every run of call, so two subscribers get separate lists
          // with separate Message objects.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Message _item;
            _item = new Message();
            final String _tmpCaption;
            if (_cursor.isNull(_cursorIndexOfCaption)) {
              _tmpCaption = null;
            } else {
              _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            }
            _item.setCaption(_tmpCaption);
            final String _tmpReply_id;
            if (_cursor.isNull(_cursorIndexOfReplyId)) {
              _tmpReply_id = null;
            } else {
              _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
            }
            _item.setReply_id(_tmpReply_id);
            final String _tmpTweet_id;
            if (_cursor.isNull(_cursorIndexOfTweetId)) {
              _tmpTweet_id = null;
            } else {
              _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
            }
            _item.setTweet_id(_tmpTweet_id);
            final int _tmpMediaAttachmentHeight;
            _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
            _item.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
            final int _tmpMediaAttachmentWidth;
            _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
            _item.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
            final String _tmpForwardFrom;
            if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
              _tmpForwardFrom = null;
            } else {
              _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
            }
            _item.setForwardFrom(_tmpForwardFrom);
            final String _tmpForwardFromName;
            if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
              _tmpForwardFromName = null;
            } else {
              _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
            }
            _item.setForwardFromName(_tmpForwardFromName);
            final String _tmpForwardFromThumb;
            if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
              _tmpForwardFromThumb = null;
            } else {
              _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
            }
            _item.setForwardFromThumb(_tmpForwardFromThumb);
            final String _tmpForwardFromRefId;
            if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
              _tmpForwardFromRefId = null;
            } else {
              _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
            }
            _item.setForwardFromRefId(_tmpForwardFromRefId);
            final String _tmpForwardFromRefSubId;
            if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
              _tmpForwardFromRefSubId = null;
            } else {
              _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
            }
            _item.setForwardFromRefSubId(_tmpForwardFromRefSubId);
            final String _tmpForwardFromType;
            if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
              _tmpForwardFromType = null;
            } else {
              _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
            }
            _item.setForwardFromType(_tmpForwardFromType);
            final String _tmpForwardFromTweetId;
            if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
              _tmpForwardFromTweetId = null;
            } else {
              _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
            }
            _item.setForwardFromTweetId(_tmpForwardFromTweetId);
            final String _tmpLinkedForumId;
            if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
              _tmpLinkedForumId = null;
            } else {
              _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
            }
            _item.setLinkedForumId(_tmpLinkedForumId);
            final String _tmpUserGroupType;
            if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
              _tmpUserGroupType = null;
            } else {
              _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
            }
            _item.setUserGroupType(_tmpUserGroupType);
            final Long _tmpEdited;
            if (_cursor.isNull(_cursorIndexOfEdited)) {
              _tmpEdited = null;
            } else {
              _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
            }
            _item.setEdited(_tmpEdited);
            final Long _tmpServerTs;
            if (_cursor.isNull(_cursorIndexOfServerTs)) {
              _tmpServerTs = null;
            } else {
              _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
            }
            _item.setServerTs(_tmpServerTs);
            final String _tmpCipher;
            if (_cursor.isNull(_cursorIndexOfCipher)) {
              _tmpCipher = null;
            } else {
              _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
            }
            _item.setCipher(_tmpCipher);
            final int _tmpColorIndex;
            _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
            _item.setColorIndex(_tmpColorIndex);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpStreamId;
            if (_cursor.isNull(_cursorIndexOfStreamId)) {
              _tmpStreamId = null;
            } else {
              _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
            }
            _item.setStreamId(_tmpStreamId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(_tmpType);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item.setContent(_tmpContent);
            final String _tmpAdditionalContent;
            if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
              _tmpAdditionalContent = null;
            } else {
              _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
            }
            _item.setAdditionalContent(_tmpAdditionalContent);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
            }
            _item.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
            final String _tmpGroupType;
            if (_cursor.isNull(_cursorIndexOfGroupType)) {
              _tmpGroupType = null;
            } else {
              _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
            }
            _item.setGroupType(_tmpGroupType);
            final String _tmpHash0;
            if (_cursor.isNull(_cursorIndexOfHash0)) {
              _tmpHash0 = null;
            } else {
              _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
            }
            _item.setHash0(_tmpHash0);
            final String _tmpDescriptionUrl;
            if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
              _tmpDescriptionUrl = null;
            } else {
              _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
            }
            _item.setDescriptionUrl(_tmpDescriptionUrl);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _item.setImageUrl(_tmpImageUrl);
            final int _tmpIsUploading;
            _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
            _item.setIsUploading(_tmpIsUploading);
            final String _tmpTitleUrl;
            if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
              _tmpTitleUrl = null;
            } else {
              _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
            }
            _item.setTitleUrl(_tmpTitleUrl);
            final String _tmpThumbNailUrl;
            if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
              _tmpThumbNailUrl = null;
            } else {
              _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
            }
            _item.setThumbNailUrl(_tmpThumbNailUrl);
            final String _tmpThumb64;
            if (_cursor.isNull(_cursorIndexOfThumb64)) {
              _tmpThumb64 = null;
            } else {
              _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
            }
            _item.setThumb64(_tmpThumb64);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _item.setUrl(_tmpUrl);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpFromID;
            if (_cursor.isNull(_cursorIndexOfFromID)) {
              _tmpFromID = null;
            } else {
              _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
            }
            _item.setFromID(_tmpFromID);
            final String _tmpFeedID;
            if (_cursor.isNull(_cursorIndexOfFeedID)) {
              _tmpFeedID = null;
            } else {
              _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
            }
            _item.setFeedID(_tmpFeedID);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            _item.setDisplayName(_tmpDisplayName);
            final String _tmpDisplayThumb;
            if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
              _tmpDisplayThumb = null;
            } else {
              _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
            }
            _item.setDisplayThumb(_tmpDisplayThumb);
            final String _tmpPlatform;
            if (_cursor.isNull(_cursorIndexOfPlatform)) {
              _tmpPlatform = null;
            } else {
              _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            }
            _item.setPlatform(_tmpPlatform);
            final String _tmpPodcastCategory;
            if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
              _tmpPodcastCategory = null;
            } else {
              _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
            }
            _item.setPodcastCategory(_tmpPodcastCategory);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
            }
            _item.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
            }
            // The extra space before the converter call has no effect; the hashTagsMap text is
            // converted the same way as in the other reads.
            _item.setHashTagsMap( __stringMapTypeConverter.fromString(_tmp_2));
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfUserTags)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
            }
            _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
            final float _tmpDuration;
            _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final long _tmpCommentsCount;
            _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
            _item.setCommentsCount(_tmpCommentsCount);
            final long _tmpLikesCount;
            _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
            _item.setLikesCount(_tmpLikesCount);
            final long _tmpReadsCount;
            _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
            _item.setReadsCount(_tmpReadsCount);
            final long _tmpPlaysCount;
            _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
            _item.setPlaysCount(_tmpPlaysCount);
            final String _tmpMergeId;
            if (_cursor.isNull(_cursorIndexOfMergeId)) {
              _tmpMergeId = null;
            } else {
              _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
            }
            _item.setMergeId(_tmpMergeId);
            final int _tmpMergeCount;
            _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
            _item.setMergeCount(_tmpMergeCount);
            _result.add(_item);
          }
          // The list is returned from call and becomes the Single's success value; it is empty,
          // never null, when no row shares the merge id.
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound so that a later
          // subscription can run call again.
          _cursor.close();
        }
      }

      // The pooled statement goes back to the pool only when the Callable itself is finalized by
      // the garbage collector, because every subscription to the Single needs the same bound
      // statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the first message whose link URL equals the given one, or null if there is none.
   */
  @Override
  public Message findByUrl(final String url) {
    // link_url is matched exactly. A null url binds NULL and returns null, since link_url = NULL
    // is never true.
    final String _sql = "SELECT * FROM tableMessage where link_url = ? ";
    // One placeholder, so the pooled query is acquired with an argument count of 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // The read runs synchronously on the caller's thread, after the bind and before the cursor
    // opens.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      // The local names here differ from the other reads. _cursorIndexOfTitleUrl holds
      // link_description, _cursorIndexOfDescriptionUrl holds link_title, _cursorIndexOfImage holds
      // link_image and _cursorIndexOfImageUrl holds thumbnail_url. The setters below pair each
      // index with the field for its column, so changes must follow the column string, not the
      // variable name.
      final int _cursorIndexOfTitleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "link_image");
      final int _cursorIndexOfUploading = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploading");
      final int _cursorIndexOfDescriptionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_title");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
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
      final Message _result;
      // moveToFirst takes the first row only. When several rows share a link_url, which one comes
      // first is not fixed, since the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        _result = new Message();
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _result.setCaption(_tmpCaption);
        final String _tmpReply_id;
        if (_cursor.isNull(_cursorIndexOfReplyId)) {
          _tmpReply_id = null;
        } else {
          _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
        }
        _result.setReply_id(_tmpReply_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _result.setTweet_id(_tmpTweet_id);
        final int _tmpMediaAttachmentHeight;
        _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
        _result.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
        final int _tmpMediaAttachmentWidth;
        _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
        _result.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
        final String _tmpForwardFrom;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForwardFrom = null;
        } else {
          _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _result.setForwardFrom(_tmpForwardFrom);
        final String _tmpForwardFromName;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForwardFromName = null;
        } else {
          _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _result.setForwardFromName(_tmpForwardFromName);
        final String _tmpForwardFromThumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForwardFromThumb = null;
        } else {
          _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _result.setForwardFromThumb(_tmpForwardFromThumb);
        final String _tmpForwardFromRefId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForwardFromRefId = null;
        } else {
          _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _result.setForwardFromRefId(_tmpForwardFromRefId);
        final String _tmpForwardFromRefSubId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForwardFromRefSubId = null;
        } else {
          _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _result.setForwardFromRefSubId(_tmpForwardFromRefSubId);
        final String _tmpForwardFromType;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForwardFromType = null;
        } else {
          _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _result.setForwardFromType(_tmpForwardFromType);
        final String _tmpForwardFromTweetId;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForwardFromTweetId = null;
        } else {
          _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _result.setForwardFromTweetId(_tmpForwardFromTweetId);
        final String _tmpLinkedForumId;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinkedForumId = null;
        } else {
          _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _result.setLinkedForumId(_tmpLinkedForumId);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _result.setUserGroupType(_tmpUserGroupType);
        final Long _tmpEdited;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmpEdited = null;
        } else {
          _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
        }
        _result.setEdited(_tmpEdited);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _result.setServerTs(_tmpServerTs);
        final String _tmpCipher;
        if (_cursor.isNull(_cursorIndexOfCipher)) {
          _tmpCipher = null;
        } else {
          _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
        }
        _result.setCipher(_tmpCipher);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _result.setColorIndex(_tmpColorIndex);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpStreamId;
        if (_cursor.isNull(_cursorIndexOfStreamId)) {
          _tmpStreamId = null;
        } else {
          _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
        }
        _result.setStreamId(_tmpStreamId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        final String _tmpAdditionalContent;
        if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
          _tmpAdditionalContent = null;
        } else {
          _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
        }
        _result.setAdditionalContent(_tmpAdditionalContent);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        _result.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _result.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _result.setHash0(_tmpHash0);
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
        }
        // The value read from link_description goes to setDescriptionUrl, although the local is
        // named _tmpTitleUrl.
        _result.setDescriptionUrl(_tmpTitleUrl);
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        // link_image goes to setImageUrl through the local _tmpImage.
        _result.setImageUrl(_tmpImage);
        final int _tmpIsUploading;
        _tmpIsUploading = _cursor.getInt(_cursorIndexOfUploading);
        _result.setIsUploading(_tmpIsUploading);
        final String _tmpDescriptionUrl;
        if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
        }
        // link_title, held in _tmpDescriptionUrl here, goes to setTitleUrl.
        _result.setTitleUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        // thumbnail_url, read through _cursorIndexOfImageUrl, goes to setThumbNailUrl.
        _result.setThumbNailUrl(_tmpImageUrl);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _result.setThumb64(_tmpThumb64);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _result.setTimestamp(_tmpTimestamp);
        final String _tmpFromID;
        if (_cursor.isNull(_cursorIndexOfFromID)) {
          _tmpFromID = null;
        } else {
          _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
        }
        _result.setFromID(_tmpFromID);
        final String _tmpFeedID;
        if (_cursor.isNull(_cursorIndexOfFeedID)) {
          _tmpFeedID = null;
        } else {
          _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        }
        _result.setFeedID(_tmpFeedID);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _result.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayThumb;
        if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
          _tmpDisplayThumb = null;
        } else {
          _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
        }
        _result.setDisplayThumb(_tmpDisplayThumb);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _result.setPlatform(_tmpPlatform);
        final String _tmpPodcastCategory;
        if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
          _tmpPodcastCategory = null;
        } else {
          _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
        }
        _result.setPodcastCategory(_tmpPodcastCategory);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        _result.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        _result.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _result.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
        final float _tmpDuration;
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final long _tmpCommentsCount;
        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
        _result.setCommentsCount(_tmpCommentsCount);
        final long _tmpLikesCount;
        _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
        _result.setLikesCount(_tmpLikesCount);
        final long _tmpReadsCount;
        _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
        _result.setReadsCount(_tmpReadsCount);
        final long _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
        _result.setPlaysCount(_tmpPlaysCount);
        final String _tmpMergeId;
        if (_cursor.isNull(_cursorIndexOfMergeId)) {
          _tmpMergeId = null;
        } else {
          _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
        }
        _result.setMergeId(_tmpMergeId);
        final int _tmpMergeCount;
        _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
        _result.setMergeCount(_tmpMergeCount);
      } else {
        // When no row matches, the result is null rather than an empty Message, so callers must
        // check for null.
        _result = null;
      }
      // The return runs before the finally block closes the cursor, which is fine because the
      // Message already holds copies of every value.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit messages of one stream, newest serverTs first, keeping only rows whose
  // tweetId is exactly the empty string. Rows whose tweetId is NULL are left out, because NULL =
  // '' is not true in SQL; getGalleryMessages, by contrast, accepts both.
  @Override
  public List<Message> getMessages(String streamId, int limit) {
    // Rows with a NULL serverTs sort after all others under DESC. For example, serverTs values 30,
    // 10, NULL and 20 with a limit of 2 give the rows at 30 and 20.
    final String _sql = "SELECT * FROM tableMessage WHERE streamId = ? AND tweetId = '' ORDER BY serverTs DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (streamId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, streamId);
    }
    _argIndex = 2;
    // limit fills the LIMIT placeholder as a long. SQLite returns no rows for 0 and treats a
    // negative value as no limit, so -1 returns every match.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // The cursor opens synchronously here, after both placeholders are bound.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      //LINK META DATA
      final int _cursorIndexOfDescriptionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_description");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_image");
      final int _cursorIndexOfIsUploading = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploading");
      final int _cursorIndexOfTitleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_title");
      final int _cursorIndexOfThumbNailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      //END LINK VALUE
      final int _cursorIndexOfFromID = CursorUtil.getColumnIndexOrThrow(_cursor, "fromID");
      final int _cursorIndexOfFeedID = CursorUtil.getColumnIndexOrThrow(_cursor, "feedID");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfDisplayThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "displayThumb");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfPodcastCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastCategory");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfHashTagsMap = CursorUtil.getColumnIndexOrThrow(_cursor, "hashTagsMap");
      final int _cursorIndexOfUserTags = CursorUtil.getColumnIndexOrThrow(_cursor, "userTags");
      // value-stats and merge fields
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsCount");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
      final int _cursorIndexOfReadsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "readsCount");
      final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playsCount");
      final int _cursorIndexOfMergeId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeId");
      final int _cursorIndexOfMergeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeCount");
      // The list keeps the query's newest-first order; a caller that shows the oldest message at
      // the top has to reverse it.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _item.setCaption(_tmpCaption);
        final String _tmpReply_id;
        if (_cursor.isNull(_cursorIndexOfReplyId)) {
          _tmpReply_id = null;
        } else {
          _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
        }
        _item.setReply_id(_tmpReply_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        final int _tmpMediaAttachmentHeight;
        _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
        _item.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
        final int _tmpMediaAttachmentWidth;
        _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
        _item.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
        final String _tmpForwardFrom;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForwardFrom = null;
        } else {
          _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _item.setForwardFrom(_tmpForwardFrom);
        final String _tmpForwardFromName;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForwardFromName = null;
        } else {
          _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _item.setForwardFromName(_tmpForwardFromName);
        final String _tmpForwardFromThumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForwardFromThumb = null;
        } else {
          _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _item.setForwardFromThumb(_tmpForwardFromThumb);
        final String _tmpForwardFromRefId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForwardFromRefId = null;
        } else {
          _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _item.setForwardFromRefId(_tmpForwardFromRefId);
        final String _tmpForwardFromRefSubId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForwardFromRefSubId = null;
        } else {
          _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _item.setForwardFromRefSubId(_tmpForwardFromRefSubId);
        final String _tmpForwardFromType;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForwardFromType = null;
        } else {
          _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _item.setForwardFromType(_tmpForwardFromType);
        final String _tmpForwardFromTweetId;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForwardFromTweetId = null;
        } else {
          _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _item.setForwardFromTweetId(_tmpForwardFromTweetId);
        final String _tmpLinkedForumId;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinkedForumId = null;
        } else {
          _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _item.setLinkedForumId(_tmpLinkedForumId);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _item.setUserGroupType(_tmpUserGroupType);
        final Long _tmpEdited;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmpEdited = null;
        } else {
          _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
        }
        _item.setEdited(_tmpEdited);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _item.setServerTs(_tmpServerTs);
        final String _tmpCipher;
        if (_cursor.isNull(_cursorIndexOfCipher)) {
          _tmpCipher = null;
        } else {
          _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
        }
        _item.setCipher(_tmpCipher);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpStreamId;
        if (_cursor.isNull(_cursorIndexOfStreamId)) {
          _tmpStreamId = null;
        } else {
          _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
        }
        _item.setStreamId(_tmpStreamId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpAdditionalContent;
        if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
          _tmpAdditionalContent = null;
        } else {
          _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
        }
        _item.setAdditionalContent(_tmpAdditionalContent);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        _item.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _item.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        //LINK VALUE
        final String _tmpDescriptionUrl;
        if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
        }
        _item.setDescriptionUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIsUploading;
        _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
        _item.setIsUploading(_tmpIsUploading);
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
        }
        _item.setTitleUrl(_tmpTitleUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _item.setThumbNailUrl(_tmpThumbNailUrl);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _item.setThumb64(_tmpThumb64);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        //END LINK VALUE
        final String _tmpFromID;
        if (_cursor.isNull(_cursorIndexOfFromID)) {
          _tmpFromID = null;
        } else {
          _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
        }
        _item.setFromID(_tmpFromID);
        final String _tmpFeedID;
        if (_cursor.isNull(_cursorIndexOfFeedID)) {
          _tmpFeedID = null;
        } else {
          _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        }
        _item.setFeedID(_tmpFeedID);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayThumb;
        if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
          _tmpDisplayThumb = null;
        } else {
          _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
        }
        _item.setDisplayThumb(_tmpDisplayThumb);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpPodcastCategory;
        if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
          _tmpPodcastCategory = null;
        } else {
          _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
        }
        _item.setPodcastCategory(_tmpPodcastCategory);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        _item.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        _item.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
        // value-stats and merge fields
        _item.setDuration(_cursor.getFloat(_cursorIndexOfDuration));
        _item.setCommentsCount(_cursor.getLong(_cursorIndexOfCommentsCount));
        _item.setLikesCount(_cursor.getLong(_cursorIndexOfLikesCount));
        _item.setReadsCount(_cursor.getLong(_cursorIndexOfReadsCount));
        _item.setPlaysCount(_cursor.getLong(_cursorIndexOfPlaysCount));
        // mergeId uses an inline ternary instead of a temporary, with the same result: null when
        // the column is NULL and the stored text otherwise.
        _item.setMergeId(_cursor.isNull(_cursorIndexOfMergeId) ? null : _cursor.getString(_cursorIndexOfMergeId));
        _item.setMergeCount(_cursor.getInt(_cursorIndexOfMergeCount));
        _result.add(_item);
      }
      // At most limit Messages are returned, and fewer when the stream has fewer matching rows.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the next page of a stream below a given serverTs: rows with an empty-string tweetId
  // and a serverTs strictly less than ts, newest first, at most limitCount of them. Passing the
  // serverTs of the last row of a previous page continues from there without repeating that row.
  @Override
  public List<Message> getMessagesFrom(String streamId, long ts, int limitCount) {
    // The SQL differs from getMessages only by serverTs < ?, which is why the bind indexes shift:
    // ts takes position 2 and limitCount takes position 3.
    final String _sql = "SELECT * FROM tableMessage WHERE streamId = ? AND tweetId = '' AND serverTs < ? ORDER BY serverTs DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (streamId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, streamId);
    }
    _argIndex = 2;
    // ts is compared with a strict less-than. For example, a page that ended at serverTs 500,
    // called with ts 500, returns rows at 499 and lower; any other row stored with exactly 500 is
    // also left out.
    _statement.bindLong(_argIndex, ts);
    _argIndex = 3;
    // limitCount is the third placeholder. 0 yields an empty list, and a negative value lets
    // SQLite return every matching row.
    _statement.bindLong(_argIndex, limitCount);
    __db.assertNotSuspendingTransaction();
    // The cursor opens only after all three arguments are bound; acquire was given 3 to match.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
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
      // The list keeps the newest-first order, so appending it after a previous page continues in
      // descending serverTs.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _item.setCaption(_tmpCaption);
        final String _tmpReply_id;
        if (_cursor.isNull(_cursorIndexOfReplyId)) {
          _tmpReply_id = null;
        } else {
          _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
        }
        _item.setReply_id(_tmpReply_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        final int _tmpMediaAttachmentHeight;
        _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
        _item.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
        final int _tmpMediaAttachmentWidth;
        _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
        _item.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
        final String _tmpForwardFrom;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForwardFrom = null;
        } else {
          _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _item.setForwardFrom(_tmpForwardFrom);
        final String _tmpForwardFromName;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForwardFromName = null;
        } else {
          _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _item.setForwardFromName(_tmpForwardFromName);
        final String _tmpForwardFromThumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForwardFromThumb = null;
        } else {
          _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _item.setForwardFromThumb(_tmpForwardFromThumb);
        final String _tmpForwardFromRefId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForwardFromRefId = null;
        } else {
          _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _item.setForwardFromRefId(_tmpForwardFromRefId);
        final String _tmpForwardFromRefSubId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForwardFromRefSubId = null;
        } else {
          _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _item.setForwardFromRefSubId(_tmpForwardFromRefSubId);
        final String _tmpForwardFromType;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForwardFromType = null;
        } else {
          _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _item.setForwardFromType(_tmpForwardFromType);
        final String _tmpForwardFromTweetId;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForwardFromTweetId = null;
        } else {
          _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _item.setForwardFromTweetId(_tmpForwardFromTweetId);
        final String _tmpLinkedForumId;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinkedForumId = null;
        } else {
          _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _item.setLinkedForumId(_tmpLinkedForumId);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _item.setUserGroupType(_tmpUserGroupType);
        final Long _tmpEdited;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmpEdited = null;
        } else {
          _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
        }
        _item.setEdited(_tmpEdited);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _item.setServerTs(_tmpServerTs);
        final String _tmpCipher;
        if (_cursor.isNull(_cursorIndexOfCipher)) {
          _tmpCipher = null;
        } else {
          _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
        }
        _item.setCipher(_tmpCipher);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpStreamId;
        if (_cursor.isNull(_cursorIndexOfStreamId)) {
          _tmpStreamId = null;
        } else {
          _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
        }
        _item.setStreamId(_tmpStreamId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpAdditionalContent;
        if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
          _tmpAdditionalContent = null;
        } else {
          _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
        }
        _item.setAdditionalContent(_tmpAdditionalContent);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        _item.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _item.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpDescriptionUrl;
        if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
        }
        _item.setDescriptionUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIsUploading;
        _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
        _item.setIsUploading(_tmpIsUploading);
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
        }
        _item.setTitleUrl(_tmpTitleUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _item.setThumbNailUrl(_tmpThumbNailUrl);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _item.setThumb64(_tmpThumb64);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpFromID;
        if (_cursor.isNull(_cursorIndexOfFromID)) {
          _tmpFromID = null;
        } else {
          _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
        }
        _item.setFromID(_tmpFromID);
        final String _tmpFeedID;
        if (_cursor.isNull(_cursorIndexOfFeedID)) {
          _tmpFeedID = null;
        } else {
          _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        }
        _item.setFeedID(_tmpFeedID);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayThumb;
        if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
          _tmpDisplayThumb = null;
        } else {
          _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
        }
        _item.setDisplayThumb(_tmpDisplayThumb);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpPodcastCategory;
        if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
          _tmpPodcastCategory = null;
        } else {
          _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
        }
        _item.setPodcastCategory(_tmpPodcastCategory);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        // Here the flags map is held in a typed local before it is set, which changes nothing
        // about the value stored on the Message.
        final Map<String, Boolean> _tmpFlags;
        _tmpFlags = __booleanMapTypeConverter.fromString(_tmp_1);
        _item.setFlags(_tmpFlags);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        final Map<String, String> _tmpHashTagsMap;
        _tmpHashTagsMap = __stringMapTypeConverter.fromString(_tmp_2);
        _item.setHashTagsMap(_tmpHashTagsMap);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
        }
        final Map<String, String> _tmpUserTags;
        _tmpUserTags = __stringMapTypeConverter.fromString(_tmp_3);
        _item.setUserTags(_tmpUserTags);
        final float _tmpDuration;
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpCommentsCount;
        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
        _item.setCommentsCount(_tmpCommentsCount);
        final long _tmpLikesCount;
        _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
        _item.setLikesCount(_tmpLikesCount);
        final long _tmpReadsCount;
        _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
        _item.setReadsCount(_tmpReadsCount);
        final long _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
        _item.setPlaysCount(_tmpPlaysCount);
        final String _tmpMergeId;
        if (_cursor.isNull(_cursorIndexOfMergeId)) {
          _tmpMergeId = null;
        } else {
          _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
        }
        _item.setMergeId(_tmpMergeId);
        final int _tmpMergeCount;
        _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
        _item.setMergeCount(_tmpMergeCount);
        _result.add(_item);
      }
      // An empty list means no older rows remain below ts for this stream.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a comment thread inside one stream, newest serverTs first, up to limit rows. A row
  // qualifies when its tweetId, its id or its mergeId equals tId, so the result includes the
  // parent row itself, its replies and the rows merged under it.
  @Override
  public List<Message> getComments(String rootMessageId, String tId, int limit) {
    // The OR group is parenthesized so that the streamId test applies to all three alternatives;
    // without the parentheses, AND would bind tighter and rows from other streams with a matching
    // id or mergeId would slip in.
    final String _sql = "SELECT * FROM tableMessage WHERE streamId = ? AND (tweetId = ? OR id = ? OR mergeId = ?) ORDER BY serverTs DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    // The first parameter, named rootMessageId, fills the streamId placeholder.
    int _argIndex = 1;
    if (rootMessageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rootMessageId);
    }
    _argIndex = 2;
    // tId is bound three times, to placeholders 2, 3 and 4, because the SQL repeats it in the OR
    // group. For example, tId m1 in stream s1 returns m1, rows with tweetId m1 and rows with
    // mergeId m1 from s1.
    if (tId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tId);
    }
    _argIndex = 3;
    if (tId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tId);
    }
    _argIndex = 4;
    if (tId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tId);
    }
    // limit fills the last placeholder, 5, which is why acquire was given an argument count of 5.
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // The read runs synchronously; nothing here is deferred to a subscriber.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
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
      // Rows are added in the query's order, newest serverTs first, with the parent row placed
      // wherever its own serverTs falls.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _item.setCaption(_tmpCaption);
        final String _tmpReply_id;
        if (_cursor.isNull(_cursorIndexOfReplyId)) {
          _tmpReply_id = null;
        } else {
          _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
        }
        _item.setReply_id(_tmpReply_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        // Height and width are set straight from getInt without a temporary; the stored value is
        // the same as with one.
        _item.setMediaAttachmentHeight(_cursor.getInt(_cursorIndexOfMediaAttachmentHeight));
        _item.setMediaAttachmentWidth(_cursor.getInt(_cursorIndexOfMediaAttachmentWidth));
        final String _tmpForwardFrom;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForwardFrom = null;
        } else {
          _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _item.setForwardFrom(_tmpForwardFrom);
        final String _tmpForwardFromName;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForwardFromName = null;
        } else {
          _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _item.setForwardFromName(_tmpForwardFromName);
        final String _tmpForwardFromThumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForwardFromThumb = null;
        } else {
          _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _item.setForwardFromThumb(_tmpForwardFromThumb);
        final String _tmpForwardFromRefId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForwardFromRefId = null;
        } else {
          _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _item.setForwardFromRefId(_tmpForwardFromRefId);
        final String _tmpForwardFromRefSubId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForwardFromRefSubId = null;
        } else {
          _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _item.setForwardFromRefSubId(_tmpForwardFromRefSubId);
        final String _tmpForwardFromType;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForwardFromType = null;
        } else {
          _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _item.setForwardFromType(_tmpForwardFromType);
        final String _tmpForwardFromTweetId;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForwardFromTweetId = null;
        } else {
          _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _item.setForwardFromTweetId(_tmpForwardFromTweetId);
        final String _tmpLinkedForumId;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinkedForumId = null;
        } else {
          _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _item.setLinkedForumId(_tmpLinkedForumId);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _item.setUserGroupType(_tmpUserGroupType);
        final Long _tmpEdited;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmpEdited = null;
        } else {
          _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
        }
        _item.setEdited(_tmpEdited);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _item.setServerTs(_tmpServerTs);
        final String _tmpCipher;
        if (_cursor.isNull(_cursorIndexOfCipher)) {
          _tmpCipher = null;
        } else {
          _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
        }
        _item.setCipher(_tmpCipher);
        _item.setColorIndex(_cursor.getInt(_cursorIndexOfColorIndex));
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpStreamId;
        if (_cursor.isNull(_cursorIndexOfStreamId)) {
          _tmpStreamId = null;
        } else {
          _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
        }
        _item.setStreamId(_tmpStreamId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpAdditionalContent;
        if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
          _tmpAdditionalContent = null;
        } else {
          _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
        }
        _item.setAdditionalContent(_tmpAdditionalContent);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        _item.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _item.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpDescriptionUrl;
        if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
        }
        _item.setDescriptionUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        _item.setIsUploading(_cursor.getInt(_cursorIndexOfIsUploading));
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
        }
        _item.setTitleUrl(_tmpTitleUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _item.setThumbNailUrl(_tmpThumbNailUrl);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _item.setThumb64(_tmpThumb64);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpFromID;
        if (_cursor.isNull(_cursorIndexOfFromID)) {
          _tmpFromID = null;
        } else {
          _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
        }
        _item.setFromID(_tmpFromID);
        final String _tmpFeedID;
        if (_cursor.isNull(_cursorIndexOfFeedID)) {
          _tmpFeedID = null;
        } else {
          _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        }
        _item.setFeedID(_tmpFeedID);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayThumb;
        if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
          _tmpDisplayThumb = null;
        } else {
          _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
        }
        _item.setDisplayThumb(_tmpDisplayThumb);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpPodcastCategory;
        if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
          _tmpPodcastCategory = null;
        } else {
          _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
        }
        _item.setPodcastCategory(_tmpPodcastCategory);
        // Here the flags text is held in _tmpFlags, and the following maps use _tmp_1 and _tmp_2.
        // Only the local names shift; the columns read are the same as in the other reads.
        final String _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getString(_cursorIndexOfFlags);
        }
        _item.setFlags(__booleanMapTypeConverter.fromString(_tmpFlags));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        _item.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_2));
        _item.setDuration(_cursor.getFloat(_cursorIndexOfDuration));
        _item.setCommentsCount(_cursor.getLong(_cursorIndexOfCommentsCount));
        _item.setLikesCount(_cursor.getLong(_cursorIndexOfLikesCount));
        _item.setReadsCount(_cursor.getLong(_cursorIndexOfReadsCount));
        _item.setPlaysCount(_cursor.getLong(_cursorIndexOfPlaysCount));
        final String _tmpMergeId;
        if (_cursor.isNull(_cursorIndexOfMergeId)) {
          _tmpMergeId = null;
        } else {
          _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
        }
        _item.setMergeId(_tmpMergeId);
        _item.setMergeCount(_cursor.getInt(_cursorIndexOfMergeCount));
        _result.add(_item);
      }
      // The returned list can include the parent row, so a caller that wants replies only has to
      // drop the row whose id equals tId.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages through a comment thread. It uses the same stream test and the same tweetId, id or
  // mergeId match as getComments, restricted to serverTs strictly below from, newest first, at
  // most limit rows.
  @Override
  public List<Message> getCommentsFrom(final String streamId, final String messageId, final long from,
      final int limit) {
    // The OR group is parenthesized and followed by the serverTs test, so both the stream test and
    // the page bound apply to every alternative.
    final String _sql = "SELECT * FROM tableMessage WHERE streamId = ? AND (tweetId = ? OR id = ? OR mergeId = ?)  AND serverTs < ? ORDER BY serverTs DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    // streamId fills placeholder 1, and messageId fills placeholders 2, 3 and 4. from takes 5 and
    // limit takes 6, six placeholders in all, as passed to acquire.
    int _argIndex = 1;
    if (streamId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, streamId);
    }
    _argIndex = 2;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    _argIndex = 3;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    _argIndex = 4;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    _argIndex = 5;
    // from is compared with a strict less-than, so a row carrying exactly that serverTs is
    // excluded, for example the last one already shown when from was taken from it. The parent row
    // is also left out unless its own serverTs is below from.
    _statement.bindLong(_argIndex, from);
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // The cursor opens synchronously once all six values are bound.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfLinkDescriptionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_description");
      final int _cursorIndexOfLinkImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_image");
      // _cursorIndexOfLinkImageType reads the is_uploading column, and its value goes to
      // setIsUploading below.
      final int _cursorIndexOfLinkImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploading");
      final int _cursorIndexOfLinkTitleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_title");
      final int _cursorIndexOfLinkThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfLinkUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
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
      // Rows keep the newest-first order, so this page can be appended after the page from
      // getComments.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _item.setCaption(_tmpCaption);
        final String _tmpReply_id;
        if (_cursor.isNull(_cursorIndexOfReplyId)) {
          _tmpReply_id = null;
        } else {
          _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
        }
        _item.setReply_id(_tmpReply_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        final int _tmpMediaAttachmentHeight;
        _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
        _item.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
        final int _tmpMediaAttachmentWidth;
        _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
        _item.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
        final String _tmpForwardFrom;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForwardFrom = null;
        } else {
          _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _item.setForwardFrom(_tmpForwardFrom);
        final String _tmpForwardFromName;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForwardFromName = null;
        } else {
          _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _item.setForwardFromName(_tmpForwardFromName);
        final String _tmpForwardFromThumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForwardFromThumb = null;
        } else {
          _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _item.setForwardFromThumb(_tmpForwardFromThumb);
        final String _tmpForwardFromRefId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForwardFromRefId = null;
        } else {
          _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _item.setForwardFromRefId(_tmpForwardFromRefId);
        final String _tmpForwardFromRefSubId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForwardFromRefSubId = null;
        } else {
          _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _item.setForwardFromRefSubId(_tmpForwardFromRefSubId);
        final String _tmpForwardFromType;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForwardFromType = null;
        } else {
          _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _item.setForwardFromType(_tmpForwardFromType);
        final String _tmpForwardFromTweetId;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForwardFromTweetId = null;
        } else {
          _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _item.setForwardFromTweetId(_tmpForwardFromTweetId);
        final String _tmpLinkedForumId;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinkedForumId = null;
        } else {
          _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _item.setLinkedForumId(_tmpLinkedForumId);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _item.setUserGroupType(_tmpUserGroupType);
        final Long _tmpEdited;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmpEdited = null;
        } else {
          _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
        }
        _item.setEdited(_tmpEdited);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _item.setServerTs(_tmpServerTs);
        final String _tmpCipher;
        if (_cursor.isNull(_cursorIndexOfCipher)) {
          _tmpCipher = null;
        } else {
          _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
        }
        _item.setCipher(_tmpCipher);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpStreamId;
        if (_cursor.isNull(_cursorIndexOfStreamId)) {
          _tmpStreamId = null;
        } else {
          _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
        }
        _item.setStreamId(_tmpStreamId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpAdditionalContent;
        if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
          _tmpAdditionalContent = null;
        } else {
          _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
        }
        _item.setAdditionalContent(_tmpAdditionalContent);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        _item.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _item.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpDescriptionUrl;
        if (_cursor.isNull(_cursorIndexOfLinkDescriptionUrl)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfLinkDescriptionUrl);
        }
        _item.setDescriptionUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfLinkImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfLinkImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIsUploading;
        _tmpIsUploading = _cursor.getInt(_cursorIndexOfLinkImageType);
        _item.setIsUploading(_tmpIsUploading);
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfLinkTitleUrl)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfLinkTitleUrl);
        }
        _item.setTitleUrl(_tmpTitleUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfLinkThumbnailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfLinkThumbnailUrl);
        }
        _item.setThumbNailUrl(_tmpThumbNailUrl);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _item.setThumb64(_tmpThumb64);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfLinkUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfLinkUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpFromID;
        if (_cursor.isNull(_cursorIndexOfFromID)) {
          _tmpFromID = null;
        } else {
          _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
        }
        _item.setFromID(_tmpFromID);
        final String _tmpFeedID;
        if (_cursor.isNull(_cursorIndexOfFeedID)) {
          _tmpFeedID = null;
        } else {
          _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        }
        _item.setFeedID(_tmpFeedID);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayThumb;
        if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
          _tmpDisplayThumb = null;
        } else {
          _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
        }
        _item.setDisplayThumb(_tmpDisplayThumb);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpPodcastCategory;
        if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
          _tmpPodcastCategory = null;
        } else {
          _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
        }
        _item.setPodcastCategory(_tmpPodcastCategory);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        _item.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        _item.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
        final float _tmpDuration;
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpCommentsCount;
        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
        _item.setCommentsCount(_tmpCommentsCount);
        final long _tmpLikesCount;
        _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
        _item.setLikesCount(_tmpLikesCount);
        final long _tmpReadsCount;
        _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
        _item.setReadsCount(_tmpReadsCount);
        final long _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
        _item.setPlaysCount(_tmpPlaysCount);
        final String _tmpMergeId;
        if (_cursor.isNull(_cursorIndexOfMergeId)) {
          _tmpMergeId = null;
        } else {
          _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
        }
        _item.setMergeId(_tmpMergeId);
        final int _tmpMergeCount;
        _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
        _item.setMergeCount(_tmpMergeCount);
        _result.add(_item);
      }
      // An empty list means the thread has no rows older than from.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads the stream's uploaded photo, video and audio-photo messages (plus the given message), oldest first.
  @Override
  public List<Message> getGalleryMessages(String streamId, String messageId) {
    // The conditions combine as: not uploading, in the given stream, tweetId NULL or empty, and
    // either the given id or one of the three media types. The given message is therefore included
    // only when it also passes the first three tests; a row still uploading is left out even if
    // its id matches.
    final String _sql = "SELECT * FROM tableMessage WHERE is_uploading = 0 AND streamId = ? AND (tweetId IS NULL OR tweetId = '') AND (id = ? OR (type = 'photo' OR type = 'video' OR type = 'audioPhoto')) ORDER BY serverTs ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // There are two placeholders, streamId and messageId. A null messageId binds NULL, so only the
    // media-type branch can admit rows.
    int _argIndex = 1;
    if (streamId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, streamId);
    }
    _argIndex = 2;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    // No LIMIT is applied, so every qualifying media row of the stream is loaded in one call.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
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
      // The list is ordered oldest serverTs first, the reverse of the stream reads, with NULL
      // serverTs rows at the front, since SQLite sorts NULL first in ascending order.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _item.setCaption(_tmpCaption);
        final String _tmpReply_id;
        if (_cursor.isNull(_cursorIndexOfReplyId)) {
          _tmpReply_id = null;
        } else {
          _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
        }
        _item.setReply_id(_tmpReply_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _item.setTweet_id(_tmpTweet_id);
        final int _tmpMediaAttachmentHeight;
        _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
        _item.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
        final int _tmpMediaAttachmentWidth;
        _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
        _item.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
        final String _tmpForwardFrom;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForwardFrom = null;
        } else {
          _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _item.setForwardFrom(_tmpForwardFrom);
        final String _tmpForwardFromName;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForwardFromName = null;
        } else {
          _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _item.setForwardFromName(_tmpForwardFromName);
        final String _tmpForwardFromThumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForwardFromThumb = null;
        } else {
          _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _item.setForwardFromThumb(_tmpForwardFromThumb);
        final String _tmpForwardFromRefId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForwardFromRefId = null;
        } else {
          _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _item.setForwardFromRefId(_tmpForwardFromRefId);
        final String _tmpForwardFromRefSubId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForwardFromRefSubId = null;
        } else {
          _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _item.setForwardFromRefSubId(_tmpForwardFromRefSubId);
        final String _tmpForwardFromType;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForwardFromType = null;
        } else {
          _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _item.setForwardFromType(_tmpForwardFromType);
        final String _tmpForwardFromTweetId;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForwardFromTweetId = null;
        } else {
          _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _item.setForwardFromTweetId(_tmpForwardFromTweetId);
        final String _tmpLinkedForumId;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinkedForumId = null;
        } else {
          _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _item.setLinkedForumId(_tmpLinkedForumId);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _item.setUserGroupType(_tmpUserGroupType);
        final Long _tmpEdited;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmpEdited = null;
        } else {
          _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
        }
        _item.setEdited(_tmpEdited);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _item.setServerTs(_tmpServerTs);
        final String _tmpCipher;
        if (_cursor.isNull(_cursorIndexOfCipher)) {
          _tmpCipher = null;
        } else {
          _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
        }
        _item.setCipher(_tmpCipher);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpStreamId;
        if (_cursor.isNull(_cursorIndexOfStreamId)) {
          _tmpStreamId = null;
        } else {
          _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
        }
        _item.setStreamId(_tmpStreamId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpAdditionalContent;
        if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
          _tmpAdditionalContent = null;
        } else {
          _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
        }
        _item.setAdditionalContent(_tmpAdditionalContent);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        _item.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _item.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpDescriptionUrl;
        if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
        }
        _item.setDescriptionUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIsUploading;
        _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
        _item.setIsUploading(_tmpIsUploading);
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
        }
        _item.setTitleUrl(_tmpTitleUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _item.setThumbNailUrl(_tmpThumbNailUrl);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _item.setThumb64(_tmpThumb64);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpFromID;
        if (_cursor.isNull(_cursorIndexOfFromID)) {
          _tmpFromID = null;
        } else {
          _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
        }
        _item.setFromID(_tmpFromID);
        final String _tmpFeedID;
        if (_cursor.isNull(_cursorIndexOfFeedID)) {
          _tmpFeedID = null;
        } else {
          _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        }
        _item.setFeedID(_tmpFeedID);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayThumb;
        if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
          _tmpDisplayThumb = null;
        } else {
          _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
        }
        _item.setDisplayThumb(_tmpDisplayThumb);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpPodcastCategory;
        if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
          _tmpPodcastCategory = null;
        } else {
          _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
        }
        _item.setPodcastCategory(_tmpPodcastCategory);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        _item.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        _item.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
        final float _tmpDuration;
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpCommentsCount;
        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
        _item.setCommentsCount(_tmpCommentsCount);
        final long _tmpLikesCount;
        _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
        _item.setLikesCount(_tmpLikesCount);
        final long _tmpReadsCount;
        _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
        _item.setReadsCount(_tmpReadsCount);
        final long _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
        _item.setPlaysCount(_tmpPlaysCount);
        final String _tmpMergeId;
        if (_cursor.isNull(_cursorIndexOfMergeId)) {
          _tmpMergeId = null;
        } else {
          _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
        }
        _item.setMergeId(_tmpMergeId);
        final int _tmpMergeCount;
        _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
        _item.setMergeCount(_tmpMergeCount);
        _result.add(_item);
      }
      // An empty list means the stream has no finished media rows and the given id did not
      // qualify.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

    // Gallery view of a comment thread. It returns rows of streamId that are not uploading, whose
    // tweetId, id or mergeId equals tweetId, and that are either the row named by id or a photo,
    // video or audioPhoto. Results come oldest serverTs first, with no LIMIT.
    @Override
    public List<Message> getGalleryComments(String streamId, String tweetId, String id) {
        // Each parenthesized group is joined with AND, so a row must pass the uploading test, the
        // stream test, the thread match and the media-or-id test all at once.
        final String _sql = "SELECT * FROM tableMessage WHERE is_uploading = 0 AND  streamId = ? AND (tweetId = ? OR id = ? OR mergeId = ?) AND (id = ? OR (type = 'photo' OR type = 'video' OR type = 'audioPhoto')) ORDER BY serverTs ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        if (streamId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, streamId);
        }
        // tweetId is bound to placeholders 2, 3 and 4 to fill the OR group, and placeholder 5
        // takes id.
        _argIndex = 2;
        if (tweetId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tweetId);
        }
        _argIndex = 3;
        if (tweetId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tweetId);
        }
        _argIndex = 4;
        if (tweetId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tweetId);
        }
        // id appears only in the final group, so it can admit a non-media row, but that row must
        // still belong to the thread through tweetId, id or mergeId.
        _argIndex = 5;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        // The cursor opens synchronously after all five values are bound.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
            final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
            final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
            final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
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
            // Rows are added oldest first, which matches a gallery that pages forward through the
            // thread.
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Message _item;
                _item = new Message();
                final String _tmpCaption;
                if (_cursor.isNull(_cursorIndexOfCaption)) {
                    _tmpCaption = null;
                } else {
                    _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
                }
                _item.setCaption(_tmpCaption);
                final String _tmpReply_id;
                if (_cursor.isNull(_cursorIndexOfReplyId)) {
                    _tmpReply_id = null;
                } else {
                    _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
                }
                _item.setReply_id(_tmpReply_id);
                final String _tmpTweet_id;
                if (_cursor.isNull(_cursorIndexOfTweetId)) {
                    _tmpTweet_id = null;
                } else {
                    _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
                }
                _item.setTweet_id(_tmpTweet_id);
                final int _tmpMediaAttachmentHeight;
                _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
                _item.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
                final int _tmpMediaAttachmentWidth;
                _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
                _item.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
                final String _tmpForwardFrom;
                if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
                    _tmpForwardFrom = null;
                } else {
                    _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
                }
                _item.setForwardFrom(_tmpForwardFrom);
                final String _tmpForwardFromName;
                if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
                    _tmpForwardFromName = null;
                } else {
                    _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
                }
                _item.setForwardFromName(_tmpForwardFromName);
                final String _tmpForwardFromThumb;
                if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
                    _tmpForwardFromThumb = null;
                } else {
                    _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
                }
                _item.setForwardFromThumb(_tmpForwardFromThumb);
                final String _tmpForwardFromRefId;
                if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
                    _tmpForwardFromRefId = null;
                } else {
                    _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
                }
                _item.setForwardFromRefId(_tmpForwardFromRefId);
                final String _tmpForwardFromRefSubId;
                if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
                    _tmpForwardFromRefSubId = null;
                } else {
                    _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
                }
                _item.setForwardFromRefSubId(_tmpForwardFromRefSubId);
                final String _tmpForwardFromType;
                if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
                    _tmpForwardFromType = null;
                } else {
                    _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
                }
                _item.setForwardFromType(_tmpForwardFromType);
                final String _tmpForwardFromTweetId;
                if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
                    _tmpForwardFromTweetId = null;
                } else {
                    _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
                }
                _item.setForwardFromTweetId(_tmpForwardFromTweetId);
                final String _tmpLinkedForumId;
                if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
                    _tmpLinkedForumId = null;
                } else {
                    _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
                }
                _item.setLinkedForumId(_tmpLinkedForumId);
                final String _tmpUserGroupType;
                if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
                    _tmpUserGroupType = null;
                } else {
                    _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
                }
                _item.setUserGroupType(_tmpUserGroupType);
                final Long _tmpEdited;
                if (_cursor.isNull(_cursorIndexOfEdited)) {
                    _tmpEdited = null;
                } else {
                    _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
                }
                _item.setEdited(_tmpEdited);
                final Long _tmpServerTs;
                if (_cursor.isNull(_cursorIndexOfServerTs)) {
                    _tmpServerTs = null;
                } else {
                    _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
                }
                _item.setServerTs(_tmpServerTs);
                final String _tmpCipher;
                if (_cursor.isNull(_cursorIndexOfCipher)) {
                    _tmpCipher = null;
                } else {
                    _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
                }
                _item.setCipher(_tmpCipher);
                final int _tmpColorIndex;
                _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
                _item.setColorIndex(_tmpColorIndex);
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpStreamId;
                if (_cursor.isNull(_cursorIndexOfStreamId)) {
                    _tmpStreamId = null;
                } else {
                    _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
                }
                _item.setStreamId(_tmpStreamId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _item.setType(_tmpType);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                _item.setContent(_tmpContent);
                final String _tmpAdditionalContent;
                if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
                    _tmpAdditionalContent = null;
                } else {
                    _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
                }
                _item.setAdditionalContent(_tmpAdditionalContent);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
                }
                _item.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
                final String _tmpGroupType;
                if (_cursor.isNull(_cursorIndexOfGroupType)) {
                    _tmpGroupType = null;
                } else {
                    _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
                }
                _item.setGroupType(_tmpGroupType);
                final String _tmpHash0;
                if (_cursor.isNull(_cursorIndexOfHash0)) {
                    _tmpHash0 = null;
                } else {
                    _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
                }
                _item.setHash0(_tmpHash0);
                final String _tmpDescriptionUrl;
                if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
                    _tmpDescriptionUrl = null;
                } else {
                    _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
                }
                _item.setDescriptionUrl(_tmpDescriptionUrl);
                final String _tmpImageUrl;
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _tmpImageUrl = null;
                } else {
                    _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                }
                _item.setImageUrl(_tmpImageUrl);
                final int _tmpIsUploading;
                _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
                _item.setIsUploading(_tmpIsUploading);
                final String _tmpTitleUrl;
                if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
                    _tmpTitleUrl = null;
                } else {
                    _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
                }
                _item.setTitleUrl(_tmpTitleUrl);
                final String _tmpThumbNailUrl;
                if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
                    _tmpThumbNailUrl = null;
                } else {
                    _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
                }
                _item.setThumbNailUrl(_tmpThumbNailUrl);
                final String _tmpThumb64;
                if (_cursor.isNull(_cursorIndexOfThumb64)) {
                    _tmpThumb64 = null;
                } else {
                    _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
                }
                _item.setThumb64(_tmpThumb64);
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                _item.setUrl(_tmpUrl);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.setTitle(_tmpTitle);
                final String _tmpTimestamp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
                }
                _item.setTimestamp(_tmpTimestamp);
                final String _tmpFromID;
                if (_cursor.isNull(_cursorIndexOfFromID)) {
                    _tmpFromID = null;
                } else {
                    _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
                }
                _item.setFromID(_tmpFromID);
                final String _tmpFeedID;
                if (_cursor.isNull(_cursorIndexOfFeedID)) {
                    _tmpFeedID = null;
                } else {
                    _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
                }
                _item.setFeedID(_tmpFeedID);
                final String _tmpDisplayName;
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                    _tmpDisplayName = null;
                } else {
                    _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                _item.setDisplayName(_tmpDisplayName);
                final String _tmpDisplayThumb;
                if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
                    _tmpDisplayThumb = null;
                } else {
                    _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
                }
                _item.setDisplayThumb(_tmpDisplayThumb);
                final String _tmpPlatform;
                if (_cursor.isNull(_cursorIndexOfPlatform)) {
                    _tmpPlatform = null;
                } else {
                    _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
                }
                _item.setPlatform(_tmpPlatform);
                final String _tmpPodcastCategory;
                if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
                    _tmpPodcastCategory = null;
                } else {
                    _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
                }
                _item.setPodcastCategory(_tmpPodcastCategory);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFlags)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
                }
                _item.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
                }
                _item.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_2));
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfUserTags)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
                }
                _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
                final float _tmpDuration;
                _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                final long _tmpCommentsCount;
                _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
                _item.setCommentsCount(_tmpCommentsCount);
                final long _tmpLikesCount;
                _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
                _item.setLikesCount(_tmpLikesCount);
                final long _tmpReadsCount;
                _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
                _item.setReadsCount(_tmpReadsCount);
                final long _tmpPlaysCount;
                _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
                _item.setPlaysCount(_tmpPlaysCount);
                final String _tmpMergeId;
                if (_cursor.isNull(_cursorIndexOfMergeId)) {
                    _tmpMergeId = null;
                } else {
                    _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
                }
                _item.setMergeId(_tmpMergeId);
                final int _tmpMergeCount;
                _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
                _item.setMergeCount(_tmpMergeCount);
                _result.add(_item);
            }
            // The result may be empty, never null, when the thread has no finished media rows.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

  // Returns the row whose id equals the argument, or null when none does. A null id always gives
  // null, because id = NULL is never true.
  @Override
  public Message getMessageById(String id) {
    // The SQL selects every column, so the indexes below are resolved for all 51 columns even
    // though at most one row is read.
    final String _sql = "SELECT * FROM tableMessage WHERE id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs synchronously on the caller's thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      // The hash0 index is named _cursorIndexOfHash here; the column read is the same hash0 column
      // as in the other reads.
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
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
      final Message _result;
      // Only the first row is read; the query has no ORDER BY and no LIMIT.
      if (_cursor.moveToFirst()) {
        _result = new Message();
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _result.setCaption(_tmpCaption);
        final String _tmpReply_id;
        if (_cursor.isNull(_cursorIndexOfReplyId)) {
          _tmpReply_id = null;
        } else {
          _tmpReply_id = _cursor.getString(_cursorIndexOfReplyId);
        }
        _result.setReply_id(_tmpReply_id);
        final String _tmpTweet_id;
        if (_cursor.isNull(_cursorIndexOfTweetId)) {
          _tmpTweet_id = null;
        } else {
          _tmpTweet_id = _cursor.getString(_cursorIndexOfTweetId);
        }
        _result.setTweet_id(_tmpTweet_id);
        final int _tmpMediaAttachmentHeight;
        _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
        _result.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
        final int _tmpMediaAttachmentWidth;
        _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
        _result.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
        final String _tmpForwardFrom;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForwardFrom = null;
        } else {
          _tmpForwardFrom = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _result.setForwardFrom(_tmpForwardFrom);
        final String _tmpForwardFromName;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForwardFromName = null;
        } else {
          _tmpForwardFromName = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _result.setForwardFromName(_tmpForwardFromName);
        final String _tmpForwardFromThumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForwardFromThumb = null;
        } else {
          _tmpForwardFromThumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _result.setForwardFromThumb(_tmpForwardFromThumb);
        final String _tmpForwardFromRefId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForwardFromRefId = null;
        } else {
          _tmpForwardFromRefId = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _result.setForwardFromRefId(_tmpForwardFromRefId);
        final String _tmpForwardFromRefSubId;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForwardFromRefSubId = null;
        } else {
          _tmpForwardFromRefSubId = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _result.setForwardFromRefSubId(_tmpForwardFromRefSubId);
        final String _tmpForwardFromType;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForwardFromType = null;
        } else {
          _tmpForwardFromType = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _result.setForwardFromType(_tmpForwardFromType);
        final String _tmpForwardFromTweetId;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForwardFromTweetId = null;
        } else {
          _tmpForwardFromTweetId = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _result.setForwardFromTweetId(_tmpForwardFromTweetId);
        final String _tmpLinkedForumId;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinkedForumId = null;
        } else {
          _tmpLinkedForumId = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _result.setLinkedForumId(_tmpLinkedForumId);
        final String _tmpUserGroupType;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUserGroupType = null;
        } else {
          _tmpUserGroupType = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _result.setUserGroupType(_tmpUserGroupType);
        final Long _tmpEdited;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmpEdited = null;
        } else {
          _tmpEdited = _cursor.getLong(_cursorIndexOfEdited);
        }
        _result.setEdited(_tmpEdited);
        final Long _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getLong(_cursorIndexOfServerTs);
        }
        _result.setServerTs(_tmpServerTs);
        final String _tmpCipher;
        if (_cursor.isNull(_cursorIndexOfCipher)) {
          _tmpCipher = null;
        } else {
          _tmpCipher = _cursor.getString(_cursorIndexOfCipher);
        }
        _result.setCipher(_tmpCipher);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _result.setColorIndex(_tmpColorIndex);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpStreamId;
        if (_cursor.isNull(_cursorIndexOfStreamId)) {
          _tmpStreamId = null;
        } else {
          _tmpStreamId = _cursor.getString(_cursorIndexOfStreamId);
        }
        _result.setStreamId(_tmpStreamId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        final String _tmpAdditionalContent;
        if (_cursor.isNull(_cursorIndexOfAdditionalContent)) {
          _tmpAdditionalContent = null;
        } else {
          _tmpAdditionalContent = _cursor.getString(_cursorIndexOfAdditionalContent);
        }
        _result.setAdditionalContent(_tmpAdditionalContent);
        final String _tmpLocalMediaData;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmpLocalMediaData = null;
        } else {
          _tmpLocalMediaData = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        _result.setLocalMediaData(__mediaDataConverter.toMediaData(_tmpLocalMediaData));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _result.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash);
        }
        _result.setHash0(_tmpHash0);
        final String _tmpDescriptionUrl;
        if (_cursor.isNull(_cursorIndexOfDescriptionUrl)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfDescriptionUrl);
        }
        _result.setDescriptionUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImageUrl);
        final int _tmpIsUploading;
        _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
        _result.setIsUploading(_tmpIsUploading);
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfTitleUrl)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfTitleUrl);
        }
        _result.setTitleUrl(_tmpTitleUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _result.setThumbNailUrl(_tmpThumbNailUrl);
        final String _tmpThumb64;
        if (_cursor.isNull(_cursorIndexOfThumb64)) {
          _tmpThumb64 = null;
        } else {
          _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        }
        _result.setThumb64(_tmpThumb64);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _result.setTimestamp(_tmpTimestamp);
        final String _tmpFromID;
        if (_cursor.isNull(_cursorIndexOfFromID)) {
          _tmpFromID = null;
        } else {
          _tmpFromID = _cursor.getString(_cursorIndexOfFromID);
        }
        _result.setFromID(_tmpFromID);
        final String _tmpFeedID;
        if (_cursor.isNull(_cursorIndexOfFeedID)) {
          _tmpFeedID = null;
        } else {
          _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        }
        _result.setFeedID(_tmpFeedID);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _result.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayThumb;
        if (_cursor.isNull(_cursorIndexOfDisplayThumb)) {
          _tmpDisplayThumb = null;
        } else {
          _tmpDisplayThumb = _cursor.getString(_cursorIndexOfDisplayThumb);
        }
        _result.setDisplayThumb(_tmpDisplayThumb);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _result.setPlatform(_tmpPlatform);
        final String _tmpPodcastCategory;
        if (_cursor.isNull(_cursorIndexOfPodcastCategory)) {
          _tmpPodcastCategory = null;
        } else {
          _tmpPodcastCategory = _cursor.getString(_cursorIndexOfPodcastCategory);
        }
        _result.setPodcastCategory(_tmpPodcastCategory);
        // In this method _tmp carries the flags text, and _tmp_1 and _tmp_2 carry the two string
        // maps, one step off from the naming in the other reads; the columns are unchanged.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFlags);
        }
        _result.setFlags(__booleanMapTypeConverter.fromString(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        _result.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _result.setUserTags(__stringMapTypeConverter.fromString(_tmp_2));
        final float _tmpDuration;
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final long _tmpCommentsCount;
        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
        _result.setCommentsCount(_tmpCommentsCount);
        final long _tmpLikesCount;
        _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
        _result.setLikesCount(_tmpLikesCount);
        final long _tmpReadsCount;
        _tmpReadsCount = _cursor.getLong(_cursorIndexOfReadsCount);
        _result.setReadsCount(_tmpReadsCount);
        final long _tmpPlaysCount;
        _tmpPlaysCount = _cursor.getLong(_cursorIndexOfPlaysCount);
        _result.setPlaysCount(_tmpPlaysCount);
        final String _tmpMergeId;
        if (_cursor.isNull(_cursorIndexOfMergeId)) {
          _tmpMergeId = null;
        } else {
          _tmpMergeId = _cursor.getString(_cursorIndexOfMergeId);
        }
        _result.setMergeId(_tmpMergeId);
        final int _tmpMergeCount;
        _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
        _result.setMergeCount(_tmpMergeCount);
      } else {
        // A missing row is reported as null, not as an empty Message.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose id is in the given list. The list decides only which rows match, not
  // their order or count: duplicate ids yield the row once, ids with no row are skipped, and
  // results come back in SQLite's order. A null list throws at ids.size().
  @Override
  public List<Message> getMessagesById(final List<String> ids) {
    // The SQL is built on every call because the number of placeholders depends on the list size.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM tableMessage WHERE id IN (");
    final int _inputSize = ids.size();
    // appendPlaceholders writes one question mark per id, comma separated, so three ids give IN
    // (?,?,?). An empty list gives IN (), which SQLite accepts and which matches no row, so the
    // result is empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed placeholders come before the list, so the argument count is just the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order starting at 1. A null element binds NULL, which matches no row.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // The cursor opens after every id is bound, synchronously on the caller's thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfAdditionalContent = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalContent");
      final int _cursorIndexOfLocalMediaData = CursorUtil.getColumnIndexOrThrow(_cursor, "localMediaData");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfLinkDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "link_description");
      final int _cursorIndexOfLinkImage = CursorUtil.getColumnIndexOrThrow(_cursor, "link_image");
      final int _cursorIndexOfIsUploading = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploading");
      final int _cursorIndexOfLinkTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "link_title");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb64");
      final int _cursorIndexOfLinkUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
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
      // The list is sized to the matched rows, which can be fewer than the ids passed in.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
        _tmpMediaAttachmentHeight = _cursor.getInt(_cursorIndexOfMediaAttachmentHeight);
        _item_1.setMediaAttachmentHeight(_tmpMediaAttachmentHeight);
        final int _tmpMediaAttachmentWidth;
        _tmpMediaAttachmentWidth = _cursor.getInt(_cursorIndexOfMediaAttachmentWidth);
        _item_1.setMediaAttachmentWidth(_tmpMediaAttachmentWidth);
        final String _tmpForward_from;
        if (_cursor.isNull(_cursorIndexOfForwardFrom)) {
          _tmpForward_from = null;
        } else {
          _tmpForward_from = _cursor.getString(_cursorIndexOfForwardFrom);
        }
        _item_1.setForwardFrom(_tmpForward_from);
        final String _tmpForward_from_name;
        if (_cursor.isNull(_cursorIndexOfForwardFromName)) {
          _tmpForward_from_name = null;
        } else {
          _tmpForward_from_name = _cursor.getString(_cursorIndexOfForwardFromName);
        }
        _item_1.setForwardFromName(_tmpForward_from_name);
        final String _tmpForward_from_thumb;
        if (_cursor.isNull(_cursorIndexOfForwardFromThumb)) {
          _tmpForward_from_thumb = null;
        } else {
          _tmpForward_from_thumb = _cursor.getString(_cursorIndexOfForwardFromThumb);
        }
        _item_1.setForwardFromThumb(_tmpForward_from_thumb);
        final String _tmpForward_from_ref_id;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefId)) {
          _tmpForward_from_ref_id = null;
        } else {
          _tmpForward_from_ref_id = _cursor.getString(_cursorIndexOfForwardFromRefId);
        }
        _item_1.setForwardFromRefId(_tmpForward_from_ref_id);
        final String _tmpForward_from_ref_sub_id;
        if (_cursor.isNull(_cursorIndexOfForwardFromRefSubId)) {
          _tmpForward_from_ref_sub_id = null;
        } else {
          _tmpForward_from_ref_sub_id = _cursor.getString(_cursorIndexOfForwardFromRefSubId);
        }
        _item_1.setForwardFromRefSubId(_tmpForward_from_ref_sub_id);
        final String _tmpForward_from_type;
        if (_cursor.isNull(_cursorIndexOfForwardFromType)) {
          _tmpForward_from_type = null;
        } else {
          _tmpForward_from_type = _cursor.getString(_cursorIndexOfForwardFromType);
        }
        _item_1.setForwardFromType(_tmpForward_from_type);
        final String _tmpForward_from_tweet_id;
        if (_cursor.isNull(_cursorIndexOfForwardFromTweetId)) {
          _tmpForward_from_tweet_id = null;
        } else {
          _tmpForward_from_tweet_id = _cursor.getString(_cursorIndexOfForwardFromTweetId);
        }
        _item_1.setForwardFromTweetId(_tmpForward_from_tweet_id);
        final String _tmpLinked_forum_id;
        if (_cursor.isNull(_cursorIndexOfLinkedForumId)) {
          _tmpLinked_forum_id = null;
        } else {
          _tmpLinked_forum_id = _cursor.getString(_cursorIndexOfLinkedForumId);
        }
        _item_1.setLinkedForumId(_tmpLinked_forum_id);
        final String _tmpUser_group_type;
        if (_cursor.isNull(_cursorIndexOfUserGroupType)) {
          _tmpUser_group_type = null;
        } else {
          _tmpUser_group_type = _cursor.getString(_cursorIndexOfUserGroupType);
        }
        _item_1.setUserGroupType(_tmpUser_group_type);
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
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocalMediaData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocalMediaData);
        }
        _item_1.setLocalMediaData(__mediaDataConverter.toMediaData(_tmp));
        final String _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
        }
        _item_1.setGroupType(_tmpGroupType);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item_1.setHash0(_tmpHash0);
        final String _tmpDescriptionUrl;
        // link_description is read through _cursorIndexOfLinkDescription into setDescriptionUrl.
        // These index names differ from the other reads but point to the same columns.
        if (_cursor.isNull(_cursorIndexOfLinkDescription)) {
          _tmpDescriptionUrl = null;
        } else {
          _tmpDescriptionUrl = _cursor.getString(_cursorIndexOfLinkDescription);
        }
        _item_1.setDescriptionUrl(_tmpDescriptionUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfLinkImage)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfLinkImage);
        }
        _item_1.setImageUrl(_tmpImageUrl);
        final int _tmpIsUploading;
        _tmpIsUploading = _cursor.getInt(_cursorIndexOfIsUploading);
        _item_1.setIsUploading(_tmpIsUploading);
        final String _tmpTitleUrl;
        if (_cursor.isNull(_cursorIndexOfLinkTitle)) {
          _tmpTitleUrl = null;
        } else {
          _tmpTitleUrl = _cursor.getString(_cursorIndexOfLinkTitle);
        }
        _item_1.setTitleUrl(_tmpTitleUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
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
        if (_cursor.isNull(_cursorIndexOfLinkUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfLinkUrl);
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
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        _item_1.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        _item_1.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _item_1.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
        final float _tmpDuration;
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
        _result.add(_item_1);
      }
      // Callers that need the input order must reorder the result themselves, for example by
      // mapping each Message's id back to its position in ids.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list. The three converters are created with new inside this class, so no
  // converter instance has to be supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

}
