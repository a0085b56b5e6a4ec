/*
 * Holds the shared readable and writable handles and logger for group data; initialize must run
 * before readDb or logger is used.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.database.sqlite.SQLiteDatabase;

final class GroupDatabase
{
    static SQLiteDatabase readDb;
    private static SQLiteDatabase writeDb;
    static XLogger logger;

    static void initialize()
    {
        readDb = DatabaseManager.getDatabase().getReadableDatabase();
        writeDb = DatabaseManager.getDatabase().getWritableDatabase();
        logger = new XLogger("XDatabaseLog XGroup", XLogger.LogLevel.INFO);
    }
}
