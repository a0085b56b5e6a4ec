/*
 * Answers whether a number is in the block table, using the readable handle that initialize takes
 * from DatabaseManager's helper, so initialize must run after that helper exists.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class BlockContactDatabase {
    private static SQLiteDatabase readableDb,writableDb;

    private static XLogger logger;
    static void initialize() {
        readableDb  = DatabaseManager.getDatabase().getReadableDatabase();
        writableDb = DatabaseManager.getDatabase().getWritableDatabase();
        logger = new XLogger("XDatabaseLog XBlockContact", XLogger.LogLevel.INFO);
    }

    /**
     * Returns true only when at least one row matches. A null number is bound as the text "null",
     * and any query error is printed and reported as not blocked. The cursor is closed in every
     * case.
     */
    static boolean isBlocked(String number) {
        boolean blocked = false;
        Cursor cursor = null;
        try {
            cursor = readableDb
                    .rawQuery("SELECT _id from " +
                                    "block where number=?"
                            , new String[]{String.valueOf(number)});

            if (cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    blocked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return blocked;
    }
}
