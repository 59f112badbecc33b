/*
 * Backs the app's local SQLite store through the Room persistence library: it creates fifteen
 * tables with their indexes, checks an existing file against that same layout, and hands out
 * fifteen lazily built DAO objects. Room drives the class through createOpenHelper. Its
 * RoomOpenHelper delegate runs createAllTables on a fresh file, dropAllTables on a destructive
 * migration, onValidateSchema after migrations and onOpen on every open. The table list is written
 * out four times: in the CREATE statements, the validation blocks, the invalidation tracker and
 * clearAllTables. A change to any entity must be made in all four, and the schema version and
 * identity hash must change with it. All DAO getters pass this database to the DAO they build, and
 * they share this instance's monitor while building it.
 */
package com.aldenix.core.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.aldenix.core.db.dao.AlertRecordDao;
import com.aldenix.core.db.dao.AlertRecordDao_Impl;
import com.aldenix.core.db.dao.CategoryDao;
import com.aldenix.core.db.dao.CategoryDao_Impl;
import com.aldenix.core.db.dao.ChannelDao;
import com.aldenix.core.db.dao.ChannelDao_Impl;
import com.aldenix.core.db.dao.FeedClaimDao;
import com.aldenix.core.db.dao.FeedClaimDao_Impl;
import com.aldenix.core.db.dao.FeedDao;
import com.aldenix.core.db.dao.FeedDao_Impl;
import com.aldenix.core.db.dao.ForumDao;
import com.aldenix.core.db.dao.ForumDao_Impl;
import com.aldenix.core.db.dao.LikesDao;
import com.aldenix.core.db.dao.LikesDao_Impl;
import com.aldenix.core.db.dao.MessageDao;
import com.aldenix.core.db.dao.MessageDao_Impl;
import com.aldenix.core.db.dao.PlayDao;
import com.aldenix.core.db.dao.PlayDao_Impl;
import com.aldenix.core.db.dao.PodcastCategoryDao;
import com.aldenix.core.db.dao.PodcastCategoryDao_Impl;
import com.aldenix.core.db.dao.PodcastDao;
import com.aldenix.core.db.dao.PodcastDao_Impl;
import com.aldenix.core.db.dao.ReadsDao;
import com.aldenix.core.db.dao.ReadsDao_Impl;
import com.aldenix.core.db.dao.SeenReaderDao;
import com.aldenix.core.db.dao.SeenReaderDao_Impl;
import com.aldenix.core.db.dao.SubscriptionDao;
import com.aldenix.core.db.dao.SubscriptionDao_Impl;
import com.aldenix.core.db.dao.UserDao;
import com.aldenix.core.db.dao.UserDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room instantiates this class when CoreDatabase is built. It supplies every hook RoomDatabase
 * needs: the open helper with its schema delegate, the invalidation tracker, whole-store clearing,
 * the converter requirements and one accessor per DAO.
 */
@SuppressWarnings("unchecked")
public final class CoreDatabase_Impl extends CoreDatabase {
  /**
   * Cache for messageDao(). It is null until the first call and is assigned only inside that
   * getter's lock. It is volatile so a thread taking the getter's unlocked fast path sees a fully
   * built MessageDao_Impl stored by another thread, never a half-initialised reference.
   */
  private volatile MessageDao _messageDao;

  /**
   * Cache for channelDao(), filled on the first call under the same double-checked scheme as
   * _messageDao.
   */
  private volatile ChannelDao _channelDao;

  /**
   * Cache for forumDao(), filled once in the same way as _messageDao.
   */
  private volatile ForumDao _forumDao;

  /**
   * Cache for feedDao(), filled once in the same way as _messageDao.
   */
  private volatile FeedDao _feedDao;

  /**
   * Cache for feedClaimDao(), filled once in the same way as _messageDao.
   */
  private volatile FeedClaimDao _feedClaimDao;

  /**
   * Cache for likesDao(), filled once in the same way as _messageDao.
   */
  private volatile LikesDao _likesDao;

  /**
   * Cache for seenReaderDao(), filled once in the same way as _messageDao.
   */
  private volatile SeenReaderDao _seenReaderDao;

  /**
   * Cache for readsDao(), filled once in the same way as _messageDao.
   */
  private volatile ReadsDao _readsDao;

  /**
   * Cache for playDao(), filled once in the same way as _messageDao.
   */
  private volatile PlayDao _playDao;

  /**
   * Cache for categoryDao(), filled once in the same way as _messageDao.
   */
  private volatile CategoryDao _categoryDao;

  /**
   * Cache for userDao(), filled once in the same way as _messageDao.
   */
  private volatile UserDao _userDao;

  /**
   * Cache for subscriptionDao(), filled once in the same way as _messageDao.
   */
  private volatile SubscriptionDao _subscriptionDao;

  /**
   * Cache for the accessor alertDao(). That name differs from both this field and its type, so
   * search for alertDao when tracing where this DAO is used.
   */
  private volatile AlertRecordDao _alertRecordDao;

  /**
   * Cache for podcastDao(), filled once in the same way as _messageDao.
   */
  private volatile PodcastDao _podcastDao;

  /**
   * Cache for podcastCategoryDao(), filled once in the same way as _messageDao.
   */
  private volatile PodcastCategoryDao _podcastCategoryDao;

