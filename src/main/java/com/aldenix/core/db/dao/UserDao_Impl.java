/*
 * Maps User objects to rows of tableUser and back through a Room database handle. The constructor
 * builds reusable insert, delete and update adapters plus two shared delete statements. Each write
 * method wraps its adapter or statement in a begin, mark-successful, end transaction, so a thrown
 * exception rolls the work back. The upsert, upsertInfo and mergeContacts overrides put the same
 * transaction around inherited logic. Every read method uses one row-to-User mapping: it resolves
 * column indexes by name, rebuilds an optional StreamPalette from nine nullable columns and fills
 * the remaining User setters. Synchronous reads release their query at once, while the Single
 * variants defer the query until subscription.
 */
package com.aldenix.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldenix.core.db.typeConverter.AuxConverter;
import com.aldenix.core.db.typeConverter.BooleanTypeConverter;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.model.base.StreamPaletteColor;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl extends UserDao {
  // Database handle shared by every adapter and statement below. All transactions, prepared
  // statements and cursor queries in this class go through it, so writes made here and inside the
  // inherited methods share one connection and one transaction scope.
  private final RoomDatabase __db;

  // Writes whole User rows with INSERT OR IGNORE. Both insert overloads use it, and the returned
  // row ids come from it.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // Deletes rows by matching the uid column only. The other fields of the passed User are never
  // read by this adapter.
  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  // Rewrites every column of the row whose uid equals the object's uid. It binds 30 parameters: 29
  // for the SET list and one for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  // Unconditional DELETE on tableUser. deleteAll and deleteUsers both use it, so changing its SQL
  // changes both methods.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Deletes only the rows flagged as contacts. Only dropContacts uses it.
  private final SharedSQLiteStatement __preparedStmtOfDropContacts;

  // One converter instance per DAO, used in both directions for the palette's backgroundType
  // column. BooleanTypeConverter, by contrast, is called statically, so it has no field here.
  private final AuxConverter __auxConverter = new AuxConverter();

  // Builds the five statement holders once per DAO. Their SQL is given by createQuery, and each
  // holder compiles against __db when it is first used. Nothing touches the database during
  // construction.
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Flattens a User, including its optional StreamPalette and two nested StreamPaletteColor
    // objects, into the 29 columns named in the INSERT. Bind index n must correspond to the n-th
    // column in that list, so a column added to the SQL needs a matching bind at the same
    // position.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Because of OR IGNORE, a row that would break a uniqueness or primary-key constraint is
        // skipped silently rather than raising an error. The caller then gets -1 as its row id,
        // and the existing row is left untouched.
        return "INSERT OR IGNORE INTO `tableUser` (`uid`,`token`,`email`,`phone`,`forumName`,`forumImage`,`forumThumb64`,`feedName`,`feedImage`,`feedThumb64`,`firstName`,`profileImage`,`profileThumb64`,`feedId`,`hash0`,`feedSubscriptionId`,`isContact`,`colorIndex`,`isRemoved`,`groupBackground`,`textColorDark`,`headerTextColorDark`,`backgroundType`,`background_r`,`background_g`,`background_b`,`feed_background_r`,`feed_background_g`,`feed_background_b`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds one User into the compiled INSERT. String fields bind NULL when absent, primitive
      // fields always bind a number, and the palette fields are expanded into columns 21 to 29.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Every String getter follows this pattern, because bindString cannot take a null. A null
        // Java field therefore becomes SQL NULL, and the readers below map it back to null.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhone());
        }
        // Column 5 is named forumName, but its value comes from getUserName. The readers do the
        // reverse, calling setUserName from the forumName column, so the two names stay paired in
        // both directions.
        if (value.getUserName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserName());
        }
        if (value.getForumImage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getForumImage());
        }
        if (value.getForumThumb64() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getForumThumb64());
        }
        if (value.getFeedName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFeedName());
        }
        if (value.getFeedImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFeedImage());
        }
        if (value.getFeedThumb64() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFeedThumb64());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFirstName());
        }
        if (value.getProfileImage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getProfileImage());
        }
        if (value.getProfileThumb64() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProfileThumb64());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFeedId());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHash0());
        }
        if (value.getFeedSubscriptionId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFeedSubscriptionId());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // dropContacts statement and the contact queries filter on isContact = 1, which depends on
        // this encoding.
        _tmp = value.isContact() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        // colorIndex is a primitive and is always bound. A User that never set it is stored as the
        // int default, 0, not as NULL.
        stmt.bindLong(18, value.getColorIndex());
        final int _tmp_1;
        _tmp_1 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        if (value.getGroupBackground() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGroupBackground());
        }
        // The palette is read once into a local, so every palette column is bound from the same
        // object. When it is null, the else branch binds NULL to all nine palette columns.
        final StreamPalette _tmpGroupPalette = value.getGroupPalette();
        if (_tmpGroupPalette != null) {
          // The Boolean is turned into a nullable Integer before binding. If the converter returns
          // null, the column is NULL; otherwise its integer value is stored with bindLong.
          final Integer _tmp_2 = BooleanTypeConverter.toInteger(_tmpGroupPalette.getTextColorDark());
          if (_tmp_2 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindLong(21, _tmp_2);
          }
          final Integer _tmp_3 = BooleanTypeConverter.toInteger(_tmpGroupPalette.getHeaderTextColorDark());
          if (_tmp_3 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmp_3);
          }
          // The background type is stored as text produced by the instance converter. A null
          // result binds NULL to column 23.
          final String _tmp_4 = __auxConverter.fromBackgroundType(_tmpGroupPalette.getBackgroundType());
          if (_tmp_4 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_4);
          }
          // The background color occupies three columns, 24 to 26. They are written all together
          // or all NULL, so a missing color is never stored half-filled. For example, a color of
          // (10, 20, 30) binds 10, 20 and 30 to background_r, background_g and background_b.
          final StreamPaletteColor _tmpBackground = _tmpGroupPalette.getBackground();
          if (_tmpBackground != null) {
            stmt.bindLong(24, _tmpBackground.getR());
            stmt.bindLong(25, _tmpBackground.getG());
            stmt.bindLong(26, _tmpBackground.getB());
          } else {
            stmt.bindNull(24);
            stmt.bindNull(25);
            stmt.bindNull(26);
          }
          // The header background is written to the feed_background_r, feed_background_g and
          // feed_background_b columns, 27 to 29. The readers map those same columns back to
          // setHeaderBackground.
          final StreamPaletteColor _tmpHeaderBackground = _tmpGroupPalette.getHeaderBackground();
          if (_tmpHeaderBackground != null) {
            stmt.bindLong(27, _tmpHeaderBackground.getR());
            stmt.bindLong(28, _tmpHeaderBackground.getG());
            stmt.bindLong(29, _tmpHeaderBackground.getB());
          } else {
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
          }
        } else {
          // With no palette, columns 21 to 29 are all NULL. The readers treat a row whose nine
          // palette columns are all NULL as having no palette. A non-null palette whose converted
          // fields all come out null, with both colors null, is also stored as nine NULLs and is
          // read back as a null palette.
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
        }
      }
    };
    // The delete adapter binds only the uid. Deleting a User removes whichever row carries that
    // uid, whatever values its other fields hold.
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // A uid with no matching row deletes nothing and raises no error.
        return "DELETE FROM `tableUser` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // A null uid binds NULL. In SQL, uid = NULL is never true, so nothing is deleted.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
    // The update adapter binds the same 29 values as the insert, in the same order, and then the
    // uid again for the WHERE clause.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means an update that would violate a constraint skips the row instead of
        // failing the whole batch. Rows whose uid is not in the table are left unchanged, and
        // nothing is inserted for them.
        return "UPDATE OR IGNORE `tableUser` SET `uid` = ?,`token` = ?,`email` = ?,`phone` = ?,`forumName` = ?,`forumImage` = ?,`forumThumb64` = ?,`feedName` = ?,`feedImage` = ?,`feedThumb64` = ?,`firstName` = ?,`profileImage` = ?,`profileThumb64` = ?,`feedId` = ?,`hash0` = ?,`feedSubscriptionId` = ?,`isContact` = ?,`colorIndex` = ?,`isRemoved` = ?,`groupBackground` = ?,`textColorDark` = ?,`headerTextColorDark` = ?,`backgroundType` = ?,`background_r` = ?,`background_g` = ?,`background_b` = ?,`feed_background_r` = ?,`feed_background_g` = ?,`feed_background_b` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Indexes 1 to 29 must follow the SET list exactly. The same field-to-column rules as the
        // insert apply here, including forumName taken from getUserName.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhone());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserName());
        }
        if (value.getForumImage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getForumImage());
        }
        if (value.getForumThumb64() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getForumThumb64());
        }
        if (value.getFeedName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFeedName());
        }
        if (value.getFeedImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFeedImage());
        }
        if (value.getFeedThumb64() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFeedThumb64());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFirstName());
        }
        if (value.getProfileImage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getProfileImage());
        }
        if (value.getProfileThumb64() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProfileThumb64());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFeedId());
        }
        if (value.getHash0() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHash0());
        }
        if (value.getFeedSubscriptionId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFeedSubscriptionId());
        }
        final int _tmp;
        _tmp = value.isContact() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        stmt.bindLong(18, value.getColorIndex());
        final int _tmp_1;
        _tmp_1 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        if (value.getGroupBackground() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGroupBackground());
        }
        final StreamPalette _tmpGroupPalette = value.getGroupPalette();
        if (_tmpGroupPalette != null) {
          final Integer _tmp_2 = BooleanTypeConverter.toInteger(_tmpGroupPalette.getTextColorDark());
          if (_tmp_2 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindLong(21, _tmp_2);
          }
          final Integer _tmp_3 = BooleanTypeConverter.toInteger(_tmpGroupPalette.getHeaderTextColorDark());
          if (_tmp_3 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmp_3);
          }
          final String _tmp_4 = __auxConverter.fromBackgroundType(_tmpGroupPalette.getBackgroundType());
          if (_tmp_4 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_4);
          }
          final StreamPaletteColor _tmpBackground = _tmpGroupPalette.getBackground();
          if (_tmpBackground != null) {
            stmt.bindLong(24, _tmpBackground.getR());
            stmt.bindLong(25, _tmpBackground.getG());
            stmt.bindLong(26, _tmpBackground.getB());
          } else {
            stmt.bindNull(24);
            stmt.bindNull(25);
            stmt.bindNull(26);
          }
          final StreamPaletteColor _tmpHeaderBackground = _tmpGroupPalette.getHeaderBackground();
          if (_tmpHeaderBackground != null) {
            stmt.bindLong(27, _tmpHeaderBackground.getR());
            stmt.bindLong(28, _tmpHeaderBackground.getG());
            stmt.bindLong(29, _tmpHeaderBackground.getB());
          } else {
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
          }
        } else {
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
        }
        // Parameter 30 is the WHERE uid. It holds the same value as parameter 1, so an update
        // never moves a row to a different uid; it only rewrites the row the object already
        // identifies.
        if (value.getUid() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getUid());
        }
      }
    };
    // Reusable statement with no parameters. acquire and release calls in the methods below borrow
    // and return it around each execution.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableUser";
        return _query;
      }
    };
    // Removes every row stored with isContact = 1. Rows with isContact = 0 are kept.
    this.__preparedStmtOfDropContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableUser WHERE isContact = 1";
        return _query;
      }
    };
  }

  // Inserts one User inside its own transaction. It returns the new row id, or -1 when OR IGNORE
  // skipped the row because of a constraint conflict.
  @Override
  public long insert(final User user) {
    // Room check that rejects this blocking call when it is made from within a suspending
    // coroutine transaction. Each synchronous write and read here runs it first.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      // Marking the transaction successful just before returning means endTransaction commits. If
      // insertAndReturnId throws, this line is skipped, and endTransaction in the finally rolls
      // back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Bulk insert in one transaction. The returned list has one id per input element, in input
  // order, with -1 where a row was ignored. An empty input commits nothing and returns an empty
  // list.
  @Override
  public List<Long> insert(final List<User> user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfUser.insertAndReturnIdsList(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each listed User by uid within a single transaction. If any step throws, none of the
  // deletions are kept.
  @Override
  public void delete(final List<User> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUser.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the single row whose uid matches data.getUid().
  @Override
  public void delete(final User data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUser.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites one row by uid. handle reports how many rows changed, but this method returns void,
  // so a User whose uid is absent fails silently.
  @Override
  public void update(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every listed User in one transaction, so the whole batch commits or none of it does.
  @Override
  public void update(final List<User> user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUser.handleMultiple(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the inherited upsert logic inside a transaction on __db. Any transactions that logic
  // opens on the same database nest inside this one, so its reads and writes commit together when
  // setTransactionSuccessful is reached and roll back together if it throws.
  @Override
  public long upsert(final User user) {
    __db.beginTransaction();
    try {
      long _result = super.upsert(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // List form of upsert, with the same transaction wrapping around the inherited method. The
  // per-element work therefore commits or rolls back as a single unit.
  @Override
  public void upsert(final List<User> users) {
    __db.beginTransaction();
    try {
      super.upsert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the inherited upsertInfo in a transaction and passes its User result through unchanged.
  // If the inherited call throws, the transaction is not marked successful and nothing it wrote is
  // kept.
  @Override
  public User upsertInfo(final String id, final User.ProfileInfo info,
      final ColorFunction colorFunction) {
    __db.beginTransaction();
    try {
      User _result = super.upsertInfo(id, info, colorFunction);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the inherited contact merge in one transaction, so any deletions, inserts or updates it
  // performs on __db are applied all at once or not at all.
  @Override
  public void mergeContacts(final List<User> contacts) {
    __db.beginTransaction();
    try {
      super.mergeContacts(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a Completable that does nothing until it is subscribed. Each subscription clears the
  // whole table in its own transaction on the subscriber's thread. An error completes the
  // Completable with that error after the rollback.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The shared statement is acquired before the transaction begins and released after it
        // ends, in the finally block. It is returned to the holder even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Completable.fromCallable ignores the returned value, so null is returned here.
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  // Synchronous counterpart of deleteAll. It uses the same shared statement and the same
  // transaction shape, but it runs immediately on the calling thread.
  @Override
  public void deleteUsers() {
    __db.assertNotSuspendingTransaction();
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

  // Removes all contact rows in one transaction. The users that remain keep their isContact = 0
  // rows.
  @Override
  public void dropContacts() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDropContacts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDropContacts.release(_stmt);
    }
  }

  // Loads every row of tableUser into a new list in cursor order. An empty table gives an empty
  // list, never null.
  @Override
  public List<User> getAll() {
    final String _sql = "SELECT * FROM tableUser";
    // Pooled query object with zero bind arguments. It must be released in the finally block so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on __db and returns a cursor. The cursor must be closed in the finally block
    // after mapping.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, by name, before the loop. A column missing from the
      // SELECT * result makes this throw instead of reading the wrong column.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      // The forumName column is stored in the User's userName property, mirroring column 5 of the
      // insert and update binds.
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "forumName");
      final int _cursorIndexOfForumImage = CursorUtil.getColumnIndexOrThrow(_cursor, "forumImage");
      final int _cursorIndexOfForumThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "forumThumb64");
      final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
      final int _cursorIndexOfFeedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "feedImage");
      final int _cursorIndexOfFeedThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "feedThumb64");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
      final int _cursorIndexOfProfileThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "profileThumb64");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfFeedSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedSubscriptionId");
      final int _cursorIndexOfIsContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isContact");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfGroupBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "groupBackground");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      // Sizing the list to the cursor's row count avoids regrowing it. A count of 0 yields an
      // empty list.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        final StreamPalette _tmpGroupPalette;
        // A palette is built only if at least one of the nine palette columns is non-null. For
        // example, a row with only textColorDark = 1 gets a palette whose two colors are both
        // null. A row with all nine columns NULL gets a null palette.
        if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
          final StreamPaletteColor _tmpBackground;
          // Each color is null only when all three of its channels are NULL. If any channel holds
          // a value, a StreamPaletteColor is created and all three channels are read with getInt.
          if ((_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
            _tmpBackground = null;
          } else {
            // For the row with background_r=10, background_g=20 and background_b=30, this builds a
            // color with R=10, G=20, B=30.
            _tmpBackground = new StreamPaletteColor();
            final int _tmpR;
            _tmpR = _cursor.getInt(_cursorIndexOfBackgroundR);
            _tmpBackground.setR(_tmpR);
            final int _tmpG;
            _tmpG = _cursor.getInt(_cursorIndexOfBackgroundG);
            _tmpBackground.setG(_tmpG);
            final int _tmpB;
            _tmpB = _cursor.getInt(_cursorIndexOfBackgroundB);
            _tmpBackground.setB(_tmpB);
          }
          final StreamPaletteColor _tmpHeaderBackground;
          // The header color is rebuilt from the feed_background_* columns, which the writers
          // filled from getHeaderBackground.
          if ((_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
            _tmpHeaderBackground = null;
          } else {
            _tmpHeaderBackground = new StreamPaletteColor();
            final int _tmpR_1;
            _tmpR_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundR);
            _tmpHeaderBackground.setR(_tmpR_1);
            final int _tmpG_1;
            _tmpG_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundG);
            _tmpHeaderBackground.setG(_tmpG_1);
            final int _tmpB_1;
            _tmpB_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundB);
            _tmpHeaderBackground.setB(_tmpB_1);
          }
          // The palette object is created only after both colors are resolved, and each palette
          // field is then set from its own column.
          _tmpGroupPalette = new StreamPalette();
          final Integer _tmp;
          // NULL is kept as a null Integer instead of being read with getInt, so toBoolean can
          // tell a missing value apart from a stored number.
          if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
          }
          final Boolean _tmp_1 = BooleanTypeConverter.toBoolean(_tmp);
          _tmpGroupPalette.setTextColorDark(_tmp_1);
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfHeaderTextColorDark);
          }
          final Boolean _tmp_3 = BooleanTypeConverter.toBoolean(_tmp_2);
          _tmpGroupPalette.setHeaderTextColorDark(_tmp_3);
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfBackgroundType)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfBackgroundType);
          }
          // The stored backgroundType text goes back through the same converter instance that
          // produced it on write. A NULL column passes null to the converter.
          _tmpGroupPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_4));
          _tmpGroupPalette.setBackground(_tmpBackground);
          _tmpGroupPalette.setHeaderBackground(_tmpHeaderBackground);
        } else {
          _tmpGroupPalette = null;
        }
        // Each row gets a fresh User. Setters are called with values read from the current cursor
        // position, and the palette built above is attached at the end.
        _item = new User();
        final String _tmpUid;
        // Every nullable text column is checked with isNull before getString, so SQL NULL becomes
        // a Java null field.
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _item.setToken(_tmpToken);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail);
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        _item.setPhone(_tmpPhone);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final String _tmpForumImage;
        if (_cursor.isNull(_cursorIndexOfForumImage)) {
          _tmpForumImage = null;
        } else {
          _tmpForumImage = _cursor.getString(_cursorIndexOfForumImage);
        }
        _item.setForumImage(_tmpForumImage);
        final String _tmpForumThumb64;
        if (_cursor.isNull(_cursorIndexOfForumThumb64)) {
          _tmpForumThumb64 = null;
        } else {
          _tmpForumThumb64 = _cursor.getString(_cursorIndexOfForumThumb64);
        }
        _item.setForumThumb64(_tmpForumThumb64);
        final String _tmpFeedName;
        if (_cursor.isNull(_cursorIndexOfFeedName)) {
          _tmpFeedName = null;
        } else {
          _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
        }
        _item.setFeedName(_tmpFeedName);
        final String _tmpFeedImage;
        if (_cursor.isNull(_cursorIndexOfFeedImage)) {
          _tmpFeedImage = null;
        } else {
          _tmpFeedImage = _cursor.getString(_cursorIndexOfFeedImage);
        }
        _item.setFeedImage(_tmpFeedImage);
        final String _tmpFeedThumb64;
        if (_cursor.isNull(_cursorIndexOfFeedThumb64)) {
          _tmpFeedThumb64 = null;
        } else {
          _tmpFeedThumb64 = _cursor.getString(_cursorIndexOfFeedThumb64);
        }
        _item.setFeedThumb64(_tmpFeedThumb64);
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _item.setFirstName(_tmpFirstName);
        final String _tmpProfileImage;
        if (_cursor.isNull(_cursorIndexOfProfileImage)) {
          _tmpProfileImage = null;
        } else {
          _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
        }
        _item.setProfileImage(_tmpProfileImage);
        final String _tmpProfileThumb64;
        if (_cursor.isNull(_cursorIndexOfProfileThumb64)) {
          _tmpProfileThumb64 = null;
        } else {
          _tmpProfileThumb64 = _cursor.getString(_cursorIndexOfProfileThumb64);
        }
        _item.setProfileThumb64(_tmpProfileThumb64);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeedId(_tmpFeedId);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpFeedSubscriptionId;
        if (_cursor.isNull(_cursorIndexOfFeedSubscriptionId)) {
          _tmpFeedSubscriptionId = null;
        } else {
          _tmpFeedSubscriptionId = _cursor.getString(_cursorIndexOfFeedSubscriptionId);
        }
        _item.setFeedSubscriptionId(_tmpFeedSubscriptionId);
        final boolean _tmpIsContact;
        final int _tmp_5;
        // The stored integer becomes true for any non-zero value. For example, 1 gives true, 0
        // gives false, and a stored 2 would also read as true.
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsContact);
        _tmpIsContact = _tmp_5 != 0;
        _item.setContact(_tmpIsContact);
        final int _tmpColorIndex;
        // colorIndex is read directly as an int. It mirrors the bindLong on write, which always
        // stores a number.
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        final boolean _tmpRemoved;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfRemoved);
        _tmpRemoved = _tmp_6 != 0;
        _item.setRemoved(_tmpRemoved);
        final String _tmpGroupBackground;
        if (_cursor.isNull(_cursorIndexOfGroupBackground)) {
          _tmpGroupBackground = null;
        } else {
          _tmpGroupBackground = _cursor.getString(_cursorIndexOfGroupBackground);
        }
        _item.setGroupBackground(_tmpGroupBackground);
        // The palette, or null when all nine columns were NULL, is set last. Its construction
        // above did not depend on any User field.
        _item.setGroupPalette(_tmpGroupPalette);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen in finally, so a mapping
      // exception does not leak either resource.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a single row by uid and returns it as a User, or null when no row has that uid.
  @Override
  public User getUserById(final String userId) {
    // One bind argument, the uid. The trailing space in the SQL has no effect on the result.
    final String _sql = "SELECT * FROM tableUser WHERE uid = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL. Since uid = NULL is never true, the query returns no rows and the
    // method returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "forumName");
      final int _cursorIndexOfForumImage = CursorUtil.getColumnIndexOrThrow(_cursor, "forumImage");
      final int _cursorIndexOfForumThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "forumThumb64");
      final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
      final int _cursorIndexOfFeedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "feedImage");
      final int _cursorIndexOfFeedThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "feedThumb64");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
      final int _cursorIndexOfProfileThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "profileThumb64");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfFeedSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedSubscriptionId");
      final int _cursorIndexOfIsContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isContact");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfGroupBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "groupBackground");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      final User _result;
      // Only the first row is mapped. If more than one row shared a uid, the rest would be
      // ignored. An empty cursor takes the else branch.
      if(_cursor.moveToFirst()) {
        final User _item;
        final StreamPalette _tmpGroupPalette;
        // This is the same nine-column null test used by getAll. It decides whether the fetched
        // user carries a palette or a null palette.
        if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
          final StreamPaletteColor _tmpBackground;
          if ((_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
            _tmpBackground = null;
          } else {
            _tmpBackground = new StreamPaletteColor();
            final int _tmpR;
            _tmpR = _cursor.getInt(_cursorIndexOfBackgroundR);
            _tmpBackground.setR(_tmpR);
            final int _tmpG;
            _tmpG = _cursor.getInt(_cursorIndexOfBackgroundG);
            _tmpBackground.setG(_tmpG);
            final int _tmpB;
            _tmpB = _cursor.getInt(_cursorIndexOfBackgroundB);
            _tmpBackground.setB(_tmpB);
          }
          final StreamPaletteColor _tmpHeaderBackground;
          if ((_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
            _tmpHeaderBackground = null;
          } else {
            _tmpHeaderBackground = new StreamPaletteColor();
            final int _tmpR_1;
            _tmpR_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundR);
            _tmpHeaderBackground.setR(_tmpR_1);
            final int _tmpG_1;
            _tmpG_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundG);
            _tmpHeaderBackground.setG(_tmpG_1);
            final int _tmpB_1;
            _tmpB_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundB);
            _tmpHeaderBackground.setB(_tmpB_1);
          }
          _tmpGroupPalette = new StreamPalette();
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
          }
          final Boolean _tmp_1 = BooleanTypeConverter.toBoolean(_tmp);
          _tmpGroupPalette.setTextColorDark(_tmp_1);
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfHeaderTextColorDark);
          }
          final Boolean _tmp_3 = BooleanTypeConverter.toBoolean(_tmp_2);
          _tmpGroupPalette.setHeaderTextColorDark(_tmp_3);
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfBackgroundType)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfBackgroundType);
          }
          _tmpGroupPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_4));
          _tmpGroupPalette.setBackground(_tmpBackground);
          _tmpGroupPalette.setHeaderBackground(_tmpHeaderBackground);
        } else {
          _tmpGroupPalette = null;
        }
        _item = new User();
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _item.setToken(_tmpToken);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail);
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        _item.setPhone(_tmpPhone);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final String _tmpForumImage;
        if (_cursor.isNull(_cursorIndexOfForumImage)) {
          _tmpForumImage = null;
        } else {
          _tmpForumImage = _cursor.getString(_cursorIndexOfForumImage);
        }
        _item.setForumImage(_tmpForumImage);
        final String _tmpForumThumb64;
        if (_cursor.isNull(_cursorIndexOfForumThumb64)) {
          _tmpForumThumb64 = null;
        } else {
          _tmpForumThumb64 = _cursor.getString(_cursorIndexOfForumThumb64);
        }
        _item.setForumThumb64(_tmpForumThumb64);
        final String _tmpFeedName;
        if (_cursor.isNull(_cursorIndexOfFeedName)) {
          _tmpFeedName = null;
        } else {
          _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
        }
        _item.setFeedName(_tmpFeedName);
        final String _tmpFeedImage;
        if (_cursor.isNull(_cursorIndexOfFeedImage)) {
          _tmpFeedImage = null;
        } else {
          _tmpFeedImage = _cursor.getString(_cursorIndexOfFeedImage);
        }
        _item.setFeedImage(_tmpFeedImage);
        final String _tmpFeedThumb64;
        if (_cursor.isNull(_cursorIndexOfFeedThumb64)) {
          _tmpFeedThumb64 = null;
        } else {
          _tmpFeedThumb64 = _cursor.getString(_cursorIndexOfFeedThumb64);
        }
        _item.setFeedThumb64(_tmpFeedThumb64);
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _item.setFirstName(_tmpFirstName);
        final String _tmpProfileImage;
        if (_cursor.isNull(_cursorIndexOfProfileImage)) {
          _tmpProfileImage = null;
        } else {
          _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
        }
        _item.setProfileImage(_tmpProfileImage);
        final String _tmpProfileThumb64;
        if (_cursor.isNull(_cursorIndexOfProfileThumb64)) {
          _tmpProfileThumb64 = null;
        } else {
          _tmpProfileThumb64 = _cursor.getString(_cursorIndexOfProfileThumb64);
        }
        _item.setProfileThumb64(_tmpProfileThumb64);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeedId(_tmpFeedId);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpFeedSubscriptionId;
        if (_cursor.isNull(_cursorIndexOfFeedSubscriptionId)) {
          _tmpFeedSubscriptionId = null;
        } else {
          _tmpFeedSubscriptionId = _cursor.getString(_cursorIndexOfFeedSubscriptionId);
        }
        _item.setFeedSubscriptionId(_tmpFeedSubscriptionId);
        final boolean _tmpIsContact;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsContact);
        _tmpIsContact = _tmp_5 != 0;
        _item.setContact(_tmpIsContact);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        final boolean _tmpRemoved;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfRemoved);
        _tmpRemoved = _tmp_6 != 0;
        _item.setRemoved(_tmpRemoved);
        final String _tmpGroupBackground;
        if (_cursor.isNull(_cursorIndexOfGroupBackground)) {
          _tmpGroupBackground = null;
        } else {
          _tmpGroupBackground = _cursor.getString(_cursorIndexOfGroupBackground);
        }
        _item.setGroupBackground(_tmpGroupBackground);
        _item.setGroupPalette(_tmpGroupPalette);
        _result = _item;
      } else {
        // No matching row: the caller receives null instead of an exception, so callers must check
        // for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, whether the row was found,
      // missing, or failed to map.
      _cursor.close();
      _statement.release();
    }
  }

  // Synchronous list of contact rows. It uses the same filter that dropContacts deletes by, so
  // after dropContacts this returns an empty list.
  @Override
  public List<User> getAllContacts() {
    // Only rows stored with isContact = 1 match. Rows with isContact = 0 are never returned here.
    final String _sql = "SELECT * FROM tableUser WHERE isContact = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "forumName");
      final int _cursorIndexOfForumImage = CursorUtil.getColumnIndexOrThrow(_cursor, "forumImage");
      final int _cursorIndexOfForumThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "forumThumb64");
      final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
      final int _cursorIndexOfFeedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "feedImage");
      final int _cursorIndexOfFeedThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "feedThumb64");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
      final int _cursorIndexOfProfileThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "profileThumb64");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
      final int _cursorIndexOfFeedSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedSubscriptionId");
      final int _cursorIndexOfIsContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isContact");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfGroupBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "groupBackground");
      final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
      final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
      final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
      final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
      final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
      final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
      final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
      final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
      final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
      // Capacity is the number of contact rows. No contacts gives an empty list.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        final StreamPalette _tmpGroupPalette;
        // The palette rule is unchanged for contacts: a contact whose nine palette columns are all
        // NULL comes back with a null palette.
        if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
          final StreamPaletteColor _tmpBackground;
          if ((_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
            _tmpBackground = null;
          } else {
            _tmpBackground = new StreamPaletteColor();
            final int _tmpR;
            _tmpR = _cursor.getInt(_cursorIndexOfBackgroundR);
            _tmpBackground.setR(_tmpR);
            final int _tmpG;
            _tmpG = _cursor.getInt(_cursorIndexOfBackgroundG);
            _tmpBackground.setG(_tmpG);
            final int _tmpB;
            _tmpB = _cursor.getInt(_cursorIndexOfBackgroundB);
            _tmpBackground.setB(_tmpB);
          }
          final StreamPaletteColor _tmpHeaderBackground;
          if ((_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
            _tmpHeaderBackground = null;
          } else {
            _tmpHeaderBackground = new StreamPaletteColor();
            final int _tmpR_1;
            _tmpR_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundR);
            _tmpHeaderBackground.setR(_tmpR_1);
            final int _tmpG_1;
            _tmpG_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundG);
            _tmpHeaderBackground.setG(_tmpG_1);
            final int _tmpB_1;
            _tmpB_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundB);
            _tmpHeaderBackground.setB(_tmpB_1);
          }
          _tmpGroupPalette = new StreamPalette();
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
          }
          final Boolean _tmp_1 = BooleanTypeConverter.toBoolean(_tmp);
          _tmpGroupPalette.setTextColorDark(_tmp_1);
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfHeaderTextColorDark);
          }
          final Boolean _tmp_3 = BooleanTypeConverter.toBoolean(_tmp_2);
          _tmpGroupPalette.setHeaderTextColorDark(_tmp_3);
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfBackgroundType)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfBackgroundType);
          }
          _tmpGroupPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_4));
          _tmpGroupPalette.setBackground(_tmpBackground);
          _tmpGroupPalette.setHeaderBackground(_tmpHeaderBackground);
        } else {
          _tmpGroupPalette = null;
        }
        _item = new User();
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _item.setToken(_tmpToken);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail);
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        _item.setPhone(_tmpPhone);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final String _tmpForumImage;
        if (_cursor.isNull(_cursorIndexOfForumImage)) {
          _tmpForumImage = null;
        } else {
          _tmpForumImage = _cursor.getString(_cursorIndexOfForumImage);
        }
        _item.setForumImage(_tmpForumImage);
        final String _tmpForumThumb64;
        if (_cursor.isNull(_cursorIndexOfForumThumb64)) {
          _tmpForumThumb64 = null;
        } else {
          _tmpForumThumb64 = _cursor.getString(_cursorIndexOfForumThumb64);
        }
        _item.setForumThumb64(_tmpForumThumb64);
        final String _tmpFeedName;
        if (_cursor.isNull(_cursorIndexOfFeedName)) {
          _tmpFeedName = null;
        } else {
          _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
        }
        _item.setFeedName(_tmpFeedName);
        final String _tmpFeedImage;
        if (_cursor.isNull(_cursorIndexOfFeedImage)) {
          _tmpFeedImage = null;
        } else {
          _tmpFeedImage = _cursor.getString(_cursorIndexOfFeedImage);
        }
        _item.setFeedImage(_tmpFeedImage);
        final String _tmpFeedThumb64;
        if (_cursor.isNull(_cursorIndexOfFeedThumb64)) {
          _tmpFeedThumb64 = null;
        } else {
          _tmpFeedThumb64 = _cursor.getString(_cursorIndexOfFeedThumb64);
        }
        _item.setFeedThumb64(_tmpFeedThumb64);
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _item.setFirstName(_tmpFirstName);
        final String _tmpProfileImage;
        if (_cursor.isNull(_cursorIndexOfProfileImage)) {
          _tmpProfileImage = null;
        } else {
          _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
        }
        _item.setProfileImage(_tmpProfileImage);
        final String _tmpProfileThumb64;
        if (_cursor.isNull(_cursorIndexOfProfileThumb64)) {
          _tmpProfileThumb64 = null;
        } else {
          _tmpProfileThumb64 = _cursor.getString(_cursorIndexOfProfileThumb64);
        }
        _item.setProfileThumb64(_tmpProfileThumb64);
        final String _tmpFeedId;
        if (_cursor.isNull(_cursorIndexOfFeedId)) {
          _tmpFeedId = null;
        } else {
          _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        }
        _item.setFeedId(_tmpFeedId);
        final String _tmpHash0;
        if (_cursor.isNull(_cursorIndexOfHash0)) {
          _tmpHash0 = null;
        } else {
          _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
        }
        _item.setHash0(_tmpHash0);
        final String _tmpFeedSubscriptionId;
        if (_cursor.isNull(_cursorIndexOfFeedSubscriptionId)) {
          _tmpFeedSubscriptionId = null;
        } else {
          _tmpFeedSubscriptionId = _cursor.getString(_cursorIndexOfFeedSubscriptionId);
        }
        _item.setFeedSubscriptionId(_tmpFeedSubscriptionId);
        final boolean _tmpIsContact;
        final int _tmp_5;
        // Every row here passed the isContact = 1 filter, so this reads 1, and setContact receives
        // true for each returned User.
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsContact);
        _tmpIsContact = _tmp_5 != 0;
        _item.setContact(_tmpIsContact);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        final boolean _tmpRemoved;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfRemoved);
        _tmpRemoved = _tmp_6 != 0;
        _item.setRemoved(_tmpRemoved);
        final String _tmpGroupBackground;
        if (_cursor.isNull(_cursorIndexOfGroupBackground)) {
          _tmpGroupBackground = null;
        } else {
          _tmpGroupBackground = _cursor.getString(_cursorIndexOfGroupBackground);
        }
        _item.setGroupBackground(_tmpGroupBackground);
        _item.setGroupPalette(_tmpGroupPalette);
        _result.add(_item);
      }
      // The list is returned in whatever order SQLite produced, because the query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a Single that queries all users sorted by first name. The query is prepared now, but
  // it runs only when the Single is subscribed.
  @Override
  public Single<List<User>> getUsersOrderByName() {
    // SQLite sorts NULL before any text in ascending order, so users with no firstName come first.
    // Text comparison uses the column's collation, which by default is binary and therefore
    // case-sensitive.
    final String _sql = "SELECT * FROM tableUser ORDER BY firstName ASC ";
    // The query object is acquired when the Single is created, not when it is subscribed. It is
    // released by the finalize method of the callable below, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom.createSingle invokes call() on each subscription and emits the returned list. A
    // Single subscribed twice therefore runs the query twice, reusing the same statement.
    return RxRoom.createSingle(new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        // The query runs on the subscriber's thread. Without a subscribeOn, that is the thread
        // that subscribes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The name lookups happen once per subscription and are shared by every row mapped in
          // that run.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "forumName");
          final int _cursorIndexOfForumImage = CursorUtil.getColumnIndexOrThrow(_cursor, "forumImage");
          final int _cursorIndexOfForumThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "forumThumb64");
          final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
          final int _cursorIndexOfFeedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "feedImage");
          final int _cursorIndexOfFeedThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "feedThumb64");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
          final int _cursorIndexOfProfileThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "profileThumb64");
          final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
          final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
          final int _cursorIndexOfFeedSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedSubscriptionId");
          final int _cursorIndexOfIsContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isContact");
          final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
          final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfGroupBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "groupBackground");
          final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
          final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
          final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
          final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
          final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
          final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
          final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
          final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
          final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
          // One list is built per subscription. Later changes to the table do not update a list
          // that has already been emitted.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final StreamPalette _tmpGroupPalette;
            // The palette is rebuilt for each sorted row under the same nine-column rule. The sort
            // key firstName plays no part in it.
            if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
              final StreamPaletteColor _tmpBackground;
              if ((_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
                _tmpBackground = null;
              } else {
                _tmpBackground = new StreamPaletteColor();
                final int _tmpR;
                _tmpR = _cursor.getInt(_cursorIndexOfBackgroundR);
                _tmpBackground.setR(_tmpR);
                final int _tmpG;
                _tmpG = _cursor.getInt(_cursorIndexOfBackgroundG);
                _tmpBackground.setG(_tmpG);
                final int _tmpB;
                _tmpB = _cursor.getInt(_cursorIndexOfBackgroundB);
                _tmpBackground.setB(_tmpB);
              }
              final StreamPaletteColor _tmpHeaderBackground;
              if ((_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
                _tmpHeaderBackground = null;
              } else {
                _tmpHeaderBackground = new StreamPaletteColor();
                final int _tmpR_1;
                _tmpR_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundR);
                _tmpHeaderBackground.setR(_tmpR_1);
                final int _tmpG_1;
                _tmpG_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundG);
                _tmpHeaderBackground.setG(_tmpG_1);
                final int _tmpB_1;
                _tmpB_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundB);
                _tmpHeaderBackground.setB(_tmpB_1);
              }
              _tmpGroupPalette = new StreamPalette();
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
              }
              final Boolean _tmp_1 = BooleanTypeConverter.toBoolean(_tmp);
              _tmpGroupPalette.setTextColorDark(_tmp_1);
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfHeaderTextColorDark);
              }
              final Boolean _tmp_3 = BooleanTypeConverter.toBoolean(_tmp_2);
              _tmpGroupPalette.setHeaderTextColorDark(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfBackgroundType)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfBackgroundType);
              }
              _tmpGroupPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_4));
              _tmpGroupPalette.setBackground(_tmpBackground);
              _tmpGroupPalette.setHeaderBackground(_tmpHeaderBackground);
            } else {
              _tmpGroupPalette = null;
            }
            _item = new User();
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            _item.setUid(_tmpUid);
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            _item.setToken(_tmpToken);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            _item.setEmail(_tmpEmail);
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            _item.setPhone(_tmpPhone);
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            _item.setUserName(_tmpUserName);
            final String _tmpForumImage;
            if (_cursor.isNull(_cursorIndexOfForumImage)) {
              _tmpForumImage = null;
            } else {
              _tmpForumImage = _cursor.getString(_cursorIndexOfForumImage);
            }
            _item.setForumImage(_tmpForumImage);
            final String _tmpForumThumb64;
            if (_cursor.isNull(_cursorIndexOfForumThumb64)) {
              _tmpForumThumb64 = null;
            } else {
              _tmpForumThumb64 = _cursor.getString(_cursorIndexOfForumThumb64);
            }
            _item.setForumThumb64(_tmpForumThumb64);
            final String _tmpFeedName;
            if (_cursor.isNull(_cursorIndexOfFeedName)) {
              _tmpFeedName = null;
            } else {
              _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
            }
            _item.setFeedName(_tmpFeedName);
            final String _tmpFeedImage;
            if (_cursor.isNull(_cursorIndexOfFeedImage)) {
              _tmpFeedImage = null;
            } else {
              _tmpFeedImage = _cursor.getString(_cursorIndexOfFeedImage);
            }
            _item.setFeedImage(_tmpFeedImage);
            final String _tmpFeedThumb64;
            if (_cursor.isNull(_cursorIndexOfFeedThumb64)) {
              _tmpFeedThumb64 = null;
            } else {
              _tmpFeedThumb64 = _cursor.getString(_cursorIndexOfFeedThumb64);
            }
            _item.setFeedThumb64(_tmpFeedThumb64);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            // This is the sort key. Rows reach this line in ascending firstName order, with NULLs
            // first.
            _item.setFirstName(_tmpFirstName);
            final String _tmpProfileImage;
            if (_cursor.isNull(_cursorIndexOfProfileImage)) {
              _tmpProfileImage = null;
            } else {
              _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
            }
            _item.setProfileImage(_tmpProfileImage);
            final String _tmpProfileThumb64;
            if (_cursor.isNull(_cursorIndexOfProfileThumb64)) {
              _tmpProfileThumb64 = null;
            } else {
              _tmpProfileThumb64 = _cursor.getString(_cursorIndexOfProfileThumb64);
            }
            _item.setProfileThumb64(_tmpProfileThumb64);
            final String _tmpFeedId;
            if (_cursor.isNull(_cursorIndexOfFeedId)) {
              _tmpFeedId = null;
            } else {
              _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
            }
            _item.setFeedId(_tmpFeedId);
            final String _tmpHash0;
            if (_cursor.isNull(_cursorIndexOfHash0)) {
              _tmpHash0 = null;
            } else {
              _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
            }
            _item.setHash0(_tmpHash0);
            final String _tmpFeedSubscriptionId;
            if (_cursor.isNull(_cursorIndexOfFeedSubscriptionId)) {
              _tmpFeedSubscriptionId = null;
            } else {
              _tmpFeedSubscriptionId = _cursor.getString(_cursorIndexOfFeedSubscriptionId);
            }
            _item.setFeedSubscriptionId(_tmpFeedSubscriptionId);
            final boolean _tmpIsContact;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsContact);
            _tmpIsContact = _tmp_5 != 0;
            _item.setContact(_tmpIsContact);
            final int _tmpColorIndex;
            _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
            _item.setColorIndex(_tmpColorIndex);
            final boolean _tmpRemoved;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfRemoved);
            _tmpRemoved = _tmp_6 != 0;
            _item.setRemoved(_tmpRemoved);
            final String _tmpGroupBackground;
            if (_cursor.isNull(_cursorIndexOfGroupBackground)) {
              _tmpGroupBackground = null;
            } else {
              _tmpGroupBackground = _cursor.getString(_cursorIndexOfGroupBackground);
            }
            _item.setGroupBackground(_tmpGroupBackground);
            _item.setGroupPalette(_tmpGroupPalette);
            // Items are added in cursor order, so the emitted list keeps the ORDER BY firstName
            // sorting.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must outlive each call so later
          // subscriptions can run it again.
          _cursor.close();
        }
      }

      // Releases the pooled query when the callable object is finalized, which ties the
      // statement's lifetime to that of the returned Single.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reactive form of getAllContacts. It uses the same filter, and the query runs only on
  // subscription.
  @Override
  public Single<List<User>> getContacts() {
    // This is the same SQL as getAllContacts and the same predicate as dropContacts. The three
    // must stay in step if the contact encoding changes.
    final String _sql = "SELECT * FROM tableUser WHERE isContact = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each subscription re-reads the current contacts, so a Single held across a dropContacts call
    // emits the table's contents at the time it is subscribed.
    return RxRoom.createSingle(new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "forumName");
          final int _cursorIndexOfForumImage = CursorUtil.getColumnIndexOrThrow(_cursor, "forumImage");
          final int _cursorIndexOfForumThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "forumThumb64");
          final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
          final int _cursorIndexOfFeedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "feedImage");
          final int _cursorIndexOfFeedThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "feedThumb64");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
          final int _cursorIndexOfProfileThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "profileThumb64");
          final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
          final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
          final int _cursorIndexOfFeedSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedSubscriptionId");
          final int _cursorIndexOfIsContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isContact");
          final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
          final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfGroupBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "groupBackground");
          final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
          final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
          final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
          final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
          final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
          final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
          final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
          final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
          final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
          // No contacts produces an empty list, which the Single emits normally.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final StreamPalette _tmpGroupPalette;
            // A contact's palette is reconstructed per row exactly as in the other readers.
            if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
              final StreamPaletteColor _tmpBackground;
              if ((_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
                _tmpBackground = null;
              } else {
                _tmpBackground = new StreamPaletteColor();
                final int _tmpR;
                _tmpR = _cursor.getInt(_cursorIndexOfBackgroundR);
                _tmpBackground.setR(_tmpR);
                final int _tmpG;
                _tmpG = _cursor.getInt(_cursorIndexOfBackgroundG);
                _tmpBackground.setG(_tmpG);
                final int _tmpB;
                _tmpB = _cursor.getInt(_cursorIndexOfBackgroundB);
                _tmpBackground.setB(_tmpB);
              }
              final StreamPaletteColor _tmpHeaderBackground;
              if ((_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
                _tmpHeaderBackground = null;
              } else {
                _tmpHeaderBackground = new StreamPaletteColor();
                final int _tmpR_1;
                _tmpR_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundR);
                _tmpHeaderBackground.setR(_tmpR_1);
                final int _tmpG_1;
                _tmpG_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundG);
                _tmpHeaderBackground.setG(_tmpG_1);
                final int _tmpB_1;
                _tmpB_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundB);
                _tmpHeaderBackground.setB(_tmpB_1);
              }
              _tmpGroupPalette = new StreamPalette();
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
              }
              final Boolean _tmp_1 = BooleanTypeConverter.toBoolean(_tmp);
              _tmpGroupPalette.setTextColorDark(_tmp_1);
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfHeaderTextColorDark);
              }
              final Boolean _tmp_3 = BooleanTypeConverter.toBoolean(_tmp_2);
              _tmpGroupPalette.setHeaderTextColorDark(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfBackgroundType)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfBackgroundType);
              }
              _tmpGroupPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_4));
              _tmpGroupPalette.setBackground(_tmpBackground);
              _tmpGroupPalette.setHeaderBackground(_tmpHeaderBackground);
            } else {
              _tmpGroupPalette = null;
            }
            _item = new User();
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            _item.setUid(_tmpUid);
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            _item.setToken(_tmpToken);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            _item.setEmail(_tmpEmail);
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            _item.setPhone(_tmpPhone);
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            _item.setUserName(_tmpUserName);
            final String _tmpForumImage;
            if (_cursor.isNull(_cursorIndexOfForumImage)) {
              _tmpForumImage = null;
            } else {
              _tmpForumImage = _cursor.getString(_cursorIndexOfForumImage);
            }
            _item.setForumImage(_tmpForumImage);
            final String _tmpForumThumb64;
            if (_cursor.isNull(_cursorIndexOfForumThumb64)) {
              _tmpForumThumb64 = null;
            } else {
              _tmpForumThumb64 = _cursor.getString(_cursorIndexOfForumThumb64);
            }
            _item.setForumThumb64(_tmpForumThumb64);
            final String _tmpFeedName;
            if (_cursor.isNull(_cursorIndexOfFeedName)) {
              _tmpFeedName = null;
            } else {
              _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
            }
            _item.setFeedName(_tmpFeedName);
            final String _tmpFeedImage;
            if (_cursor.isNull(_cursorIndexOfFeedImage)) {
              _tmpFeedImage = null;
            } else {
              _tmpFeedImage = _cursor.getString(_cursorIndexOfFeedImage);
            }
            _item.setFeedImage(_tmpFeedImage);
            final String _tmpFeedThumb64;
            if (_cursor.isNull(_cursorIndexOfFeedThumb64)) {
              _tmpFeedThumb64 = null;
            } else {
              _tmpFeedThumb64 = _cursor.getString(_cursorIndexOfFeedThumb64);
            }
            _item.setFeedThumb64(_tmpFeedThumb64);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            _item.setFirstName(_tmpFirstName);
            final String _tmpProfileImage;
            if (_cursor.isNull(_cursorIndexOfProfileImage)) {
              _tmpProfileImage = null;
            } else {
              _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
            }
            _item.setProfileImage(_tmpProfileImage);
            final String _tmpProfileThumb64;
            if (_cursor.isNull(_cursorIndexOfProfileThumb64)) {
              _tmpProfileThumb64 = null;
            } else {
              _tmpProfileThumb64 = _cursor.getString(_cursorIndexOfProfileThumb64);
            }
            _item.setProfileThumb64(_tmpProfileThumb64);
            final String _tmpFeedId;
            if (_cursor.isNull(_cursorIndexOfFeedId)) {
              _tmpFeedId = null;
            } else {
              _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
            }
            _item.setFeedId(_tmpFeedId);
            final String _tmpHash0;
            if (_cursor.isNull(_cursorIndexOfHash0)) {
              _tmpHash0 = null;
            } else {
              _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
            }
            _item.setHash0(_tmpHash0);
            final String _tmpFeedSubscriptionId;
            if (_cursor.isNull(_cursorIndexOfFeedSubscriptionId)) {
              _tmpFeedSubscriptionId = null;
            } else {
              _tmpFeedSubscriptionId = _cursor.getString(_cursorIndexOfFeedSubscriptionId);
            }
            _item.setFeedSubscriptionId(_tmpFeedSubscriptionId);
            final boolean _tmpIsContact;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsContact);
            _tmpIsContact = _tmp_5 != 0;
            // As in getAllContacts, every row here satisfied isContact = 1, so the flag set on
            // each User is true.
            _item.setContact(_tmpIsContact);
            final int _tmpColorIndex;
            _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
            _item.setColorIndex(_tmpColorIndex);
            final boolean _tmpRemoved;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfRemoved);
            _tmpRemoved = _tmp_6 != 0;
            _item.setRemoved(_tmpRemoved);
            final String _tmpGroupBackground;
            if (_cursor.isNull(_cursorIndexOfGroupBackground)) {
              _tmpGroupBackground = null;
            } else {
              _tmpGroupBackground = _cursor.getString(_cursorIndexOfGroupBackground);
            }
            _item.setGroupBackground(_tmpGroupBackground);
            _item.setGroupPalette(_tmpGroupPalette);
            _result.add(_item);
          }
          // This list goes to the Single's subscriber, and the cursor is closed in finally right
          // after.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a Single of users whose firstName contains the keyword. The keyword is bound before
  // the Single is created, so later changes to the caller's variable do not affect it.
  @Override
  public Single<List<User>> findByNames(final String keyword) {
    // The keyword is wrapped in % wildcards by concatenation, giving a substring match. For
    // example, keyword "an" matches "Anna" and "Dan", since SQLite LIKE ignores ASCII case by
    // default. An empty keyword gives '%%', which matches every non-null firstName.
    final String _sql = "SELECT * FROM tableUser WHERE firstName LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null keyword binds NULL. The concatenation then yields NULL, LIKE NULL is never true, and
    // the Single emits an empty list.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The keyword is bound as a parameter, not spliced into the SQL. Any % or _ it contains
      // still acts as a LIKE wildcard, because the pattern is not escaped.
      _statement.bindString(_argIndex, keyword);
    }
    return RxRoom.createSingle(new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        // The bound keyword stays on the statement, so every subscription runs the same search
        // again against the current table contents.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "forumName");
          final int _cursorIndexOfForumImage = CursorUtil.getColumnIndexOrThrow(_cursor, "forumImage");
          final int _cursorIndexOfForumThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "forumThumb64");
          final int _cursorIndexOfFeedName = CursorUtil.getColumnIndexOrThrow(_cursor, "feedName");
          final int _cursorIndexOfFeedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "feedImage");
          final int _cursorIndexOfFeedThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "feedThumb64");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
          final int _cursorIndexOfProfileThumb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "profileThumb64");
          final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
          final int _cursorIndexOfHash0 = CursorUtil.getColumnIndexOrThrow(_cursor, "hash0");
          final int _cursorIndexOfFeedSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedSubscriptionId");
          final int _cursorIndexOfIsContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isContact");
          final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
          final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfGroupBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "groupBackground");
          final int _cursorIndexOfTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "textColorDark");
          final int _cursorIndexOfHeaderTextColorDark = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColorDark");
          final int _cursorIndexOfBackgroundType = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundType");
          final int _cursorIndexOfBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "background_r");
          final int _cursorIndexOfBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "background_g");
          final int _cursorIndexOfBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "background_b");
          final int _cursorIndexOfHeaderBackgroundR = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_r");
          final int _cursorIndexOfHeaderBackgroundG = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_g");
          final int _cursorIndexOfHeaderBackgroundB = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_background_b");
          // Capacity equals the number of matches. No match gives an empty list.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final StreamPalette _tmpGroupPalette;
            // Matched users get their palettes under the same all-NULL rule as every other reader.
            if (!(_cursor.isNull(_cursorIndexOfTextColorDark) && _cursor.isNull(_cursorIndexOfHeaderTextColorDark) && _cursor.isNull(_cursorIndexOfBackgroundType) && _cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB) && _cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
              final StreamPaletteColor _tmpBackground;
              if ((_cursor.isNull(_cursorIndexOfBackgroundR) && _cursor.isNull(_cursorIndexOfBackgroundG) && _cursor.isNull(_cursorIndexOfBackgroundB))) {
                _tmpBackground = null;
              } else {
                _tmpBackground = new StreamPaletteColor();
                final int _tmpR;
                _tmpR = _cursor.getInt(_cursorIndexOfBackgroundR);
                _tmpBackground.setR(_tmpR);
                final int _tmpG;
                _tmpG = _cursor.getInt(_cursorIndexOfBackgroundG);
                _tmpBackground.setG(_tmpG);
                final int _tmpB;
                _tmpB = _cursor.getInt(_cursorIndexOfBackgroundB);
                _tmpBackground.setB(_tmpB);
              }
              final StreamPaletteColor _tmpHeaderBackground;
              if ((_cursor.isNull(_cursorIndexOfHeaderBackgroundR) && _cursor.isNull(_cursorIndexOfHeaderBackgroundG) && _cursor.isNull(_cursorIndexOfHeaderBackgroundB))) {
                _tmpHeaderBackground = null;
              } else {
                _tmpHeaderBackground = new StreamPaletteColor();
                final int _tmpR_1;
                _tmpR_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundR);
                _tmpHeaderBackground.setR(_tmpR_1);
                final int _tmpG_1;
                _tmpG_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundG);
                _tmpHeaderBackground.setG(_tmpG_1);
                final int _tmpB_1;
                _tmpB_1 = _cursor.getInt(_cursorIndexOfHeaderBackgroundB);
                _tmpHeaderBackground.setB(_tmpB_1);
              }
              _tmpGroupPalette = new StreamPalette();
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfTextColorDark)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfTextColorDark);
              }
              final Boolean _tmp_1 = BooleanTypeConverter.toBoolean(_tmp);
              _tmpGroupPalette.setTextColorDark(_tmp_1);
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfHeaderTextColorDark)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfHeaderTextColorDark);
              }
              final Boolean _tmp_3 = BooleanTypeConverter.toBoolean(_tmp_2);
              _tmpGroupPalette.setHeaderTextColorDark(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfBackgroundType)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfBackgroundType);
              }
              _tmpGroupPalette.setBackgroundType(__auxConverter.toBackgroundType(_tmp_4));
              _tmpGroupPalette.setBackground(_tmpBackground);
              _tmpGroupPalette.setHeaderBackground(_tmpHeaderBackground);
            } else {
              _tmpGroupPalette = null;
            }
            _item = new User();
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            _item.setUid(_tmpUid);
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            _item.setToken(_tmpToken);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            _item.setEmail(_tmpEmail);
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            _item.setPhone(_tmpPhone);
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            _item.setUserName(_tmpUserName);
            final String _tmpForumImage;
            if (_cursor.isNull(_cursorIndexOfForumImage)) {
              _tmpForumImage = null;
            } else {
              _tmpForumImage = _cursor.getString(_cursorIndexOfForumImage);
            }
            _item.setForumImage(_tmpForumImage);
            final String _tmpForumThumb64;
            if (_cursor.isNull(_cursorIndexOfForumThumb64)) {
              _tmpForumThumb64 = null;
            } else {
              _tmpForumThumb64 = _cursor.getString(_cursorIndexOfForumThumb64);
            }
            _item.setForumThumb64(_tmpForumThumb64);
            final String _tmpFeedName;
            if (_cursor.isNull(_cursorIndexOfFeedName)) {
              _tmpFeedName = null;
            } else {
              _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
            }
            _item.setFeedName(_tmpFeedName);
            final String _tmpFeedImage;
            if (_cursor.isNull(_cursorIndexOfFeedImage)) {
              _tmpFeedImage = null;
            } else {
              _tmpFeedImage = _cursor.getString(_cursorIndexOfFeedImage);
            }
            _item.setFeedImage(_tmpFeedImage);
            final String _tmpFeedThumb64;
            if (_cursor.isNull(_cursorIndexOfFeedThumb64)) {
              _tmpFeedThumb64 = null;
            } else {
              _tmpFeedThumb64 = _cursor.getString(_cursorIndexOfFeedThumb64);
            }
            _item.setFeedThumb64(_tmpFeedThumb64);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              // A NULL firstName never satisfies LIKE, so every row reaching this point has a
              // non-null first name containing the keyword.
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            _item.setFirstName(_tmpFirstName);
            final String _tmpProfileImage;
            if (_cursor.isNull(_cursorIndexOfProfileImage)) {
              _tmpProfileImage = null;
            } else {
              _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
            }
            _item.setProfileImage(_tmpProfileImage);
            final String _tmpProfileThumb64;
            if (_cursor.isNull(_cursorIndexOfProfileThumb64)) {
              _tmpProfileThumb64 = null;
            } else {
              _tmpProfileThumb64 = _cursor.getString(_cursorIndexOfProfileThumb64);
            }
            _item.setProfileThumb64(_tmpProfileThumb64);
            final String _tmpFeedId;
            if (_cursor.isNull(_cursorIndexOfFeedId)) {
              _tmpFeedId = null;
            } else {
              _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
            }
            _item.setFeedId(_tmpFeedId);
            final String _tmpHash0;
            if (_cursor.isNull(_cursorIndexOfHash0)) {
              _tmpHash0 = null;
            } else {
              _tmpHash0 = _cursor.getString(_cursorIndexOfHash0);
            }
            _item.setHash0(_tmpHash0);
            final String _tmpFeedSubscriptionId;
            if (_cursor.isNull(_cursorIndexOfFeedSubscriptionId)) {
              _tmpFeedSubscriptionId = null;
            } else {
              _tmpFeedSubscriptionId = _cursor.getString(_cursorIndexOfFeedSubscriptionId);
            }
            _item.setFeedSubscriptionId(_tmpFeedSubscriptionId);
            final boolean _tmpIsContact;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsContact);
            _tmpIsContact = _tmp_5 != 0;
            _item.setContact(_tmpIsContact);
            final int _tmpColorIndex;
            _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
            _item.setColorIndex(_tmpColorIndex);
            final boolean _tmpRemoved;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfRemoved);
            _tmpRemoved = _tmp_6 != 0;
            _item.setRemoved(_tmpRemoved);
            final String _tmpGroupBackground;
            if (_cursor.isNull(_cursorIndexOfGroupBackground)) {
              _tmpGroupBackground = null;
            } else {
              _tmpGroupBackground = _cursor.getString(_cursorIndexOfGroupBackground);
            }
            _item.setGroupBackground(_tmpGroupBackground);
            _item.setGroupPalette(_tmpGroupPalette);
            _result.add(_item);
          }
          // The list keeps cursor order. The query has no ORDER BY, so callers needing sorted
          // results must sort the list themselves.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement that holds the bound keyword is released only when this callable is
      // finalized. Each Single from findByNames owns its own statement and keyword.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // An empty list means no converter instances need to be supplied to this DAO from outside.
  // BooleanTypeConverter is called statically, and __auxConverter is constructed in place.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
