/*
 * Creates the app's SQLite database and upgrades it one version at a time, on top of Android's
 * SQLiteOpenHelper. onCreate builds a base set of tables. A new database reports version 0, so
 * onCreate then runs onUpgrade from 0 to 33, and the fresh file goes through every migration step
 * just as an old one does. onUpgrade walks the version numbers in order and runs the switch case
 * for each number above the version stored in the file. It stores each number with setVersion as
 * soon as that step ends. Column renames and table rebuilds go through recreateTableWithColumnAt
 * and recreateTable, which rename the table to a _temp copy, create the new shape, copy the rows
 * and drop the copy; addColumn wraps a single ADD COLUMN.
 */
package com.elvalio.itelmobiledialer.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.DialerPrefs;

import java.util.ArrayList;

public final class DatabaseOpenHelper extends SQLiteOpenHelper {
	private String logTag = "DataBaseOpenHelper";
	
	/**
	 * Used as the default of burn_timer_index in the burn_message_info table that the version 5
	 * step creates; it is joined straight into the SQL text, so it must stay a plain int.
	 */
	int defaultBurnTimerIndex = 1073741820;

	/**
	 * The target that onCreate passes to onUpgrade; it has to match the 33 given to the superclass
	 * constructor, because SQLiteOpenHelper itself stores that constructor value once onCreate
	 * returns.
	 */
	private int databaseVersion = 33;

	/**
	 * Returned by getDatabaseName on platforms below API 14, where the superclass method is not
	 * available.
	 */
	private String databaseName;

