/*
 * Reads every phone-number row from the contacts provider and passes the cursor to
 * DataHelper.reloadContactTable, logging the read and save times. The shared loading flag is held
 * for the run, and once it is cleared a contact-info-loaded signal is broadcast.
 */
package com.elvalio.itelmobiledialer.service.contactmanager;

import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.DialerBroadcaster;

final class LoadContactsTask implements Runnable {
    final ContactManagerServiceForMobile service;

    LoadContactsTask(ContactManagerServiceForMobile owner) {
            super();
            this.service = owner;
        }

        @Override
        public final void run() {
            // Set here as well because StartLoadRunnable and DelayedLoadRunnable start the task
            // without setting it.
            service.loading = true;

            Log.d("ContactManagerService", "loadContactDataInLocalDB()");
            try {
                long startTime = System.currentTimeMillis();
                // Above API 10 the last column is PHOTO_URI, on older versions PHOTO_ID, so both
                // projections have seven columns in the same order.
                final String projection[] = (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) ?
                	(new String[] {Phone._ID, Phone.CONTACT_ID, Phone.NUMBER, Phone.STARRED, Phone.LOOKUP_KEY, Phone.DISPLAY_NAME, Phone.PHOTO_URI}) :
                		(new String[] {Phone._ID, Phone.CONTACT_ID, Phone.NUMBER, Phone.STARRED, Phone.LOOKUP_KEY, Phone.DISPLAY_NAME, Phone.PHOTO_ID});

                Log.d("ContactManagerService", "Data load started");
                // Only rows whose contact has a phone number are read, with no sort order.
                Cursor cursor = service.getContentResolver().query(Phone.CONTENT_URI, projection, Phone.HAS_PHONE_NUMBER + "=1", null, null);
                int contactReadCount = 0;

                if (cursor != null)	{
                    contactReadCount = cursor.getCount();
                    Log.w("ContactManagerService", "Contact loading time: " + (System.currentTimeMillis() - startTime) + " readCount: " + contactReadCount);

                    long saveStartTime = System.currentTimeMillis();
                    int contactWriteCount = com.elvalio.itelmobiledialer.database.DataHelper.getInstance(service).reloadContactTable(cursor);
                    Log.d("ContactManagerService", "Data load finished");
                    Log.w("ContactManagerService", "Contact saving time: " + (System.currentTimeMillis() - saveStartTime) +
                            " inserted: " + contactWriteCount);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // Reached after success or after any caught exception, so the flag is cleared and the
            // signal is sent either way.
            service.loading = false;
            DialerBroadcaster.sendDialerBroadcast("TYPE_CONTACT_INFO_LOADED_SIGNAL");
        }
    }