  /**
   * RoomDatabase calls this during init with the builder's configuration. It wraps a
   * RoomOpenHelper, which owns creation, upgrades, downgrades and the identity check, around the
   * schema delegate below. It then asks the configured factory for the SupportSQLiteOpenHelper
   * that opens the file. The delegate callbacks run only when that helper first opens the
   * database, not here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 22 is the schema version compared with the version stored in the file; a lower stored
    // version makes RoomOpenHelper run the configured migrations and then onValidateSchema. The
    // first trailing string is the identity hash that createAllTables writes to room_master_table,
    // and RoomOpenHelper compares it on every open. The second string is accepted as a legacy
    // alternative. A file at the same version whose stored hash matches neither string is rejected
    // on open, so the version and the hash must change together with any layout change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(22) {
      // Runs when the file has no schema yet. RoomOpenHelper also calls it right after
      // dropAllTables in a destructive migration. Every statement uses IF NOT EXISTS, so running
      // it on a partly built file adds only what is missing and leaves existing rows alone. Column
      // types, NOT NULL flags, primary keys and index names here must agree exactly with
      // onValidateSchema, or the next validation fails.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uid is the TEXT primary key and NOT NULL, so an insert with a null uid fails. Besides
        // uid, only isContact, colorIndex and isRemoved are NOT NULL, so every insert must supply
        // those three integers. The background_* and feed_background_* components are nullable
        // INTEGERs and may be NULL independently of one another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableUser` (`uid` TEXT NOT NULL, `token` TEXT, `email` TEXT, `phone` TEXT, `forumName` TEXT, `forumImage` TEXT, `forumThumb64` TEXT, `feedName` TEXT, `feedImage` TEXT, `feedThumb64` TEXT, `firstName` TEXT, `profileImage` TEXT, `profileThumb64` TEXT, `feedId` TEXT, `hash0` TEXT, `feedSubscriptionId` TEXT, `isContact` INTEGER NOT NULL, `colorIndex` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `groupBackground` TEXT, `textColorDark` INTEGER, `headerTextColorDark` INTEGER, `backgroundType` TEXT, `background_r` INTEGER, `background_g` INTEGER, `background_b` INTEGER, `feed_background_r` INTEGER, `feed_background_g` INTEGER, `feed_background_b` INTEGER, PRIMARY KEY(`uid`))");
        // Non-unique index so filters on isContact avoid a full table scan. The name
        // index_tableUser_isContact is the one onValidateSchema expects, so renaming it here alone
        // breaks validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableUser_isContact` ON `tableUser` (`isContact`)");
        // Separate non-unique index on uid, declared alongside the primary key. Its name is also
        // listed in the expected index set, so removing it means changing both places.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableUser_uid` ON `tableUser` (`uid`)");
        // Forty columns, with id as the TEXT primary key and no secondary index, so any lookup by
        // a column other than id scans the table. Nine integers are NOT NULL and need a value on
        // every insert: numberUnread, myNotification, posts, followers, both protect columns,
        // isDialog, isRemoved and notificationDontGroup. lastPodcast and the colour columns may be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableChannel` (`id` TEXT NOT NULL, `name` TEXT, `lastMessage` TEXT, `adminName` TEXT, `numberUnread` INTEGER NOT NULL, `hash0` TEXT, `adminId` TEXT, `createdAt` TEXT, `myNotification` INTEGER NOT NULL, `lastText` TEXT, `lastPodcast` INTEGER, `groupImage` TEXT, `thumb64` TEXT, `backgroundImage` TEXT, `headerBackgroundImage` TEXT, `groupType` TEXT, `posts` INTEGER NOT NULL, `followers` INTEGER NOT NULL, `onlyAdminProtect` INTEGER NOT NULL, `saveForwardProtect` INTEGER NOT NULL, `platform` TEXT, `userGroupType` TEXT, `flavour` TEXT, `inviteId` TEXT, `inviteLink` TEXT, `aliasLink` TEXT, `disclaimer` TEXT, `isDialog` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `notificationDontGroup` INTEGER NOT NULL, `flags` TEXT, `textColorDark` INTEGER, `headerTextColorDark` INTEGER, `backgroundType` TEXT, `background_r` INTEGER, `background_g` INTEGER, `background_b` INTEGER, `feed_background_r` INTEGER, `feed_background_g` INTEGER, `feed_background_b` INTEGER, PRIMARY KEY(`id`))");
        // The first twenty-seven columns, id through disclaimer, match tableChannel in name, type
        // and order. Then come bio, category, category_id, feedId, adminFeedId, the NOT NULL
        // isHidden and isPrivate, and feedName. Unlike tableChannel, it has no isDialog or
        // isRemoved column before the shared notification, flags and colour tail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableForum` (`id` TEXT NOT NULL, `name` TEXT, `lastMessage` TEXT, `adminName` TEXT, `numberUnread` INTEGER NOT NULL, `hash0` TEXT, `adminId` TEXT, `createdAt` TEXT, `myNotification` INTEGER NOT NULL, `lastText` TEXT, `lastPodcast` INTEGER, `groupImage` TEXT, `thumb64` TEXT, `backgroundImage` TEXT, `headerBackgroundImage` TEXT, `groupType` TEXT, `posts` INTEGER NOT NULL, `followers` INTEGER NOT NULL, `onlyAdminProtect` INTEGER NOT NULL, `saveForwardProtect` INTEGER NOT NULL, `platform` TEXT, `userGroupType` TEXT, `flavour` TEXT, `inviteId` TEXT, `inviteLink` TEXT, `aliasLink` TEXT, `disclaimer` TEXT, `bio` TEXT, `category` TEXT, `category_id` TEXT, `feedId` TEXT, `adminFeedId` TEXT, `isHidden` INTEGER NOT NULL, `isPrivate` INTEGER NOT NULL, `feedName` TEXT, `notificationDontGroup` INTEGER NOT NULL, `flags` TEXT, `textColorDark` INTEGER, `headerTextColorDark` INTEGER, `backgroundType` TEXT, `background_r` INTEGER, `background_g` INTEGER, `background_b` INTEGER, `feed_background_r` INTEGER, `feed_background_g` INTEGER, `feed_background_b` INTEGER, PRIMARY KEY(`id`))");
        // Non-unique index on feedId, so many forum rows may carry the same feedId and a filter on
        // it avoids a full scan.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableForum_feedId` ON `tableForum` (`feedId`)");
        // Keyed by uid, not id. count, countPrivate and members are NOT NULL integers, so every
        // category row carries all three values even when they are zero.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableCategory` (`uid` TEXT NOT NULL, `name` TEXT, `icon` TEXT, `thumb64` TEXT, `feedId` TEXT, `hash0` TEXT, `count` INTEGER NOT NULL, `countPrivate` INTEGER NOT NULL, `members` INTEGER NOT NULL, `description` TEXT, PRIMARY KEY(`uid`))");
        // Non-unique index on feedId; several category rows may share one value.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableCategory_feedId` ON `tableCategory` (`feedId`)");
        // With 51 columns, only tableFeed is wider. id is the primary key although it is not the
        // first column. SQLite ignores column position, and onValidateSchema looks columns up by
        // name, so reordering columns never affects validation. The media size, colorIndex,
        // is_uploading, mergeCount, duration and the four counters are NOT NULL. timestamp is
        // TEXT, while serverTs and edited are nullable INTEGERs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableMessage` (`caption` TEXT, `replyId` TEXT, `tweetId` TEXT, `mediaAttachmentHeight` INTEGER NOT NULL, `mediaAttachmentWidth` INTEGER NOT NULL, `forwardFrom` TEXT, `forwardFromName` TEXT, `forwardFromThumb` TEXT, `forwardFromRefId` TEXT, `forwardFromRefSubId` TEXT, `forwardFromType` TEXT, `forwardFromTweetId` TEXT, `linkedForumId` TEXT, `userGroupType` TEXT, `edited` INTEGER, `serverTs` INTEGER, `cipher` TEXT, `colorIndex` INTEGER NOT NULL, `id` TEXT NOT NULL, `streamId` TEXT, `type` TEXT, `content` TEXT, `additionalContent` TEXT, `localMediaData` TEXT, `groupType` TEXT, `hash0` TEXT, `link_description` TEXT, `link_image` TEXT, `is_uploading` INTEGER NOT NULL, `link_title` TEXT, `thumbnail_url` TEXT, `thumb64` TEXT, `link_url` TEXT, `title` TEXT, `timestamp` TEXT, `fromID` TEXT, `feedID` TEXT, `displayName` TEXT, `displayThumb` TEXT, `platform` TEXT, `podcastCategory` TEXT, `flags` TEXT, `hashTagsMap` TEXT, `userTags` TEXT, `duration` REAL NOT NULL, `commentsCount` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, `readsCount` INTEGER NOT NULL, `playsCount` INTEGER NOT NULL, `mergeId` TEXT, `mergeCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Composite index on (streamId, tweetId, serverTs). SQLite can use it for a filter on
        // streamId alone, on streamId plus tweetId, or on both plus a serverTs range or sort. It
        // cannot serve a filter on tweetId alone; the separate tweetId index below covers that
        // case.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableMessage_streamId_tweetId_serverTs` ON `tableMessage` (`streamId`, `tweetId`, `serverTs`)");
        // Extends the previous index with id and mergeId before serverTs. A query that fixes
        // streamId, tweetId, id and mergeId can then take serverTs from the index itself. Each of
        // the seven indexes on this table adds work to every insert and to every update of the
        // columns it covers.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableMessage_streamId_tweetId_id_mergeId_serverTs` ON `tableMessage` (`streamId`, `tweetId`, `id`, `mergeId`, `serverTs`)");
        // Single-column index for filters on tweetId alone, which the two composite indexes above
        // cannot serve because tweetId is not their leading column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableMessage_tweetId` ON `tableMessage` (`tweetId`)");
        // serverTs is INTEGER, so this index orders values numerically: 9 comes before 10, and
        // NULL values sort first in ascending order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableMessage_serverTs` ON `tableMessage` (`serverTs`)");
        // Single-column index on streamId; it overlaps the leading column of both composite
        // indexes above, and validation expects all three.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableMessage_streamId` ON `tableMessage` (`streamId`)");
        // timestamp is TEXT, so this index orders values as strings: '9' sorts after '10', and
        // range filters on it compare text, not numbers.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableMessage_timestamp` ON `tableMessage` (`timestamp`)");
        // Non-unique index on mergeId; many rows may share one mergeId, and NULLs are allowed.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableMessage_mergeId` ON `tableMessage` (`mergeId`)");
        // The widest table, with 54 columns. It starts with the same twenty-seven columns as
        // tableChannel and tableForum, then adds bio, feedUrl and rssLink. A run of NOT NULL
        // integer counters and allow* columns follows, and it ends in the shared notification,
        // flags and colour tail. No secondary index is declared, so only lookups by id use an
        // index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableFeed` (`id` TEXT NOT NULL, `name` TEXT, `lastMessage` TEXT, `adminName` TEXT, `numberUnread` INTEGER NOT NULL, `hash0` TEXT, `adminId` TEXT, `createdAt` TEXT, `myNotification` INTEGER NOT NULL, `lastText` TEXT, `lastPodcast` INTEGER, `groupImage` TEXT, `thumb64` TEXT, `backgroundImage` TEXT, `headerBackgroundImage` TEXT, `groupType` TEXT, `posts` INTEGER NOT NULL, `followers` INTEGER NOT NULL, `onlyAdminProtect` INTEGER NOT NULL, `saveForwardProtect` INTEGER NOT NULL, `platform` TEXT, `userGroupType` TEXT, `flavour` TEXT, `inviteId` TEXT, `inviteLink` TEXT, `aliasLink` TEXT, `disclaimer` TEXT, `bio` TEXT, `feedUrl` TEXT, `rssLink` TEXT, `following` INTEGER NOT NULL, `forumCount` INTEGER NOT NULL, `forumCountPrivate` INTEGER NOT NULL, `forumMembers` INTEGER NOT NULL, `forumCategories` INTEGER NOT NULL, `podcastCount` INTEGER NOT NULL, `isVerified` INTEGER NOT NULL, `allowClaim` INTEGER NOT NULL, `allowFeedForums` INTEGER NOT NULL, `allowPodcastCategories` INTEGER NOT NULL, `allowDirect` INTEGER NOT NULL, `playsCount` INTEGER NOT NULL, `playsUniqueCount` INTEGER NOT NULL, `notificationDontGroup` INTEGER NOT NULL, `flags` TEXT, `textColorDark` INTEGER, `headerTextColorDark` INTEGER, `backgroundType` TEXT, `background_r` INTEGER, `background_g` INTEGER, `background_b` INTEGER, `feed_background_r` INTEGER, `feed_background_g` INTEGER, `feed_background_b` INTEGER, PRIMARY KEY(`id`))");
        // Each row has its own id key, and groupId and userId are ordinary nullable columns.
        // Because only id is unique, nothing here stops two rows from naming the same groupId and
        // userId. mute, numberUnread and report are NOT NULL; serverTs is a nullable INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableSubscriptions` (`id` TEXT NOT NULL, `groupId` TEXT, `userId` TEXT, `mute` INTEGER NOT NULL, `numberUnread` INTEGER NOT NULL, `inviterId` TEXT, `joinedAt` TEXT, `feedId` TEXT, `hash0` TEXT, `report` INTEGER NOT NULL, `name` TEXT, `thumb` TEXT, `thumb64` TEXT, `source` TEXT, `channelType` TEXT, `userGroupType` TEXT, `serverTs` INTEGER, PRIMARY KEY(`id`))");
        // Four single-column indexes follow, on groupId, userId, channelType and serverTs. A
        // filter on two of these columns at once normally uses just one of the indexes and checks
        // the other column row by row.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableSubscriptions_groupId` ON `tableSubscriptions` (`groupId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableSubscriptions_userId` ON `tableSubscriptions` (`userId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableSubscriptions_channelType` ON `tableSubscriptions` (`channelType`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableSubscriptions_serverTs` ON `tableSubscriptions` (`serverTs`)");
        // Columns use snake_case (channel_id, feed_id, tweet_id, user_id, user_name, user_thumb),
        // unlike most other tables, so queries against this table must spell them this way.
        // newMode is the only NOT NULL column besides the id key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableLikes` (`id` TEXT NOT NULL, `channel_id` TEXT, `channel_type` TEXT, `feed_id` TEXT, `tweet_id` TEXT, `user_id` TEXT, `user_name` TEXT, `user_thumb` TEXT, `hash0` TEXT, `newMode` INTEGER NOT NULL, `serverTs` INTEGER, PRIMARY KEY(`id`))");
        // Five single-column indexes follow, on feed_id, channel_id, tweet_id, user_id and
        // serverTs, each non-unique.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableLikes_feed_id` ON `tableLikes` (`feed_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableLikes_channel_id` ON `tableLikes` (`channel_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableLikes_tweet_id` ON `tableLikes` (`tweet_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableLikes_user_id` ON `tableLikes` (`user_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableLikes_serverTs` ON `tableLikes` (`serverTs`)");
        // The only table whose name lacks the "table" prefix, so every statement, validation block
        // and tracker entry must use seenReaders exactly. Here timestamp is a nullable INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `seenReaders` (`id` TEXT NOT NULL, `target` TEXT, `userId` TEXT, `timestamp` INTEGER, `hash0` TEXT, PRIMARY KEY(`id`))");
        // Non-unique index on target, so rows sharing one target are found without a scan.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_seenReaders_target` ON `seenReaders` (`target`)");
        // timestamp here is INTEGER NOT NULL, unlike tableMessage, where it is TEXT, and
        // seenReaders, where it is nullable. Every read row must therefore carry a numeric time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableReads` (`id` TEXT NOT NULL, `channelId` TEXT, `messageId` TEXT, `userId` TEXT, `channelType` TEXT, `hash0` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Two composite indexes pair userId and messageId each with channelType, so a filter such
        // as userId = ? AND channelType = ? is answered from one index. Four single-column indexes
        // follow, on channelId, messageId, userId and channelType.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableReads_userId_channelType` ON `tableReads` (`userId`, `channelType`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableReads_messageId_channelType` ON `tableReads` (`messageId`, `channelType`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableReads_channelId` ON `tableReads` (`channelId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableReads_messageId` ON `tableReads` (`messageId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableReads_userId` ON `tableReads` (`userId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableReads_channelType` ON `tableReads` (`channelType`)");
        // status is plain TEXT with no CHECK constraint, so any string is stored as given.
        // timestamp is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableFeedClaim` (`id` TEXT NOT NULL, `userId` TEXT, `feedId` TEXT, `email` TEXT, `hash0` TEXT, `status` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Separate non-unique indexes on userId and feedId, so claims can be filtered by either
        // column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableFeedClaim_userId` ON `tableFeedClaim` (`userId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableFeedClaim_feedId` ON `tableFeedClaim` (`feedId`)");
        // summaryIndex and summaryCount are NOT NULL integers, while timestamp and
        // summaryTimestamp may be NULL. Rows with a NULL timestamp come first when ordered
        // ascending through the timestamp index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableAlertRecord` (`id` TEXT NOT NULL, `type` TEXT, `actorId` TEXT, `channelId` TEXT, `messageId` TEXT, `commentId` TEXT, `channelType` TEXT, `userChannelType` TEXT, `summaryId` TEXT, `localSummaryId` TEXT, `hint` TEXT, `hash0` TEXT, `userId` TEXT, `timestamp` INTEGER, `summaryTimestamp` INTEGER, `summaryIndex` INTEGER NOT NULL, `summaryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Three single-column indexes follow, on userId, timestamp and summaryTimestamp.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableAlertRecord_userId` ON `tableAlertRecord` (`userId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableAlertRecord_timestamp` ON `tableAlertRecord` (`timestamp`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tableAlertRecord_summaryTimestamp` ON `tableAlertRecord` (`summaryTimestamp`)");
        // Six columns, and all but the id key are nullable. Each non-key column except hash0 gets
        // its own index below, four in total.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tablePodcasts` (`id` TEXT NOT NULL, `feedId` TEXT, `category` TEXT, `category2Feed` TEXT, `hash0` TEXT, `serverTs` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePodcasts_feedId` ON `tablePodcasts` (`feedId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePodcasts_category` ON `tablePodcasts` (`category`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePodcasts_category2Feed` ON `tablePodcasts` (`category2Feed`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePodcasts_serverTs` ON `tablePodcasts` (`serverTs`)");
        // Same shape as tablePodcasts' tracking columns: an id key, nullable reference columns and
        // a nullable INTEGER serverTs. Four single-column indexes follow.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tablePlays` (`id` TEXT NOT NULL, `channelId` TEXT, `channelType` TEXT, `messageId` TEXT, `userId` TEXT, `hash0` TEXT, `serverTs` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePlays_channelId` ON `tablePlays` (`channelId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePlays_messageId` ON `tablePlays` (`messageId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePlays_userId` ON `tablePlays` (`userId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePlays_serverTs` ON `tablePlays` (`serverTs`)");
        // Keyed by uid, like tableCategory, but it has a category column and a single NOT NULL
        // count, with no countPrivate or members.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tablePodcastCategory` (`uid` TEXT NOT NULL, `name` TEXT, `thumb` TEXT, `thumb64` TEXT, `feedId` TEXT, `category` TEXT, `hash0` TEXT, `count` INTEGER NOT NULL, `description` TEXT, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePodcastCategory_feedId` ON `tablePodcastCategory` (`feedId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tablePodcastCategory_category` ON `tablePodcastCategory` (`category`)");
        // Room's bookkeeping table, created with the entity tables. It is left out of
        // dropAllTables, clearAllTables and the tracker list, so it survives both resets and its
        // stored hash stays in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE against the fixed key 42 keeps one row for that key: running it again
        // overwrites the stored hash instead of adding a row. The string must equal the first hash
        // passed to RoomOpenHelper, or the identity check on the next open rejects the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd64ef5cc81ffa5eeaf7bbe740451350e')");
      }

      // RoomOpenHelper calls this when no migration path exists and the configuration allows
      // destructive fallback. All data in the fifteen entity tables is lost, and the helper runs
      // createAllTables next. IF EXISTS keeps a table that was never created from making the
      // statement fail.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The drop order does not matter, because every expected foreign-key set in
        // onValidateSchema is empty and no table references another.
        _db.execSQL("DROP TABLE IF EXISTS `tableUser`");
        _db.execSQL("DROP TABLE IF EXISTS `tableChannel`");
        _db.execSQL("DROP TABLE IF EXISTS `tableForum`");
        _db.execSQL("DROP TABLE IF EXISTS `tableCategory`");
        _db.execSQL("DROP TABLE IF EXISTS `tableMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `tableFeed`");
        _db.execSQL("DROP TABLE IF EXISTS `tableSubscriptions`");
        _db.execSQL("DROP TABLE IF EXISTS `tableLikes`");
        _db.execSQL("DROP TABLE IF EXISTS `seenReaders`");
        _db.execSQL("DROP TABLE IF EXISTS `tableReads`");
        _db.execSQL("DROP TABLE IF EXISTS `tableFeedClaim`");
        _db.execSQL("DROP TABLE IF EXISTS `tableAlertRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `tablePodcasts`");
        _db.execSQL("DROP TABLE IF EXISTS `tablePlays`");
        _db.execSQL("DROP TABLE IF EXISTS `tablePodcastCategory`");
        // mCallbacks is the inherited list of callbacks added on the builder and is null when none
        // were added. Each callback is told about the reset after the drops and receives the same
        // connection.
        if (mCallbacks != null) {
          // The size is read once before the loop, so the list must not change while the callbacks
          // run.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file only to notify the builder's callbacks. The
      // tables already exist when they are called, so a callback can seed rows here.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration has finished and the identity check has
      // passed.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the live connection in the inherited mDatabase field before anything else, so
        // code asking whether the database is open sees it from this point on.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection before the callbacks get it, so
        // change tracking is in place by the time user code first sees the database.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs once before any migration step.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the triggers Room keeps for full-text tables, so a migration can change those
        // tables freely. This schema declares no full-text tables, as the empty shadow-table map
        // in createInvalidationTracker shows. The call therefore finds nothing unless the file
        // already holds such triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty because, with no full-text tables, there are no sync triggers to restore once
      // migrations finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // RoomOpenHelper calls this after migrations and refuses the open if the result is invalid.
      // For each table in turn, it builds the expected TableInfo from literal column, foreign-key
      // and index descriptions and reads the actual one with TableInfo.read. The first mismatch
      // returns a failed result naming that table and its entity class; the tables after it are
      // not checked in that pass.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The argument is an initial capacity hint equal to the column count, not a limit. 29
        // rounds up to 32 buckets with a resize threshold of 24, so the map grows once while
        // filling. Lookups are by column name, which is why column order never matters to the
        // comparison.
        final HashMap<String, TableInfo.Column> _columnsTableUser = new HashMap<String, TableInfo.Column>(29);
        // The arguments are name, SQL type, NOT NULL flag, primary-key position, default value and
        // origin. Position 1 marks uid as the first and only primary-key column; every other
        // column uses 0, meaning it is not part of the key. CREATED_FROM_ENTITY marks this
        // description as the expected side, as opposed to one read from the file.
        _columnsTableUser.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("forumName", new TableInfo.Column("forumName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("forumImage", new TableInfo.Column("forumImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("forumThumb64", new TableInfo.Column("forumThumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("feedName", new TableInfo.Column("feedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("feedImage", new TableInfo.Column("feedImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("feedThumb64", new TableInfo.Column("feedThumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("profileImage", new TableInfo.Column("profileImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("profileThumb64", new TableInfo.Column("profileThumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("feedId", new TableInfo.Column("feedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("feedSubscriptionId", new TableInfo.Column("feedSubscriptionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isContact, colorIndex and isRemoved are NOT NULL here to match the CREATE statement. A
        // file where any of them allows NULL fails validation.
        _columnsTableUser.put("isContact", new TableInfo.Column("isContact", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("colorIndex", new TableInfo.Column("colorIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("groupBackground", new TableInfo.Column("groupBackground", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("textColorDark", new TableInfo.Column("textColorDark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("headerTextColorDark", new TableInfo.Column("headerTextColorDark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("backgroundType", new TableInfo.Column("backgroundType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("background_r", new TableInfo.Column("background_r", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("background_g", new TableInfo.Column("background_g", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("background_b", new TableInfo.Column("background_b", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("feed_background_r", new TableInfo.Column("feed_background_r", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("feed_background_g", new TableInfo.Column("feed_background_g", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUser.put("feed_background_b", new TableInfo.Column("feed_background_b", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key set: any foreign key found on this table in the file makes the two
        // descriptions unequal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableUser = new HashSet<TableInfo.ForeignKey>(0);
        // Two expected indexes, both non-unique (the false argument). Their names and column lists
        // must match what TableInfo.read finds in the file.
        final HashSet<TableInfo.Index> _indicesTableUser = new HashSet<TableInfo.Index>(2);
        _indicesTableUser.add(new TableInfo.Index("index_tableUser_isContact", false, Arrays.asList("isContact")));
        _indicesTableUser.add(new TableInfo.Index("index_tableUser_uid", false, Arrays.asList("uid")));
        final TableInfo _infoTableUser = new TableInfo("tableUser", _columnsTableUser, _foreignKeysTableUser, _indicesTableUser);
        // Reads the table's actual columns, foreign keys and indexes from the open connection. For
        // a table that does not exist, it yields an empty column set, which cannot equal the
        // expected description.
        final TableInfo _existingTableUser = TableInfo.read(_db, "tableUser");
        // equals compares the columns, the foreign keys and, where both sides carry them, the
        // indexes. A difference in any one of them fails the table.
        if (! _infoTableUser.equals(_existingTableUser)) {
          // The message holds the table name, its entity class and both full descriptions, so the
          // resulting error shows exactly what a migration left different.
          return new RoomOpenHelper.ValidationResult(false, "tableUser(com.aldenix.core.model.User).\n"
                  + " Expected:\n" + _infoTableUser + "\n"
                  + " Found:\n" + _existingTableUser);
        }
        // Same steps for tableChannel, with 40 columns. Both the foreign-key and index sets are
        // empty but not null, so an extra index on this table in the file also fails validation.
        final HashMap<String, TableInfo.Column> _columnsTableChannel = new HashMap<String, TableInfo.Column>(40);
        _columnsTableChannel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("adminName", new TableInfo.Column("adminName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("numberUnread", new TableInfo.Column("numberUnread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("adminId", new TableInfo.Column("adminId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("myNotification", new TableInfo.Column("myNotification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("lastText", new TableInfo.Column("lastText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("lastPodcast", new TableInfo.Column("lastPodcast", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("groupImage", new TableInfo.Column("groupImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("thumb64", new TableInfo.Column("thumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("backgroundImage", new TableInfo.Column("backgroundImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("headerBackgroundImage", new TableInfo.Column("headerBackgroundImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("groupType", new TableInfo.Column("groupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("posts", new TableInfo.Column("posts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("followers", new TableInfo.Column("followers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("onlyAdminProtect", new TableInfo.Column("onlyAdminProtect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("saveForwardProtect", new TableInfo.Column("saveForwardProtect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("userGroupType", new TableInfo.Column("userGroupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("flavour", new TableInfo.Column("flavour", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("inviteId", new TableInfo.Column("inviteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("inviteLink", new TableInfo.Column("inviteLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("aliasLink", new TableInfo.Column("aliasLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("disclaimer", new TableInfo.Column("disclaimer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Among tableChannel, tableForum and tableFeed, only tableChannel expects isDialog and
        // isRemoved, both NOT NULL.
        _columnsTableChannel.put("isDialog", new TableInfo.Column("isDialog", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("notificationDontGroup", new TableInfo.Column("notificationDontGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("flags", new TableInfo.Column("flags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("textColorDark", new TableInfo.Column("textColorDark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("headerTextColorDark", new TableInfo.Column("headerTextColorDark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("backgroundType", new TableInfo.Column("backgroundType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("background_r", new TableInfo.Column("background_r", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("background_g", new TableInfo.Column("background_g", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("background_b", new TableInfo.Column("background_b", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("feed_background_r", new TableInfo.Column("feed_background_r", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("feed_background_g", new TableInfo.Column("feed_background_g", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableChannel.put("feed_background_b", new TableInfo.Column("feed_background_b", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableChannel = new TableInfo("tableChannel", _columnsTableChannel, _foreignKeysTableChannel, _indicesTableChannel);
        final TableInfo _existingTableChannel = TableInfo.read(_db, "tableChannel");
        if (! _infoTableChannel.equals(_existingTableChannel)) {
          return new RoomOpenHelper.ValidationResult(false, "tableChannel(com.aldenix.core.model.Channel).\n"
                  + " Expected:\n" + _infoTableChannel + "\n"
                  + " Found:\n" + _existingTableChannel);
        }
        // tableForum expects 46 columns and exactly one index, on feedId. The capacity hint of 46
        // rounds to 64 buckets with a threshold of 48, so this map never resizes while filling.
        final HashMap<String, TableInfo.Column> _columnsTableForum = new HashMap<String, TableInfo.Column>(46);
        _columnsTableForum.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("adminName", new TableInfo.Column("adminName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("numberUnread", new TableInfo.Column("numberUnread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("adminId", new TableInfo.Column("adminId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("myNotification", new TableInfo.Column("myNotification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("lastText", new TableInfo.Column("lastText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("lastPodcast", new TableInfo.Column("lastPodcast", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("groupImage", new TableInfo.Column("groupImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("thumb64", new TableInfo.Column("thumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("backgroundImage", new TableInfo.Column("backgroundImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("headerBackgroundImage", new TableInfo.Column("headerBackgroundImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("groupType", new TableInfo.Column("groupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("posts", new TableInfo.Column("posts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("followers", new TableInfo.Column("followers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("onlyAdminProtect", new TableInfo.Column("onlyAdminProtect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("saveForwardProtect", new TableInfo.Column("saveForwardProtect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("userGroupType", new TableInfo.Column("userGroupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("flavour", new TableInfo.Column("flavour", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("inviteId", new TableInfo.Column("inviteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("inviteLink", new TableInfo.Column("inviteLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("aliasLink", new TableInfo.Column("aliasLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("disclaimer", new TableInfo.Column("disclaimer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("bio", new TableInfo.Column("bio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("feedId", new TableInfo.Column("feedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("adminFeedId", new TableInfo.Column("adminFeedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isHidden and isPrivate are NOT NULL integers, matching the CREATE statement.
        _columnsTableForum.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("isPrivate", new TableInfo.Column("isPrivate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("feedName", new TableInfo.Column("feedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("notificationDontGroup", new TableInfo.Column("notificationDontGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("flags", new TableInfo.Column("flags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("textColorDark", new TableInfo.Column("textColorDark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("headerTextColorDark", new TableInfo.Column("headerTextColorDark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("backgroundType", new TableInfo.Column("backgroundType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("background_r", new TableInfo.Column("background_r", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("background_g", new TableInfo.Column("background_g", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("background_b", new TableInfo.Column("background_b", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("feed_background_r", new TableInfo.Column("feed_background_r", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("feed_background_g", new TableInfo.Column("feed_background_g", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableForum.put("feed_background_b", new TableInfo.Column("feed_background_b", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableForum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableForum = new HashSet<TableInfo.Index>(1);
        // The only expected index on this table. Any other index present in the file makes the
        // index sets unequal.
        _indicesTableForum.add(new TableInfo.Index("index_tableForum_feedId", false, Arrays.asList("feedId")));
        final TableInfo _infoTableForum = new TableInfo("tableForum", _columnsTableForum, _foreignKeysTableForum, _indicesTableForum);
        final TableInfo _existingTableForum = TableInfo.read(_db, "tableForum");
        if (! _infoTableForum.equals(_existingTableForum)) {
          return new RoomOpenHelper.ValidationResult(false, "tableForum(com.aldenix.core.model.Forum).\n"
                  + " Expected:\n" + _infoTableForum + "\n"
                  + " Found:\n" + _existingTableForum);
        }
        // tableCategory expects 10 columns keyed by uid, plus one index on feedId.
        final HashMap<String, TableInfo.Column> _columnsTableCategory = new HashMap<String, TableInfo.Column>(10);
        _columnsTableCategory.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("thumb64", new TableInfo.Column("thumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("feedId", new TableInfo.Column("feedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("countPrivate", new TableInfo.Column("countPrivate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("members", new TableInfo.Column("members", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableCategory.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableCategory = new HashSet<TableInfo.Index>(1);
        _indicesTableCategory.add(new TableInfo.Index("index_tableCategory_feedId", false, Arrays.asList("feedId")));
        final TableInfo _infoTableCategory = new TableInfo("tableCategory", _columnsTableCategory, _foreignKeysTableCategory, _indicesTableCategory);
        final TableInfo _existingTableCategory = TableInfo.read(_db, "tableCategory");
        if (! _infoTableCategory.equals(_existingTableCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "tableCategory(com.aldenix.core.model.Category).\n"
                  + " Expected:\n" + _infoTableCategory + "\n"
                  + " Found:\n" + _existingTableCategory);
        }
        // tableMessage expects 51 columns. The hint rounds to 64 buckets with a threshold of 48,
        // so the 49th put grows the map to 128 buckets, which is harmless because the map is only
        // a lookup by name.
        final HashMap<String, TableInfo.Column> _columnsTableMessage = new HashMap<String, TableInfo.Column>(51);
        _columnsTableMessage.put("caption", new TableInfo.Column("caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("replyId", new TableInfo.Column("replyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("tweetId", new TableInfo.Column("tweetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("mediaAttachmentHeight", new TableInfo.Column("mediaAttachmentHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("mediaAttachmentWidth", new TableInfo.Column("mediaAttachmentWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("forwardFrom", new TableInfo.Column("forwardFrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("forwardFromName", new TableInfo.Column("forwardFromName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("forwardFromThumb", new TableInfo.Column("forwardFromThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("forwardFromRefId", new TableInfo.Column("forwardFromRefId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("forwardFromRefSubId", new TableInfo.Column("forwardFromRefSubId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("forwardFromType", new TableInfo.Column("forwardFromType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("forwardFromTweetId", new TableInfo.Column("forwardFromTweetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("linkedForumId", new TableInfo.Column("linkedForumId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("userGroupType", new TableInfo.Column("userGroupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("edited", new TableInfo.Column("edited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("serverTs", new TableInfo.Column("serverTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("cipher", new TableInfo.Column("cipher", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("colorIndex", new TableInfo.Column("colorIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id has primary-key position 1 even though it sits in the middle of the column list.
        // Validation checks the position value, not where the column appears.
        _columnsTableMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("streamId", new TableInfo.Column("streamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("additionalContent", new TableInfo.Column("additionalContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("localMediaData", new TableInfo.Column("localMediaData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("groupType", new TableInfo.Column("groupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("link_description", new TableInfo.Column("link_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("link_image", new TableInfo.Column("link_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("is_uploading", new TableInfo.Column("is_uploading", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("link_title", new TableInfo.Column("link_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("thumb64", new TableInfo.Column("thumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("link_url", new TableInfo.Column("link_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timestamp is expected as TEXT. A migration that turns it into INTEGER changes its
        // affinity and fails here.
        _columnsTableMessage.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("fromID", new TableInfo.Column("fromID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("feedID", new TableInfo.Column("feedID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("displayThumb", new TableInfo.Column("displayThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("podcastCategory", new TableInfo.Column("podcastCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("flags", new TableInfo.Column("flags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("hashTagsMap", new TableInfo.Column("hashTagsMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("userTags", new TableInfo.Column("userTags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // duration is REAL NOT NULL. Room compares type affinity, and REAL and INTEGER have
        // different affinities, so a file storing this column as INTEGER fails.
        _columnsTableMessage.put("duration", new TableInfo.Column("duration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("commentsCount", new TableInfo.Column("commentsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("likesCount", new TableInfo.Column("likesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("readsCount", new TableInfo.Column("readsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("playsCount", new TableInfo.Column("playsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("mergeId", new TableInfo.Column("mergeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableMessage.put("mergeCount", new TableInfo.Column("mergeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableMessage = new HashSet<TableInfo.ForeignKey>(0);
        // Seven expected indexes, matching the seven CREATE INDEX statements for this table.
        final HashSet<TableInfo.Index> _indicesTableMessage = new HashSet<TableInfo.Index>(7);
        // Column order inside each Arrays.asList matters: an index on (tweetId, streamId,
        // serverTs) would not equal this one.
        _indicesTableMessage.add(new TableInfo.Index("index_tableMessage_streamId_tweetId_serverTs", false, Arrays.asList("streamId", "tweetId", "serverTs")));
        _indicesTableMessage.add(new TableInfo.Index("index_tableMessage_streamId_tweetId_id_mergeId_serverTs", false, Arrays.asList("streamId", "tweetId", "id", "mergeId", "serverTs")));
        _indicesTableMessage.add(new TableInfo.Index("index_tableMessage_tweetId", false, Arrays.asList("tweetId")));
        _indicesTableMessage.add(new TableInfo.Index("index_tableMessage_serverTs", false, Arrays.asList("serverTs")));
        _indicesTableMessage.add(new TableInfo.Index("index_tableMessage_streamId", false, Arrays.asList("streamId")));
        _indicesTableMessage.add(new TableInfo.Index("index_tableMessage_timestamp", false, Arrays.asList("timestamp")));
        _indicesTableMessage.add(new TableInfo.Index("index_tableMessage_mergeId", false, Arrays.asList("mergeId")));
        final TableInfo _infoTableMessage = new TableInfo("tableMessage", _columnsTableMessage, _foreignKeysTableMessage, _indicesTableMessage);
        final TableInfo _existingTableMessage = TableInfo.read(_db, "tableMessage");
        if (! _infoTableMessage.equals(_existingTableMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "tableMessage(com.aldenix.core.model.Message).\n"
                  + " Expected:\n" + _infoTableMessage + "\n"
                  + " Found:\n" + _existingTableMessage);
        }
        // tableFeed expects 54 columns and no indexes. The hint rounds to 64 buckets with a
        // threshold of 48, so the map grows once while the 54 entries go in.
        final HashMap<String, TableInfo.Column> _columnsTableFeed = new HashMap<String, TableInfo.Column>(54);
        _columnsTableFeed.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("adminName", new TableInfo.Column("adminName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("numberUnread", new TableInfo.Column("numberUnread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("adminId", new TableInfo.Column("adminId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("myNotification", new TableInfo.Column("myNotification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("lastText", new TableInfo.Column("lastText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("lastPodcast", new TableInfo.Column("lastPodcast", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("groupImage", new TableInfo.Column("groupImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("thumb64", new TableInfo.Column("thumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("backgroundImage", new TableInfo.Column("backgroundImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("headerBackgroundImage", new TableInfo.Column("headerBackgroundImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("groupType", new TableInfo.Column("groupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("posts", new TableInfo.Column("posts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("followers", new TableInfo.Column("followers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("onlyAdminProtect", new TableInfo.Column("onlyAdminProtect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("saveForwardProtect", new TableInfo.Column("saveForwardProtect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("userGroupType", new TableInfo.Column("userGroupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("flavour", new TableInfo.Column("flavour", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("inviteId", new TableInfo.Column("inviteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("inviteLink", new TableInfo.Column("inviteLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("aliasLink", new TableInfo.Column("aliasLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("disclaimer", new TableInfo.Column("disclaimer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("bio", new TableInfo.Column("bio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("feedUrl", new TableInfo.Column("feedUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("rssLink", new TableInfo.Column("rssLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From following through playsUniqueCount, every counter and allow* column is NOT NULL,
        // matching the CREATE statement.
        _columnsTableFeed.put("following", new TableInfo.Column("following", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("forumCount", new TableInfo.Column("forumCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("forumCountPrivate", new TableInfo.Column("forumCountPrivate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("forumMembers", new TableInfo.Column("forumMembers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("forumCategories", new TableInfo.Column("forumCategories", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("podcastCount", new TableInfo.Column("podcastCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("isVerified", new TableInfo.Column("isVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("allowClaim", new TableInfo.Column("allowClaim", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("allowFeedForums", new TableInfo.Column("allowFeedForums", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("allowPodcastCategories", new TableInfo.Column("allowPodcastCategories", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("allowDirect", new TableInfo.Column("allowDirect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("playsCount", new TableInfo.Column("playsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("playsUniqueCount", new TableInfo.Column("playsUniqueCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("notificationDontGroup", new TableInfo.Column("notificationDontGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("flags", new TableInfo.Column("flags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("textColorDark", new TableInfo.Column("textColorDark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("headerTextColorDark", new TableInfo.Column("headerTextColorDark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("backgroundType", new TableInfo.Column("backgroundType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("background_r", new TableInfo.Column("background_r", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("background_g", new TableInfo.Column("background_g", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("background_b", new TableInfo.Column("background_b", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("feed_background_r", new TableInfo.Column("feed_background_r", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("feed_background_g", new TableInfo.Column("feed_background_g", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeed.put("feed_background_b", new TableInfo.Column("feed_background_b", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableFeed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableFeed = new TableInfo("tableFeed", _columnsTableFeed, _foreignKeysTableFeed, _indicesTableFeed);
        final TableInfo _existingTableFeed = TableInfo.read(_db, "tableFeed");
        if (! _infoTableFeed.equals(_existingTableFeed)) {
          return new RoomOpenHelper.ValidationResult(false, "tableFeed(com.aldenix.core.model.Feed).\n"
                  + " Expected:\n" + _infoTableFeed + "\n"
                  + " Found:\n" + _existingTableFeed);
        }
        // tableSubscriptions expects 17 columns and four single-column indexes.
        final HashMap<String, TableInfo.Column> _columnsTableSubscriptions = new HashMap<String, TableInfo.Column>(17);
        _columnsTableSubscriptions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("mute", new TableInfo.Column("mute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("numberUnread", new TableInfo.Column("numberUnread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("inviterId", new TableInfo.Column("inviterId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("joinedAt", new TableInfo.Column("joinedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("feedId", new TableInfo.Column("feedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("report", new TableInfo.Column("report", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("thumb64", new TableInfo.Column("thumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("channelType", new TableInfo.Column("channelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("userGroupType", new TableInfo.Column("userGroupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableSubscriptions.put("serverTs", new TableInfo.Column("serverTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableSubscriptions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableSubscriptions = new HashSet<TableInfo.Index>(4);
        _indicesTableSubscriptions.add(new TableInfo.Index("index_tableSubscriptions_groupId", false, Arrays.asList("groupId")));
        _indicesTableSubscriptions.add(new TableInfo.Index("index_tableSubscriptions_userId", false, Arrays.asList("userId")));
        _indicesTableSubscriptions.add(new TableInfo.Index("index_tableSubscriptions_channelType", false, Arrays.asList("channelType")));
        _indicesTableSubscriptions.add(new TableInfo.Index("index_tableSubscriptions_serverTs", false, Arrays.asList("serverTs")));
        final TableInfo _infoTableSubscriptions = new TableInfo("tableSubscriptions", _columnsTableSubscriptions, _foreignKeysTableSubscriptions, _indicesTableSubscriptions);
        final TableInfo _existingTableSubscriptions = TableInfo.read(_db, "tableSubscriptions");
        if (! _infoTableSubscriptions.equals(_existingTableSubscriptions)) {
          return new RoomOpenHelper.ValidationResult(false, "tableSubscriptions(com.aldenix.core.model.Subscription).\n"
                  + " Expected:\n" + _infoTableSubscriptions + "\n"
                  + " Found:\n" + _existingTableSubscriptions);
        }
        // tableLikes expects 11 columns under their snake_case names. A column renamed to
        // camelCase would fail, because lookup is by exact name.
        final HashMap<String, TableInfo.Column> _columnsTableLikes = new HashMap<String, TableInfo.Column>(11);
        _columnsTableLikes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("channel_id", new TableInfo.Column("channel_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("channel_type", new TableInfo.Column("channel_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("feed_id", new TableInfo.Column("feed_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("tweet_id", new TableInfo.Column("tweet_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("user_thumb", new TableInfo.Column("user_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("newMode", new TableInfo.Column("newMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableLikes.put("serverTs", new TableInfo.Column("serverTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableLikes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableLikes = new HashSet<TableInfo.Index>(5);
        _indicesTableLikes.add(new TableInfo.Index("index_tableLikes_feed_id", false, Arrays.asList("feed_id")));
        _indicesTableLikes.add(new TableInfo.Index("index_tableLikes_channel_id", false, Arrays.asList("channel_id")));
        _indicesTableLikes.add(new TableInfo.Index("index_tableLikes_tweet_id", false, Arrays.asList("tweet_id")));
        _indicesTableLikes.add(new TableInfo.Index("index_tableLikes_user_id", false, Arrays.asList("user_id")));
        _indicesTableLikes.add(new TableInfo.Index("index_tableLikes_serverTs", false, Arrays.asList("serverTs")));
        final TableInfo _infoTableLikes = new TableInfo("tableLikes", _columnsTableLikes, _foreignKeysTableLikes, _indicesTableLikes);
        final TableInfo _existingTableLikes = TableInfo.read(_db, "tableLikes");
        if (! _infoTableLikes.equals(_existingTableLikes)) {
          return new RoomOpenHelper.ValidationResult(false, "tableLikes(com.aldenix.core.model.Likes).\n"
                  + " Expected:\n" + _infoTableLikes + "\n"
                  + " Found:\n" + _existingTableLikes);
        }
        // seenReaders expects 5 columns and one index on target, with no "table" prefix in the
        // name.
        final HashMap<String, TableInfo.Column> _columnsSeenReaders = new HashMap<String, TableInfo.Column>(5);
        _columnsSeenReaders.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeenReaders.put("target", new TableInfo.Column("target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeenReaders.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeenReaders.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeenReaders.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeenReaders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeenReaders = new HashSet<TableInfo.Index>(1);
        _indicesSeenReaders.add(new TableInfo.Index("index_seenReaders_target", false, Arrays.asList("target")));
        final TableInfo _infoSeenReaders = new TableInfo("seenReaders", _columnsSeenReaders, _foreignKeysSeenReaders, _indicesSeenReaders);
        final TableInfo _existingSeenReaders = TableInfo.read(_db, "seenReaders");
        if (! _infoSeenReaders.equals(_existingSeenReaders)) {
          return new RoomOpenHelper.ValidationResult(false, "seenReaders(com.aldenix.core.model.SeenReader).\n"
                  + " Expected:\n" + _infoSeenReaders + "\n"
                  + " Found:\n" + _existingSeenReaders);
        }
        // tableReads expects 7 columns and six indexes, two of them composite.
        final HashMap<String, TableInfo.Column> _columnsTableReads = new HashMap<String, TableInfo.Column>(7);
        _columnsTableReads.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableReads.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableReads.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableReads.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableReads.put("channelType", new TableInfo.Column("channelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableReads.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timestamp is NOT NULL INTEGER here, unlike the timestamp columns of seenReaders and
        // tableMessage.
        _columnsTableReads.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableReads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableReads = new HashSet<TableInfo.Index>(6);
        // Composite indexes must list userId before channelType and messageId before channelType,
        // as in the CREATE statements.
        _indicesTableReads.add(new TableInfo.Index("index_tableReads_userId_channelType", false, Arrays.asList("userId", "channelType")));
        _indicesTableReads.add(new TableInfo.Index("index_tableReads_messageId_channelType", false, Arrays.asList("messageId", "channelType")));
        _indicesTableReads.add(new TableInfo.Index("index_tableReads_channelId", false, Arrays.asList("channelId")));
        _indicesTableReads.add(new TableInfo.Index("index_tableReads_messageId", false, Arrays.asList("messageId")));
        _indicesTableReads.add(new TableInfo.Index("index_tableReads_userId", false, Arrays.asList("userId")));
        _indicesTableReads.add(new TableInfo.Index("index_tableReads_channelType", false, Arrays.asList("channelType")));
        final TableInfo _infoTableReads = new TableInfo("tableReads", _columnsTableReads, _foreignKeysTableReads, _indicesTableReads);
        final TableInfo _existingTableReads = TableInfo.read(_db, "tableReads");
        if (! _infoTableReads.equals(_existingTableReads)) {
          return new RoomOpenHelper.ValidationResult(false, "tableReads(com.aldenix.core.model.Reads).\n"
                  + " Expected:\n" + _infoTableReads + "\n"
                  + " Found:\n" + _existingTableReads);
        }
        // tableFeedClaim expects 7 columns and indexes on userId and feedId.
        final HashMap<String, TableInfo.Column> _columnsTableFeedClaim = new HashMap<String, TableInfo.Column>(7);
        _columnsTableFeedClaim.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeedClaim.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeedClaim.put("feedId", new TableInfo.Column("feedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeedClaim.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeedClaim.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeedClaim.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFeedClaim.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableFeedClaim = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableFeedClaim = new HashSet<TableInfo.Index>(2);
        _indicesTableFeedClaim.add(new TableInfo.Index("index_tableFeedClaim_userId", false, Arrays.asList("userId")));
        _indicesTableFeedClaim.add(new TableInfo.Index("index_tableFeedClaim_feedId", false, Arrays.asList("feedId")));
        final TableInfo _infoTableFeedClaim = new TableInfo("tableFeedClaim", _columnsTableFeedClaim, _foreignKeysTableFeedClaim, _indicesTableFeedClaim);
        final TableInfo _existingTableFeedClaim = TableInfo.read(_db, "tableFeedClaim");
        if (! _infoTableFeedClaim.equals(_existingTableFeedClaim)) {
          return new RoomOpenHelper.ValidationResult(false, "tableFeedClaim(com.aldenix.core.model.FeedClaim).\n"
                  + " Expected:\n" + _infoTableFeedClaim + "\n"
                  + " Found:\n" + _existingTableFeedClaim);
        }
        // tableAlertRecord expects 17 columns. A hint of 17 rounds to 32 buckets with a threshold
        // of 24, so this map never resizes.
        final HashMap<String, TableInfo.Column> _columnsTableAlertRecord = new HashMap<String, TableInfo.Column>(17);
        _columnsTableAlertRecord.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("actorId", new TableInfo.Column("actorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("commentId", new TableInfo.Column("commentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("channelType", new TableInfo.Column("channelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("userChannelType", new TableInfo.Column("userChannelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("summaryId", new TableInfo.Column("summaryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("localSummaryId", new TableInfo.Column("localSummaryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("hint", new TableInfo.Column("hint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("summaryTimestamp", new TableInfo.Column("summaryTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("summaryIndex", new TableInfo.Column("summaryIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableAlertRecord.put("summaryCount", new TableInfo.Column("summaryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableAlertRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableAlertRecord = new HashSet<TableInfo.Index>(3);
        _indicesTableAlertRecord.add(new TableInfo.Index("index_tableAlertRecord_userId", false, Arrays.asList("userId")));
        _indicesTableAlertRecord.add(new TableInfo.Index("index_tableAlertRecord_timestamp", false, Arrays.asList("timestamp")));
        _indicesTableAlertRecord.add(new TableInfo.Index("index_tableAlertRecord_summaryTimestamp", false, Arrays.asList("summaryTimestamp")));
        final TableInfo _infoTableAlertRecord = new TableInfo("tableAlertRecord", _columnsTableAlertRecord, _foreignKeysTableAlertRecord, _indicesTableAlertRecord);
        final TableInfo _existingTableAlertRecord = TableInfo.read(_db, "tableAlertRecord");
        if (! _infoTableAlertRecord.equals(_existingTableAlertRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "tableAlertRecord(com.aldenix.core.model.AlertRecord).\n"
                  + " Expected:\n" + _infoTableAlertRecord + "\n"
                  + " Found:\n" + _existingTableAlertRecord);
        }
        // tablePodcasts expects 6 columns and four single-column indexes.
        final HashMap<String, TableInfo.Column> _columnsTablePodcasts = new HashMap<String, TableInfo.Column>(6);
        _columnsTablePodcasts.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcasts.put("feedId", new TableInfo.Column("feedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcasts.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcasts.put("category2Feed", new TableInfo.Column("category2Feed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcasts.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcasts.put("serverTs", new TableInfo.Column("serverTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTablePodcasts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTablePodcasts = new HashSet<TableInfo.Index>(4);
        _indicesTablePodcasts.add(new TableInfo.Index("index_tablePodcasts_feedId", false, Arrays.asList("feedId")));
        _indicesTablePodcasts.add(new TableInfo.Index("index_tablePodcasts_category", false, Arrays.asList("category")));
        _indicesTablePodcasts.add(new TableInfo.Index("index_tablePodcasts_category2Feed", false, Arrays.asList("category2Feed")));
        _indicesTablePodcasts.add(new TableInfo.Index("index_tablePodcasts_serverTs", false, Arrays.asList("serverTs")));
        final TableInfo _infoTablePodcasts = new TableInfo("tablePodcasts", _columnsTablePodcasts, _foreignKeysTablePodcasts, _indicesTablePodcasts);
        final TableInfo _existingTablePodcasts = TableInfo.read(_db, "tablePodcasts");
        if (! _infoTablePodcasts.equals(_existingTablePodcasts)) {
          return new RoomOpenHelper.ValidationResult(false, "tablePodcasts(com.aldenix.core.model.Podcast).\n"
                  + " Expected:\n" + _infoTablePodcasts + "\n"
                  + " Found:\n" + _existingTablePodcasts);
        }
        // tablePlays expects 7 columns and four single-column indexes.
        final HashMap<String, TableInfo.Column> _columnsTablePlays = new HashMap<String, TableInfo.Column>(7);
        _columnsTablePlays.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePlays.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePlays.put("channelType", new TableInfo.Column("channelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePlays.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePlays.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePlays.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePlays.put("serverTs", new TableInfo.Column("serverTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTablePlays = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTablePlays = new HashSet<TableInfo.Index>(4);
        _indicesTablePlays.add(new TableInfo.Index("index_tablePlays_channelId", false, Arrays.asList("channelId")));
        _indicesTablePlays.add(new TableInfo.Index("index_tablePlays_messageId", false, Arrays.asList("messageId")));
        _indicesTablePlays.add(new TableInfo.Index("index_tablePlays_userId", false, Arrays.asList("userId")));
        _indicesTablePlays.add(new TableInfo.Index("index_tablePlays_serverTs", false, Arrays.asList("serverTs")));
        final TableInfo _infoTablePlays = new TableInfo("tablePlays", _columnsTablePlays, _foreignKeysTablePlays, _indicesTablePlays);
        final TableInfo _existingTablePlays = TableInfo.read(_db, "tablePlays");
        if (! _infoTablePlays.equals(_existingTablePlays)) {
          return new RoomOpenHelper.ValidationResult(false, "tablePlays(com.aldenix.core.model.Play).\n"
                  + " Expected:\n" + _infoTablePlays + "\n"
                  + " Found:\n" + _existingTablePlays);
        }
        // tablePodcastCategory expects 9 columns keyed by uid, with indexes on feedId and
        // category.
        final HashMap<String, TableInfo.Column> _columnsTablePodcastCategory = new HashMap<String, TableInfo.Column>(9);
        _columnsTablePodcastCategory.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcastCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcastCategory.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcastCategory.put("thumb64", new TableInfo.Column("thumb64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcastCategory.put("feedId", new TableInfo.Column("feedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcastCategory.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcastCategory.put("hash0", new TableInfo.Column("hash0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcastCategory.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTablePodcastCategory.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTablePodcastCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTablePodcastCategory = new HashSet<TableInfo.Index>(2);
        _indicesTablePodcastCategory.add(new TableInfo.Index("index_tablePodcastCategory_feedId", false, Arrays.asList("feedId")));
        _indicesTablePodcastCategory.add(new TableInfo.Index("index_tablePodcastCategory_category", false, Arrays.asList("category")));
        final TableInfo _infoTablePodcastCategory = new TableInfo("tablePodcastCategory", _columnsTablePodcastCategory, _foreignKeysTablePodcastCategory, _indicesTablePodcastCategory);
        final TableInfo _existingTablePodcastCategory = TableInfo.read(_db, "tablePodcastCategory");
        if (! _infoTablePodcastCategory.equals(_existingTablePodcastCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "tablePodcastCategory(com.aldenix.core.model.PodcastCategory).\n"
                  + " Expected:\n" + _infoTablePodcastCategory + "\n"
                  + " Found:\n" + _existingTablePodcastCategory);
        }
        // Reached only when all fifteen tables matched. The null means there is no message to
        // report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d64ef5cc81ffa5eeaf7bbe740451350e", "c70b153330e06ed4f27f267a19e9bc57");
    // Builds the open-helper configuration from the app context and the database name. With a null
    // name, the framework helper opens an in-memory database whose contents are lost when the
    // process ends.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, so another SupportSQLiteOpenHelper implementation can be
    // plugged in without changing this class. Whichever one is used receives _openCallback and
    // runs the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose changes Room reports to observers such as LiveData or Flow queries. The
   * names must match the CREATE statements exactly; a write to a table left out of this list would
   * not reach its observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because the schema has no full-text shadow tables. The next map is empty because it
    // has no views, so only the fifteen real tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tableUser","tableChannel","tableForum","tableCategory","tableMessage","tableFeed","tableSubscriptions","tableLikes","seenReaders","tableReads","tableFeedClaim","tableAlertRecord","tablePodcasts","tablePlays","tablePodcastCategory");
  }

  /**
   * Deletes every row from all fifteen entity tables in one transaction, keeping the tables,
   * indexes and room_master_table, and then compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database first runs creation or migration if the file has not been
    // opened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction makes the fifteen deletes all-or-nothing. If any DELETE throws,
      // setTransactionSuccessful is skipped and endTransaction rolls every table back.
      super.beginTransaction();
      // DELETE without WHERE removes all rows. With no foreign keys declared, the tables can be
      // emptied in any order.
      _db.execSQL("DELETE FROM `tableUser`");
      _db.execSQL("DELETE FROM `tableChannel`");
      _db.execSQL("DELETE FROM `tableForum`");
      _db.execSQL("DELETE FROM `tableCategory`");
      _db.execSQL("DELETE FROM `tableMessage`");
      _db.execSQL("DELETE FROM `tableFeed`");
      _db.execSQL("DELETE FROM `tableSubscriptions`");
      _db.execSQL("DELETE FROM `tableLikes`");
      _db.execSQL("DELETE FROM `seenReaders`");
      _db.execSQL("DELETE FROM `tableReads`");
      _db.execSQL("DELETE FROM `tableFeedClaim`");
      _db.execSQL("DELETE FROM `tableAlertRecord`");
      _db.execSQL("DELETE FROM `tablePodcasts`");
      _db.execSQL("DELETE FROM `tablePlays`");
      _db.execSQL("DELETE FROM `tablePodcastCategory`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is closed whether the deletes succeeded or threw.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had opened an outer transaction,
      // endTransaction above closed only the nested one, and this check skips compaction instead
      // of letting VACUUM throw.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file without its freed pages, returning the space of the deleted
        // rows to the file system.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports through
   * getRequiredConverters. RoomDatabase uses the map during init to check that the type converters
   * supplied on the builder cover what the DAOs need. All fifteen DAO types returned by the
   * getters below appear once.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChannelDao.class, ChannelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ForumDao.class, ForumDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeedDao.class, FeedDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeedClaimDao.class, FeedClaimDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LikesDao.class, LikesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeenReaderDao.class, SeenReaderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReadsDao.class, ReadsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayDao.class, PlayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, CategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SubscriptionDao.class, SubscriptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AlertRecordDao.class, AlertRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PodcastDao.class, PodcastDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PodcastCategoryDao.class, PodcastCategoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Lazy, double-checked creation. The unlocked read returns the cached DAO once it exists, so the
   * lock is taken only on the first calls. Inside the lock the null test runs again, so two
   * threads racing here still build just one MessageDao_Impl. The DAO is built with this database
   * and runs its queries through this instance.
   */
  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      // Locks on this database object. All fifteen getters share that monitor, so first-time
      // creation of different DAOs happens one at a time.
      synchronized(this) {
        // The second null test catches a thread that waited for the lock while another thread
        // already stored the instance.
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        // Returns the field rather than a local, so a thread that lost the race gets the instance
        // the winning thread stored.
        return _messageDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a ChannelDao_Impl in _channelDao.
   */
  @Override
  public ChannelDao channelDao() {
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new ChannelDao_Impl(this);
        }
        return _channelDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a ForumDao_Impl in _forumDao.
   */
  @Override
  public ForumDao forumDao() {
    if (_forumDao != null) {
      return _forumDao;
    } else {
      synchronized(this) {
        if(_forumDao == null) {
          _forumDao = new ForumDao_Impl(this);
        }
        return _forumDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a FeedDao_Impl in _feedDao.
   */
  @Override
  public FeedDao feedDao() {
    if (_feedDao != null) {
      return _feedDao;
    } else {
      synchronized(this) {
        if(_feedDao == null) {
          _feedDao = new FeedDao_Impl(this);
        }
        return _feedDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a FeedClaimDao_Impl in _feedClaimDao.
   */
  @Override
  public FeedClaimDao feedClaimDao() {
    if (_feedClaimDao != null) {
      return _feedClaimDao;
    } else {
      synchronized(this) {
        if(_feedClaimDao == null) {
          _feedClaimDao = new FeedClaimDao_Impl(this);
        }
        return _feedClaimDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a LikesDao_Impl in _likesDao.
   */
  @Override
  public LikesDao likesDao() {
    if (_likesDao != null) {
      return _likesDao;
    } else {
      synchronized(this) {
        if(_likesDao == null) {
          _likesDao = new LikesDao_Impl(this);
        }
        return _likesDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a SeenReaderDao_Impl in _seenReaderDao.
   */
  @Override
  public SeenReaderDao seenReaderDao() {
    if (_seenReaderDao != null) {
      return _seenReaderDao;
    } else {
      synchronized(this) {
        if(_seenReaderDao == null) {
          _seenReaderDao = new SeenReaderDao_Impl(this);
        }
        return _seenReaderDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a ReadsDao_Impl in _readsDao.
   */
  @Override
  public ReadsDao readsDao() {
    if (_readsDao != null) {
      return _readsDao;
    } else {
      synchronized(this) {
        if(_readsDao == null) {
          _readsDao = new ReadsDao_Impl(this);
        }
        return _readsDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a PlayDao_Impl in _playDao.
   */
  @Override
  public PlayDao playDao() {
    if (_playDao != null) {
      return _playDao;
    } else {
      synchronized(this) {
        if(_playDao == null) {
          _playDao = new PlayDao_Impl(this);
        }
        return _playDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a CategoryDao_Impl in _categoryDao.
   */
  @Override
  public CategoryDao categoryDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a UserDao_Impl in _userDao.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a SubscriptionDao_Impl in
   * _subscriptionDao.
   */
  @Override
  public SubscriptionDao subscriptionDao() {
    if (_subscriptionDao != null) {
      return _subscriptionDao;
    } else {
      synchronized(this) {
        if(_subscriptionDao == null) {
          _subscriptionDao = new SubscriptionDao_Impl(this);
        }
        return _subscriptionDao;
      }
    }
  }

  /**
   * Returns the AlertRecordDao under the name alertDao. It caches an AlertRecordDao_Impl in
   * _alertRecordDao with the same locking as messageDao().
   */
  @Override
  public AlertRecordDao alertDao() {
    if (_alertRecordDao != null) {
      return _alertRecordDao;
    } else {
      synchronized(this) {
        if(_alertRecordDao == null) {
          _alertRecordDao = new AlertRecordDao_Impl(this);
        }
        return _alertRecordDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a PodcastDao_Impl in _podcastDao.
   */
  @Override
  public PodcastDao podcastDao() {
    if (_podcastDao != null) {
      return _podcastDao;
    } else {
      synchronized(this) {
        if(_podcastDao == null) {
          _podcastDao = new PodcastDao_Impl(this);
        }
        return _podcastDao;
      }
    }
  }

  /**
   * Same double-checked pattern as messageDao(), caching a PodcastCategoryDao_Impl in
   * _podcastCategoryDao.
   */
  @Override
  public PodcastCategoryDao podcastCategoryDao() {
    if (_podcastCategoryDao != null) {
      return _podcastCategoryDao;
    } else {
      synchronized(this) {
        if(_podcastCategoryDao == null) {
          _podcastCategoryDao = new PodcastCategoryDao_Impl(this);
        }
        return _podcastCategoryDao;
      }
    }
  }
}
