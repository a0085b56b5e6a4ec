/*
 * Owns the single database helper for "pbx.db" and the content resolver, and fronts the per-table
 * store classes. initialize builds them once, then lets each store take its own handles through
 * getDatabase, so the helper and resolver are assigned before those calls. The nested static
 * classes form the public query surface: most forward to a store, while some run SQL directly on a
 * store's package-visible handles. reopen discards the helper and repeats the whole
 * initialization.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.DatabaseOpenHelper;

import java.util.ArrayList;

public final class DatabaseManager {
    private static ContentResolver resolver;
    /**
     * Null until initialize runs and again after reopen clears it; while it is non-null,
     * initialize does nothing.
     */
    private static DatabaseOpenHelper database;

    /**
     * Returns null before initialize.
     */
    public static DatabaseOpenHelper getDatabase() {
        return database;
    }

    static ContentResolver getResolver() {
        return resolver;
    }

    /**
     * Only a call made while no helper exists does any work; later calls, even with another
     * context, are ignored. XUriChangeNotifier follows the resolver assignment because it reads
     * getResolver, and each store follows the helper because it calls getDatabase.
     */
    public static void initialize(Context context) {
        if (database == null) {
            database = new DatabaseOpenHelper(context, "pbx.db");
            resolver = context.getContentResolver();

            XReloader.setContext(context);
            XUriChangeNotifier.initialize();
            MessageDatabase.initialize();
            ContactDatabase.initialize();
            GroupMessageDatabase.initialize();
            GroupDatabase.initialize();
            SubscriberDatabase.initialize();
            CallLogDatabase.initialize();
            BlockContactDatabase.initialize();
            CompositeDatabase.initialize();

            BroadcastHelper.initialize(context);
        }
    }

    /**
     * Closes the helper and opens the database file again, for after the file was replaced (a
     * restored backup). The stores then fetch fresh handles.
     */
    public static synchronized void reopen(Context context) {
        if (database != null) {
            database.close();
        }
        // Clearing the field is what lets initialize pass its guard. Without it the call below
        // would do nothing, and the stores would keep handles taken from the closed helper.
        database = null;
        initialize(context);
    }

    public static final class ContactStore {
        public static final class ContactQueries {
            /**
             * Each method here only forwards to ContactDatabase, e.g. a number lookup goes to
             * ContactSearch.searchContacts.
             */
            public static Cursor queryContactByNumber(String number) {
                return ContactDatabase.ContactSearch.searchContacts(number);
            }

            public static Cursor queryContactByCallerId(String callerId) {
                return ContactDatabase.ContactSearch.searchContactsByName(callerId);
            }

            public static Cursor queryContactByPin(String pin) {
                return ContactDatabase.ContactSearch.searchPreferences(pin);
            }

            public static Cursor queryContactByProcessedNumber(String processedNumber) {
                return ContactDatabase.ContactSearch.queryContactsWithSubscribers(processedNumber);
            }

            public static Cursor queryContacts(String[] text) {
                return ContactDatabase.queryByNumbers(text);
            }
        }
    }

    public static final class TopUpStore {
        public static final class TopUpCursors {
            public static Cursor queryTopUps() {
                return SubscriberDatabase.SubscriberQuery.querySubscribers();
            }
        }
    }

    public static final class GroupStore {
        public static final class GroupCursors {
            /**
             * Logs the id through GroupDatabase's logger, then returns distinct rows with every
             * group_table column where groupid equals s, in no set order.
             */
            public static Cursor queryGroupById(String s) {
                GroupDatabase.logger.log(s);
                return GroupDatabase.readDb.query(true,
                        "group_table",
                        null,"groupid=?",
                        new String[]{s},
                        null, null, null, null);
            }

            public static Cursor queryAllGroups() {
                // Returns only the id, name and image path of every group, unordered.
                return GroupDatabase.readDb.rawQuery("SELECT groupid,groupname,key_group_image_path from group_table",null);
            }
        }
    }

    public static final class CompositeStore {
        public static final class CompositeWorker {
            /**
             * Each call starts a new thread running MimeTypeUpdater, so repeated calls run several
             * at once; the method returns without waiting.
             */
            public static void start() {
                new Thread(new MimeTypeUpdater()).start();
            }
        }

        // messages and group messages together
        public static final class CompositeCursors {
            /**
             * The messages rows supply null as groupid so that both selects have the same columns
             * for the UNION, and the same callerId is bound to both placeholders. UNION drops
             * duplicate rows, but each row carries its _id, so rows merge only when every column
             * matches.
             */
            public static Cursor queryByCallerId(String callerId) {
                String query = "SELECT    _id, callerid, number,null as groupid, ocid, qcid, quote_preview_content, quote_from_user, quote_file_path, mime_type, received, date, messagecontent as content, deliverystatus, messagetype, file_path, editcount FROM messages where callerid =?"
                        + " UNION SELECT _id, callerid, number, groupid,        ocid, qcid, quote_preview_content, quote_from_user, quote_file_path, mime_type, received, date, messagecontent as content, deliverystatus, messagetype, file_path, editcount FROM group_messages where callerid =?";
                return CompositeDatabase.readableDb.rawQuery(query,
                        new String[]{String.valueOf(callerId), String.valueOf(callerId)});
            }

            /**
             * Same union keyed on ocid but without _id, so rows that are equal in every listed
             * column collapse into one.
             */
            public static Cursor queryByOcid(String ocid) {
                String query = "SELECT  callerid, number, null as groupid, ocid, qcid, quote_preview_content, quote_from_user, quote_file_path,  mime_type, received, date, messagecontent as content, deliverystatus, messagetype, file_path, editcount FROM messages where ocid =?"
                        + " UNION SELECT  callerid, number, groupid, ocid, qcid, quote_preview_content, quote_from_user, quote_file_path, mime_type, received, date, messagecontent as content, deliverystatus, messagetype, file_path, editcount FROM group_messages where ocid =?";
                return CompositeDatabase.readableDb.rawQuery(query,
                        new String[]{String.valueOf(ocid), String.valueOf(ocid)});
            }
        }
    }

    public static final class BlockStore {
        public static final class BlockQueries {
            public static boolean isBlocked(String number) {
                return BlockContactDatabase.isBlocked(number);
            }
        }
    }

    public static final class CallLogStore {
        public static final class CallLogCursors {
            public static Cursor queryCallLog() {
                // LEFT JOIN keeps every log row and leaves name and processed_number null when no
                // contact's actual_pin equals the logged number; rows come newest date first.
                return CallLogDatabase.readableDb.rawQuery("SELECT l._id, l.number, c.name, c.processed_number, type, date, duration, calltype, callRate, native_call_id, call_recorded_file_path, is_video_call  from log l LEFT JOIN contacts c ON l.number=c.actual_pin ORDER BY date DESC", null);
            }
            public static Cursor queryMissedCalls() {
                // Same columns and order, limited to log rows whose type is 2.
                return CallLogDatabase.readableDb.rawQuery("SELECT l._id, l.number, c.name, c.processed_number, type, date, duration, calltype, callRate, native_call_id, call_recorded_file_path, is_video_call from log l LEFT JOIN contacts c ON l.number=c.actual_pin " +
                                "where l.type=2 ORDER BY date DESC"
                        , null);
            }
        }
    }


    public static final class MessageRepository {

        public static final class ConversationQueries {
            /**
             * Forwards callerId to GroupMessageQuery.queryByOcid, while queryConversationByOcid
             * below forwards its ocid to queryByCallerId.
             */
            public static Cursor queryConversation(String callerId) {
                return GroupMessageDatabase.GroupMessageQuery.queryByOcid(callerId);
            }
            public static Cursor queryConversationByOcid(String ocid) {
                return GroupMessageDatabase.GroupMessageQuery.queryByCallerId(ocid);
            }
            public static Cursor queryMessages(String ocid,String callerId,boolean firstOption,boolean secondOption) {
                return MessageDatabase.MessageQuery.queryMessages(ocid,callerId,firstOption,secondOption);
            }
            public static Cursor queryMessagesForCallers(ArrayList<String> callers) {
                // The where clause is "callerid " followed by the formatter's output, with no
                // bound arguments, so that output must complete the condition by itself. Distinct
                // rows come back in ascending date order.
                String callerIdList = CallerIdListFormatter.format(callers);
                return MessageDatabase.readDb.query(true,
                        "messages",
                        null,"callerid " + callerIdList,
                        null,
                        null, null, "date",
                        null);
            }
        }

        public static final class UnreadCounter {
            /**
             * Returns whatever int MessageNotifier.clearEncryptedNotifications returns for
             * callerId.
             */
            public static int getUnreadCount(String callerId) {
                return MessageDatabase.MessageNotifier.clearEncryptedNotifications(callerId);
            }
        }

        public static final class MessageCounter {
            /**
             * Both methods return the long result of MessageDeleter's delete methods for the given
             * caller or callers.
             */
            public static long countMessages(String callerId) {
                return MessageDatabase.MessageDeleter.deleteByCallerId(callerId);
            }
            public static long countMessagesFor(ArrayList<String> callers) {
                return MessageDatabase.MessageDeleter.deleteByCallers(callers);
            }
        }
    }

    public static final class GroupMessageRepository {
        public static final class GroupMessageQueries {
            public static Cursor queryGroupMessages(String callerId) {
                return GroupMessageDatabase.GroupMessageQuery.queryByCallerId(callerId);
            }
            public static Cursor queryGroupMessagesByOcid(String ocid) {
                return GroupMessageDatabase.GroupMessageQuery.queryByOcid(ocid);
            }
            public static Cursor queryGroupMessagesFiltered(String callerId,boolean flag,String text) {
                return GroupMessageDatabase.GroupMessageQuery.queryGroupMessages(callerId,flag,text);
            }
            public static Cursor queryGroupMessagesForCallers(ArrayList<String> callers) {
                // Same pattern as queryMessagesForCallers, run against group_messages.
                String callerIdList = CallerIdListFormatter.format(callers);
                return GroupMessageDatabase.readDb.query(true,
                        "group_messages",
                        null,"callerid " + callerIdList,
                        null,
                        null, null, "date",
                        null);
            }
        }

        public static final class GroupMessageWriter {

            public static long countGroupMessagesFor(ArrayList<String> callers) {
                return GroupMessageDatabase.GroupMessageDeleter.deleteByCallers(callers);
            }

            /**
             * Deletes every group_messages row for callerId on the writable handle and notifies
             * the MESSAGE uri only when at least one row went, so a delete that removes nothing
             * sends no notification; errors are printed and swallowed.
             */
            public static void deleteGroupMessages(String callerId) {
                try {
                    int deleted = GroupMessageDatabase.writeDb.delete("group_messages",
                            " callerid=?", new String[]{String.valueOf(callerId)});

                    if (deleted > 0) {
                        XUriChangeNotifier.notifyUriChanged(XUriChangeNotifier.UriType.MESSAGE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
