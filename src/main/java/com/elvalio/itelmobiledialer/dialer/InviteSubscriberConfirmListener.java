/*
 * Confirm handler for the subscriber picker that collects the numbers of all selected contacts,
 * sends them through sendFileTo, and then closes the dialog and the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.view.View;

import java.util.Iterator;
import java.util.Map;

final class InviteSubscriberConfirmListener implements View.OnClickListener {

    final InviteSubscriberContactPickerActivity activity;
    final Dialog dialog;

    InviteSubscriberConfirmListener(InviteSubscriberContactPickerActivity a, Dialog d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View view) {
        if (activity.selectedContacts.size() > 0) {
            // The array is sized to the map, and each entry fills the next slot in the map's
            // iteration order, so with three selections i runs 0, 1 and 2.
            final String[] SUBSCRIBERS = new String[activity.selectedContacts.size()];
            final Iterator<Map.Entry<Long, InviteSubscriberContactPickerActivity.ContactListAdapter.SelectedSubscriber>> iterator = activity.selectedContacts.entrySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                final Map.Entry<Long, InviteSubscriberContactPickerActivity.ContactListAdapter.SelectedSubscriber> pair = iterator.next();
                final InviteSubscriberContactPickerActivity.ContactListAdapter.SelectedSubscriber ss = pair.getValue();
                SUBSCRIBERS[i] = ss.number;
                i++;
            }
            InviteSubscriberContactPickerActivity.sendFileTo(activity, SUBSCRIBERS);
        }
        // Dismiss and finish run even when nothing was selected, so the picker closes in both
        // cases.
        dialog.dismiss();
        activity.finish();
    }

}
