package com.aldenix.core.db.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.aldenix.core.db.typeConverter.BooleanMapTypeConverter;
import com.aldenix.core.db.typeConverter.MediaDataConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MessageDao_Impl extends MessageDao {
  private final RoomDatabase __db;

  private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();

  private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();

  private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();

  @Override
  public List<Message> getMessagesById(final List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM tableMessage WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Every id in the list gets exactly one "?" placeholder and one bound argument, so the count
    // passed to acquire must equal the number of placeholders built just above. If the two
    // disagree, binding will target a slot that does not exist or leave a slot unbound. For
    // example, three ids give "IN (?,?,?)" and an argument count of 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind positions are 1-based, so the first id goes to slot 1, not 0.
    int _argIndex = 1;
    // The ids are bound in list order, and the loop keeps the index in step with the placeholders.
    // A null entry is bound as SQL NULL. Under SQLite, "id IN (NULL)" never matches, so a null id
    // adds no row and raises no error.
    for (String _item : ids) {
      // The null check is needed because bindString is not given a null value here. Nulls go
      // through bindNull instead.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Blocking queries must not run while a suspending transaction is active on this thread. This
    // assertion fails fast in that case instead of letting the read run in an unexpected state.
    __db.assertNotSuspendingTransaction();
    // The query is run without a cancellation signal. Passing false means the rows are not copied
    // into a separate cursor first, so the cursor must be closed in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column is looked up by name once, before the loop, so the lookup cost is not paid on
      // each row. getColumnIndexOrThrow fails immediately if the table lacks any of these columns.
      // Because the query uses SELECT *, renaming or dropping a column makes this whole method
      // throw, not just leave one field empty.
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
      // The cursor's row count is used to size the list up front. An empty id list or no matching
      // rows gives an empty list, never null. The result follows the cursor's row order, not the
      // order of the ids passed in. Ids with no stored row are simply missing, and duplicate ids
      // do not produce duplicate messages.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A fresh Message is built for each row, and every field is set through its setter. No
        // Message instance is shared between rows.
        final Message _item_1;
        _item_1 = new Message();
        final String _tmpCaption;
        // Text columns keep SQL NULL as a Java null rather than turning it into an empty string.
        // This check-then-read pattern repeats for every nullable text column below.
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
        // Integer columns are read with no null check. A NULL stored in a primitive column comes
        // back as 0, so 0 and "no value" cannot be told apart for this field or the other
        // primitive fields below.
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
        // edited and serverTs are boxed Long values, so a NULL in the column stays null instead of
        // becoming 0. Callers can therefore tell a missing time apart from a real zero.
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
        // localMediaData is stored as text and turned back into an object by the media data
        // converter. The converter receives null when the column is NULL, so its handling of null
        // decides what the message gets.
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
        // The column names and setter names differ here: link_description feeds setDescriptionUrl,
        // link_image feeds setImageUrl, link_title feeds setTitleUrl, and link_url feeds setUrl.
        // Keep each pairing intact if either side is renamed.
        final String _tmpDescriptionUrl;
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
        // is_uploading is read as a plain int, not a boolean, so any stored integer value passes
        // through unchanged.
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
        // flags is stored as a string and turned into a map of booleans by the boolean map
        // converter. A NULL column reaches the converter as null.
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
        }
        _item_1.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
        // hashTagsMap and userTags share one string map converter instance, so both columns must
        // be stored in the same text format.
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
        // duration is read as a float. A NULL here reads as 0.0, the same as a real zero length.
        final float _tmpDuration;
        _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
        _item_1.setDuration(_tmpDuration);
        // The four counters are read as long with no null check, so a NULL count becomes 0.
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
        // mergeCount follows the same rule as the other primitive fields: a NULL becomes 0.
        final int _tmpMergeCount;
        _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
        _item_1.setMergeCount(_tmpMergeCount);
        _result.add(_item_1);
      }
      // The list is returned only after every row has been mapped. If a converter throws partway
      // through, no partial list is returned.
      return _result;
    } finally {
      // Closing the cursor and releasing the statement both happen on success and on any
      // exception. The release returns the statement to the shared pool, so it must not be used
      // again after this point.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * This returns an empty list even though the converters are created as fields above. Those
   * converter instances are built directly by this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
