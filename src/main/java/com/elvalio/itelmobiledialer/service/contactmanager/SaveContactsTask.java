/*
 * Copies every contact in the local database into the phone's address book, one saveContact call
 * per row with a short pause between rows. With no names given it only saves. With names it then
 * waits and passes them as a set to ContactHelper.removeStaleContacts. During the work it holds
 * the service's syncing flag, and afterwards it writes the finish time to DialerPrefs, which
 * ReloadContactsReceiver compares against.
 */
package com.elvalio.itelmobiledialer.service.contactmanager;

import android.database.Cursor;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.permissions.PermissionActivityHelper;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.ContactHelper;

import java.util.HashSet;

final class SaveContactsTask implements Runnable {
    final ReloadContactsReceiver receiver;
    final String[] contactNames;

    SaveContactsTask(ReloadContactsReceiver owner, String[] contactNames) {
            super();
            this.receiver = owner;
            this.contactNames = contactNames;
        }

        @Override
        public final void run() {
            final ContactManagerService me = this.receiver.service;

            // Save-only mode, which returns below without reaching the stale-contact step.
            if (contactNames == null || contactNames.length == 0) {
                // Checked again on this worker thread, since permission may have changed after the
                // receiver accepted the broadcast. Without it the task does nothing and the flag
                // stays unset.
                if (PermissionActivityHelper.ContactsPermission.getInstance(AppContextHolder.getInstance().getContext()).isGranted()) {
                    me.syncing = true;

                    try {
                        Log.d("ContactManagerService", "saveLocalContactsInPhoneBook()");

                        Cursor cursor = com.elvalio.itelmobiledialer.database.DataHelper.getInstance(me).getContactsCursor();
                        try {

                        if (cursor != null && cursor.moveToFirst() == true) {
                            do {
                                // Each row is saved under the stored username, an empty string if
                                // absent, and this app's package name.
                                ContactHelper.saveContact(me, me.preferences.getString("username", ""), me.getPackageName(),
                                                          cursor.getString(cursor.getColumnIndex("name")),
                                                          cursor.getString(cursor.getColumnIndex("actual_pin")),
                                                          cursor.getString(cursor.getColumnIndex("designation")),
                                                          cursor.getString(cursor.getColumnIndex("office_name")));

                                try {
                                    // A 100 ms pause per row, so 50 rows take at least five
                                    // seconds.
                                    Thread.sleep(100);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            while (cursor.moveToNext() == true);
                        }
                        } finally {
                            // Closed in finally, so a failing save does not leave the cursor open.
                            if (cursor != null) cursor.close();
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    // Runs after success or a caught exception, so the timestamp is written and
                    // the flag cleared either way.
                    DialerPrefs.putLong("LAST_LOCAL_CONTACT_SAVE_TIME", System.currentTimeMillis());
                    me.syncing = false;
                }

                return;
            }

            // Sync mode runs the same save loop as above and then removes stale contacts.
            if (PermissionActivityHelper.ContactsPermission.getInstance(AppContextHolder.getInstance().getContext()).isGranted()) {
                me.syncing = true;

                try {
                    Log.d("ContactManagerService", "saveOrDeleteLocalContactsInPhoneBook()");

                    Cursor cursor = com.elvalio.itelmobiledialer.database.DataHelper.getInstance(me).getContactsCursor();
                    try {

                    if (cursor != null && cursor.moveToFirst() == true) {
                        do {
                            ContactHelper.saveContact(me, me.preferences.getString("username", ""), me.getPackageName(),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getString(cursor.getColumnIndex("actual_pin")),
                                    cursor.getString(cursor.getColumnIndex("designation")),
                                    cursor.getString(cursor.getColumnIndex("office_name")));

                            try {
                                Thread.sleep(100);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        while (cursor.moveToNext() == true);
                    }
                    } finally {
                        if (cursor != null) cursor.close();
                    }

                    try {
                        // A half-second pause between the last save and the removal step.
                        Thread.sleep(500);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A set, so duplicate names collapse; for example, {a, a, b} becomes {a, b}.
                    HashSet<String> contactsSet = new HashSet<String>();

                    for (String number : contactNames)
                        contactsSet.add(number);

                    // Skipped if the save loop throws, because the shared catch below jumps past
                    // it.
                    com.elvalio.itelmobiledialer.util.ContactHelper.removeStaleContacts(me, me.preferences.getString("username", ""), me.getPackageName(), contactsSet);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                DialerPrefs.putLong("LAST_LOCAL_CONTACT_SAVE_TIME", System.currentTimeMillis());
                me.syncing = false;
            }
        }
    }
