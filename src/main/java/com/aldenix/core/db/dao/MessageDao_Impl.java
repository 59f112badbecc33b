package com.aldenix.core.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.db.typeConverter.BooleanMapTypeConverter;
import com.aldenix.core.db.typeConverter.MediaDataConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Message;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl extends MessageDao {
  // Every write in this class opens and closes its own transaction on this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChannelMessages;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMessageById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteComments;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // The column list and the 51 placeholders are matched by position to the bind indices
        // below. Adding, removing or reordering a column means changing this string, the bind
        // method and the update statement together, or values land in the wrong columns.
        return "INSERT OR IGNORE INTO `tableMessage` (`caption`,`replyId`,`tweetId`,`mediaAttachmentHeight`,`mediaAttachmentWidth`,`forwardFrom`,`forwardFromName`,`forwardFromThumb`,`forwardFromRefId`,`forwardFromRefSubId`,`forwardFromType`,`forwardFromTweetId`,`linkedForumId`,`userGroupType`,`edited`,`serverTs`,`cipher`,`colorIndex`,`id`,`streamId`,`type`,`content`,`additionalContent`,`localMediaData`,`groupType`,`hash0`,`link_description`,`link_image`,`is_uploading`,`link_title`,`thumbnail_url`,`thumb64`,`link_url`,`title`,`timestamp`,`fromID`,`feedID`,`displayName`,`displayThumb`,`platform`,`podcastCategory`,`flags`,`hashTagsMap`,`userTags`,`duration`,`commentsCount`,`likesCount`,`readsCount`,`playsCount`,`mergeId`,`mergeCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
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
        // Height and width are bound without a null check because their getters return primitives;
        // the same holds for colorIndex, isUploading, the counts and mergeCount.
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
        // edited and serverTs are nullable numbers, so a missing value is stored as NULL rather
        // than 0.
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
        // The converter turns the media data into text. If it returns null, the column is stored
        // as NULL, and a later read has to accept that.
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
        // The timestamp is stored as text, so SQL comparisons or sorting on this column follow
        // string order, not numeric order.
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
        // The flags map goes through the boolean-map converter even though the method is named
        // fromStringMap. Hashtags and user tags below use the string-map converter.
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
        // Duration is stored as a floating-point REAL value.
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
      }
    };
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tableMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // A null id binds NULL, and `id = NULL` is never true in SQL, so deleting a message
        // without an id removes nothing and counts 0.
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
        // OR IGNORE means that if the new values break a constraint (for example, `id` is changed
        // to one that is already taken), the row is left as it was and no error is raised.
        return "UPDATE OR IGNORE `tableMessage` SET `caption` = ?,`replyId` = ?,`tweetId` = ?,`mediaAttachmentHeight` = ?,`mediaAttachmentWidth` = ?,`forwardFrom` = ?,`forwardFromName` = ?,`forwardFromThumb` = ?,`forwardFromRefId` = ?,`forwardFromRefSubId` = ?,`forwardFromType` = ?,`forwardFromTweetId` = ?,`linkedForumId` = ?,`userGroupType` = ?,`edited` = ?,`serverTs` = ?,`cipher` = ?,`colorIndex` = ?,`id` = ?,`streamId` = ?,`type` = ?,`content` = ?,`additionalContent` = ?,`localMediaData` = ?,`groupType` = ?,`hash0` = ?,`link_description` = ?,`link_image` = ?,`is_uploading` = ?,`link_title` = ?,`thumbnail_url` = ?,`thumb64` = ?,`link_url` = ?,`title` = ?,`timestamp` = ?,`fromID` = ?,`feedID` = ?,`displayName` = ?,`displayThumb` = ?,`platform` = ?,`podcastCategory` = ?,`flags` = ?,`hashTagsMap` = ?,`userTags` = ?,`duration` = ?,`commentsCount` = ?,`likesCount` = ?,`readsCount` = ?,`playsCount` = ?,`mergeId` = ?,`mergeCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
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
        // Index 52 is the WHERE key, so `id` is bound twice: once as a SET value at 19 and once
        // here to find the row. Both come from the same getter, so a row is only matched when the
        // id in the database equals the id on the object.
        if (value.getId() == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindString(52, value.getId());
        }
      }
    };
    // Shared statements are compiled once and reused across calls, so they must take their
    // arguments only through bindings, never through string building.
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
        // A null streamId bound here matches nothing, because `= NULL` is never true in SQL.
        final String _query = "DELETE FROM tableMessage WHERE streamId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessageById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableMessage WHERE id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteComments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows matching both the stream and the tweetId are removed. Either value bound as
        // null makes the statement delete nothing.
        final String _query = "DELETE FROM tableMessage WHERE streamId = ? AND tweetId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Message message) {
    // Blocking calls are refused while a suspending transaction is open on this database, since
    // they could otherwise run outside it on another thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because the insert uses OR IGNORE, a row whose key already exists is skipped without
      // error, and the returned id is -1 instead of a new rowid. Callers must treat -1 as "already
      // stored", not as a failure.
      final long _result = __insertionAdapterOfMessage.insertAndReturnId(message);
      // The transaction is only committed if it is marked successful before endTransaction. If the
      // adapter throws, the finally block ends it unmarked and the insert is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in under one transaction, so a thrown exception rolls back every insert in the
      // batch. The returned ids follow the input order, with -1 for each row ignored as a
      // duplicate.
      final List<Long> _result = __insertionAdapterOfMessage.insertAndReturnIdsList(messages);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Message message) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed: 0 when no row has this id, otherwise 1, since
      // the statement matches on `id`.
      _total +=__deletionAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each message is deleted with the same reusable statement inside one transaction, so the
      // whole list is removed or none of it is. Messages whose id matches no row are passed over.
      __deletionAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // No row count is returned. An update that matches no row, or is ignored by OR IGNORE, looks
      // the same to the caller as one that succeeded.
      __updateAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is updated in one transaction. Each row may still be ignored on its own
      // under OR IGNORE without stopping the others.
      __updateAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

}
