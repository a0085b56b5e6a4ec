/*
 * Takes database handles when DatabaseManager.initialize runs; the package-visible readableDb is
 * the handle DatabaseManager.CallLogStore runs its call-log queries on.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.database.sqlite.SQLiteDatabase;

final class CallLogDatabase {
    static SQLiteDatabase readableDb;
    private static SQLiteDatabase writableDb;

    private static XLogger logger;

    static void initialize() {
        readableDb  = DatabaseManager.getDatabase().getReadableDatabase();
        writableDb = DatabaseManager.getDatabase().getWritableDatabase();

        logger = new XLogger("XDatabaseLog XCallLog", XLogger.LogLevel.INFO);
    }
}
