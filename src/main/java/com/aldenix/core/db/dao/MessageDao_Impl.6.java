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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MessageDao_Impl extends MessageDao {
  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  private final RoomDatabase __db;

  @Override
  public List<Message> getMessagesFrom(String streamId, long ts, int limitCount) {
    // The query returns only rows whose tweetId is the empty string, so rows with a NULL tweetId
    // are excluded as well, since NULL never equals ''. serverTs < ? is strict, which lets a
    // caller pass the oldest serverTs it already holds to fetch the next older page without
    // repeating that row. Rows with a NULL serverTs never match the comparison and never appear
    // here.
    final String _sql = "SELECT * FROM tableMessage WHERE streamId = ? AND tweetId = '' AND serverTs < ? ORDER BY serverTs DESC LIMIT ?";
    // The pooled statement is sized for exactly three placeholders. Adding a "?" to the SQL
    // without raising this count and binding the new index would leave that argument unbound. It
    // must be released in the finally block so it returns to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null streamId is bound as SQL NULL, and "streamId = NULL" is never true, so a null
    // argument always yields an empty list rather than an error.
    if (streamId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, streamId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, ts);
    _argIndex = 3;
    // limitCount is bound as a long, so any int works. In SQLite a negative LIMIT means no limit,
    // so passing -1 returns every matching row.
    _statement.bindLong(_argIndex, limitCount);
    // Room throws here if the call is made from inside a suspending transaction on this thread,
    // where a blocking query could deadlock.
    __db.assertNotSuspendingTransaction();
    // The query is not cancellable (null signal) and the cursor is not copied (false), so the rows
    // are read straight from the live cursor and the cursor must be closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop, so the row mapping does not
      // depend on the table's column order. A missing column throws IllegalArgumentException
      // before any row is read.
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
      // Several Message properties map to column names that differ from the property names, for
      // example descriptionUrl to "link_description" and isUploading to "is_uploading". A rename
      // on either side must keep the two in step.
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
      // getCount() only sizes the list up front. An empty result set returns an empty list, never
      // null.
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
        // Primitive columns are read without a null check. A NULL value there comes back from the
        // cursor as 0 (or 0.0 for duration), so the entity cannot tell a stored zero from a
        // missing value.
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
        // edited and serverTs are nullable Long fields, so NULL is kept as null here instead of
        // being turned into 0.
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
        // The stored text, or null, is handed to MediaDataConverter as is. Whatever that converter
        // returns for null becomes the entity's local media data.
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
        // flags is stored as a single text column and rebuilt into a Map by
        // BooleanMapTypeConverter. A NULL column passes null into the converter.
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        final Map<String, Boolean> _tmpFlags;
        _tmpFlags = __booleanMapTypeConverter.fromString(_tmp_1);
        _item.setFlags(_tmpFlags);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        // hashTagsMap and userTags share one StringMapTypeConverter instance, so changing its
        // format affects both columns and any other place that uses it.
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
        // duration is read as a float, so values stored with double precision lose accuracy here.
        final float _tmpDuration;
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        // The four counters are read as longs. Values outside the long range cannot occur in an
        // SQLite INTEGER column.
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
        // Rows are added in cursor order, so the list is newest first by serverTs, as the ORDER BY
        // clause requires.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
