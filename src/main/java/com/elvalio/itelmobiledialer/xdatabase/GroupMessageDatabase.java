/*
 * Reads, deletes and updates rows of the group_messages table, plus one lookup in messages,
 * through static handles that initialize fills, so initialize must be called first. Queries bind
 * their values as arguments, while deleteByCallers splices a formatted caller list into the WHERE
 * text. A delete that removes rows raises a MESSAGE change notification.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvalio.itelmobiledialer.data.DialerPrefs;

import java.util.ArrayList;

public final class GroupMessageDatabase
{
    static SQLiteDatabase readDb, writeDb;
    private static XLogger logger;

    static void initialize()
    {
        readDb = DatabaseManager.getDatabase().getReadableDatabase();
        writeDb = DatabaseManager.getDatabase().getWritableDatabase();
        logger = new XLogger("XDatabaseLog XGroupMessage", XLogger.LogLevel.INFO);
    }

    public static final class GroupMessageQuery
    {
        /**
         * Reads the one-to-one messages table, not group_messages; a null ocId is bound as the
         * text 'null'.
         */
        static Cursor queryByOcid(String ocId)
        {
            return readDb.rawQuery("SELECT * FROM messages WHERE ocid=?", new String[]{String.valueOf(ocId)});
        }

        static Cursor queryByCallerId(String callerId)
        {
            // Returns distinct rows for the caller, ordered by date ascending.
            return readDb.query(true, "group_messages", null, "callerid=?", new String[]{String.valueOf(callerId)}, null, null, "date", null);
        }

        /**
         * futureSend picks scheduled rows (futuresendtime > 0) or already sent ones (= 0). Type 1
         * messages are kept only while long_message is null, empty or the text 'null', and other
         * types always pass. searchKey is wrapped as %key%, so an empty key matches every non-null
         * messagecontent and a null key matches the text 'null'.
         */
        static Cursor queryGroupMessages(final String groupId, final boolean futureSend, final String searchKey)
        {
            final String query = "SELECT * FROM group_messages where  "
                    + (futureSend ? "futuresendtime>0 and " : "futuresendtime=0 and ")
                    + "  groupid =?"
                    + "   AND is_im_ready_for_view = 1 AND  ( (messagetype = 1 AND (long_message is null or long_message = '' or long_message = 'null' )) OR messagetype != 1 )   and messagecontent like ?"
                    + " ORDER BY date";

            Cursor cursor = null;

            try
            {
                cursor = readDb.rawQuery(query, new String[]{String.valueOf(groupId), "%" + searchKey + "%"});
            }

            catch (Exception e)
            {
                logger.error(e.getLocalizedMessage());
                e.printStackTrace();
            }

            // Rows are ordered by date ascending, so the first row's date is the oldest shown, and
            // it is saved to preferences. The cursor is left on that first row.
            if (cursor != null && cursor.moveToFirst())
                DialerPrefs.putLong("USER_HISTORY_OLDEST_TIMESTAMP", cursor.getLong(cursor.getColumnIndex("date")));

            return cursor;
        }
    }

    public static final class GroupMessageDeleter
    {
        static long deleteByCallers(final ArrayList<String> callers)
        {
            // The formatter's text is appended right after the column name, so it must complete
            // the condition itself.
            final String idString = CallerIdListFormatter.format(callers);

            int result = 0;

            try
            {
                result = writeDb.delete("group_messages", " callerid " + idString, null);

                if (result > 0)
                    XUriChangeNotifier.notifyUriChanged(XUriChangeNotifier.UriType.MESSAGE);
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

            // 0 means either that nothing matched or that the delete threw.
            return result;
        }
    }

    public static final class GroupMessageNotifier
    {
        /**
         * Sets notification to 0 on every unencrypted row of the group, printing and swallowing
         * any error. The encrypted variant below differs only in is_encrypted=1.
         */
        public static void clearUnencryptedNotifications(final String groupId)
        {
            final ContentValues values = new ContentValues();
            values.put("notification", (short) 0);

            try
            {
                writeDb.update("group_messages", values, "groupid=? AND is_encrypted=0", new String[]{String.valueOf(groupId)});
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public static void clearEncryptedNotifications(final String groupId)
        {
            final ContentValues values = new ContentValues();
            values.put("notification", (short) 0);

            try
            {
                writeDb.update("group_messages", values, "groupid=? AND is_encrypted=1", new String[]{String.valueOf(groupId)});
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
