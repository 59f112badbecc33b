/*
 * Declares the Room database that holds the user, feed, alert, like/read, forum/message and
 * podcast tables, with converters for non-primitive columns, and exposes one DAO per table. A
 * process-wide instance is built lazily by getInstance or injected through setInstance. Both
 * methods take the same lock. The schema version follows the app's version code, so a build with a
 * higher code and no migration drops and recreates every table.
 */
package com.aldenix.core.db;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.aldenix.core.BuildConfig;
import com.aldenix.core.db.dao.AlertRecordDao;
import com.aldenix.core.db.dao.CategoryDao;
import com.aldenix.core.db.dao.ChannelDao;
import com.aldenix.core.db.dao.FeedClaimDao;
import com.aldenix.core.db.dao.FeedDao;
import com.aldenix.core.db.dao.ForumDao;
import com.aldenix.core.db.dao.LikesDao;
import com.aldenix.core.db.dao.MessageDao;
import com.aldenix.core.db.dao.PlayDao;
import com.aldenix.core.db.dao.PodcastCategoryDao;
import com.aldenix.core.db.dao.PodcastDao;
import com.aldenix.core.db.dao.ReadsDao;
import com.aldenix.core.db.dao.SeenReaderDao;
import com.aldenix.core.db.dao.SubscriptionDao;
import com.aldenix.core.db.dao.UserDao;
import com.aldenix.core.db.typeConverter.AuxConverter;
import com.aldenix.core.db.typeConverter.BooleanMapTypeConverter;
import com.aldenix.core.db.typeConverter.DateTypeConverter;
import com.aldenix.core.db.typeConverter.MediaDataConverter;
import com.aldenix.core.db.typeConverter.StringMapTypeConverter;
import com.aldenix.core.model.AlertRecord;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.FeedClaim;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Likes;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Play;
import com.aldenix.core.model.Podcast;
import com.aldenix.core.model.PodcastCategory;
import com.aldenix.core.model.Reads;
import com.aldenix.core.model.SeenReader;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;

/**
 * Each class listed becomes a table the DAO queries can use. Adding or removing one changes the
 * schema, which the destructive fallback absorbs by discarding stored data once the version rises.
 */
@Database(entities = {

        /**
         *  User Related
         * */
        User.class,
        Channel.class,

        /**
         *  Feed Related
         * */
        Feed.class,
        Category.class,
        FeedClaim.class,
        Subscription.class,

        /**
         *  Activity Stream Related
         * */
        AlertRecord.class,

        /**
         *  Likes / Reads / Views
         * */
        Likes.class,
        Reads.class,
        SeenReader.class,

        /**
         *  Communication Related
         * */
        Forum.class,
        Message.class,

        /**
         *  Podcast Related
         * */
        Play.class,
        Podcast.class,
        PodcastCategory.class

}, version = BuildConfig.VERSION_CODE)
@TypeConverters({AuxConverter.class, BooleanMapTypeConverter.class, DateTypeConverter.class, MediaDataConverter.class, StringMapTypeConverter.class})
public abstract class CoreDatabase extends RoomDatabase {

    /**
     * Singleton stuff
     */
    private static final String DB_NAME = "core.db";

    // Read and written only while holding sLock, so callers on different threads share one
    // instance.
    private static CoreDatabase INSTANCE = null;
    private static final Object sLock = new Object();

    // Replaces the shared instance, for example with a database built elsewhere. Passing null
    // makes the next getInstance call build a new one.
    public static void setInstance(CoreDatabase instance) {
        synchronized (sLock) {
            INSTANCE = instance;
        }
    }

    public static CoreDatabase getInstance(Context context) {
        synchronized (sLock) {
            if(INSTANCE == null) {
                // The application context is used so the database never keeps a shorter-lived
                // context such as an Activity alive.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                        CoreDatabase.class, DB_NAME)
                        .fallbackToDestructiveMigration()
                        .build();

                try{
                    // Room opens the file lazily, and inTransaction forces the writable database
                    // open now. An unreadable file therefore fails inside this try rather than at
                    // a later first query.
                    INSTANCE.inTransaction();
                } catch (Exception e) {
                    // The database could not be opened: delete the file and build a fresh instance
                    try {
                        // The rebuilt instance is not probed again, so any open error surfaces on
                        // its first use. If the delete or the rebuild throws, the exception is
                        // dropped and INSTANCE keeps the first instance.
                        context.getDatabasePath(DB_NAME).delete();
                        INSTANCE = Room.databaseBuilder(
                                context.getApplicationContext(),
                                CoreDatabase.class, DB_NAME)
                                    .fallbackToDestructiveMigration()
                                    .build();
                    } catch (Exception e1) {}

                }
            }

            // Returning inside the synchronized block means callers never see an instance that
            // another thread is still replacing.
            return INSTANCE;
        }
    }

    /**
     * Delegates to the default RoomDatabase query implementation.
     */
    @Override
    public Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal) {
        return super.query(query, cancellationSignal);
    }

    /**
     *  The list of DAO object this db instance deals with - to be invoked from outside of this package
     * */
    public abstract UserDao            userDao();
    // Room generates the body of each accessor, and every DAO obtained from the same instance
    // works against the same database file.
    public abstract ChannelDao          channelDao();

    public abstract FeedDao             feedDao();
    public abstract CategoryDao         categoryDao();
    public abstract FeedClaimDao        feedClaimDao();
    public abstract SubscriptionDao     subscriptionDao();

    public abstract AlertRecordDao      alertDao();

    public abstract LikesDao            likesDao();
    public abstract ReadsDao            readsDao();
    public abstract SeenReaderDao       seenReaderDao();

    public abstract ForumDao            forumDao();
    public abstract MessageDao          messageDao();

    public abstract PlayDao             playDao();
    public abstract PodcastDao          podcastDao();
    public abstract PodcastCategoryDao  podcastCategoryDao();

}
