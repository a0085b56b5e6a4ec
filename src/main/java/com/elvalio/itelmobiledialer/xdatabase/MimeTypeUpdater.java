/*
 * Fills in missing mime_type values for stored messages, first in messages and then in
 * group_messages, and then clears the NEED_MIME_TYPE_UPDATE preference. Reads go through
 * MessageDatabase and GroupMessageDatabase and writes through CompositeDatabase.writableDb, so
 * these must be initialized before run. The updates for each table share one transaction.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeDetector;

final class MimeTypeUpdater implements Runnable
{
    @Override
    public final void run()
    {
        final Cursor c = MessageDatabase.MessageQuery.queryAllMessages();

        if (c != null && c.moveToFirst())
        {
            // One transaction per table makes all the row updates for that table commit together.
            CompositeDatabase.writableDb.beginTransaction();

            do
            {
                try
                {
                    final String id = c.getString(c.getColumnIndex("messagecontent")),
                            callerId = c.getString(c.getColumnIndex("callerid")),
                            mimeType = c.getString(c.getColumnIndex("mime_type"));

                    // A mime_type that is null, empty or the text 'null' counts as missing; rows
                    // with a real type are left alone.
                    if (TextUtils.isEmpty(mimeType) || "null".equals(mimeType))
                    {

                        final ContentValues values = new ContentValues(1);
                        // The type is detected from messagecontent, which is held in the variable
                        // named id.
                        values.put("mime_type", MimeDetector.getMimeType(id).toString());

                        CompositeDatabase.logger.log("mimetype : id :" + callerId);
                        CompositeDatabase.logger.log("mimetype : MimeTypeUtil.getMimeType(messageContent).toString() :" + MimeDetector.getMimeType(id).toString());

                        // The detected type is written to every messages row with the same
                        // callerid, not just this row.
                        CompositeDatabase.writableDb.update("messages", values, "callerid=?", new String[]{String.valueOf(callerId)});
                    }
                }

                catch (Exception e)
                {
                    // A failure on one row is logged, and the loop moves on to the next row.
                    CompositeDatabase.logger.error(e.getLocalizedMessage());
                }
            }

            while(c.moveToNext());

            CompositeDatabase.writableDb.setTransactionSuccessful();
            CompositeDatabase.writableDb.endTransaction();
        }

        if (c != null)
        {
            c.close();
        }

        // This query is not inside a try, so an exception here escapes run and the preference
        // below stays set.
        final Cursor cursor = GroupMessageDatabase.readDb.rawQuery("SELECT * FROM group_messages", null);

        if (cursor != null && cursor.moveToFirst())
        {
            CompositeDatabase.writableDb.beginTransaction();

            do
            {
                try
                {
                    final String id = cursor.getString(cursor.getColumnIndex("messagecontent")),
                            callerId = cursor.getString(cursor.getColumnIndex("callerid")),
                            mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));

                    if (TextUtils.isEmpty(mimeType) || "null".equals(mimeType))
                    {
                        final ContentValues values = new ContentValues(1);
                        values.put("mime_type", MimeDetector.getMimeType(id).toString());
                        CompositeDatabase.writableDb.update("group_messages", values, "callerid=?", new String[]{String.valueOf(callerId)});
                    }
                }

                catch (Exception e)
                {
                    CompositeDatabase.logger.error(e.getLocalizedMessage());
                }
            }

            while(cursor.moveToNext());

            CompositeDatabase.writableDb.setTransactionSuccessful();
            CompositeDatabase.writableDb.endTransaction();
        }

        if (cursor != null)
        {
            cursor.close();
        }

        // Cleared only after both passes, so a run that throws before this point leaves the flag
        // set.
        DialerPrefs.putBoolean("NEED_MIME_TYPE_UPDATE", false);
    }
}
