package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;

/**
 * Click handler that asks for storage permission, depending on intent_type.
 */
final class PermissionRequestListener implements View.OnClickListener {

    final InviteSubscriberContactPickerActivity.ContactListAdapter.ViewHolder holder;
    final String contactNumber;

    PermissionRequestListener(InviteSubscriberContactPickerActivity.ContactListAdapter.ViewHolder holder, String contactNumber) {
        this.holder = holder;
        this.contactNumber = contactNumber;
    }

    @Override
    public void onClick(View view) {
        // intent_type is re-read on each click, with -1 as the default. With no intent, the
        // earlier value of intentType stays.
        if (holder.adapter.activity.getIntent() != null) {
            holder.intentType = holder.adapter.activity.getIntent().getIntExtra("intent_type", -1);
        }

        // Only a positive type requests permission. Zero or -1 does nothing.
        if (holder.intentType > 0) {
            PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage,
                    new SendFilePermissionListener(this));
        }
    }

}
