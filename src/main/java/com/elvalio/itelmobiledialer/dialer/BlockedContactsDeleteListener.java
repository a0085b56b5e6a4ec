/*
 * Deletes every number in the activity's blockedNumbers list from the database, with one delete
 * call per entry, and then restarts loader 0 so the activity reloads its list.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class BlockedContactsDeleteListener implements View.OnClickListener {

    final BlockedContactActivity activity;

    BlockedContactsDeleteListener(BlockedContactActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        final int count = activity.blockedNumbers.size();

        for (int i = 0; i < count; i++) {
            DataHelper.getInstance(activity).deleteBlockContact(activity.blockedNumbers.get(i));
        }
        // The activity serves as the loader callbacks, so restarting it queries again after the
        // deletes; it also reloads when the list is empty.
        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(0, null, activity);
    }

}
