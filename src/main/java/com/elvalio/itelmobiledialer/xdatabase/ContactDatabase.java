/*
 * Runs read-only SQL searches over the contacts, preference_table and subscriber tables and
 * returns raw Cursors. initialize must run before any query, because it fills the static database
 * handles and logger that every method here uses. Search terms are pasted into the SQL text after
 * single quotes are doubled. They are then matched with LIKE '%key%' across several columns, and
 * results are grouped so one row stands for each pin or processed number. Callers own every
 * returned Cursor and must close it.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

final class ContactDatabase
{
    private static SQLiteDatabase readDb, writeDb;
    private static XLogger logger;

    /**
     * Both handles come from the same DatabaseManager helper, and calling this again replaces
     * them.
     */
    static void initialize()
    {
        readDb = DatabaseManager.getDatabase().getReadableDatabase();
        writeDb = DatabaseManager.getDatabase().getWritableDatabase();
        logger = new XLogger("XDatabaseLog XContact", XLogger.LogLevel.INFO);
    }

    /**
     * Returns one row per matching processed_number, already moved to its first row. It returns
     * null when the array is empty or nothing matches. For {"123", "4'5"} the built clause is " IN
     * ('123','4''5' ) ". A null element becomes the text 'null' through String.valueOf.
     */
    static Cursor queryByNumbers(final String[] normalizedNumbers)
    {
        if ( normalizedNumbers.length == 0 ) return null;

        final StringBuilder sbQuery = new StringBuilder();

        sbQuery.append(" IN (");

        for (final String number : normalizedNumbers)
        {
            // quotes are doubled so the number stays inside its SQL string literal
            sbQuery.append("'").append(String.valueOf(number).replace("'", "''")).append("',");
        }

        // Drops the comma left after the last literal; the empty-array check above guarantees
        // there is one.
        sbQuery.deleteCharAt(sbQuery.length() - 1);

        final String query =
                "SELECT * FROM contacts WHERE processed_number" + sbQuery.append(" ) ").toString() + " GROUP BY processed_number";

        final Cursor cursor = readDb.rawQuery(query, null, null);

        if (cursor != null && cursor.moveToFirst())
            return cursor;

        // An empty result is closed here, so the caller gets null rather than an open, empty
        // Cursor.
        if (cursor != null) cursor.close();

        return null;
    }

    public static final class ContactSearch
    {
        /**
         * key must not be null, since replace runs before the try. Rows without a name get sort =
         * 1 and so come after named rows, and GROUP BY actual_pin keeps one row per pin. A failing
         * query is logged and null is returned.
         */
        static Cursor searchContacts(String key)
        {
            Cursor cursor = null;

            // quotes are doubled so the key stays inside the SQL string literals
            key = key.replace("'", "''");

            String searchTerm = " name like '%" + key + "%' OR processed_number like '%" + key + "%' OR number like '%" + key + "%' OR designation like '%" + key + "%' OR office_name like '%" + key + "%'";
            // Each '@' becomes '_', the LIKE single-character wildcard, so a key like a@b also
            // matches a_b or axb in the name and number columns.
            if (key.contains("@")) {
                key = key.replace("@", "_");
                searchTerm = searchTerm + " OR name like '%" + key + "%' OR processed_number like '%" + key + "%' OR number like '%" + key + "%'";
            }

            String query = "SELECT * , (case when name is null or name = ''  then 1 else 0 end) as sort" +
                    "  FROM contacts where" + searchTerm + " GROUP by actual_pin " +
                    " ORDER BY sort, contacts.name COLLATE LOCALIZED ASC, contacts.designation COLLATE LOCALIZED ASC";
            try
            {
                cursor = readDb.rawQuery(query, null);
            } catch (Exception e)
            {
                logger.log(e.getMessage());
            }

            return cursor;
        }

        /**
         * Narrower than searchContacts: it matches only name and processed_number, groups by
         * processed_number and does not push nameless rows last. A null key is searched as the
         * text 'null', and a failing query is logged and returns null.
         */
        static Cursor searchContactsByName(final String searchKey)
        {
            Cursor cursor = null;
            // quotes are doubled so the key stays inside the SQL string literals
            final String key = String.valueOf(searchKey).replace("'", "''");
            String searchTerm = " name like '%" + key + "%' OR processed_number like '%" + key + "%' ";
            String query = "SELECT * FROM contacts where" + searchTerm + " group by processed_number  ORDER BY contacts.name COLLATE LOCALIZED ASC";

            try
            {
                cursor = readDb.rawQuery(query, null);
            } catch (Exception e)
            {
                logger.log(e.getMessage());
            }

            return cursor;
        }

        /**
         * Follows the same pattern as searchContacts, with the same '@' widening, but searches
         * preference_table on its name and number columns only.
         */
        static Cursor searchPreferences(String key)
        {
            Cursor cursor = null;

            // quotes are doubled so the key stays inside the SQL string literals
            key = key.replace("'", "''");

            String searchTerm = " name like '%" + key + "%' OR processed_number like '%" + key + "%' OR number like '%" + key + "%'";
            if (key.contains("@")) {
                key = key.replace("@", "_");
                searchTerm = searchTerm + " OR name like '%" + key + "%' OR processed_number like '%" + key + "%' OR number like '%" + key + "%'";
            }

            String query = "SELECT * FROM preference_table where" + searchTerm
                    + " GROUP by actual_pin  ORDER BY preference_table.name COLLATE LOCALIZED ASC, preference_table.designation COLLATE LOCALIZED ASC";

            try
            {
                cursor = readDb.rawQuery(query, null);
            } catch (Exception e)
            {
                logger.log(e.getMessage());
            }

            return cursor;
        }

        /**
         * Starts from subscriber and left-joins contacts on processed_number. The contact columns
         * are aliased to their plain names, and the subscriber's number comes back as
         * subscribed_number. Only SQLException is caught, and on it null is returned.
         */
        static Cursor queryContactsWithSubscribers(String key)
        {
            Cursor cursor = null;
            String searchTerm = " WHERE contacts.number<> ''";
            String subsQuery = "SELECT contacts.name AS name, contacts.number AS number, contacts.actual_pin AS actual_pin, contacts.office_name AS office_name, contacts.designation AS designation, contacts._id AS _id, contacts.is_favourite AS is_favourite, contacts.contact_id AS contact_id, contacts.processed_number AS processed_number, contacts.lookup_key AS lookup_key, contacts.photo_uri AS photo_uri, (case when contacts.name is null or contacts.name = ''  then 1 else 0 end) as sort, subscriber.number AS subscribed_number from subscriber LEFT JOIN contacts ON subscriber.number = contacts.processed_number";

            try
            {
                // quotes are doubled so the key stays inside the SQL string literals
                key = key.replace("'", "''");

                if (!TextUtils.isEmpty(key) || key.contains(""))
                    searchTerm = " WHERE (contacts.name LIKE '%" + key + "%' OR contacts.number LIKE '%" + key + "%' OR contacts.designation LIKE '%" + key + "%' OR contacts.office_name LIKE '%" + key + "%') AND contacts.name IS NOT null";

                // Grouping by processed_number leaves one row per joined contact number, and
                // nameless rows sort last through the sort column.
                final String query = subsQuery + searchTerm + " group by processed_number ORDER BY sort, contacts.name COLLATE LOCALIZED ASC, contacts.designation COLLATE LOCALIZED ASC";

                cursor = readDb.rawQuery(query, null);

            } catch (SQLException e)
            {
                e.printStackTrace();
            }

            return cursor;
        }
    }
}
