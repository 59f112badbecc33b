package com.aldenix.core.db.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.db.typeConverter.BooleanMapTypeConverter;
import com.aldenix.core.db.typeConverter.MediaDataConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Message;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of MessageDao. Each write runs in its own transaction, and each shared
 * statement is handed back to its pool in a finally block, so neither is left held if the SQL
 * throws.
 */
public final class MessageDao_Impl extends MessageDao {
  /**
   * One converter instance serves every row this DAO reads. A converter that kept per-call state
   * would carry it from one row to the next.
   */
  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  private final RoomDatabase __db;

  /**
   * Shared statements are compiled once and reused. Every acquire() must be matched by a
   * release(), or the next caller compiles a new statement instead of reusing this one.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChannelMessages;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMessageById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteComments;

  /**
   * Runs the inherited upsert logic inside one transaction. If it does several reads and writes,
   * they commit together or not at all.
   */
  @Override
  public long upsert(final Message message) {
    // The transaction has to begin before super is called. Otherwise any statements inside the
    // inherited method would each commit on their own.
    __db.beginTransaction();
    try {
      final long _result = super.upsert(message);
      // Marked successful only after super returns normally. If super throws, endTransaction in
      // the finally block rolls back every change it made.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same wrapping as upsert. A merge that reads the existing row and then writes it back cannot
   * have another writer slip in between the two steps.
   */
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

  /**
   * The whole list is written in one transaction. A failure partway through leaves none of the
   * list stored, and the returned list comes straight from super.
   */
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

  /**
   * Same all-or-nothing rule as upsertAll. The Boolean results come from super unchanged.
   */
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

  /**
   * A read is wrapped in a transaction so that any several queries made by super see one
   * consistent state of the database.
   */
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

  /**
   * Nothing runs when this method is called. The delete runs on each subscription, on whatever
   * scheduler the subscriber chooses, and subscribing twice deletes twice.
   */
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired inside call(), not when the Completable is built. An
        // unsubscribed Completable therefore never holds a pooled statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // fromCallable needs a return value, so null is returned. Subscribers see only
          // completion, or the error if the delete threw.
          return null;
        } finally {
          __db.endTransaction();
          // The release comes after endTransaction and runs even when the delete throws, so the
          // statement always goes back to the pool.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  /**
   * This is the deferred form of deleteMessages. It uses the same shared statement and the same
   * binding rules.
   */
  @Override
  public Completable deleteChannelMessages(final String channelId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannelMessages.acquire();
        // Bind positions start at 1, not 0.
        int _argIndex = 1;
        // A null channelId is bound as SQL NULL rather than rejected. A comparison with NULL
        // matches no row, so the call deletes nothing and still completes normally.
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, channelId);
        }
        // Parameters are bound before the transaction begins. If binding fails, no transaction has
        // been opened and the finally block does not run.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteChannelMessages.release(_stmt);
        }
      }
    });
  }

  @Override
  public void deleteMessage() {
    // This runs before any database work. If the call is made where Room reports a suspending
    // transaction in progress, it throws before a statement is acquired or a transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    // This acquires the same shared statement as deleteAll, so both methods run the same SQL.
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
   * Returns the number of rows the delete affected. Zero means no row matched, including when
   * messageId is null.
   */
  @Override
  public int deleteMessageById(final String messageId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessageById.acquire();
    int _argIndex = 1;
    // A null id is bound as SQL NULL, so the method returns 0 and does not throw.
    if (messageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageId);
    }
    __db.beginTransaction();
    try {
      // The count is taken before the commit. It is returned only if the transaction is marked
      // successful, because an exception skips the return.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessageById.release(_stmt);
    }
  }

  /**
   * This is the blocking form of deleteChannelMessages. It returns the affected row count instead
   * of a Completable.
   */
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
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannelMessages.release(_stmt);
    }
  }

  /**
   * Binds messageId to position 1 and parentId to position 2. Swapping the arguments or the
   * indexes silently changes which rows are deleted.
   */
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
    // The index is reset explicitly for the second parameter. It must stay in step with the
    // placeholder order of the shared statement.
    _argIndex = 2;
    if (parentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, parentId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteComments.release(_stmt);
    }
  }

  /**
   * Reads every row of tableMessage into new Message objects. An empty table gives an empty list,
   * never null.
   */
  @Override
  public List<Message> getAll() {
    final String _sql = "SELECT * FROM tableMessage";
    // The 0 is the number of bind arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened outside any explicit transaction, so the rows reflect the table at the
    // moment of the query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once, before the loop, not for each row. Any missing column
      // throws here before a single row is read.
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
      // Several entity fields map to column names that differ from the field name. For example,
      // descriptionUrl is read from link_description.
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
      // The list is sized from the cursor's row count, so adding rows never reallocates it.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Message _item;
        // Each row gets a fresh Message, which is then filled through its setters.
        _item = new Message();
        final String _tmpCaption;
        // Nullable text columns are checked with isNull first, so SQL NULL becomes Java null and
        // not some default string.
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
        // Primitive int columns are read without a null check. A NULL value arrives as 0, and a
        // stored 0 cannot be told apart from NULL.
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
        // edited and serverTs are boxed Long values. Unlike the int and long count columns, they
        // keep NULL as null.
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
        // The converter receives the raw string, which may be null. Whatever it returns for null
        // is what ends up on the message.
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
        // is_uploading is stored and read as an int, not a boolean. Any nonzero value passes
        // through unchanged.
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
        // flags, hashTagsMap and userTags are stored as strings and rebuilt into maps by the
        // converters. Their text format must match what the converters produced when the rows were
        // written.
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
        // A NULL duration is read as 0.0.
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpCommentsCount;
        // The count columns are long, so values above the int range are kept intact. A NULL count
        // reads as 0.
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
      return _result;
    } finally {
      // The cursor is closed and the query object is released back to Room's pool even when
      // reading a row throws. In that case no partial list is returned.
      _cursor.close();
      _statement.release();
    }
  }
}
