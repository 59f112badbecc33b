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

/**
 * Room DAO implementation for Message rows. The three converters are created once per DAO and
 * reused for every row, so they turn stored text columns back into objects without building a new
 * converter each time.
 */
public final class MessageDao_Impl extends MessageDao {
    private final MediaDataConverter __mediaDataConverter = new MediaDataConverter();
    private final BooleanMapTypeConverter __booleanMapTypeConverter = new BooleanMapTypeConverter();
    private final StringMapTypeConverter __stringMapTypeConverter = new StringMapTypeConverter();
    private final RoomDatabase __db;

    @Override
    public List<Message> getGalleryComments(String streamId, String tweetId, String id) {
        // The query binds five placeholders but has only three inputs. tweetId is bound to the
        // three slots in "tweetId = ? OR id = ? OR mergeId = ?", so a row matches when its
        // tweetId, its own id or its mergeId equals the given tweetId. The final slot takes id,
        // which keeps that row even when its type is not photo, video or audioPhoto. Rows still
        // uploading (is_uploading other than 0) are always left out. The result is ordered by
        // serverTs, oldest first.
        final String _sql = "SELECT * FROM tableMessage WHERE is_uploading = 0 AND  streamId = ? AND (tweetId = ? OR id = ? OR mergeId = ?) AND (id = ? OR (type = 'photo' OR type = 'video' OR type = 'audioPhoto')) ORDER BY serverTs ASC";
        // The count 5 must equal the number of '?' placeholders in _sql. If a placeholder is added
        // or removed without updating it, the bind indexes below no longer line up.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        // A null argument is bound as SQL NULL. Since "col = NULL" is never true in SQLite, a null
        // streamId returns an empty list rather than rows with no stream.
        if (streamId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, streamId);
        }
        // Slots 2, 3 and 4 all take tweetId on purpose. Each one stands for a different column in
        // the OR group, so moving or dropping one changes which column is compared against
        // tweetId.
        _argIndex = 2;
        if (tweetId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tweetId);
        }
        _argIndex = 3;
        // With a null tweetId, all three OR comparisons are false. The whole group then fails, and
        // no row matches even when id is given.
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
        // Slot 5 is the only use of id. It lets the row whose id equals the argument pass the type
        // filter, while every other row in the group must be a photo, video or audioPhoto.
        _argIndex = 5;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // Room rejects synchronous queries while a suspending transaction is open on this thread.
        // This check must come before the query runs.
        __db.assertNotSuspendingTransaction();
        // The cursor is not cancellable here (null signal), and the results are not copied into a
        // separate window first (false).
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        // The finally block always closes the cursor and releases the pooled statement, even if a
        // column lookup or a converter throws. Otherwise the statement would not return to the
        // pool for reuse.
        try {
            // Column indexes are looked up by name once, before the loop, instead of once per row.
            // If a column is missing from tableMessage, getColumnIndexOrThrow throws, so a renamed
            // column shows up here rather than as silently empty fields.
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
            // The stored column names differ from the field names: link_description goes to
            // descriptionUrl, link_image to imageUrl, link_title to titleUrl and link_url to url.
            // When renaming either side, keep these pairs together.
            final int _cursorIndexOfDescriptionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_description");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_image");
            // is_uploading is also the column the WHERE clause filters on. Every row reaching this
            // loop therefore has the value 0.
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
            // The list is pre-sized to the row count. An empty result gives an empty list, never
            // null.
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            // Each row becomes a new Message filled through its setters. Nullable text and Long
            // columns are checked with isNull first, so SQL NULL becomes Java null instead of an
            // empty string or 0.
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
                // Primitive columns such as this int are read without a null check. getInt returns
                // 0 for a NULL cell, so a missing height and a height of 0 cannot be told apart.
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
                // edited and serverTs are read as boxed Long, so a NULL cell stays null instead of
                // becoming 0. Rows with a NULL serverTs sort before all others under ORDER BY ASC
                // in SQLite.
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
                // colorIndex is a primitive int, so NULL reads back as 0.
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
                // localMediaData is stored as text, and the raw string, including null, is handed
                // to the media converter. What a null or malformed value turns into depends on
                // MediaDataConverter.toMediaData.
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
                // isUploading is kept as an int, not a boolean, matching the "is_uploading = 0"
                // test in the query.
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
                // flags is stored as text and rebuilt into a map by the boolean-map converter. A
                // null cell is passed to that converter unchanged.
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFlags)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfFlags);
                }
                _item.setFlags(__booleanMapTypeConverter.fromString(_tmp_1));
                // hashTagsMap and userTags, the next column, both go through the same string-map
                // converter instance. The two columns therefore have to use the same stored text
                // format.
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
                // duration is read as a float. A NULL cell reads back as 0.0.
                final float _tmpDuration;
                _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                // The four counters are primitive longs. A NULL count reads back as 0.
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
                // mergeCount is a primitive int, so NULL becomes 0. mergeId just above is nullable
                // text, and it is one of the columns the query matches against tweetId.
                final int _tmpMergeCount;
                _tmpMergeCount = _cursor.getInt(_cursorIndexOfMergeCount);
                _item.setMergeCount(_tmpMergeCount);
                // Rows are appended in cursor order, so the returned list keeps the ascending
                // serverTs order from the query.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released. The statement goes back to
            // the shared pool for reuse, so it must not be touched after release.
            _cursor.close();
            _statement.release();
        }
    }
}
