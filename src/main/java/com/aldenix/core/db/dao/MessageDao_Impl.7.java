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

@SuppressWarnings("unchecked")
public final class MessageDao_Impl extends MessageDao {
  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  private final RoomDatabase __db;

  @Override
  public List<Message> getComments(String rootMessageId, String tId, int limit) {
    // The same tId fills three placeholders (tweetId, id, mergeId), so a row matches if it is the
    // message itself, one of its tweet comments, or one merged into it; rootMessageId is compared
    // with streamId only. Placeholders are 1-based and bound in order, so reordering the SQL means
    // rebinding every index.
    final String _sql = "SELECT * FROM tableMessage WHERE streamId = ? AND (tweetId = ? OR id = ? OR mergeId = ?) ORDER BY serverTs DESC LIMIT ?";
    // The argument count must equal the number of ? marks in _sql, five here; acquire takes a
    // pooled statement that must be released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // SQL compares NULL with = as unknown, not true, so a null rootMessageId matches no rows and
    // the list comes back empty.
    if (rootMessageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rootMessageId);
    }
    _argIndex = 2;
    // A null tId makes all three OR terms unknown, so no row passes and the result is empty even
    // when the stream has messages.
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
    _argIndex = 5;
    // The limit is bound as an integer; SQLite treats a negative LIMIT as no limit, so -1 returns
    // every matching row, and 0 returns none.
    _statement.bindLong(_argIndex, limit);
    // Fails fast when called on a thread holding a suspended transaction, since this blocking read
    // could deadlock against it.
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is not copied into memory first; null means no cancellation
    // signal, so the query cannot be cancelled once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop, so SELECT * column order does
      // not matter, but a renamed or dropped column throws here before any row is read.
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
      // Several entity fields map to column names that differ from the field names, such as
      // link_description for DescriptionUrl; those names must match the table or this lookup
      // throws.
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
      // The initial capacity is the row count, which the LIMIT caps, so the list never grows while
      // rows are added.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      // Rows arrive newest first by serverTs; rows with a null serverTs sort after all others
      // because SQLite puts NULL lowest in ascending order, so they come last in DESC.
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        final String _tmpCaption;
        // Each nullable text column is checked with isNull first so a SQL NULL becomes a Java null
        // rather than depending on getString for a null cell.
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
        // Primitive int columns are read without a null check, so a NULL height or width is read
        // as 0.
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
        // Edited and serverTs are boxed Long, so a NULL column stays null instead of turning into
        // 0.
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
        // ColorIndex is a primitive int, so a NULL stored here is read as 0.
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
        // The raw string, possibly null, goes to the converter, which decides how null or
        // malformed stored media data is turned into an object.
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
        // IsUploading is stored as an integer column and read without a null check, so NULL comes
        // back as 0.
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
        final String _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getString(_cursorIndexOfFlags);
        }
        // Flags are stored as one serialized string and rebuilt into a map by the converter; the
        // null case is passed through for the converter to handle.
        _item.setFlags(__booleanMapTypeConverter.fromString(_tmpFlags));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHashTagsMap)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfHashTagsMap);
        }
        // Hash tags and user tags share one converter instance, so both columns must use the same
        // stored string format.
        _item.setHashTagsMap(__stringMapTypeConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUserTags)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUserTags);
        }
        _item.setUserTags(__stringMapTypeConverter.fromString(_tmp_2));
        // Duration and the counters are primitives read without null checks, so a NULL in any of
        // them is read as 0.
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
        // MergeCount is read as an int while the other counters are long, so a stored value above
        // the int range would not survive this read.
        _item.setMergeCount(_cursor.getInt(_cursorIndexOfMergeCount));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
