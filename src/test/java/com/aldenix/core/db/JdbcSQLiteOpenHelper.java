package com.aldenix.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stands in for the framework SQLiteOpenHelper under Robolectric (see
 * ShadowFrameworkSQLiteOpenHelperFactory): one sqlite-jdbc connection to the same file in the
 * app's database directory, Android's nested transactions (the outermost end commits only when
 * every level was marked successful), and cursors copied into a MatrixCursor. Only what Room
 * calls is implemented.
 */
class JdbcSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    private final Configuration configuration;
    private Database database;

    JdbcSQLiteOpenHelper(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String getDatabaseName() {
        return configuration.name;
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
    }

    @Override
    public synchronized SupportSQLiteDatabase getWritableDatabase() {
        if (database != null) {
            return database;
        }
        String path = ":memory:";
        if (configuration.name != null) {
            File file = configuration.context.getDatabasePath(configuration.name);
            file.getParentFile().mkdirs();
            path = file.getPath();
        }
        try {
            database = new Database(DriverManager.getConnection("jdbc:sqlite:" + path), path);
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
        Callback callback = configuration.callback;
        callback.onConfigure(database);
        int version = database.getVersion();
        if (version != callback.version) {
            database.beginTransaction();
            try {
                if (version == 0) {
                    callback.onCreate(database);
                } else if (version < callback.version) {
                    callback.onUpgrade(database, version, callback.version);
                } else {
                    callback.onDowngrade(database, version, callback.version);
                }
                database.setVersion(callback.version);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        callback.onOpen(database);
        return database;
    }

    @Override
    public SupportSQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static final class Database implements SupportSQLiteDatabase {
        private final Connection connection;
        private final String path;
        /** Held by the thread in a transaction from its first begin to its last end. */
        private final ReentrantLock lock = new ReentrantLock();
        private final Deque<Boolean> levels = new ArrayDeque<>();
        private boolean failed;

        Database(Connection connection, String path) {
            this.connection = connection;
            this.path = path;
        }

        Cursor select(String sql, Object[] args) {
            lock.lock();
            try (PreparedStatement statement = prepare(sql, args)) {
                if (!statement.execute()) {
                    return new MatrixCursor(new String[0]);
                }
                try (ResultSet rows = statement.getResultSet()) {
                    ResultSetMetaData meta = rows.getMetaData();
                    String[] columns = new String[meta.getColumnCount()];
                    for (int i = 0; i < columns.length; i++) {
                        columns[i] = meta.getColumnLabel(i + 1);
                    }
                    MatrixCursor cursor = new MatrixCursor(columns);
                    while (rows.next()) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            Object value = rows.getObject(i + 1);
                            row[i] = value instanceof Integer ? Long.valueOf((Integer) value) : value;
                        }
                        cursor.addRow(row);
                    }
                    return cursor;
                }
            } catch (java.sql.SQLException e) {
                throw new SQLException(e.getMessage() + ": " + sql, e);
            } finally {
                lock.unlock();
            }
        }

        int change(String sql, Object[] args) {
            lock.lock();
            try (PreparedStatement statement = prepare(sql, args)) {
                statement.execute();
                return statement.getUpdateCount();
            } catch (java.sql.SQLException e) {
                throw new SQLException(e.getMessage() + ": " + sql, e);
            } finally {
                lock.unlock();
            }
        }

        /** As Android: the new row id, or -1 when nothing was inserted (e.g. INSERT OR IGNORE). */
        long insert(String sql, Object[] args) {
            lock.lock();
            try {
                return change(sql, args) > 0 ? firstLong("SELECT last_insert_rowid()", null) : -1;
            } finally {
                lock.unlock();
            }
        }

        long firstLong(String sql, Object[] args) {
            Cursor cursor = select(sql, args);
            try {
                cursor.moveToFirst();
                return cursor.getLong(0);
            } finally {
                cursor.close();
            }
        }

        private PreparedStatement prepare(String sql, Object[] args) throws java.sql.SQLException {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; args != null && i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            return statement;
        }

        @Override
        public SupportSQLiteStatement compileStatement(String sql) {
            return new Statement(this, sql);
        }

        @Override
        public void beginTransaction() {
            lock.lock();
            if (levels.isEmpty()) {
                failed = false;
                try {
                    connection.setAutoCommit(false);
                } catch (java.sql.SQLException e) {
                    lock.unlock();
                    throw new SQLException(e.getMessage(), e);
                }
            }
            levels.push(false);
        }

        @Override
        public void beginTransactionNonExclusive() {
            beginTransaction();
        }

        @Override
        public void beginTransactionWithListener(SQLiteTransactionListener listener) {
            beginTransaction();
        }

        @Override
        public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener listener) {
            beginTransaction();
        }

        @Override
        public void endTransaction() {
            try {
                failed |= !levels.pop();
                if (levels.isEmpty()) {
                    if (failed) {
                        connection.rollback();
                    } else {
                        connection.commit();
                    }
                    connection.setAutoCommit(true);
                }
            } catch (java.sql.SQLException e) {
                throw new SQLException(e.getMessage(), e);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void setTransactionSuccessful() {
            levels.pop();
            levels.push(true);
        }

        @Override
        public boolean inTransaction() {
            return lock.isHeldByCurrentThread() && !levels.isEmpty();
        }

        @Override
        public boolean isDbLockedByCurrentThread() {
            return lock.isHeldByCurrentThread();
        }

        @Override
        public boolean yieldIfContendedSafely() {
            return false;
        }

        @Override
        public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
            return false;
        }

        @Override
        public int getVersion() {
            return (int) firstLong("PRAGMA user_version", null);
        }

        @Override
        public void setVersion(int version) {
            change("PRAGMA user_version = " + version, null);
        }

        @Override
        public long getMaximumSize() {
            return Long.MAX_VALUE;
        }

        @Override
        public long setMaximumSize(long numBytes) {
            return Long.MAX_VALUE;
        }

        @Override
        public long getPageSize() {
            return firstLong("PRAGMA page_size", null);
        }

        @Override
        public void setPageSize(long numBytes) {
        }

        @Override
        public Cursor query(String query) {
            return select(query, null);
        }

        @Override
        public Cursor query(String query, Object[] bindArgs) {
            return select(query, bindArgs);
        }

        @Override
        public Cursor query(SupportSQLiteQuery query) {
            Program program = new Program();
            query.bindTo(program);
            return select(query.getSql(), program.args());
        }

        @Override
        public Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal) {
            return query(query);
        }

        @Override
        public long insert(String table, int conflictAlgorithm, ContentValues values) {
            throw new UnsupportedOperationException("Room does not insert through ContentValues");
        }

        @Override
        public int delete(String table, String whereClause, Object[] whereArgs) {
            return change("DELETE FROM " + table + (whereClause == null ? "" : " WHERE " + whereClause), whereArgs);
        }

        @Override
        public int update(String table, int conflictAlgorithm, ContentValues values, String whereClause,
                          Object[] whereArgs) {
            throw new UnsupportedOperationException("Room does not update through ContentValues");
        }

        @Override
        public void execSQL(String sql) {
            change(sql, null);
        }

        @Override
        public void execSQL(String sql, Object[] bindArgs) {
            change(sql, bindArgs);
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public boolean isOpen() {
            try {
                return !connection.isClosed();
            } catch (java.sql.SQLException e) {
                return false;
            }
        }

        @Override
        public boolean needUpgrade(int newVersion) {
            return newVersion > getVersion();
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void setLocale(Locale locale) {
        }

        @Override
        public void setMaxSqlCacheSize(int cacheSize) {
        }

        @Override
        public void setForeignKeyConstraintsEnabled(boolean enable) {
            change("PRAGMA foreign_keys = " + (enable ? "ON" : "OFF"), null);
        }

        @Override
        public boolean enableWriteAheadLogging() {
            return false;
        }

        @Override
        public void disableWriteAheadLogging() {
        }

        @Override
        public boolean isWriteAheadLoggingEnabled() {
            return false;
        }

        @Override
        public List<Pair<String, String>> getAttachedDbs() {
            return new ArrayList<>();
        }

        @Override
        public boolean isDatabaseIntegrityOk() {
            return true;
        }

        @Override
        public void close() {
            try {
                connection.close();
            } catch (java.sql.SQLException e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
    }

    /** Collects the bindings Room makes, by 1-based index. */
    private static class Program implements SupportSQLiteProgram {
        private final TreeMap<Integer, Object> bindings = new TreeMap<>();

        @Override
        public void bindNull(int index) {
            bindings.put(index, null);
        }

        @Override
        public void bindLong(int index, long value) {
            bindings.put(index, value);
        }

        @Override
        public void bindDouble(int index, double value) {
            bindings.put(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            bindings.put(index, value);
        }

        @Override
        public void bindBlob(int index, byte[] value) {
            bindings.put(index, value);
        }

        @Override
        public void clearBindings() {
            bindings.clear();
        }

        Object[] args() {
            Object[] args = new Object[bindings.isEmpty() ? 0 : bindings.lastKey()];
            for (Map.Entry<Integer, Object> binding : bindings.entrySet()) {
                args[binding.getKey() - 1] = binding.getValue();
            }
            return args;
        }

        @Override
        public void close() {
        }
    }

    private static final class Statement extends Program implements SupportSQLiteStatement {
        private final Database database;
        private final String sql;

        Statement(Database database, String sql) {
            this.database = database;
            this.sql = sql;
        }

        @Override
        public void execute() {
            database.change(sql, args());
        }

        @Override
        public int executeUpdateDelete() {
            return database.change(sql, args());
        }

        @Override
        public long executeInsert() {
            return database.insert(sql, args());
        }

        @Override
        public long simpleQueryForLong() {
            return database.firstLong(sql, args());
        }

        @Override
        public String simpleQueryForString() {
            Cursor cursor = database.select(sql, args());
            try {
                cursor.moveToFirst();
                return cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
    }
}
