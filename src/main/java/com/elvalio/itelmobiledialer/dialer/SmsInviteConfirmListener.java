/*
 * Confirm handler for the SMS invite picker that sends an invite to each selected contact, then
 * dismisses the dialog and finishes the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.view.View;

import java.util.Iterator;
import java.util.Map;

final class SmsInviteConfirmListener implements View.OnClickListener {

    final InviteSMSContactPickerActivity activity;
    final Dialog dialog;

    SmsInviteConfirmListener(InviteSMSContactPickerActivity a, Dialog d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View view) {

        if (activity.selectedContacts.size() > 0) {
            final Iterator<Map.Entry<Long, InviteSMSContactPickerActivity.ContactSelectionAdapter.SelectedContact>> iterator = activity.selectedContacts.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<Long, InviteSMSContactPickerActivity.ContactSelectionAdapter.SelectedContact> pair = iterator.next();
                final InviteSMSContactPickerActivity.ContactSelectionAdapter.SelectedContact sc = pair.getValue();
                // Each contact gets its own sendInvites call with a one-number array, so five
                // selections make five calls.
                String[] to = {sc.phoneNumber};

                InviteSMSContactPickerActivity.sendInvites(activity, to);
            }
        }

        // These calls run whether or not anything was selected, so the picker closes in every
        // case.
        dialog.dismiss();
        activity.finish();
    }

}
