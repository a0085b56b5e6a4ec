/*
 * Holds handles from DatabaseManager's helper, set by initialize; CompositeStore.CompositeCursors
 * runs its union queries over messages and group_messages on readableDb.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.database.sqlite.SQLiteDatabase;

final class CompositeDatabase {
    public static final class CompositeQueries {}
    static XLogger logger;
    static SQLiteDatabase writableDb;
    static SQLiteDatabase readableDb;

    static void initialize() {
        readableDb = DatabaseManager.getDatabase().getReadableDatabase();
        writableDb = DatabaseManager.getDatabase().getWritableDatabase();
        logger = new XLogger("XDatabaseLog XComposite", XLogger.LogLevel.INFO);
    }

}