	/**
	 * The null factory selects the default cursors; the version literal 33 decides whether
	 * SQLiteOpenHelper calls onCreate (stored version 0) or onUpgrade (stored version below 33)
	 * when the database is first opened.
	 */
	public DatabaseOpenHelper(Context context, String databaseName) {
		super(context, databaseName, null, 33);
		this.databaseName = databaseName;
		// The chat backup and restore copy the database as one file, so no write-ahead log
		setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(logTag, "onCreate DB Version: " + db.getVersion());
		
		// Every base table uses "if not exists", so a file that already holds some of these tables
		// does not make onCreate fail.
		db.execSQL("create table if not exists log"
				+ "(_id integer primary key autoincrement, " + "number text not null, "
				+ "type integer not null, " + "date integer not null, "
				+ "duration integer not null)");

		db.execSQL("create table if not exists sms_log"
				+ "(_id integer primary key autoincrement, "
				+ "number text not null, " + "type integer not null, "
				+ "date integer not null, " + "content text not null)");

		// subscriber table
		db.execSQL("create table if not exists subscriber"
				+ "(_id integer, " + "number text primary key not null, "
				+ "name text, " + "lookup_key text not null, "
				+ "presencestate integer not null default 4, "
				+ "presencenote text, " + "subscriberimagehash text)");

		// messages table
		db.execSQL("create table if not exists messages"
				+ "(callerid text primary key, " + "_id integer default 100, "
				+ "number text not null, " + "messagetype integer not null default 2, "
				+ "deliverystatus integer not null default 1, "
				+ "date integer not null, " + "messagecontent text not null, "
				+ "notification integer, "
				+ "received integer not null)");
		
		// top up log
		db.execSQL("create table if not exists topuplog"
				+ "(_id integer primary key autoincrement, "
				+ "topupid integer not null,  "
				+ "number text not null, "
				+ "amount text not null default 0,  "
				+ "status integer not null, "
				+ "date integer not null)");
		
		// These two definitions match the ones the version 4 step creates with "if not exists", so
		// that step leaves them as they are on a fresh database.
		db.execSQL("create table if not exists group_table"
				+ "(groupid text primary key, " + "groupname text, "
				+ "number text not null, " + "creator integer default 0, " 
				+ "member integer default 1)");
		
		db.execSQL("create table if not exists group_messages"
				+ "(callerid text  primary key, " + "_id integer default 100, " 
				+ "groupid text not null, "
				+ "number text not null, "
				+ "messagetype integer not null default 2, " 
				+ "deliverystatus integer not null default 1, " 
				+ "date integer not null, "
				+ "messagecontent text not null, " + "notification integer, "
				+ "received integer not null)");
		
		db.execSQL("create table if not exists mobilemoneylog"
				+ "(_id integer primary key autoincrement, "
				+ "transactionid integer not null,  "
				+ "number text not null, "
				+ "amount text not null default 0,  "
				+ "status integer not null, "
				+ "date integer not null)");
		
		// SQLiteOpenHelper calls onCreate only while the stored version is 0, so this branch runs
		// for every new database; onUpgrade then adds the tables and columns that the statements
		// above leave out, such as burn_message_info, contacts and the later message columns.
		if(db.getVersion() == 0){
		    Log.i(logTag, "onCreate user is using a very old version... he needs to upgrade to the latest version");
            // run every migration up to the current version
            onUpgrade(db, 0, databaseVersion);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.i(logTag, "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
		// When newVersion is equal to or lower than oldVersion, the method does nothing after
		// logging.
		if (newVersion > oldVersion) {
			while (oldVersion < newVersion) {
				// An exception anywhere in a step is printed and the loop goes on with the next
				// number; setVersion is not reached for the step that failed.
				try {
					// The counter goes up before the switch, so the first step run is oldVersion +
					// 1. For an upgrade from 30 to 33 the loop runs cases 31, 32 and 33 and stops
					// once the counter reaches 33.
					oldVersion++;
					// Compares against the version stored in the file rather than the parameter,
					// so any step that setVersion has already recorded is skipped.
					if (database.getVersion() < oldVersion) {
						switch (oldVersion) {
						case 2: {
							Log.i(logTag, "migrating to version 2");
							// The two lists are parallel: entry i of cols_log names a column and
							// entry i of cols_log_types gives its SQL type and constraints, and
							// the helpers join them by index.
							ArrayList<String> cols_log = new ArrayList<String>();
							ArrayList<String> cols_log_types = new ArrayList<String>();
							cols_log.add("_id");
							cols_log_types.add("integer primary key autoincrement");
							cols_log.add("number");
							cols_log_types.add("text not null");
							cols_log.add("type");
							cols_log_types.add("integer not null");
							cols_log.add("time");
							cols_log_types.add("integer not null");
							cols_log.add("duration");
							cols_log_types.add("integer not null");

							// Rebuilds log with exactly these five columns and copies them by
							// name; any other column the old log had is dropped with the temp
							// table.
							recreateTable(database, "log",
									cols_log, cols_log_types);

							// add a type column to sms_log with default 0
							addColumn(database, "sms_log",
									"type", "integer not null", "0");

							// rename log table's time column to date
							cols_log.clear();
							cols_log_types.clear();
							// Both lists were cleared just above because they are reused for the
							// next table; without the clear the new entries would follow the old
							// ones.
							cols_log.add("_id");
							cols_log_types.add("integer primary key autoincrement");
							cols_log.add("number");
							cols_log_types.add("text not null");
							cols_log.add("type");
							cols_log_types.add("integer not null");
							cols_log.add("time");
							cols_log_types.add("integer not null");
							cols_log.add("duration");
							cols_log_types.add("integer not null");
							// Position 3 is time. The new log declares date in its place, the
							// INSERT lists _id, number, type, date, duration and the SELECT reads
							// _id, number, type, time, duration, so the old time values land in
							// date.
							recreateTableWithColumnAt(database,
									"log", cols_log,
									cols_log_types, 3, "date");

							// rename sms_log table's time column to date
							cols_log.clear();
							cols_log_types.clear();
							cols_log.add("_id");
							cols_log_types
									.add("integer primary key autoincrement");
							cols_log.add("number");
							cols_log_types.add("text not null");
							cols_log.add("time");
							cols_log_types.add("integer not null");
							cols_log.add("content");
							cols_log_types.add("text not null");
							cols_log.add("type");
							cols_log_types.add("integer not null");

							// Position 2 is the third entry, time, so the rebuilt sms_log has _id,
							// number, date, content, type in that order, with type moved after
							// content.
							recreateTableWithColumnAt(database,
									"sms_log", cols_log,
									cols_log_types, 2, "date");

							// rename topuplog table's time column to date
							cols_log.clear();
							cols_log_types.clear();
							cols_log.add("_id");
							cols_log_types
									.add("integer primary key autoincrement");
							cols_log.add("topupid");
							cols_log_types.add("integer not null");
							cols_log.add("number");
							cols_log_types.add("text not null");
							cols_log.add("amount");
							cols_log_types.add("text not null default 0");
							cols_log.add("status");
							cols_log_types.add("integer not null");
							cols_log.add("time");
							cols_log_types.add("integer not null");
							// Position 5 is the last entry, so topuplog keeps its column order and
							// only its final column is renamed from time to date.
							recreateTableWithColumnAt(database,
									"topuplog", cols_log,
									cols_log_types, 5, "date");
						}
							break;
						case 3: {
							Log.i(logTag, "migrating to version 3");
							// The default is passed as the SQL text '' and so becomes an empty
							// string; if subscriber already has a name column, addColumn logs the
							// error and the step continues.
							addColumn(database, "subscriber",
									"name", "text", "''");

							// This block has its own try, so a failure here, for example when
							// messages already has received, does not stop the rebuild of messages
							// below.
							try {
								database.execSQL("ALTER TABLE "
										+ "messages"
										+ " ADD COLUMN " + "received"
										+ " integer not null DEFAULT 0" + ";");
								// Existing rows get received set to their own date; the ADD COLUMN
								// default of 0 only holds until this UPDATE runs.
								database.execSQL("UPDATE "
										+ "messages" + " SET "
										+ "received" + " = "
										+ "date" + ";");
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							ArrayList<String> cols = new ArrayList<String>();
							ArrayList<String> cols_types = new ArrayList<String>();
							cols.add("callerid");
							cols_types.add("text primary key");
							cols.add("_id");
							cols_types.add("integer default 100");
							cols.add("number");
							cols_types.add("text not null");
							cols.add("messagetype");
							cols_types.add("integer not null default 2");
							cols.add("deliverystatus");
							cols_types.add("integer not null default 1");
							cols.add("date");
							cols_types.add("integer not null");
							cols.add("messagecontent");
							cols_types.add("text not null");
							cols.add("notification");
							cols_types.add("integer");
							cols.add("received");
							cols_types.add("integer not null");

							// The rebuild declares received as "integer not null" without a
							// default, so the DEFAULT 0 added by the ALTER above does not survive
							// it.
							recreateTable(database,
									"messages", cols,
									cols_types);
						}
							break;
						// The group tables use "if not exists", so the ones that onCreate already
						// made on a fresh database are kept.
						case 4: {
							Log.i(logTag, "migrating to version 4");
							// group table
							database.execSQL("create table if not exists group_table"
									+ "(groupid text primary key, "
									+ "groupname text, "
									+ "number text not null, "
									+ "creator integer default 0, "
									+ "member integer default 1)");
							// group messages table
							database.execSQL("create table if not exists group_messages"
									+ "(callerid text  primary key, "
									+ "_id integer default 100, "
									+ "groupid text not null, "
									+ "number text not null, "
									+ "messagetype integer not null default 2, "
									+ "deliverystatus integer not null default 1, "
									+ "date integer not null, "
									+ "messagecontent text not null, "
									+ "notification integer, "
									+ "received integer not null)");

							//subscriber table
							database.execSQL("create table temp_sub"
									+ "(_id integer, " + "number text primary key not null, "
									+ "name text, " + "lookup_key text not null, "
									+ "presencestate integer not null default 4, "
									+ "presencenote text," + "subscriberimagehash text)");
							
							// Only six columns are copied, so subscriberimagehash starts as null
							// for every existing subscriber row.
							database.execSQL("INSERT INTO temp_sub (_id, number, name, lookup_key, presencestate, presencenote) "
							+ "SELECT _id, number, name, lookup_key, presencestate, presencenote from subscriber");
							
							// The drop has to come after the copy and before the rename, because
							// the rename needs the name subscriber to be free.
							database.execSQL("DROP TABLE subscriber");
							database.execSQL("ALTER TABLE temp_sub RENAME TO subscriber");

							ArrayList<String> cols = new ArrayList<String>();
							ArrayList<String> cols_types = new ArrayList<String>();
							cols.add("_id");
							cols_types.add("integer");
							cols.add("number");
							cols_types.add("text primary key not null");
							cols.add("name");
							cols_types.add("text");
							cols.add("lookup_key");
							cols_types.add("text not null");
							cols.add("presencestate");
							cols_types.add("integer not null default 4");
							cols.add("presencenote");
							cols_types.add("text");
							cols.add("subscriberimagehash");
							cols_types.add("text");

							// Copies subscriber once more through recreateTable with the same
							// seven columns, this time including subscriberimagehash.
							recreateTable(database,
									"subscriber", cols,
									cols_types);
						}
							break;
						case 5: {
							Log.i(logTag, "migrating to version 5");
							// burn message info table
							database.execSQL("create table if not exists burn_message_info "
									+ "(_id integer primary key autoincrement, "
									+ "number text not null, "
									+ "entry_type integer default 0, "
									+ "burn_entry_time integer default 0, "
									+ "burn_time integer default 0, "
									+ "burn_timer_index integer default "
									+ defaultBurnTimerIndex + ")");

							database.execSQL("create table if not exists contacts"
									+ "(_id integer primary key autoincrement, "
									+ "number text not null, "
									+ "name text, "
									+ "lookup_key text, "
									+ "contact_id text, "
									+ "photo_uri text default null, "
									+ "processed_number text , "
									+ "is_favourite integer)");

							database.execSQL("create table if not exists groups"
									+ "(_id integer primary key autoincrement, "
									+ "groupname text not null)");
							
							// group_messages is rebuilt through a temp table to add editcount and
							// futuresendtime; the INSERT lists only the old columns, so every
							// copied row takes the default of 0 for both.
							database.execSQL("create table if not exists group_messages_temp "
									+ "(callerid text  primary key, " 
									+ "_id integer default 100, "
									+ "groupid text not null, "
									+ "number text not null, "
									+ "messagetype integer not null default 2, " 
									+ "deliverystatus integer not null default 1, "	
									+ "date integer not null, "
									+ "messagecontent text not null, "
									+ "notification integer, " 
									+ "received integer not null, "
									+ "editcount integer default 0, " 
									+ "futuresendtime integer default 0)");
							
							database.execSQL("INSERT INTO group_messages_temp (callerid, _id, groupid, number, messagetype, deliverystatus, date, "
									+ "messagecontent, notification, received) "
									+ "SELECT callerid, _id, groupid, number, messagetype, deliverystatus, date, messagecontent, notification, "
									+ "received from group_messages");
							database.execSQL("DROP TABLE group_messages");
							database.execSQL("ALTER TABLE group_messages_temp  RENAME TO group_messages");
							
							// messages gets the same two columns in the same way as group_messages
							// above.
							database.execSQL("create table if not exists messages_temp "
									+ "(callerid text  primary key, "
									+ "_id integer default 100, " 
									+ "number text not null, "
									+ "messagetype integer not null default 2, "
									+ "deliverystatus integer not null default 1, "
									+ "date integer not null, " 
									+ "messagecontent text not null, "
									+ "notification integer, " 
									+ "received integer not null, "
									+ "editcount integer default 0, " 
									+ "futuresendtime integer default 0)");
							
							database.execSQL("INSERT INTO messages_temp (callerid, _id, number, messagetype, deliverystatus, date, messagecontent, "
									+ "notification, received) SELECT callerid, _id, number, messagetype, deliverystatus, date, "
									+ "messagecontent, notification, received from messages");
							database.execSQL("DROP TABLE messages");
							database.execSQL("ALTER TABLE messages_temp  RENAME TO messages");
							
							database.execSQL("create table if not exists block"
									+ "(_id integer primary key autoincrement, " 
									+ "number text not null)");
						}
							break;
						case 6: {
							Log.i(logTag, "migrating to version 6");
							
							// Version 6 repeats the version 5 rebuild with one more column,
							// seentime; editcount and futuresendtime are now copied from the old
							// rows, and only seentime falls back to its default of 0.
							database.execSQL("create table if not exists messages_temp "
									+ "(callerid text  primary key, "
									+ "_id integer default 100, "
									+ "number text not null, "
									+ "messagetype integer not null default 2, "
									+ "deliverystatus integer not null default 1, "
									+ "date integer not null, "
									+ "messagecontent text not null, "
									+ "notification integer, "
									+ "received integer not null, "
									+ "editcount integer default 0, "
									+ "futuresendtime integer default 0, " 
									+ "seentime integer default 0)");
							
							database.execSQL("INSERT INTO messages_temp (callerid, _id, number, messagetype, deliverystatus, date, messagecontent, "
									+ "notification, received, editcount, futuresendtime) SELECT callerid, _id, number, messagetype, "
									+ "deliverystatus, date, messagecontent, notification, received, editcount, futuresendtime from messages");
							
							database.execSQL("DROP TABLE messages");
							database.execSQL("ALTER TABLE messages_temp  RENAME TO messages");
							
							
							database.execSQL("create table if not exists group_messages_temp "
									+ "(callerid text  primary key, "
									+ "_id integer default 100, "
									+ "groupid text not null, "
									+ "number text not null, "
									+ "messagetype integer not null default 2, "
									+ "deliverystatus integer not null default 1, "
									+ "date integer not null, "
									+ "messagecontent text not null, "
									+ "notification integer, "
									+ "received integer not null, "
									+ "editcount integer default 0, "
									+ "futuresendtime integer default 0, " 
									+ "seentime integer default 0)");
							
							database.execSQL("INSERT INTO group_messages_temp (callerid, _id, groupid, number, messagetype, deliverystatus, date, "
									+ "messagecontent, notification, received, editcount, futuresendtime) SELECT callerid, _id, groupid, number, "
									+ "messagetype, deliverystatus, date, messagecontent, notification, received, editcount, futuresendtime from group_messages");

							database.execSQL("DROP TABLE group_messages");
							database.execSQL("ALTER TABLE group_messages_temp  RENAME TO group_messages");
						}
							break;
						case 7: {
							Log.i(logTag, "migrating to version 7");
							// add creator number in to group table
							database.execSQL("ALTER TABLE group_table ADD COLUMN creator_number text default '';");
						}
							break;
						case 8: {
							Log.i(logTag, "migrating to version 8");
							// group type
							database.execSQL("ALTER TABLE group_table ADD COLUMN group_type integer default 1;");

							// change table block schema
							database.execSQL("ALTER TABLE block RENAME TO block_temp");
							// The blocked numbers are copied from the old block table. With number
							// as the primary key, each number can appear only once.
							database.execSQL("create table if not exists block"
									+ "(_id integer default 1, "
									+ "number text primary key not null)");
							// Only number is inserted, so every copied row takes the _id default
							// of 1.
							database.execSQL("INSERT OR IGNORE INTO block (number) SELECT number FROM block_temp");
							database.execSQL("DROP TABLE block_temp");
						}
							break;

						// The declared type "number" gives calltype numeric affinity in SQLite,
						// while callRate is declared REAL.
						case 9: {
							Log.i(logTag, "migrating to version 9");
							// call type
							database.execSQL("ALTER TABLE log ADD COLUMN calltype number default 0;");
							//call rate
							database.execSQL("ALTER TABLE log ADD COLUMN callRate REAL default 0.0;");//with decimal point
						}
							break;
						case 10: {
							Log.i(logTag, "migrating to version 10");
							// processed number
							database.execSQL("ALTER TABLE log ADD COLUMN processed_number text default '';");
						}
							break;
						case 11: {
							Log.i(logTag, "migrating to version 11");
							// add file path into group message and message
							database.execSQL("ALTER TABLE group_messages ADD COLUMN file_path text default '';");
							database.execSQL("ALTER TABLE messages ADD COLUMN file_path text default '';");
						}
							break;
						case 12: {
							Log.i(logTag, "migrating to version 12");
							// add native call id into call log
							database.execSQL("ALTER TABLE log ADD COLUMN native_call_id text default '';");
						}
							break;
						case 13: {
							Log.i(logTag, "migrating to version 13");
							// add query id into message table
							database.execSQL("ALTER TABLE messages ADD COLUMN query_id text default '';");
						}
							break;
						case 14: {
							Log.i(logTag, "migrating to version 14");
							// add query id into group message table
							database.execSQL("ALTER TABLE group_messages ADD COLUMN query_id text default '';");
						}
							break;
						case 15: {
							Log.i(logTag, "migrating to version 15");
							// add call recorded file path into call log table
							database.execSQL("ALTER TABLE log ADD COLUMN call_recorded_file_path text default '';");
						}
							break;
						case 16: {
							Log.i(logTag, "migrating to version 16");
							// add video call flag into call log table
							database.execSQL("ALTER TABLE log ADD COLUMN is_video_call integer default 0;");
						}
							break;
						case 17: {
							Log.i(logTag, "migrating to version 17");
							// add caller id into burn message info table
							database.execSQL("ALTER TABLE burn_message_info ADD COLUMN callerid text default '';");
							//add message type into burn message info table
							database.execSQL("ALTER TABLE burn_message_info ADD COLUMN messagetype integer default 0;");
							
							// add burn time into group messages
							database.execSQL("ALTER TABLE group_messages ADD COLUMN burn_time text default '';");
							// add burn time into messages
							database.execSQL("ALTER TABLE messages ADD COLUMN burn_time text default '';");
							
							// create table file retry
							database.execSQL("create table if not exists table_file_retry "
									+ "( _id integer primary key autoincrement, "
									+ "number text not null, "
									+ "callerid text default '' , "
									+ "retry_time_gap integer default 0, "
									+ "retry_time text default '', "
									+ "message_type integer default 0, "
									+ "retry_count integer default 0 ) ");
							
							// thread id for messages
							database.execSQL("ALTER TABLE messages ADD COLUMN key_thread_id text default '';");
							
							// thread id for group messages
							database.execSQL("ALTER TABLE group_messages ADD COLUMN key_thread_id text default '';");
						}
							break;
						case 18: {
							Log.i(logTag, "migrating to version 18");
							
							// add send original timestamp flag for messages
							database.execSQL("ALTER TABLE messages ADD COLUMN send_original_timestamp_flag integer default 1;");
							// add send original timestamp flag for group messages
							database.execSQL("ALTER TABLE group_messages ADD COLUMN send_original_timestamp_flag integer default 1;");	
						}
							break;
						case 19: {
							Log.i(logTag, "migrating to version 19");
							
							// group photo path
							database.execSQL("ALTER TABLE group_table ADD COLUMN key_group_image_path text default '';");
							
							// group image name
							database.execSQL("ALTER TABLE group_table ADD COLUMN key_group_image_name text default '';");
							database.execSQL("ALTER TABLE messages ADD COLUMN original_file_path text default '';");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN original_file_path text default '';");
						}
							break;
						case 20: {
							Log.i(logTag, "migrating to version 20");
							
							database.execSQL("ALTER TABLE subscriber ADD COLUMN buddy_public_key text default '';");
							database.execSQL("ALTER TABLE subscriber ADD COLUMN buddy_seed text default '';");
						}
							break;
						case 21: {
							Log.i(logTag, "migrating to version 21");
							
							database.execSQL("ALTER TABLE messages ADD COLUMN is_encrypted integer default 0;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN is_encrypted integer default 0;");
						}
							break;
						case 22: {
							Log.i(logTag, "migrating to version 22");
							
							database.execSQL("ALTER TABLE group_table ADD COLUMN buddy_public_key text default '';");
							database.execSQL("ALTER TABLE group_table ADD COLUMN buddy_seed text default '';");
							database.execSQL("ALTER TABLE group_table ADD COLUMN group_private_key text default '';");
							database.execSQL("ALTER TABLE group_table ADD COLUMN is_encrypted_group integer default 0;");
						}
							break;
						case 23: {
							Log.i(logTag, "migrating to version 23");
							
							database.execSQL("ALTER TABLE messages ADD COLUMN is_decrypted integer default 1;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN is_decrypted integer default 1;");
						}
							break;
						case 24: {
							Log.i(logTag, "migrating to version 24");
							
							database.execSQL("ALTER TABLE messages ADD COLUMN broadcast_id integer default -1;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN broadcast_id integer default -1;");
						}
							break;
						case 25: {
							Log.i(logTag, "migrating to version 25");
							
							database.execSQL("create table if not exists hidden_messages "
									+ "(_id integer primary key autoincrement, "
									+ "number text, "
									+ "groupid text, "
									+ "is_group_chat integer default 0, "
									+ "is_encrypted integer default 0, "
									+ "pin_code text not null)");
						}
							break;
						case 26: {
							Log.i(logTag, "migrating to version 26");
						
							database.execSQL("ALTER TABLE messages ADD COLUMN is_emo_only integer default 0;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN is_emo_only integer default 0;");
						}
							break;
						case 27: {
							Log.i(logTag, "migrating to version 27");
							
							database.execSQL("ALTER TABLE contacts ADD COLUMN officer_id text default null;");
							database.execSQL("ALTER TABLE contacts ADD COLUMN designation text default null;");
							database.execSQL("ALTER TABLE contacts ADD COLUMN office_name text default null;");
							database.execSQL("ALTER TABLE contacts ADD COLUMN actual_pin text default null;");
							// SQLite allows ADD COLUMN with NOT NULL only when a non-null default
							// is given, which the default of 4 supplies here and in the subscriber
							// ALTER below.
							database.execSQL("ALTER TABLE contacts ADD COLUMN presencestate integer not null default 4;");
							database.execSQL("ALTER TABLE contacts ADD COLUMN subscriberimagehash text default null;");
							database.execSQL("ALTER TABLE contacts ADD COLUMN last_online_time integer default 0;");
							database.execSQL("ALTER TABLE contacts ADD COLUMN presencenote text default null;");
							database.execSQL("ALTER TABLE contacts ADD COLUMN isSignedUp integer default 1;");
							database.execSQL("ALTER TABLE subscriber ADD COLUMN is_favourite integer not null default 0;");

							// create recharge table
							database.execSQL("create table if not exists recharge_table(" +
									" _id integer primary key autoincrement," +
									" amount text not null," +
									" currency_code text not null," +
									" transaction_id text not null," +
									" payment_method text not null," +
									" status integer not null," +
									" refund_text text" +
									" );");


							// create preference table
							database.execSQL("create table if not exists preference_table(" +
									" _id integer default 0," +
									" officer_id text," +
									" name text," +
									" number text," +
									" designation text," +
									" office_name text," +
									" actual_pin text primary key not null," +
									" lookup_key text," +
									" contact_id text," +
									" photo_uri text default null," +
									" processed_number text ," +
									" is_favourite integer);");

							// preference_table gets its last five columns through ALTER TABLE
							// right after it is created, so on every database they follow
							// is_favourite in this order.
							database.execSQL("ALTER TABLE preference_table ADD COLUMN presencestate integer not null default 4;");
							database.execSQL("ALTER TABLE preference_table ADD COLUMN subscriberimagehash text default null;");
							database.execSQL("ALTER TABLE preference_table ADD COLUMN last_online_time integer default 0;");
							database.execSQL("ALTER TABLE preference_table ADD COLUMN presencenote text default null;");
							database.execSQL("ALTER TABLE preference_table ADD COLUMN isSignedUp integer default 1;");

							// create subscriber_lookup_table
							database.execSQL("create table if not exists subscriber_lookup_table( " +
									"_id integer primary key autoincrement, " +
									"number text not null, " +
									"lookup_key text unique " +
									")");

							// create contact cache table
							database.execSQL("create table if not exists contact_cache_table( " +
									"_id integer default 0, " +
									"officer_id text, " +
									"name text, " +
									"number text, " +
									"designation text, " +
									"office_name text, " +
									"actual_pin text primary key not null, " +
									"lookup_key text, " +
									"contact_id text, " +
									"photo_uri text default null, " +
									"processed_number text , " +
									"is_favourite integer);");

							// contact_cache_table is built the same way as preference_table: same
							// create, then the same five columns appended.
							database.execSQL("ALTER TABLE contact_cache_table ADD COLUMN presencestate integer not null default 4;");
							database.execSQL("ALTER TABLE contact_cache_table ADD COLUMN subscriberimagehash text default null;");
							database.execSQL("ALTER TABLE contact_cache_table ADD COLUMN last_online_time integer default 0;");
							database.execSQL("ALTER TABLE contact_cache_table ADD COLUMN presencenote text default null;");
							database.execSQL("ALTER TABLE contact_cache_table ADD COLUMN isSignedUp integer default 1;");
						}
						break;

							case 28: {
							Log.i(logTag, "migrating to version 28");
							// callerid is the primary key, so the table holds at most one row for
							// each callerid value.
							database.execSQL("CREATE TABLE if not exists multipartmessages" +
									"(callerid text primary key, " +
									"calleridlocal text, " +
									"_id integer default 100, " +
									"number text not null, " +
									"date integer not null, " +
									"groupid text, " +
									"multipart_number int default 1, " +
									"is_decrypted int default 0, " +
									"total_parts int default 1, " +
									"is_outgoing int default 0, " +
									"futuresendtime integer default 0, " +
									"burn_time text default null, " +
									"editcount integer default 0, " +
									"messagecontent text not null)" );
						}
						break;

							case 29: {
							Log.i(logTag, "migrating to version 29");
							database.execSQL("ALTER TABLE messages ADD COLUMN long_message text default null;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN long_message  text default null;");

							database.execSQL("ALTER TABLE messages ADD COLUMN is_im_ready_for_view int default 1;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN is_im_ready_for_view int default 1;");

							database.execSQL("CREATE TABLE if not exists tasks" +
									"(taskid text primary key, " +
									"task_name text not null, " +
									"details text not null, " +
									"start_date text not null, " +
									"end_date text not null, " +
									"status int default 0, " +
									"priority integer not null, " +
									"feedback integer, " +
									"comment text, " +
									"is_assignee int default 0, " +
									"assigner_name text, " +
									"callerid text ) ");
						}
						break;

							case 30: {
							Log.i(logTag, "migrating to version 30");
							database.execSQL("ALTER TABLE tasks ADD COLUMN assignees_name text default null;");
							database.execSQL("ALTER TABLE tasks ADD COLUMN followers_name text default null;");
							database.execSQL("ALTER TABLE tasks ADD COLUMN user_type text default null;");
						}
						break;

							case 31: {
							Log.i(logTag, "migrating to version 31");
							database.execSQL("ALTER TABLE messages ADD COLUMN mime_type text;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN mime_type text;");
							// The flag is set in the same step that adds mime_type without a
							// default, so at that point existing message rows hold null in the new
							// column.
							DialerPrefs.putBoolean("NEED_MIME_TYPE_UPDATE", true);
							database.execSQL("ALTER TABLE group_table ADD COLUMN group_for_task int default 0;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN is_task_message int default 0;");
							database.execSQL("ALTER TABLE messages ADD COLUMN ocid text default null;");
							database.execSQL("ALTER TABLE messages ADD COLUMN qcid text default null;");
							database.execSQL("ALTER TABLE messages ADD COLUMN quote_preview_content text default null;");
							database.execSQL("ALTER TABLE messages ADD COLUMN quote_from_user text default null;");
							database.execSQL("ALTER TABLE messages ADD COLUMN quote_file_path text default null;");
							database.execSQL("ALTER TABLE messages ADD COLUMN quote_mime_type text default null;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN ocid text default null;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN qcid text default null;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN quote_preview_content text default null;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN quote_from_user text default null;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN quote_file_path text default null;");
							database.execSQL("ALTER TABLE group_messages ADD COLUMN quote_mime_type text default null;");
						}
						break;

							case 32: {
							Log.i(logTag, "migrating to version 32");
							database.execSQL("ALTER TABLE contacts ADD COLUMN email text default '';");
							database.execSQL("ALTER TABLE preference_table ADD COLUMN email text default '';");
							database.execSQL("ALTER TABLE contact_cache_table ADD COLUMN email text default '';");
						}
						break;

							case 33: {
							Log.i(logTag, "migrating to version 33");
							database.execSQL("ALTER TABLE subscriber ADD COLUMN last_online_time integer default 0;");
						}
						break;

						
								// Version 1, and any number without a case, reach here, so for
								// them only the setVersion below runs.
								default:
									break;
							}
							// Records the step just finished; the guard above reads this value,
							// and SQLiteOpenHelper overwrites it with the constructor's version
							// once onCreate or onUpgrade returns.
							database.setVersion(oldVersion);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * super.getDatabaseName exists only from API 14, so the lint check is silenced and the call is
	 * guarded by the SDK_INT test below.
	 */
	@SuppressLint("NewApi")
    @Override
    public String getDatabaseName() {

    	final String databseName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	databseName = super.getDatabaseName();
        }
        else {
        	databseName = databaseName;
        }
        return databseName;
    
    }
	
	/**
	 * Rebuilds table with columns[i] typed as columnsType[i], renames the column at position to
	 * newColumn and copies its data from the old name. columns and columnsType must be the same
	 * length and not empty, and position must be a valid index into both lists.
	 */
	private void recreateTableWithColumnAt(SQLiteDatabase database,
			String table, ArrayList<String> columns,
			ArrayList<String> columnsType, int position, String newColumn) {

		// If a table named table_temp already exists, the rename fails; the SQLiteException is
		// caught below and only logged.
		final String temp_table_name = table + "_temp";
		String col = "";
		String cols_to_ins = "";
		String tempcol_vals = "";

		// A comma is added only before entries after the first, so three columns give "a, b, c"
		// with no separator at either end.
		for (int i = 0; i < columns.size(); i++) {
			if (i != 0) {
				col += ",";
				cols_to_ins += ", ";
				tempcol_vals += ", ";
			}
			// At position, the declaration and the INSERT list use newColumn while the SELECT list
			// keeps the old name; that mismatch is what moves the data across.
			if (i == position) {
				col += newColumn + " " + columnsType.get(i);
				cols_to_ins += newColumn;
				tempcol_vals += columns.get(i);
			} else {
				col += columns.get(i) + " " + columnsType.get(i);
				cols_to_ins += columns.get(i);
				tempcol_vals += columns.get(i);
			}
		}
		// The rename has to run first. Otherwise CREATE TABLE IF NOT EXISTS would see the old
		// table, create nothing, and the copy would insert rows into the old table itself.
		try {
			String SQL = "ALTER TABLE " + table + " RENAME TO "
					+ temp_table_name + ";";
			database.execSQL(SQL);

			SQL = "CREATE TABLE IF NOT EXISTS " + table + " (" + col + ");";
			database.execSQL(SQL);

			SQL = "INSERT INTO " + table + "(" + cols_to_ins + ") SELECT "
					+ tempcol_vals + " FROM " + temp_table_name + ";";
			database.execSQL(SQL);

		} catch (SQLiteException ex) {
			// A SQLiteException from any of the three statements is logged here and not rethrown,
			// so the calling step in onUpgrade goes on and its setVersion still runs.
			Log.e(logTag, "Could not create or Open the database");
		} finally {

			// The temp table is dropped whether or not the copy succeeded; if the rename itself
			// failed, there is no temp table and the DROP's exception is only logged.
			try {
				database.execSQL("DROP TABLE " + temp_table_name + ";");
			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
			}
		}
	}

	/**
	 * Rebuilds table with just the listed columns and their new types, keeping rows whose values
	 * fit the new constraints. Every listed column must exist in the old table, or the INSERT ...
	 * SELECT throws a SQLiteException that is caught and logged.
	 */
	private void recreateTable(SQLiteDatabase database, String table,
			ArrayList<String> columns, ArrayList<String> columnsType) {

		final String temp_table_name = table + "_temp";
		String col = "";
		String col_vals = "";

		for (int i = 0; i < columns.size(); i++) {
			if (i != 0) {
				col += ",";
				col_vals += ", ";
			}
			// Each column is declared with the type text at the same index, so the two lists must
			// be the same length.
			col += columns.get(i) + " " + columnsType.get(i);
			col_vals += columns.get(i);
		}

		try {
			String SQL = "ALTER TABLE " + table + " RENAME TO "
					+ temp_table_name + ";";
			Log.i(logTag, "recreateTable- SQl: " + SQL);
			database.execSQL(SQL);

			SQL = "CREATE TABLE IF NOT EXISTS " + table + " (" + col + ");";
			Log.i(logTag, "recreateTable- SQl: " + SQL);
			database.execSQL(SQL);

			// The same name list serves both sides. For columns callerid and _id on messages this
			// builds "INSERT INTO messages(callerid, _id) SELECT callerid, _id FROM
			// messages_temp;".
			SQL = "INSERT INTO " + table + "(" + col_vals + ") SELECT "
					+ col_vals + " FROM " + temp_table_name + ";";
			Log.i(logTag, "recreateTable- SQl: " + SQL);
			database.execSQL(SQL);

		} catch (SQLiteException ex) {
			Log.e(logTag, "Could not create or Open the database");
		} finally {

			try {
				database.execSQL("DROP TABLE " + temp_table_name + ";");
			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
			}
		}
	}

	/**
	 * defaultValue is placed verbatim after DEFAULT, so a text default needs its own quotes ("''"
	 * gives an empty string) while a number passes as "0". A SQLiteException, such as adding a
	 * column that already exists, is logged and not rethrown.
	 */
	private void addColumn(SQLiteDatabase database, String table,
			String newColumn, String newColumnType, String defaultValue) {
		try {
			String SQL = "ALTER TABLE " + table + " ADD COLUMN " + newColumn
					+ " " + newColumnType + " DEFAULT " + defaultValue + ";";
			database.execSQL(SQL);
		} catch (SQLiteException ex) {
			Log.e(logTag, ex.getMessage());
			ex.printStackTrace();
		}
	}
}
