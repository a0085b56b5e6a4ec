/*
 * Reads the lookup_key and number of every subscriber row through static handles, which initialize
 * must set before any query.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class SubscriberDatabase
{
    private static SQLiteDatabase readDb;
    private static SQLiteDatabase writeDb;
    private static XLogger logger;

    static void initialize()
    {
        readDb = DatabaseManager.getDatabase().getReadableDatabase();
        writeDb = DatabaseManager.getDatabase().getWritableDatabase();
        logger = new XLogger("XDatabaseLog XSubscriber", XLogger.LogLevel.INFO);
    }

    public static final class SubscriberQuery
    {
        /**
         * Returns a cursor already on its first row, or null when the table is empty or the query
         * raises SQLiteException. An empty cursor is closed before null is returned.
         */
        static Cursor querySubscribers()
        {
            try
            {
                final Cursor cursor = readDb.rawQuery("SELECT lookup_key, number FROM subscriber", null);

                if (cursor != null && cursor.moveToFirst())
                    return cursor;

                if (cursor != null)
                    cursor.close();
            }

            catch (SQLiteException e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }
}
