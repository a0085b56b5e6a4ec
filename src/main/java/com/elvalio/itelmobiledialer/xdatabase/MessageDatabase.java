/*
 * Gives static access to the one-to-one messages table: listing, filtered conversation reads,
 * deletes by caller and clearing of notification flags. initialize must run first because every
 * method uses the static handles it sets. Successful deletes raise a MESSAGE change notification,
 * and failures are printed and turned into sentinel return values rather than thrown.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.util.ToastUtil;

import java.util.ArrayList;

public final class MessageDatabase
{
    static SQLiteDatabase readDb;
    private static SQLiteDatabase writeDb;
    private static XLogger logger;

    static void initialize()
    {
        readDb = DatabaseManager.getDatabase().getReadableDatabase();
        writeDb = DatabaseManager.getDatabase().getWritableDatabase();
        logger = new XLogger("XDatabaseLog XMessage", XLogger.LogLevel.INFO);
    }

    public static final class MessageQuery
    {
        /**
         * Returns every row of messages, or null if the query throws; the cursor is not moved.
         */
        static Cursor queryAllMessages()
        {
            Cursor cursor;

            try
            {
                cursor = readDb.rawQuery("SELECT * FROM messages", null);
                return cursor;
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * futureTime picks scheduled rows (futuresendtime > 0) or sent ones (= 0), and isEncrypted
         * picks the encryption flag. callerId is matched against the number column. searchKey is
         * wrapped as %key%, so a null key searches for the text 'null'.
         */
        static Cursor queryMessages(final String callerId, String searchKey, final boolean futureTime, final boolean isEncrypted)
        {
            final String queryString = "SELECT * from messages where "
                            + (futureTime ? "futuresendtime>0  and " : "futuresendtime=0 and ")
                            + (isEncrypted ? "is_encrypted=1 and " : "is_encrypted=0 and ")
                            + " number =?"
                            + "        AND is_im_ready_for_view = 1 and messagecontent like ?"
                            + " ORDER BY date ASC";

            // Shows the built SQL through the debug toast helper before running it.
            ToastUtil.debug(queryString);

            Cursor cursor = null;

            try
            {
                cursor = readDb.rawQuery(queryString, new String[]{String.valueOf(callerId), "%" + searchKey + "%"});
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

            // With ascending date order the first row holds the oldest date, which is saved to
            // preferences; the cursor stays on that row.
            if (cursor != null && cursor.moveToFirst())
                DialerPrefs.putLong("USER_HISTORY_OLDEST_TIMESTAMP", cursor.getLong(cursor.getColumnIndex("date")));

            return cursor;
        }
    }

    public static final class MessageDeleter
    {
        /**
         * Returns the deleted row count, or -1 when the delete throws, whereas the group variant
         * returns 0. The formatted list is appended directly after callerid.
         */
        static long deleteByCallers(final ArrayList<String> callers)
        {
            final String idString = CallerIdListFormatter.format(callers);
            long result = -1;

            try
            {
                result = writeDb.delete("messages", " callerid " + idString, null);

                if (result > 0)
                    XUriChangeNotifier.notifyUriChanged(XUriChangeNotifier.UriType.MESSAGE);
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Deletes by a bound callerid and notifies only when at least one row was removed; -1
         * means the delete threw.
         */
        static long deleteByCallerId(final String callerId)
        {
            long result = -1;

            try
            {
                result = writeDb.delete("messages", " callerid=?", new String[]{String.valueOf(callerId)});

                if (result > 0)
                    XUriChangeNotifier.notifyUriChanged(XUriChangeNotifier.UriType.MESSAGE);
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }
    }

    public static final class MessageNotifier
    {
        /**
         * Sets notification to 0 on the caller's unencrypted rows, matched by number; errors are
         * printed and swallowed.
         */
        public static void clearUnencryptedNotifications(final String callerId)
        {
            final ContentValues values = new ContentValues();
            values.put("notification", (short) 0);

            try
            {
                writeDb.update("messages", values, "number=? AND is_encrypted=0", new String[]{String.valueOf(callerId)});
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Returns how many encrypted rows were cleared; 0 covers both no match and a thrown error.
         */
        static int clearEncryptedNotifications(final String callerId)
        {
            final ContentValues values = new ContentValues();
            values.put("notification", (short) 0);

            try
            {
                return writeDb.update("messages", values, "number=? AND is_encrypted=1", new String[]{String.valueOf(callerId)});
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

            return 0;
        }
    }
}
