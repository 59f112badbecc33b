package com.aldenix.core.db.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.aldenix.core.db.typeConverter.BooleanMapTypeConverter;
import com.aldenix.core.db.typeConverter.MediaDataConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Message;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation that maps rows of tableMessage to Message objects. The converter fields
 * are created once per DAO and reused for every row read.
 */
public final class MessageDao_Impl extends MessageDao {
  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  /**
   * Database the queries run against. Every cursor is opened through DBUtil.query on this
   * instance.
   */
  private final RoomDatabase __db;

  @Override
  public Single<List<Message>> getMerges(String merge_id) {
    // Rows come back in ascending timestamp order. Timestamp is read as a string further down, so
    // if the column also stores text the order is textual: "100" sorts before "99".
    final String _sql = "SELECT * FROM tableMessage WHERE mergeId = ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQL "mergeId = NULL" is never true, so a null merge_id binds NULL and the Single emits an
    // empty list instead of the rows whose mergeId is null.
    if (merge_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, merge_id);
    }
    // The Single always emits a list, possibly an empty one, and never emits null.
    // RxRoom.createSingle runs the Callable each time the Single is subscribed.
    return RxRoom.createSingle(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        // The query runs on the subscriber's thread when the Single is subscribed, not when
        // getMerges is called. Passing false for maybeCopy means the cursor is read directly
        // rather than copied first, and the null cancellation signal means the query cannot be
        // cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once per query, not once per row. getColumnIndexOrThrow
          // throws if a column is missing from the result, so renaming or removing a column in the
          // entity without changing this mapping fails here. It does not quietly leave the field
          // unset.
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
          // Several column names differ from the setter names: link_description goes to
          // setDescriptionUrl, link_image to setImageUrl, link_title to setTitleUrl, and link_url
          // to setUrl. A column rename has to keep these pairs in step.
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
          // The list is presized from the row count, so filling it while iterating the cursor does
          // not grow the backing array.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Message _item;
            _item = new Message();
            final String _tmpCaption;
            // Nullable text columns are checked with isNull first, so a SQL NULL becomes a Java
            // null rather than whatever getString would return for it.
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
            // Primitive int columns skip the null check, and getInt returns 0 for SQL NULL. A
            // missing height therefore reads as 0 and cannot be told apart from a stored 0. The
            // same holds for width, colorIndex, is_uploading and mergeCount.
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
            // edited and serverTs map to boxed Long so that NULL stays null. Reading them with
            // getLong alone would turn NULL into 0.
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
            // localMediaData is stored as text and turned into a media object by
            // MediaDataConverter. The converter receives null when the column is NULL, so it must
            // accept null input.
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
            // is_uploading is read as an int and passed to setIsUploading unchanged. It is not
            // converted to a boolean.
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
            // timestamp is read as a string even though the query orders by it. A caller that
            // compares timestamps must handle them as strings.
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
            // flags goes through BooleanMapTypeConverter.fromString, and the converter receives
            // null when the column is NULL.
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFlags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
            }
            _item.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
            // hashTagsMap and userTags both go through the same StringMapTypeConverter instance,
            // so a change to that converter's format affects both columns.
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
            }
            _item.setHashTagsMap( __stringMapTypeConverter.fromString(_tmp_2));
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfUserTags)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfUserTags);
            }
            _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_3));
            // duration is read with getFloat, which returns 0.0 for NULL. The counts below it are
            // read with getLong, which returns 0 for NULL, so "no value" and zero look the same.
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
            // Each row yields a new Message, and rows are appended in cursor order, which keeps
            // the ascending timestamp order from the query.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if a column lookup or a converter throws, so a failed read
          // does not leak the cursor. Any exception still reaches the Single as an error.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when this Callable is garbage-collected, not after
        // the query runs. That keeps the bound merge_id in place so the query can run again if the
        // Single is subscribed more than once.
        _statement.release();
      }
    });
  }

}
