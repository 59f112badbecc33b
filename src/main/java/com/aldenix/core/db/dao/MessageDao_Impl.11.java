package com.aldenix.core.db.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.aldenix.core.db.typeConverter.BooleanMapTypeConverter;
import com.aldenix.core.db.typeConverter.MediaDataConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Message;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl extends MessageDao {
  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  private final RoomDatabase __db;

  @Override
  public Message getMessageById(String id) {
    final String _sql = "SELECT * FROM tableMessage WHERE id = ? ";
    // The statement is taken from Room's shared pool with room for one argument, and it is handed
    // back in the finally block once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL, and "id = NULL" never matches, so a null id always ends in a
    // null result.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Room throws here if this blocking read runs inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The cursor and the pooled statement must both be released whatever happens, so everything
    // that reads the cursor sits inside the try block and the finally block closes them.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every index is resolved before the first row is read, so a missing column throws here even
      // when no row matches.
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
      // The column "hash0" is looked up but its index variable is called _cursorIndexOfHash, and
      // "link_description", "link_image", "link_title" and "link_url" feed the DescriptionUrl,
      // ImageUrl, TitleUrl and Url setters. Renaming a column means changing the string here, not
      // the variable name.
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
      // Only the first row is mapped; if the id matches nothing, the method returns null instead
      // of throwing, so callers must check for null.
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
        // Primitive int, long and float columns are read without a null check; a NULL in those
        // columns reads as 0, so a missing height or width comes back as 0, not null.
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
        // edited and serverTs are nullable Longs, so NULL stays null here, unlike the primitive
        // counters below.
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
        // localMediaData is stored as a string, and the converter turns it into the media object.
        // It receives null when the column is NULL, so it has to accept null.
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
        // is_uploading is held as an int, not a boolean, so any stored integer value passes
        // through as it is.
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
        // The flags, hashTagsMap and userTags columns hold serialized maps that the type
        // converters parse. A NULL column reaches fromString as null.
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
        // hashTagsMap and userTags share one StringMapTypeConverter instance, so both columns must
        // use the same string format.
        _result.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _result.setUserTags(__stringMapTypeConverter.fromString(_tmp_2));
        final float _tmpDuration;
        // A NULL duration reads as 0.0f.
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final long _tmpCommentsCount;
        // The four counters are longs read with getLong, so a NULL counter shows as 0 and cannot
        // be told apart from a real count of zero.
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
        // mergeCount is a primitive int, while mergeId is a nullable String, so a message with no
        // merge data reads as a null id with a count of 0.
        _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
        _result.setMergeCount(_tmpMergeCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, because the statement returns to
      // the pool and may be reused by the next query.
      _cursor.close();
      _statement.release();
    }
  }

}
