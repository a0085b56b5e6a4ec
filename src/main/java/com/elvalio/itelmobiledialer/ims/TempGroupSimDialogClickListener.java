package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

final class TempGroupSimDialogClickListener implements DialogInterface.OnClickListener {
    final CreateTempGroupActivity activity;

    TempGroupSimDialogClickListener(CreateTempGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int position) {
        // The clicked position indexes subscriptions, so the chooser list must keep the same order as
        // subscriptions.
        CreateTempGroupActivity.sendSmsToNumbers(activity, activity.subscriptions.get(position).getSubscriptionId(),
                activity.contactAdapter.selectedNumbers, activity.messageInput.getText().toString());
    }
}
