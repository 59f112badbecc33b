package com.aldenix.core.db;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric's native SQLite runtime, which has no linux-aarch64 build: the
 * framework factory Room uses by default hands out helpers over sqlite-jdbc instead. Enabled for
 * every test in robolectric.properties.
 */
@Implements(FrameworkSQLiteOpenHelperFactory.class)
public class ShadowFrameworkSQLiteOpenHelperFactory {

    @Implementation
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new JdbcSQLiteOpenHelper(configuration);
    }
}
